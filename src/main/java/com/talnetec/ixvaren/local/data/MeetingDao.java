package com.talnetec.ixvaren.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.google.gson.Gson;
import com.talnetec.ixvaren.model.Meeting;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存Meeting的dao：每个meeting一行及其未读数。未读数单独存一列，写会议时不覆盖它。
 */
public class MeetingDao extends BaseSQLiteStorageDao {
    private static MeetingDao instance = new MeetingDao();

    public class Struct {
        public static final String TABLE_NAME = "t_meeting";
        public static final String MEETING_ID = "meeting_id";
        public static final String UNREAD_COUNT = "unread_count";
        public static final String MODIFY_TIME = "modify_time";
        public static final String MEETING_JSON = "meeting_json";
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
        list.add(new SQLiteStorageManager.Column(Struct.MODIFY_TIME, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.MEETING_JSON, "TEXT"));
    }

    /**
     * 按会议id更新，没有则插入（插入时未读数取对象上的值）
     */
    public synchronized void insertOrUpdateServing(Meeting meeting) {
        ContentValues cv = new ContentValues();
        cv.put(Struct.MEETING_ID, meeting.getId());
        cv.put(Struct.MODIFY_TIME, meeting.getModifyTime());
        cv.put(Struct.MEETING_JSON, meeting.toJsonString());
        if (update(cv, genWhere(Struct.MEETING_ID), buildArgs(meeting.getId())) <= 0) {
            cv.put(Struct.UNREAD_COUNT, meeting.getNewMessageCount());
            insert(cv);
        }
    }

    /**
     * 本地缓存的会议，带上未读数；没有时为 null
     */
    public synchronized Meeting getServingById(int id) {
        Cursor cursor = query(genWhere(Struct.MEETING_ID), buildArgs(id), null);
        try {
            if (!cursor.moveToNext()) {
                return null;
            }
            Meeting meeting = new Gson().fromJson(cursor.getString(cursor.getColumnIndex(Struct.MEETING_JSON)), Meeting.class);
            meeting.setNewMessageCount(cursor.getInt(cursor.getColumnIndex(Struct.UNREAD_COUNT)));
            return meeting;
        } finally {
            cursor.close();
        }
    }

    /**
     * 未读数加一，返回新的未读数
     */
    public synchronized int increaseUnreadCount(int id) {
        return increaseCount(Struct.UNREAD_COUNT, Struct.MEETING_ID, id);
    }

    /**
     * 本地缓存的全部会议，带上未读数（消息页列出）
     */
    public synchronized List<Meeting> getAll() {
        List<Meeting> list = new ArrayList<Meeting>();
        Cursor cursor = query(null, null, null);
        try {
            Gson gson = new Gson();
            while (cursor.moveToNext()) {
                Meeting group = gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.MEETING_JSON)), Meeting.class);
                group.setNewMessageCount(cursor.getInt(cursor.getColumnIndex(Struct.UNREAD_COUNT)));
                list.add(group);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public synchronized void resetUnreadCount(int id) {
        setCount(Struct.UNREAD_COUNT, 0, Struct.MEETING_ID, id);
    }
}
