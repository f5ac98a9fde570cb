package com.talnetec.ixvaren.local.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.talnetec.ixvaren.App;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO 基类：一个 DAO 一张表。子类在 fillColumns 中追加自己的列，
 * 用 genWhere / buildArgs 组成带参数的条件。
 */
public abstract class BaseSQLiteStorageDao {

    public static final String COLUMN_ID = "_id";

    protected final String tableName;

    protected BaseSQLiteStorageDao(String tableName) {
        this.tableName = tableName;
    }

    protected void fillColumns(List<SQLiteStorageManager.Column> list) {
        list.add(new SQLiteStorageManager.Column(COLUMN_ID, "INTEGER PRIMARY KEY AUTOINCREMENT"));
    }

    protected SQLiteDatabase getDatabase() {
        SQLiteStorageManager manager = SQLiteStorageManager.getInstance(App.getAppContext());
        List<SQLiteStorageManager.Column> columns = new ArrayList<SQLiteStorageManager.Column>();
        fillColumns(columns);
        manager.createTable(tableName, columns);
        return manager.getDatabase();
    }

    /**
     * "a=? AND b=?"；没有列时返回 null（不加条件）
     */
    protected String genWhere(String... columns) {
        if (columns == null || columns.length == 0) {
            return null;
        }
        StringBuilder where = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                where.append(" AND ");
            }
            where.append(columns[i]).append("=?");
        }
        return where.toString();
    }

    protected String[] buildArgs(Object... args) {
        if (args == null || args.length == 0) {
            return null;
        }
        String[] result = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            result[i] = String.valueOf(args[i]);
        }
        return result;
    }

    protected Cursor query(String[] columns, String where, String[] args, String orderBy) {
        return getDatabase().query(tableName, columns, where, args, null, null, orderBy);
    }

    protected Cursor query(String where, String[] args, String orderBy, String limit) {
        return getDatabase().query(tableName, null, where, args, null, null, orderBy, limit);
    }

    protected Cursor query(String where, String[] args, String orderBy) {
        return getDatabase().query(tableName, null, where, args, null, null, orderBy);
    }

    protected long insert(ContentValues cv) {
        return getDatabase().insert(tableName, null, cv);
    }

    protected int update(ContentValues cv, String where, String[] args) {
        return getDatabase().update(tableName, cv, where, args);
    }

    protected int delete(String where, String[] args) {
        return getDatabase().delete(tableName, where, args);
    }

    /**
     * 键列为 key 的行的计数列加一，返回新的计数（没有该行时为 1）
     */
    protected int increaseCount(String countColumn, String keyColumn, Object key) {
        Cursor cursor = query(new String[]{countColumn}, genWhere(keyColumn), buildArgs(key), null);
        int count;
        try {
            count = (cursor.moveToNext() ? cursor.getInt(0) : 0) + 1;
        } finally {
            cursor.close();
        }
        setCount(countColumn, count, keyColumn, key);
        return count;
    }

    /**
     * 设置键列为 key 的行的计数列
     */
    protected void setCount(String countColumn, int count, String keyColumn, Object key) {
        ContentValues cv = new ContentValues();
        cv.put(countColumn, count);
        update(cv, genWhere(keyColumn), buildArgs(key));
    }

    protected void beginTransaction() {
        getDatabase().beginTransaction();
    }

    protected void endTransaction() {
        SQLiteDatabase db = getDatabase();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 清空本表
     */
    public synchronized void clear() {
        delete(null, null);
    }
}
