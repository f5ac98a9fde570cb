/*
 * Caches teaching spaces, one row per pair of relevance id and type, with an added flag and the
 * space as JSON. Writes match on that pair and insert when nothing matches, one at a time or as a
 * batch inside one transaction. Both readers go through getTSpaces, which parses each JSON and
 * then sets hasAdded from the flag column. So the column, not the JSON, decides whether a space
 * counts as added.
 */
package com.talnetec.ixvaren.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.google.gson.Gson;
import com.talnetec.ixvaren.ui.teaching.model.TSpace1;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存教学空间的dao：全部已知的空间，及用户是否把它添加到了教学页
 */
public class TSpaceDao extends BaseSQLiteStorageDao {
    /**
     * Created once when the class loads; getInstance is the only access point.
     */
    private static TSpaceDao tSpaceDao = new TSpaceDao();

    public class Struct {
        public static final String TABLE_NAME = "t_teaching_space";
        public static final String SPACE_ID = "space_id"; // 关联的课程或教师id
        public static final String TYPE = "type";
        public static final String HAS_ADDED = "has_added"; // 是否已添加
        public static final String SPACE_JSON = "space_json";
    }

    private TSpaceDao() {
        super(Struct.TABLE_NAME);
    }

    public static TSpaceDao getInstance() {
        return tSpaceDao;
    }

    @Override
    protected void fillColumns(List<SQLiteStorageManager.Column> list) {
        super.fillColumns(list);
        list.add(new SQLiteStorageManager.Column(Struct.SPACE_ID, "TEXT"));
        list.add(new SQLiteStorageManager.Column(Struct.TYPE, "TEXT"));
        list.add(new SQLiteStorageManager.Column(Struct.HAS_ADDED, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.SPACE_JSON, "TEXT"));
    }

    /**
     * 已添加到教学页的空间，按添加的先后
     */
    public synchronized List<TSpace1> getAddedTspaces() {
        // Matches rows whose flag is 1, the value insertOrUpdateOneTspace stores for true; they
        // are ordered by the base id column.
        return getTSpaces(genWhere(Struct.HAS_ADDED), buildArgs(1));
    }

    public synchronized List<TSpace1> getAllTSpace() {
        // Null where and null args read every cached space, added or not.
        return getTSpaces(null, null);
    }

    private List<TSpace1> getTSpaces(String where, String[] args) {
        List<TSpace1> result = new ArrayList<>();
        // Sorts by the base id column, so both readers return rows in the order of that column.
        Cursor cursor = query(where, args, COLUMN_ID);
        try {
            Gson gson = new Gson();
            while (cursor.moveToNext()) {
                TSpace1 space = gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.SPACE_JSON)), TSpace1.class);
                // Any stored value other than 1 reads as not added.
                space.setHasAdded(cursor.getInt(cursor.getColumnIndex(Struct.HAS_ADDED)) == 1);
                result.add(space);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public synchronized void insertOrUpdatetspaces(List<TSpace1> spaces) {
        // The batch runs in one transaction; endTransaction in finally closes it even if one write
        // throws.
        beginTransaction();
        try {
            for (TSpace1 space : spaces) {
                insertOrUpdateOneTspace(space);
            }
        } finally {
            endTransaction();
        }
    }

    public synchronized void insertOrUpdateOneTspace(TSpace1 space) {
        ContentValues cv = new ContentValues();
        cv.put(Struct.SPACE_ID, space.getRelbevanceId());
        cv.put(Struct.TYPE, space.getType());
        // The boolean is stored as 1 or 0, which is what getAddedTspaces and getTSpaces compare
        // against.
        cv.put(Struct.HAS_ADDED, space.hasAdded() ? 1 : 0);
        cv.put(Struct.SPACE_JSON, space.toJsonString());
        // Relevance id and type together form the match key, so the same relevance id under two
        // types gives two rows; both columns are stored as TEXT.
        String where = genWhere(Struct.SPACE_ID, Struct.TYPE);
        String[] args = buildArgs(space.getRelbevanceId(), space.getType());
        if (update(cv, where, args) == 0) {
            insert(cv);
        }
    }
}
