package com.talnetec.ixvaren.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.google.gson.Gson;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.NoticeCenterMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存通知中心消息的dao：按时间先后读出，按标题、来源和卡片文字搜索，记录是否已读
 */
public class NoticeCenterMessageDao extends BaseSQLiteStorageDao {
    private static NoticeCenterMessageDao instance = new NoticeCenterMessageDao();

    public class Struct {
        public static final String TABLE_NAME = "t_notice_center_message";
        public static final String MESSAGE_ID = "message_id";
        public static final String CTIME = "ctime";
        public static final String SEARCH_TEXT = "search_text";// 标题、来源和卡片文字
        public static final String IS_READ = "is_read";
        public static final String MESSAGE_JSON = "message_json";
    }

    private NoticeCenterMessageDao() {
        super(Struct.TABLE_NAME);
    }

    public static NoticeCenterMessageDao getInstance() {
        return instance;
    }

    @Override
    protected void fillColumns(List<SQLiteStorageManager.Column> list) {
        super.fillColumns(list);
        list.add(new SQLiteStorageManager.Column(Struct.MESSAGE_ID, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.CTIME, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.SEARCH_TEXT, "TEXT"));
        list.add(new SQLiteStorageManager.Column(Struct.IS_READ, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.MESSAGE_JSON, "TEXT"));
    }

    /**
     * 按消息id更新，没有则作为未读插入
     */
    public synchronized void insertOrUpdate(NoticeCenterMessage ncm, boolean read) {
        ContentValues cv = new ContentValues();
        cv.put(Struct.MESSAGE_ID, ncm.getId());
        cv.put(Struct.CTIME, ncm.getCtime());
        String cardText = ncm.getLeftCard() == null ? "" : ncm.getLeftCard().getTitle() + " " + ncm.getLeftCard().getMessage();
        cv.put(Struct.SEARCH_TEXT, ncm.getTitle() + " " + ncm.getFrom() + " " + cardText);
        cv.put(Struct.MESSAGE_JSON, new Gson().toJson(ncm));
        cv.put(Struct.IS_READ, read ? 1 : 0);
        if (update(cv, genWhere(Struct.MESSAGE_ID), buildArgs(ncm.getId())) <= 0) {
            insert(cv);
        }
    }

    /**
     * 全部通知，按时间先后
     */
    public synchronized List<BaseModel> getAll() {
        return read(query(null, null, Struct.CTIME + " ASC"));
    }

    public synchronized NoticeCenterMessage getLatest() {
        List<BaseModel> list = read(query(null, null, Struct.CTIME + " DESC", "1"));
        return list.isEmpty() ? null : (NoticeCenterMessage) list.get(0);
    }

    /**
     * 标题、来源或卡片文字含有关键字的通知，按时间先后
     */
    public synchronized List<BaseModel> search(String keyWord) {
        return read(query(Struct.SEARCH_TEXT + " LIKE ?", new String[]{"%" + keyWord + "%"}, Struct.CTIME + " ASC"));
    }

    public synchronized int getUnreadCount() {
        Cursor cursor = query(new String[]{"count(*)"}, genWhere(Struct.IS_READ), buildArgs(0), null);
        try {
            return cursor.moveToNext() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public synchronized void markAllRead() {
        ContentValues cv = new ContentValues();
        cv.put(Struct.IS_READ, 1);
        update(cv, null, null);
    }

    private List<BaseModel> read(Cursor cursor) {
        List<BaseModel> list = new ArrayList<BaseModel>();
        try {
            Gson gson = new Gson();
            while (cursor.moveToNext()) {
                list.add(gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.MESSAGE_JSON)), NoticeCenterMessage.class));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
