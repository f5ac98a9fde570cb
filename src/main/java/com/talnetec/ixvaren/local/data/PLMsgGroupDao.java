/*
 * Stores private-letter groups, one row each, with the unread count kept in its own column next to
 * the group JSON. insertOrUpdateOnePlMsgGroup looks for an existing row by list id, then by
 * negative cache list id, then, for dual groups, by type plus member ids; only when all of these
 * miss does it insert, and only the insert writes the unread count. The unread methods read or
 * change just that column, and getAllPlGroups sets each group's count from it. So the count is
 * owned by this table, and rewriting a group never resets it. All public methods lock on the
 * single instance.
 */
package com.talnetec.ixvaren.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.google.gson.Gson;
import com.talnetec.ixvaren.model.PLMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存私信组（消息页的私信会话）的dao。未读数单独存一列，写组时不覆盖它。
 */
public class PLMsgGroupDao extends BaseSQLiteStorageDao {
    /**
     * Created once when the class loads; getInstance is the only way in.
     */
    private static PLMsgGroupDao instance = new PLMsgGroupDao();

    public class Struct {
        public static final String TABLE_NAME = "t_pl_msg_group";
        public static final String LIST_ID = "list_id";
        public static final String CACHE_LIST_ID = "cache_list_id";// 本地新建时的临时id（负数）
        public static final String TYPE = "type";
        public static final String MEMBER_IDS = "member_ids";// 单聊的成员标识 min_max
        public static final String UNREAD_COUNT = "unread_count";
        public static final String MODIFY_TIME = "modify_time";
        public static final String GROUP_JSON = "group_json";
    }

    private PLMsgGroupDao() {
        super(Struct.TABLE_NAME);
    }

    public static PLMsgGroupDao getInstance() {
        return instance;
    }

    @Override
    protected void fillColumns(List<SQLiteStorageManager.Column> list) {
        super.fillColumns(list);
        list.add(new SQLiteStorageManager.Column(Struct.LIST_ID, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.CACHE_LIST_ID, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.TYPE, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.MEMBER_IDS, "TEXT"));
        list.add(new SQLiteStorageManager.Column(Struct.UNREAD_COUNT, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.MODIFY_TIME, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.GROUP_JSON, "TEXT"));
    }

    /**
     * 按 list_id 更新；没有时按本地临时id，单聊再按成员标识找到同一会话；都没有则插入。
     * 插入时未读数取组对象上的值，更新时不动未读数。
     */
    public synchronized void insertOrUpdateOnePlMsgGroup(PLMessage group) {
        ContentValues cv = new ContentValues();
        cv.put(Struct.LIST_ID, group.getGroupId());
        cv.put(Struct.CACHE_LIST_ID, group.getGroupCacheId());
        cv.put(Struct.TYPE, group.getType());
        cv.put(Struct.MEMBER_IDS, group.getMemberIds());
        cv.put(Struct.MODIFY_TIME, group.getModifyTime());
        // The unread count is not put into cv at this point, so the updates below keep the stored
        // count unchanged.
        cv.put(Struct.GROUP_JSON, group.toJsonString());

        int rows = update(cv, genWhere(Struct.LIST_ID), buildArgs(group.getGroupId()));
        // Only a negative cache id is used for matching, so groups with no temporary id skip this
        // lookup.
        if (rows <= 0 && group.getGroupCacheId() < 0) {
            rows = update(cv, genWhere(Struct.CACHE_LIST_ID), buildArgs(group.getGroupCacheId()));
        }
        // Example: a dual group with list id 42, cache id 0 and member ids that match an existing
        // dual row misses on list id, skips the cache step because 0 is not negative, and then
        // rewrites that row, list_id included, to 42.
        if (rows <= 0 && group.getType() == PLMessage.MESSAGE_TYPE_DUAL && group.getMemberIds() != null) {
            rows = update(cv, genWhere(Struct.TYPE, Struct.MEMBER_IDS),
                    buildArgs(PLMessage.MESSAGE_TYPE_DUAL, group.getMemberIds()));
        }
        if (rows <= 0) {
            // Only a new row takes its unread count from the object; matched rows keep their
            // stored count.
            cv.put(Struct.UNREAD_COUNT, group.getNewMessageCount());
            insert(cv);
        }
    }

    /**
     * 全部私信组，最近修改的在前，带上未读数
     */
    public synchronized List<PLMessage> getAllPlGroups() {
        List<PLMessage> list = new ArrayList<PLMessage>();
        // A null where selects every row; the most recently modified group comes first.
        Cursor cursor = query(null, null, Struct.MODIFY_TIME + " DESC");
        try {
            Gson gson = new Gson();
            while (cursor.moveToNext()) {
                PLMessage group = gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.GROUP_JSON)), PLMessage.class);
                // Sets the count from the column so the list shows the stored count rather than
                // the one in the JSON.
                group.setNewMessageCount(cursor.getInt(cursor.getColumnIndex(Struct.UNREAD_COUNT)));
                list.add(group);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public synchronized int getUnreadCount(int listId) {
        // Projects only the count column; a list id with no row reads as 0.
        Cursor cursor = query(new String[]{Struct.UNREAD_COUNT}, genWhere(Struct.LIST_ID), buildArgs(listId), null);
        try {
            return cursor.moveToNext() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * 未读数加一，返回新的未读数
     */
    public synchronized int increaseUnreadCount(int listId) {
        // The read and the write run under the same instance lock, so two callers cannot both
        // increment from the same old value. Example: a stored 3 becomes 4, and 4 is returned.
        // With no matching row the update changes nothing, yet 1 is still returned.
        int count = getUnreadCount(listId) + 1;
        ContentValues cv = new ContentValues();
        cv.put(Struct.UNREAD_COUNT, count);
        update(cv, genWhere(Struct.LIST_ID), buildArgs(listId));
        return count;
    }

    public synchronized void resetUnreadCount(int listId) {
        // Delegates to the base class setCount, giving it the count column, the value 0 and the
        // list id.
        setCount(Struct.UNREAD_COUNT, 0, Struct.LIST_ID, listId);
    }

    /**
     * 全部私信组的未读数清零
     */
    public synchronized void resetAllUnreadCount() {
        ContentValues cv = new ContentValues();
        cv.put(Struct.UNREAD_COUNT, 0);
        // A null where and null args update every row in the table.
        update(cv, null, null);
    }

    public synchronized void deletePlGroup(int listId) {
        // Removes the group row only; its letters are deleted through
        // PLMsgDao.deletePersonalLetters.
        delete(genWhere(Struct.LIST_ID), buildArgs(listId));
    }
}
