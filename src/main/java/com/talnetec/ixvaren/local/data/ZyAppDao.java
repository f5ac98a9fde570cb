/*
 * Caches the app list in t_zy_app, one row per app keyed by its text app_id, with a 1/0 home flag
 * and the app stored as Gson JSON. Reads go through queryApps, which orders rows by the base
 * class's COLUMN_ID. insertOrUpdateOneApp updates a matching row or inserts a new one, and the two
 * list methods run their loops inside a single transaction. All public methods are synchronized on
 * the singleton. Java locks are reentrant, so insertOrUpdateApps can call insertOrUpdateOneApp
 * while already holding the lock.
 */
package com.talnetec.ixvaren.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.google.gson.Gson;
import com.talnetec.ixvaren.model.ZyApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存应用列表的dao：每个应用一行（应用的json），is_added 标记是否在首页；
 * 列表按写入的先后排列，首页应用的顺序即写入的顺序
 */
public class ZyAppDao extends BaseSQLiteStorageDao {
    /**
     * Eager singleton; its monitor guards every database call and the shared gson.
     */
    private static ZyAppDao zyAppDao = new ZyAppDao();

    public class Struct {
        public static final String TABLE_NAME = "t_zy_app";
        public static final String APP_ID = "app_id";
        public static final String IS_ADDED = "is_added";// 是否在首页
        public static final String APP_JSON = "app_json";
    }

    /**
     * One Gson reused for both reading and writing, and only used inside synchronized methods.
     */
    private Gson gson = new Gson();

    private ZyAppDao() {
        super(Struct.TABLE_NAME);
    }

    public static ZyAppDao getInstance() {
        return zyAppDao;
    }

    @Override
    protected void fillColumns(List<SQLiteStorageManager.Column> list) {
        super.fillColumns(list);
        list.add(new SQLiteStorageManager.Column(Struct.APP_ID, "TEXT"));
        list.add(new SQLiteStorageManager.Column(Struct.IS_ADDED, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.APP_JSON, "TEXT"));
    }

    public synchronized int getAppCount() {
        // Asks only for count(*); an empty table still yields one row holding 0, and the fallback
        // to 0 covers the case of no row at all.
        Cursor cursor = query(new String[]{"count(*)"}, null, null, null);
        try {
            return cursor.moveToNext() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public synchronized List<ZyApp> getAllApps() {
        // A null condition selects every row.
        return queryApps(null, null);
    }

    /**
     * 首页的应用，按写入的先后
     */
    public synchronized List<ZyApp> getAddedApps() {
        // Matches the 1 written for apps on the home page by insertOrUpdateOneApp.
        return queryApps(genWhere(Struct.IS_ADDED), buildArgs(1));
    }

    /**
     * Not synchronized itself; it is only called from synchronized methods, which already hold the
     * lock.
     */
    private ArrayList<ZyApp> queryApps(String where, String[] args) {
        ArrayList<ZyApp> list = new ArrayList<ZyApp>();
        // Sorted ascending by the base class's COLUMN_ID column.
        Cursor cursor = query(where, args, COLUMN_ID);
        try {
            while (cursor.moveToNext()) {
                list.add(gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.APP_JSON)), ZyApp.class));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 已有的行就地更新（位置不变），没有的加在最后
     */
    public synchronized void insertOrUpdateOneApp(ZyApp app) {
        ContentValues cv = new ContentValues();
        cv.put(Struct.APP_ID, app.getId());
        // The boolean is stored as 1 or 0 so getAddedApps can filter with the argument 1.
        cv.put(Struct.IS_ADDED, app.isAddedToHome() ? 1 : 0);
        cv.put(Struct.APP_JSON, gson.toJson(app));
        // Example: saving app "a" when a row for "a" exists updates 1 row and skips the insert; a
        // new app updates 0 rows and is inserted.
        if (update(cv, genWhere(Struct.APP_ID), buildArgs(app.getId())) == 0) {
            insert(cv);
        }
    }

    public synchronized void insertOrUpdateApps(List<ZyApp> appList) {
        beginTransaction();
        try {
            for (ZyApp app : appList) {
                insertOrUpdateOneApp(app);
            }
        } finally {
            // In finally, so the transaction is ended even if a write throws part-way through the
            // list.
            endTransaction();
        }
    }

    public synchronized void deleteApps(List<ZyApp> appList) {
        beginTransaction();
        try {
            for (ZyApp app : appList) {
                // Only the app id is used to pick the row to delete; an id that is not stored
                // deletes nothing.
                delete(genWhere(Struct.APP_ID), buildArgs(app.getId()));
            }
        } finally {
            endTransaction();
        }
    }
}
