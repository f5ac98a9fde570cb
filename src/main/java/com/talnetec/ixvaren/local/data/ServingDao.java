/*
 * Stores subscribed serving accounts, one row per serving id, with the unread count in its own
 * column next to the serving JSON. insertOrUpdateServing rewrites the id, modify time and JSON,
 * and writes the unread count only when it inserts a new row. After that the count changes only
 * through increaseUnreadCount and resetUnreadCount. Both readers parse the JSON and then set the
 * count from the column, so callers see the stored count. All public methods lock on the single
 * instance.
 */
package com.talnetec.ixvaren.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.google.gson.Gson;
import com.talnetec.ixvaren.model.Serving;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存已订阅服务号（消息页的服务号会话）的dao。未读数单独存一列，写服务号时不覆盖它。
 */
public class ServingDao extends BaseSQLiteStorageDao {
    /**
     * Created once when the class loads; getInstance is the only access point.
     */
    private static ServingDao instance = new ServingDao();

    public class Struct {
        public static final String TABLE_NAME = "t_serving";
        public static final String SERVING_ID = "serving_id";
        public static final String UNREAD_COUNT = "unread_count";
        public static final String MODIFY_TIME = "modify_time";
        public static final String SERVING_JSON = "serving_json";
    }

    private ServingDao() {
        super(Struct.TABLE_NAME);
    }

    public static ServingDao getInstance() {
        return instance;
    }

    @Override
    protected void fillColumns(List<SQLiteStorageManager.Column> list) {
        super.fillColumns(list);
        list.add(new SQLiteStorageManager.Column(Struct.SERVING_ID, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.UNREAD_COUNT, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.MODIFY_TIME, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.SERVING_JSON, "TEXT"));
    }

    /**
     * 按服务号id更新，没有则插入（插入时未读数取对象上的值）
     */
    public synchronized void insertOrUpdateServing(Serving serving) {
        ContentValues cv = new ContentValues();
        cv.put(Struct.SERVING_ID, serving.getId());
        cv.put(Struct.MODIFY_TIME, serving.getModifyTime());
        // The unread count is not set before the update, so a matched row keeps the count it
        // already has.
        cv.put(Struct.SERVING_JSON, serving.toJsonString());
        if (update(cv, genWhere(Struct.SERVING_ID), buildArgs(serving.getId())) <= 0) {
            // Only a new row takes its starting count from the object; after that, the count
            // changes through the unread methods.
            cv.put(Struct.UNREAD_COUNT, serving.getNewMessageCount());
            insert(cv);
        }
    }

    /**
     * 本地缓存的服务号，带上未读数；没有时为 null
     */
    public synchronized Serving getServingById(int servingId) {
        // No sort order is given; if more than one row shared a serving id, only the first
        // returned would be parsed.
        Cursor cursor = query(genWhere(Struct.SERVING_ID), buildArgs(servingId), null);
        try {
            if (!cursor.moveToNext()) {
                return null;
            }
            Serving serving = new Gson().fromJson(cursor.getString(cursor.getColumnIndex(Struct.SERVING_JSON)), Serving.class);
            // The count comes from the column, overriding whatever count the JSON carried.
            serving.setNewMessageCount(cursor.getInt(cursor.getColumnIndex(Struct.UNREAD_COUNT)));
            return serving;
        } finally {
            cursor.close();
        }
    }

    /**
     * 未读数加一，返回新的未读数
     */
    public synchronized int increaseUnreadCount(int id) {
        // Delegates to the base class increaseCount with the count column and the serving id, and
        // returns its result.
        return increaseCount(Struct.UNREAD_COUNT, Struct.SERVING_ID, id);
    }

    /**
     * 本地缓存的全部服务号，带上未读数（消息页列出）
     */
    public synchronized List<Serving> getAll() {
        List<Serving> list = new ArrayList<Serving>();
        // No where clause and no sort, so rows come back in SQLite's own order; the message page
        // gets them unsorted.
        Cursor cursor = query(null, null, null);
        try {
            Gson gson = new Gson();
            while (cursor.moveToNext()) {
                Serving group = gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.SERVING_JSON)), Serving.class);
                // The count column overrides any count in the JSON, the same as in getServingById.
                group.setNewMessageCount(cursor.getInt(cursor.getColumnIndex(Struct.UNREAD_COUNT)));
                list.add(group);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public synchronized void resetUnreadCount(int servingId) {
        // Sets the count column to 0 through the base class setCount, for the one serving id.
        setCount(Struct.UNREAD_COUNT, 0, Struct.SERVING_ID, servingId);
    }

    public synchronized void deleteServing(int servingId) {
        // Removes only the serving row; its messages live in ServingMessageDao and are cleared
        // there by deleteServingMessages.
        delete(genWhere(Struct.SERVING_ID), buildArgs(servingId));
    }
}
