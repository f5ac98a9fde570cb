/*
 * Stores messages of serving accounts, one row per serving id and message id pair, with the
 * message body as JSON. Writes update the row that matches both ids or insert a new one, and the
 * list version simply calls the single-message write for each item. The serving id is supplied by
 * the caller rather than read from the message, and reads return one serving's messages oldest
 * first by make date.
 */
package com.talnetec.ixvaren.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.google.gson.Gson;
import com.talnetec.ixvaren.model.ServingMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存服务号消息的dao，一个服务号的消息按时间先后读出
 */
public class ServingMessageDao extends BaseSQLiteStorageDao {
    /**
     * Created once when the class loads; the private constructor leaves getInstance as the only
     * entry.
     */
    private static ServingMessageDao instance = new ServingMessageDao();

    public class Struct {
        public static final String TABLE_NAME = "t_serving_message";
        public static final String MESSAGE_ID = "message_id";
        public static final String SERVING_ID = "serving_id";
        public static final String MAKE_DATE = "make_date";
        public static final String MESSAGE_JSON = "message_json";
    }

    private ServingMessageDao() {
        super(Struct.TABLE_NAME);
    }

    public static ServingMessageDao getInstance() {
        return instance;
    }

    @Override
    protected void fillColumns(List<SQLiteStorageManager.Column> list) {
        super.fillColumns(list);
        list.add(new SQLiteStorageManager.Column(Struct.MESSAGE_ID, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.SERVING_ID, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.MAKE_DATE, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.MESSAGE_JSON, "TEXT"));
    }

    public synchronized void insertOrUpdateServingMessage(ServingMessage msg, int servingId) {
        ContentValues cv = new ContentValues();
        cv.put(Struct.MESSAGE_ID, msg.getId());
        // Because the serving id comes from the argument, the same message saved under two serving
        // ids produces two separate rows.
        cv.put(Struct.SERVING_ID, servingId);
        cv.put(Struct.MAKE_DATE, msg.getMakeDate());
        cv.put(Struct.MESSAGE_JSON, msg.toJsonString());
        // Matches on serving id and message id together, so equal message ids under different
        // serving ids do not overwrite each other.
        if (update(cv, genWhere(Struct.SERVING_ID, Struct.MESSAGE_ID), buildArgs(servingId, msg.getId())) <= 0) {
            insert(cv);
        }
    }

    /**
     * Each message gets its own update or insert, with no surrounding transaction; Java monitors
     * are reentrant, so the nested synchronized call runs under the lock already held.
     */
    public synchronized void insertOrUpdateServingMessages(List<ServingMessage> list, int servingId) {
        for (ServingMessage msg : list) {
            insertOrUpdateServingMessage(msg, servingId);
        }
    }

    /**
     * 一个服务号的全部消息，按时间先后
     */
    public synchronized List<ServingMessage> getServingMessageList(int servingId) {
        List<ServingMessage> list = new ArrayList<ServingMessage>();
        // Ascending make date puts the oldest message first; rows with equal dates keep SQLite's
        // own order.
        Cursor cursor = query(genWhere(Struct.SERVING_ID), buildArgs(servingId), Struct.MAKE_DATE + " ASC");
        try {
            Gson gson = new Gson();
            while (cursor.moveToNext()) {
                // Parsed with a default Gson, matching the toJsonString form written above.
                list.add(gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.MESSAGE_JSON)), ServingMessage.class));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public synchronized void deleteServingMessages(int servingId) {
        // Deletes every message of one serving id and leaves the serving row in ServingDao
        // untouched.
        delete(genWhere(Struct.SERVING_ID), buildArgs(servingId));
    }
}
