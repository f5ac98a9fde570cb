package com.talnetec.ixvaren.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.google.gson.Gson;
import com.talnetec.ixvaren.model.MeetingMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存会议消息的dao。本地发出的消息先以负数临时id存入，服务器返回后按临时id替换。
 */
public class MeetingMessageDao extends BaseSQLiteStorageDao {
    private static MeetingMessageDao instance = new MeetingMessageDao();

    public class Struct {
        public static final String TABLE_NAME = "t_meeting_message";
        public static final String MESSAGE_ID = "message_id";
        public static final String CACHE_ID = "cache_id";
        public static final String MEETING_ID = "meeting_id";
        public static final String MAKE_DATE = "make_date";
        public static final String MESSAGE_JSON = "message_json";
    }

    private MeetingMessageDao() {
        super(Struct.TABLE_NAME);
    }

    public static MeetingMessageDao getInstance() {
        return instance;
    }

    @Override
    protected void fillColumns(List<SQLiteStorageManager.Column> list) {
        super.fillColumns(list);
        list.add(new SQLiteStorageManager.Column(Struct.MESSAGE_ID, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.CACHE_ID, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.MEETING_ID, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.MAKE_DATE, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.MESSAGE_JSON, "TEXT"));
    }

    /**
     * 按消息id更新，否则按本地临时id更新，都没有则插入
     */
    public synchronized void insertOrUpdateServingMessage(MeetingMessage msg, int meetingId) {
        ContentValues cv = new ContentValues();
        cv.put(Struct.MESSAGE_ID, msg.getId());
        cv.put(Struct.CACHE_ID, msg.getCacheId());
        cv.put(Struct.MEETING_ID, meetingId);
        cv.put(Struct.MAKE_DATE, msg.getMakeDate());
        cv.put(Struct.MESSAGE_JSON, msg.toJsonString());
        int rows = update(cv, genWhere(Struct.MEETING_ID, Struct.MESSAGE_ID), buildArgs(meetingId, msg.getId()));
        if (rows <= 0 && msg.getCacheId() < 0) {
            rows = update(cv, genWhere(Struct.CACHE_ID), buildArgs(msg.getCacheId()));
        }
        if (rows <= 0) {
            insert(cv);
        }
    }

    public synchronized void insertOrUpdateServingMessages(List<MeetingMessage> list, int meetingId) {
        for (MeetingMessage msg : list) {
            insertOrUpdateServingMessage(msg, meetingId);
        }
    }

    /**
     * 一个会议的消息，按时间先后；beforeTime 为 -1 时取全部，否则只取早于它的
     */
    public synchronized List<MeetingMessage> getServingMessageList(int meetingId, long beforeTime) {
        Cursor cursor = beforeTime == -1L
                ? query(genWhere(Struct.MEETING_ID), buildArgs(meetingId), Struct.MAKE_DATE + " ASC")
                : query(Struct.MEETING_ID + "=? AND " + Struct.MAKE_DATE + "<?", buildArgs(meetingId, beforeTime),
                Struct.MAKE_DATE + " ASC");
        List<MeetingMessage> list = new ArrayList<MeetingMessage>();
        try {
            Gson gson = new Gson();
            while (cursor.moveToNext()) {
                list.add(gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.MESSAGE_JSON)), MeetingMessage.class));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public synchronized MeetingMessage getLatestMessage(int meetingId) {
        List<MeetingMessage> list = getServingMessageList(meetingId, -1L);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }
}
