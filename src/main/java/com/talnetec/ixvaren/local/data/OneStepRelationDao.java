package com.talnetec.ixvaren.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.google.gson.Gson;
import com.talnetec.ixvaren.model.OneStepRelation;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存一步关联（消息页的一步关联会话）的dao。未读数单独存一列，写关联时不覆盖它。
 */
public class OneStepRelationDao extends BaseSQLiteStorageDao {
    private static OneStepRelationDao instance = new OneStepRelationDao();

    public class Struct {
        public static final String TABLE_NAME = "t_one_step_relation";
        public static final String RELATION_ID = "relation_id";
        public static final String UNREAD_COUNT = "unread_count";
        public static final String MODIFY_TIME = "modify_time";
        public static final String RELATION_JSON = "relation_json";
    }

    private OneStepRelationDao() {
        super(Struct.TABLE_NAME);
    }

    public static OneStepRelationDao getInstance() {
        return instance;
    }

    @Override
    protected void fillColumns(List<SQLiteStorageManager.Column> list) {
        super.fillColumns(list);
        list.add(new SQLiteStorageManager.Column(Struct.RELATION_ID, "TEXT"));
        list.add(new SQLiteStorageManager.Column(Struct.UNREAD_COUNT, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.MODIFY_TIME, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.RELATION_JSON, "TEXT"));
    }

    /**
     * 按关联id更新，没有则插入（插入时未读数取对象上的值）
     */
    public synchronized void insertOrUpdateOneRelatioon(OneStepRelation relation) {
        ContentValues cv = new ContentValues();
        cv.put(Struct.RELATION_ID, relation.getId());
        cv.put(Struct.MODIFY_TIME, relation.getModifyTime());
        cv.put(Struct.RELATION_JSON, new Gson().toJson(relation));
        if (update(cv, genWhere(Struct.RELATION_ID), buildArgs(relation.getId())) <= 0) {
            cv.put(Struct.UNREAD_COUNT, relation.getNewMessageCount());
            insert(cv);
        }
    }

    /**
     * 未读数加一，返回新的未读数
     */
    public synchronized int increaseUnreadCount(String id) {
        return increaseCount(Struct.UNREAD_COUNT, Struct.RELATION_ID, id);
    }

    /**
     * 本地缓存的全部一步关联，带上未读数（消息页列出）
     */
    public synchronized List<OneStepRelation> getAll() {
        List<OneStepRelation> list = new ArrayList<OneStepRelation>();
        Cursor cursor = query(null, null, null);
        try {
            Gson gson = new Gson();
            while (cursor.moveToNext()) {
                OneStepRelation group = gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.RELATION_JSON)), OneStepRelation.class);
                group.setNewMessageCount(cursor.getInt(cursor.getColumnIndex(Struct.UNREAD_COUNT)));
                list.add(group);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public synchronized void resetUnreadCount(String relationId) {
        setCount(Struct.UNREAD_COUNT, 0, Struct.RELATION_ID, relationId);
    }
}
