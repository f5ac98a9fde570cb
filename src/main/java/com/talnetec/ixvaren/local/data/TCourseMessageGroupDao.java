/*
 * Caches the courses shown as message groups, one row per course id, each holding an unread count
 * column and the course as JSON. Writes overwrite all three columns, including the count, either
 * one by one or as a batch inside one transaction. Reads return courses in order of the base id
 * column, fetch one course, or sum the unread column across all rows with a SQL aggregate.
 */
package com.talnetec.ixvaren.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.talnetec.ixvaren.ui.teaching.biz.TeachingBiz;
import com.talnetec.ixvaren.ui.teaching.model.TCourse;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存课程消息会话组（参加的课程）的dao
 */
public class TCourseMessageGroupDao extends BaseSQLiteStorageDao {
    /**
     * Created once when the class loads; getInstance is the only access point.
     */
    private static TCourseMessageGroupDao dao = new TCourseMessageGroupDao();

    public class Struct {
        public static final String TABLE_NAME = "t_tcourse_message_group";
        public static final String COURSE_ID = "course_id";
        public static final String UNREAD_COUNT = "unread_count";
        public static final String COURSE_JSON = "course_json";
    }

    private TCourseMessageGroupDao() {
        super(Struct.TABLE_NAME);
    }

    public static TCourseMessageGroupDao getInstance() {
        return dao;
    }

    @Override
    protected void fillColumns(List<SQLiteStorageManager.Column> list) {
        super.fillColumns(list);
        list.add(new SQLiteStorageManager.Column(Struct.COURSE_ID, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.UNREAD_COUNT, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.COURSE_JSON, "TEXT"));
    }

    public synchronized List<TCourse> getJoinedCourseList() {
        List<TCourse> result = new ArrayList<>();
        // Null where and args read all rows; sorting by the base id column returns them in the
        // order of that column.
        Cursor cursor = query(null, null, COLUMN_ID);
        try {
            while (cursor.moveToNext()) {
                // Only the JSON is read, so each course's unread figure is whatever was serialized
                // into it, not the count column.
                result.add(TeachingBiz.GSON.fromJson(
                        cursor.getString(cursor.getColumnIndex(Struct.COURSE_JSON)), TCourse.class));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * 本地保存的课程，没有时为 null
     */
    public synchronized TCourse getCourse(long courseId) {
        Cursor cursor = query(genWhere(Struct.COURSE_ID), buildArgs(courseId), null);
        try {
            // Returns null when no row exists for the id; if several rows matched, the first one
            // returned is parsed.
            return cursor.moveToNext() ? TeachingBiz.GSON.fromJson(
                    cursor.getString(cursor.getColumnIndex(Struct.COURSE_JSON)), TCourse.class) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 全部课程的未读消息数之和
     */
    public synchronized int getAllUnreadMsgCount() {
        // Projects a single sum(unread_count) expression over all rows, so the query returns one
        // aggregate row, read by index 0.
        Cursor cursor = query(new String[]{"sum(" + Struct.UNREAD_COUNT + ")"}, null, null, null);
        try {
            return cursor.moveToNext() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public synchronized void insertOrUpdateCourses(List<TCourse> courses) {
        // Wraps the whole batch in one transaction; endTransaction sits in finally so the
        // transaction is closed even when a write throws.
        beginTransaction();
        try {
            for (TCourse course : courses) {
                insertOrUpdateOneCourse(course);
            }
        } finally {
            endTransaction();
        }
    }

    public synchronized void insertOrUpdateOneCourse(TCourse course) {
        ContentValues cv = new ContentValues();
        cv.put(Struct.COURSE_ID, course.getId());
        // Unlike the PL and serving group DAOs, the unread count is written on every update, so
        // the value from the course replaces the stored one.
        cv.put(Struct.UNREAD_COUNT, course.getUnReadMessageCount());
        cv.put(Struct.COURSE_JSON, TeachingBiz.GSON.toJson(course));
        // An insert happens only when no row has this course id.
        if (update(cv, genWhere(Struct.COURSE_ID), buildArgs(course.getId())) == 0) {
            insert(cv);
        }
    }

    public synchronized void deleteOneCourse(long courseId) {
        // Removes the course row only; its messages stay in TCourseMessageDao until
        // clearMessageByCourseId is called.
        delete(genWhere(Struct.COURSE_ID), buildArgs(courseId));
    }
}
