package com.talnetec.ixvaren.local.data;

import android.content.ContentValues;

import cn.ixvaren.android.data.SQLiteStorageManager;

import java.util.List;

/**
 * 缓存Meeting的dao：每个meeting一行及其未读数
 */
public class MeetingDao extends BaseSQLiteStorageDao {
    private static MeetingDao instance = new MeetingDao();

    public class Struct {
        public static final String TABLE_NAME = "t_meeting";
        public static final String MEETING_ID = "meeting_id";
        public static final String UNREAD_COUNT = "unread_count";
    }

    private MeetingDao() {
        super(Struct.TABLE_NAME);
    }

    public static MeetingDao getInstance() {
        return instance;
    }

    @Override
    protected void fillColumns(List<SQLiteStorageManager.Column> list) {
        super.fillColumns(list);
        list.add(new SQLiteStorageManager.Column(Struct.MEETING_ID, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.UNREAD_COUNT, "INTEGER"));
    }

    public synchronized void resetUnreadCount(int id) {
        ContentValues cv = new ContentValues();
        cv.put(Struct.UNREAD_COUNT, 0);
        update(cv, genWhere(Struct.MEETING_ID), buildArgs(id));
    }
}
