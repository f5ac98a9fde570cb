/*
 * Caches the logged-in user in the t_login_user table as a user id plus the whole user as JSON,
 * through one shared instance. addUser writes a new row, updateUser rewrites the JSON of the row
 * with the same id, getLoginedUser turns the first row back into a User, and clearUser empties the
 * table. Every public method is synchronized on the singleton, so reads and writes from different
 * threads take turns.
 */
package com.talnetec.ixvaren.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.google.gson.GsonBuilder;
import com.talnetec.ixvaren.model.User;

import java.util.List;

/**
 * 缓存登录用户的dao：表中至多一行，即当前登录的用户
 */
public class UserDao extends BaseSQLiteStorageDao {

    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach the DAO.
     */
    private static UserDao userDao = new UserDao();

    public class Struct {
        public static final String TABLE_NAME = "t_login_user";
        public static final String USER_ID = "user_id";
        public static final String USER_JSON = "user_json";// 用户的json数据
    }

    private UserDao() {
        super(Struct.TABLE_NAME);
    }

    public static UserDao getInstance() {
        return userDao;
    }

    @Override
    protected void fillColumns(List<SQLiteStorageManager.Column> list) {
        // Keeps whatever columns the base class declares and appends the id and JSON columns after
        // them.
        super.fillColumns(list);
        list.add(new SQLiteStorageManager.Column(Struct.USER_ID, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.USER_JSON, "TEXT"));
    }

    public synchronized void addUser(User user) {
        ContentValues cv = new ContentValues();
        // The id column is what updateUser matches on later.
        cv.put(Struct.USER_ID, user.getId());
        cv.put(Struct.USER_JSON, user.toJsonString());
        insert(cv);
    }

    public synchronized void updateUser(User user) {
        ContentValues cv = new ContentValues();
        // Only the JSON is rewritten; if no row holds this user's id, the update changes nothing
        // and no row is added.
        cv.put(Struct.USER_JSON, user.toJsonString());
        update(cv, genWhere(Struct.USER_ID), buildArgs(user.getId()));
    }

    /**
     * 当前登录的用户，没有时为 null
     */
    public synchronized User getLoginedUser() {
        // The null needs the String cast so the compiler can choose between the query overloads.
        Cursor cursor = query((String) null, null, null, "1");
        try {
            if (cursor.moveToNext()) {
                User user = new GsonBuilder().serializeNulls().create()
                        .fromJson(cursor.getString(cursor.getColumnIndex(Struct.USER_JSON)), User.class);
                // The parsed user gets its default organization set before any caller sees it.
                user.setDefaultOrganization();
                return user;
            }
        } finally {
            // Runs even when the user is returned from inside the try, so the cursor is closed on
            // every path.
            cursor.close();
        }
        return null;
    }

    public synchronized void clearUser() {
        clear();
    }
}
