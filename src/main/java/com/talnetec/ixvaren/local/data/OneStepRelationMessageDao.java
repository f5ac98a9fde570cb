/*
 * Stores one-step-relation messages in one SQLite table: one row per message, a few plain columns
 * for matching and ordering, and the whole message as JSON. Every write goes through
 * insertOrUpdateOneStepRelationMessage, which tries a series of matches before it falls back to an
 * insert. Reads select rows by relation id and pass the cursor to read. read rebuilds each message
 * from its JSON and then sets the send status from its own column. All public methods are
 * synchronized on the one shared instance, so a write and a read never interleave inside this DAO.
 */
package com.talnetec.ixvaren.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.google.gson.Gson;
import com.talnetec.ixvaren.model.OneStepRelationMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存一步关联消息的dao。本地发出的消息先以负数临时id存入，服务器返回后按临时id替换。
 */
public class OneStepRelationMessageDao extends BaseSQLiteStorageDao {
    /**
     * The instance is created when the class loads, and the constructor is private, so getInstance
     * is the only way to reach this table.
     */
    private static OneStepRelationMessageDao instance = new OneStepRelationMessageDao();

    /**
     * Holds the column names as constants, so the schema in fillColumns and the queries below use
     * the same strings.
     */
    public class Struct {
        public static final String TABLE_NAME = "t_one_step_relation_message";
        public static final String MESSAGE_ID = "message_id";
        public static final String CACHE_MESSAGE_ID = "cache_message_id";
        public static final String RELATION_ID = "relation_id";
        public static final String MTIME = "mtime";
        public static final String SEND_STATUS = "send_status";// 0 成功 1 失败 2 发送中
        public static final String MESSAGE_JSON = "message_json";
    }

    private OneStepRelationMessageDao() {
        super(Struct.TABLE_NAME);
    }

    public static OneStepRelationMessageDao getInstance() {
        return instance;
    }

    @Override
    protected void fillColumns(List<SQLiteStorageManager.Column> list) {
        // The base columns are added first, so the schema keeps whatever the base class needs
        // alongside these columns.
        super.fillColumns(list);
        list.add(new SQLiteStorageManager.Column(Struct.MESSAGE_ID, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.CACHE_MESSAGE_ID, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.RELATION_ID, "TEXT"));
        list.add(new SQLiteStorageManager.Column(Struct.MTIME, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.SEND_STATUS, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.MESSAGE_JSON, "TEXT"));
    }

    /**
     * 按消息id更新，否则按本地临时id更新，都没有则插入
     */
    public synchronized void insertOrUpdateOneStepRelationMessage(OneStepRelationMessage msg) {
        ContentValues cv = new ContentValues();
        cv.put(Struct.MESSAGE_ID, msg.getMessageId());
        cv.put(Struct.CACHE_MESSAGE_ID, msg.getCacheMessageId());
        cv.put(Struct.RELATION_ID, msg.getRelationId());
        cv.put(Struct.MTIME, msg.getMtime());
        cv.put(Struct.SEND_STATUS, msg.getSendStatus());
        // Stores the toTempJsonString form; read parses it back with a default Gson, so both sides
        // must agree on that format.
        cv.put(Struct.MESSAGE_JSON, msg.toTempJsonString());

        // Example: a locally sent message whose message id matches no row and whose cache id is -3
        // updates nothing here, then updates the row saved under cache id -3, or is inserted if no
        // such row exists.
        int rows = update(cv, genWhere(Struct.MESSAGE_ID), buildArgs(msg.getMessageId()));
        // Only a negative cache id is tried, so a zero or positive cache id never overwrites a row
        // that happens to share it.
        if (rows <= 0 && msg.getCacheMessageId() < 0) {
            rows = update(cv, genWhere(Struct.CACHE_MESSAGE_ID), buildArgs(msg.getCacheMessageId()));
        }
        if (rows <= 0) {
            insert(cv);
        }
    }

    /**
     * 一个一步关联的全部消息，按时间先后
     */
    public synchronized List<OneStepRelationMessage> getOneStepRelationMessages(String relationId) {
        // Ascending mtime returns the oldest message first; rows with equal mtime come back in
        // SQLite's own order.
        return read(query(genWhere(Struct.RELATION_ID), buildArgs(relationId), Struct.MTIME + " ASC"));
    }

    /**
     * Sorts newest first with a limit of "1", so only one row is parsed; returns null when the
     * relation has no rows.
     */
    public synchronized OneStepRelationMessage getLatestOneStepRelationMessageByGroupId(String relationId) {
        List<OneStepRelationMessage> list = read(query(genWhere(Struct.RELATION_ID), buildArgs(relationId),
                Struct.MTIME + " DESC", "1"));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 清空本地的一步关联聊天记录
     */
    public synchronized void clearOneStepRelationMessages() {
        // Empties the whole table, for every relation id.
        clear();
    }

    /**
     * Closes the cursor in finally, so callers pass a fresh cursor and must not use it afterwards;
     * a cursor with no rows yields an empty list, never null.
     */
    private List<OneStepRelationMessage> read(Cursor cursor) {
        List<OneStepRelationMessage> list = new ArrayList<OneStepRelationMessage>();
        try {
            Gson gson = new Gson();
            while (cursor.moveToNext()) {
                OneStepRelationMessage msg = gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.MESSAGE_JSON)),
                        OneStepRelationMessage.class);
                // The status column overrides any status held in the JSON, so the column is the
                // value that counts.
                msg.setSendStatus(cursor.getInt(cursor.getColumnIndex(Struct.SEND_STATUS)));
                list.add(msg);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
