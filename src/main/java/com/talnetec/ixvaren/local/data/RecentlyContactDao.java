/*
 * Keeps a list of recent contacts, one row per user id, with name, avatar and the time of the last
 * contact. insertOrUpdate stamps the current time on every call, and getContactList sorts by that
 * time descending, so the latest call moves a user to the top. Reading rebuilds plain User objects
 * from the three stored user columns.
 */
package com.talnetec.ixvaren.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.talnetec.ixvaren.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近联系人（发过私信的人），最近联系的在前
 */
public class RecentlyContactDao extends BaseSQLiteStorageDao {
    /**
     * Created once when the class loads; getInstance is the only access point.
     */
    private static RecentlyContactDao instance = new RecentlyContactDao();

    public class Struct {
        public static final String TABLE_NAME = "t_recently_contact";
        public static final String USER_ID = "uid";
        public static final String USER_NAME = "uname";
        public static final String FACE = "face";
        public static final String CONTACT_TIME = "contact_time";
    }

    private RecentlyContactDao() {
        super(Struct.TABLE_NAME);
    }

    public static RecentlyContactDao getInstance() {
        return instance;
    }

    @Override
    protected void fillColumns(List<SQLiteStorageManager.Column> list) {
        super.fillColumns(list);
        list.add(new SQLiteStorageManager.Column(Struct.USER_ID, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.USER_NAME, "TEXT"));
        list.add(new SQLiteStorageManager.Column(Struct.FACE, "TEXT"));
        list.add(new SQLiteStorageManager.Column(Struct.CONTACT_TIME, "INTEGER"));
    }

    public synchronized void insertOrUpdate(User user) {
        ContentValues cv = new ContentValues();
        cv.put(Struct.USER_ID, user.getId());
        cv.put(Struct.USER_NAME, user.getUserName());
        cv.put(Struct.FACE, user.getFace());
        // Uses the device clock at the moment of the call, not a time taken from the User, so
        // saving a user again always refreshes their position.
        cv.put(Struct.CONTACT_TIME, System.currentTimeMillis());
        // Matches on user id only; an existing row also gets its name and face replaced with the
        // new values.
        if (update(cv, genWhere(Struct.USER_ID), buildArgs(user.getId())) <= 0) {
            insert(cv);
        }
    }

    public synchronized List<User> getContactList() {
        List<User> list = new ArrayList<User>();
        // Null where and args read every contact; newest contact time comes first.
        Cursor cursor = query(null, null, Struct.CONTACT_TIME + " DESC");
        try {
            while (cursor.moveToNext()) {
                // Only id, name and face are restored; any other User field holds whatever this
                // constructor leaves it.
                list.add(new User(cursor.getInt(cursor.getColumnIndex(Struct.USER_ID)),
                        cursor.getString(cursor.getColumnIndex(Struct.USER_NAME)),
                        cursor.getString(cursor.getColumnIndex(Struct.FACE))));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
