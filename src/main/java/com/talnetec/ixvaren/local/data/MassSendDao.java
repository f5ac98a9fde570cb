package com.talnetec.ixvaren.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.google.gson.Gson;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.MassSendHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存群发记录的dao：记录本身（toJson）和它的附加数据（type_data）分列存放，读出时还原语音和图片
 */
public class MassSendDao extends BaseSQLiteStorageDao {
    private static MassSendDao instance = new MassSendDao();

    public class Struct {
        public static final String TABLE_NAME = "t_mass_send_history";
        public static final String HISTORY_ID = "history_id";
        public static final String CTIME = "ctime";
        public static final String TYPE_DATA = "type_data";
        public static final String HISTORY_JSON = "history_json";
    }

    private MassSendDao() {
        super(Struct.TABLE_NAME);
    }

    public static MassSendDao getInstance() {
        return instance;
    }

    @Override
    protected void fillColumns(List<SQLiteStorageManager.Column> list) {
        super.fillColumns(list);
        list.add(new SQLiteStorageManager.Column(Struct.HISTORY_ID, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.CTIME, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.TYPE_DATA, "TEXT"));
        list.add(new SQLiteStorageManager.Column(Struct.HISTORY_JSON, "TEXT"));
    }

    /**
     * 存入一条群发记录，并由它的附加数据还原语音和图片
     */
    public synchronized void addHistory(MassSendHistory history) {
        ContentValues cv = new ContentValues();
        cv.put(Struct.HISTORY_ID, history.getId());
        cv.put(Struct.CTIME, history.getCtime());
        cv.put(Struct.TYPE_DATA, history.getTypeDataJson());
        cv.put(Struct.HISTORY_JSON, history.toJson());
        insert(cv);
        history.setupTypeData();
    }

    public synchronized void deleteOnHistory(MassSendHistory history) {
        delete(genWhere(Struct.HISTORY_ID), buildArgs(history.getId()));
    }

    /**
     * 全部群发记录，按时间先后
     */
    public synchronized List<BaseModel> getHistoryList() {
        List<BaseModel> list = new ArrayList<BaseModel>();
        Cursor cursor = query(null, null, Struct.CTIME + " ASC");
        try {
            Gson gson = new Gson();
            while (cursor.moveToNext()) {
                MassSendHistory history = gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.HISTORY_JSON)),
                        MassSendHistory.class);
                history.setTypeDataJson(cursor.getString(cursor.getColumnIndex(Struct.TYPE_DATA)));
                history.setupTypeData();
                list.add(history);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
