/*
 * Caches course messages and reads them back in pages of PAGE_COUNT, for paging backwards through
 * a course's history. Each page is queried newest first with a limit, then reversed so the caller
 * gets it in chronological order. Writes pick their match key by cache id: a message with a
 * nonzero cache id is matched on it alone, and any other message on course id plus message id.
 * Both JSON directions use TeachingBiz.GSON, so the stored format follows that shared instance.
 */
package com.talnetec.ixvaren.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.talnetec.ixvaren.ui.teaching.biz.TeachingBiz;
import com.talnetec.ixvaren.ui.teaching.model.TCourseMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 缓存课程消息的dao。本地发出的消息以缓存id区分，收到的消息以消息id区分
 */
public class TCourseMessageDao extends BaseSQLiteStorageDao {
    /**
     * Page size, passed to the query as its row limit.
     */
    private static final int PAGE_COUNT = 20;
    private static TCourseMessageDao dao = new TCourseMessageDao();

    public class Struct {
        public static final String TABLE_NAME = "t_tcourse_message";
        public static final String COURSE_ID = "course_id";
        public static final String CACHE_ID = "cache_id";
        public static final String MESSAGE_ID = "message_id";
        public static final String TIMESTAMP = "timestamp";
        public static final String MESSAGE_JSON = "message_json";
    }

    private TCourseMessageDao() {
        super(Struct.TABLE_NAME);
    }

    public static TCourseMessageDao getInstance() {
        return dao;
    }

    @Override
    protected void fillColumns(List<SQLiteStorageManager.Column> list) {
        super.fillColumns(list);
        list.add(new SQLiteStorageManager.Column(Struct.COURSE_ID, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.CACHE_ID, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.MESSAGE_ID, "TEXT"));
        list.add(new SQLiteStorageManager.Column(Struct.TIMESTAMP, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.MESSAGE_JSON, "TEXT"));
    }

    /**
     * 一页早于 maxTimestamp 的消息（maxTimestamp 为 -1 时是最新的一页），按时间先后排列
     */
    public synchronized List<TCourseMessage> getCourseMessageList(long courseId, long maxTimestamp) {
        String where = genWhere(Struct.COURSE_ID);
        String[] args = buildArgs(courseId);
        // -1 means no upper bound; any other value adds a strict timestamp < ? filter.
        if (maxTimestamp != -1) {
            where += " AND " + Struct.TIMESTAMP + "<?";
            // The args are rebuilt so their order matches the placeholders: course id first, then
            // the timestamp.
            args = buildArgs(courseId, maxTimestamp);
        }
        List<TCourseMessage> result = new ArrayList<>();
        // Example: timestamps 1 to 45 with maxTimestamp -1 return 45 down to 26; passing 26 next
        // returns 25 down to 6. COLUMN_ID descending breaks ties between equal timestamps in a
        // fixed order.
        Cursor cursor = query(where, args, Struct.TIMESTAMP + " DESC, " + COLUMN_ID + " DESC", String.valueOf(PAGE_COUNT));
        try {
            while (cursor.moveToNext()) {
                result.add(TeachingBiz.GSON.fromJson(
                        cursor.getString(cursor.getColumnIndex(Struct.MESSAGE_JSON)), TCourseMessage.class));
            }
        } finally {
            cursor.close();
        }
        // Turns the newest-first page into oldest-first, so the last element is the newest
        // message.
        Collections.reverse(result);
        return result;
    }

    public synchronized void insertOrUpdateOneCourseMessage(TCourseMessage message) {
        ContentValues cv = new ContentValues();
        cv.put(Struct.COURSE_ID, message.getCourseId());
        cv.put(Struct.CACHE_ID, message.getCacheId());
        cv.put(Struct.MESSAGE_ID, message.getMessageId());
        cv.put(Struct.TIMESTAMP, message.getTimestamp());
        cv.put(Struct.MESSAGE_JSON, TeachingBiz.GSON.toJson(message));
        // A nonzero cache id marks a message saved at send time; matching on it lets a later save
        // of the same message update that row instead of inserting a copy. A cache id of 0 falls
        // back to course id plus message id.
        int updated = message.getCacheId() != 0
                ? update(cv, genWhere(Struct.CACHE_ID), buildArgs(message.getCacheId()))
                : update(cv, genWhere(Struct.COURSE_ID, Struct.MESSAGE_ID), buildArgs(message.getCourseId(), message.getMessageId()));
        // Inserts only when no row matched; if several rows matched, all of them were rewritten.
        if (updated == 0) {
            insert(cv);
        }
    }

    public synchronized void clearMessageByCourseId(long courseId) {
        // Clears one course's messages only; the group row in TCourseMessageGroupDao is kept.
        delete(genWhere(Struct.COURSE_ID), buildArgs(courseId));
    }
}
