/*
 * Stores private letters in one SQLite table: one row per letter, keyed for lookup by server
 * message id, negative cache id and list id, and holding the full letter as JSON.
 * insertOrUpdatePersonlLetter tries an update by message id, then by cache id, and inserts only if
 * both matched nothing. Reads select one list's rows and pass the cursor to read. read parses each
 * letter with the restricted Gson from gson() and then sets its send status from the status
 * column. Every public method is synchronized on the single instance.
 */
package com.talnetec.ixvaren.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.ixvaren.model.PersonalLetter;
import com.talnetec.ixvaren.util.gson.config.GsonExclusion;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存私信的dao。本地发出的私信先以负数临时id存入，服务器返回后按临时id替换。
 */
public class PLMsgDao extends BaseSQLiteStorageDao {
    /**
     * Created once when the class loads; the private constructor leaves getInstance as the only
     * access point.
     */
    private static PLMsgDao instance = new PLMsgDao();

    public class Struct {
        public static final String TABLE_NAME = "t_pl_msg";
        public static final String MESSAGE_ID = "message_id";
        public static final String CACHE_MESSAGE_ID = "cache_message_id";
        public static final String LIST_ID = "list_id";
        public static final String MTIME = "mtime";
        public static final String SEND_STATUS = "send_status";// 0 成功 1 失败 2 发送中
        public static final String MESSAGE_JSON = "message_json";
    }

    private PLMsgDao() {
        super(Struct.TABLE_NAME);
    }

    public static PLMsgDao getInstance() {
        return instance;
    }

    @Override
    protected void fillColumns(List<SQLiteStorageManager.Column> list) {
        super.fillColumns(list);
        // The column types must match the values put in insertOrUpdatePersonlLetter; list_id is
        // INTEGER here, unlike the TEXT relation id in the one-step table.
        list.add(new SQLiteStorageManager.Column(Struct.MESSAGE_ID, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.CACHE_MESSAGE_ID, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.LIST_ID, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.MTIME, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.SEND_STATUS, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.MESSAGE_JSON, "TEXT"));
    }

    private static Gson gson() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                .setExclusionStrategies(GsonExclusion.instance).create();
    }

    /**
     * 按消息id更新，否则按本地临时id更新，都没有则插入
     */
    public synchronized void insertOrUpdatePersonlLetter(PersonalLetter pl) {
        ContentValues cv = new ContentValues();
        cv.put(Struct.MESSAGE_ID, pl.getMessageId());
        cv.put(Struct.CACHE_MESSAGE_ID, pl.getCacheMessageId());
        cv.put(Struct.LIST_ID, pl.getListId());
        cv.put(Struct.MTIME, pl.getMtime());
        cv.put(Struct.SEND_STATUS, pl.getSendStatus());
        // The JSON comes from toTempJsonString and is parsed back with gson(), so fields left out
        // by those rules do not survive a round trip.
        cv.put(Struct.MESSAGE_JSON, pl.toTempJsonString());

        // Example: a letter with cache id -5 that the server has not yet numbered matches no
        // message id, updates the row saved under -5, and is inserted only if that row is absent.
        int rows = update(cv, genWhere(Struct.MESSAGE_ID), buildArgs(pl.getMessageId()));
        // A zero or positive cache id skips this step, so only locally created letters are matched
        // by their temporary id.
        if (rows <= 0 && pl.getCacheMessageId() < 0) {
            rows = update(cv, genWhere(Struct.CACHE_MESSAGE_ID), buildArgs(pl.getCacheMessageId()));
        }
        if (rows <= 0) {
            insert(cv);
        }
    }

    /**
     * 一个私信组的全部私信，按时间先后
     */
    public synchronized List<PersonalLetter> getPersonalLetters(int listId) {
        // Oldest first by mtime; the status of each letter comes from its column, not from the
        // JSON.
        return read(query(genWhere(Struct.LIST_ID), buildArgs(listId), Struct.MTIME + " ASC"));
    }

    public synchronized PersonalLetter getLatestPersonalLetterByGroupId(int listId) {
        // Newest first with limit "1"; returns null when the list has no letters.
        List<PersonalLetter> list = read(query(genWhere(Struct.LIST_ID), buildArgs(listId), Struct.MTIME + " DESC", "1"));
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized void deletePersonalLetters(int listId) {
        // Deletes only this table's rows for the list; the group row is removed separately through
        // PLMsgGroupDao.
        delete(genWhere(Struct.LIST_ID), buildArgs(listId));
    }

    private List<PersonalLetter> read(Cursor cursor) {
        List<PersonalLetter> list = new ArrayList<PersonalLetter>();
        try {
            Gson gson = gson();
            while (cursor.moveToNext()) {
                PersonalLetter pl = gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.MESSAGE_JSON)), PersonalLetter.class);
                // The send status is read from its own column and overrides any value parsed from
                // the JSON.
                pl.setSendStatus(cursor.getInt(cursor.getColumnIndex(Struct.SEND_STATUS)));
                list.add(pl);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
