/*
 * Saves post drafts in t_weibo_draft, one row per draft id, together with the id of the user
 * logged in at save time, the draft's creation time and the whole WeiboDraft turned into bytes by
 * Java serialization. insertOrUpdateOneDraft overwrites a row with the same draft id or adds one.
 * getDrafts reads back only the current user's rows, newest first, and skips rows that no longer
 * deserialize. deleteOnDraft removes a row by draft id. Both insertOrUpdateOneDraft and getDrafts
 * read App.getCurrentUser, so a user must be logged in before they are called.
 */
package com.talnetec.ixvaren.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.model.WeiboDraft;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 微博草稿箱的dao：草稿按当前用户保存，内容为序列化的 WeiboDraft
 */
public class WeiboDraftDao extends BaseSQLiteStorageDao {
	/**
	 * Single instance shared by all callers; its synchronized methods lock on it.
	 */
	private static WeiboDraftDao weiboDraftDao = new WeiboDraftDao();

	public class Struct {
		public static final String TABLE_NAME = "t_weibo_draft";
		public static final String DRAFT_ID = "draft_id";
		public static final String USER_ID = "uid";
		public static final String CTIME = "ctime";
		public static final String DRAFT = "draft";// 序列化的草稿
	}

	private WeiboDraftDao() {
		super(Struct.TABLE_NAME);
	}

	public static WeiboDraftDao getInstance() {
		return weiboDraftDao;
	}

	@Override
	protected void fillColumns(List<SQLiteStorageManager.Column> list) {
		super.fillColumns(list);
		list.add(new SQLiteStorageManager.Column(Struct.DRAFT_ID, "INTEGER"));
		list.add(new SQLiteStorageManager.Column(Struct.USER_ID, "INTEGER"));
		list.add(new SQLiteStorageManager.Column(Struct.CTIME, "INTEGER"));
		// BLOB, because the draft is stored as the raw bytes made by toBytes.
		list.add(new SQLiteStorageManager.Column(Struct.DRAFT, "BLOB"));
	}

	/**
	 * 已有同id的草稿则覆盖，否则新增
	 */
	public synchronized void insertOrUpdateOneDraft(WeiboDraft draft) {
		ContentValues cv = new ContentValues();
		cv.put(Struct.DRAFT_ID, draft.getId());
		// The owner is taken from the current login rather than from the draft, so whoever is
		// logged in at save time owns the row.
		cv.put(Struct.USER_ID, App.getCurrentUser().getId());
		cv.put(Struct.CTIME, draft.getCtime());
		cv.put(Struct.DRAFT, toBytes(draft));
		// The match is on draft id alone. For example, the first save of draft 7 updates 0 rows
		// and inserts; the second save updates 1 row, including its uid, and does not insert.
		if (update(cv, genWhere(Struct.DRAFT_ID), buildArgs(draft.getId())) <= 0) {
			insert(cv);
		}
	}

	public synchronized void deleteOnDraft(int draftId) {
		// Deletes by draft id only, whichever user the row belongs to.
		delete(genWhere(Struct.DRAFT_ID), buildArgs(draftId));
	}

	/**
	 * 当前用户的草稿，最新保存的在前
	 */
	public synchronized List<WeiboDraft> getDrafts() {
		List<WeiboDraft> list = new ArrayList<WeiboDraft>();
		Cursor cursor = query(genWhere(Struct.USER_ID), buildArgs(App.getCurrentUser().getId()),
				Struct.CTIME + " DESC");
		try {
			while (cursor.moveToNext()) {
				WeiboDraft draft = fromBytes(cursor.getBlob(cursor.getColumnIndex(Struct.DRAFT)));
				// Unreadable rows are left out, so the list can be shorter than the number of
				// stored rows.
				if (draft != null) {
					list.add(draft);
				}
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private static byte[] toBytes(WeiboDraft draft) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(out);
			oos.writeObject(draft);
			// Closing flushes the object stream's buffered data into out; toByteArray before this
			// could return incomplete bytes.
			oos.close();
		} catch (IOException e) {
			// Writing to an in-memory stream is not expected to fail, so the checked exception is
			// turned into an unchecked one.
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/**
	 * 读不出（如类已改变）的草稿返回 null
	 */
	private static WeiboDraft fromBytes(byte[] data) {
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
			return (WeiboDraft) ois.readObject();
		} catch (IOException | ClassNotFoundException e) {
			return null;
		}
	}
}
