package com.talnetec.ixvaren.local.data;

import android.content.ContentValues;

import cn.ixvaren.android.data.SQLiteStorageManager;

import java.util.List;

/**
 * 缓存Classroom的dao：每个classroom一行及其未读数
 */
public class ClassroomDao extends BaseSQLiteStorageDao {
    private static ClassroomDao instance = new ClassroomDao();

    public class Struct {
        public static final String TABLE_NAME = "t_classroom";
        public static final String CLASSROOM_ID = "classroom_id";
        public static final String UNREAD_COUNT = "unread_count";
    }

    private ClassroomDao() {
        super(Struct.TABLE_NAME);
    }

    public static ClassroomDao getInstance() {
        return instance;
    }

    @Override
    protected void fillColumns(List<SQLiteStorageManager.Column> list) {
        super.fillColumns(list);
        list.add(new SQLiteStorageManager.Column(Struct.CLASSROOM_ID, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.UNREAD_COUNT, "INTEGER"));
    }

    public synchronized void resetUnreadCount(int id) {
        ContentValues cv = new ContentValues();
        cv.put(Struct.UNREAD_COUNT, 0);
        update(cv, genWhere(Struct.CLASSROOM_ID), buildArgs(id));
    }
}
