/*
 * Keeps one shared SQLite database file and creates each table on demand from a column list. It
 * remembers which tables this instance has created, so repeat calls skip the SQL. getInstance
 * hands out one manager per application context, and getDatabase opens the file through an
 * SQLiteOpenHelper whose callbacks do nothing, so all schema comes from createTable.
 * clearAllTables deletes every row from every user table and leaves the tables themselves in
 * place.
 */
package cn.ixvaren.android.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 本地 SQLite 存储：一个数据库文件，各 DAO 的表在第一次使用时按其列定义建立。
 */
public class SQLiteStorageManager {

    public static final String DB_NAME = "ixvaren.db";
    private static final int DB_VERSION = 1;

    private static SQLiteStorageManager instance;

    private final Context appContext;
    private final SQLiteOpenHelper helper;
    private final Set<String> createdTables = new HashSet<String>();

    /**
     * 表的一列：列名与 SQLite 类型（可带约束，如 "INTEGER PRIMARY KEY AUTOINCREMENT"）
     */
    public static class Column {
        public final String name;
        public final String type;

        public Column(String name, String type) {
            this.name = name;
            this.type = type;
        }
    }

    private SQLiteStorageManager(Context context) {
        appContext = context.getApplicationContext();
        // Both callbacks are empty: the helper only opens or creates the file, and a table appears
        // when createTable is first called for it.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized SQLiteStorageManager getInstance(Context context) {
        // a new application (process) gets its own manager
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new SQLiteStorageManager(context);
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    /**
     * 建表（已存在则不变）
     */
    public synchronized void createTable(String tableName, List<Column> columns) {
        // The set only covers this manager instance; a new instance still issues the statement
        // once, which IF NOT EXISTS makes harmless for a table already on disk.
        if (createdTables.contains(tableName)) {
            return;
        }
        // For example, table draft with columns (id, INTEGER PRIMARY KEY) and (text, TEXT) yields
        // CREATE TABLE IF NOT EXISTS draft (id INTEGER PRIMARY KEY, text TEXT).
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(columns.get(i).name).append(' ').append(columns.get(i).type);
        }
        sql.append(')');
        getDatabase().execSQL(sql.toString());
        // The name is recorded only after execSQL returns, so a statement that throws is tried
        // again on the next call.
        createdTables.add(tableName);
    }

    /**
     * 清空所有表的数据（退出登录时：下一个登录的用户不见上一个用户的会话、草稿等）
     */
    public synchronized void clearAllTables() {
        SQLiteDatabase db = getDatabase();
        // Internal sqlite_ tables and android_metadata are excluded. A delete with no where clause
        // empties each remaining table, and createdTables stays as it is because the tables still
        // exist.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
                + " AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
        try {
            while (cursor.moveToNext()) {
                db.delete(cursor.getString(0), null, null);
            }
        } finally {
            cursor.close();
        }
    }
}
