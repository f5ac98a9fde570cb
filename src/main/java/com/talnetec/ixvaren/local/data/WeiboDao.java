/*
 * Caches feed posts in one SQLite table, one row per post, keyed by weibo_id and grouped by
 * org_id. Each row keeps the post's whole JSON plus its counts and flags in separate integer
 * columns. Reads rebuild a Weibo from the JSON and then overwrite those counts and flags from the
 * columns, so column-only updates show up on the next read. Every public method is synchronized on
 * the one shared instance. List reads and whole-cache refreshes use the default org of App's
 * current user, read at call time.
 */
package com.talnetec.ixvaren.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Weibo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缓存动态消息的dao
 */
public class WeiboDao extends BaseSQLiteStorageDao {
	/**
	 * Created eagerly when the class loads; callers reach it only through getInstance because the
	 * constructor is private.
	 */
	private static WeiboDao weiboDao = new WeiboDao();

	/**
	 * Column names for the table; each must match a column added in fillColumns, and every flag
	 * column holds 1 for true and 0 for false.
	 */
	public class Struct {
		public static final String TABLE_NAME = "t_home_weibo";
		public static final String WEIBO_ID = "weibo_id";
		public static final String USER_ID = "uid";// 发布该动态的用户id
		public static final String ORG_ID = "org_id";// 所属公司id
		public static final String COMMENT_COUNT = "comment_count";// 动态评论数量
		public static final String TRANSPOND_COUNT = "transpond_count";// 动态转发数量
		public static final String LIKE_COUNT = "like_count";// 动态点赞数量
		public static final String HAS_LIKE = "has_like";// 用户是否已点赞
		public static final String IS_CARD = "is_card";// 是否为卡片
		public static final String IS_CARD_READ = "is_read";// 是否已读
		public static final String WEIBO_JSON = "weibo_json";// 原始的json数据
	}

	private WeiboDao() {
		super(Struct.TABLE_NAME);
	}

	public static WeiboDao getInstance() {
		return weiboDao;
	}

	@Override
	protected void fillColumns(List<SQLiteStorageManager.Column> list) {
		// Base columns are added first and this table's own columns follow them.
		super.fillColumns(list);
		list.add(new SQLiteStorageManager.Column(Struct.WEIBO_ID, "INTEGER"));
		list.add(new SQLiteStorageManager.Column(Struct.USER_ID, "INTEGER"));
		list.add(new SQLiteStorageManager.Column(Struct.ORG_ID, "INTEGER"));
		list.add(new SQLiteStorageManager.Column(Struct.COMMENT_COUNT, "INTEGER"));
		list.add(new SQLiteStorageManager.Column(Struct.TRANSPOND_COUNT, "INTEGER"));
		list.add(new SQLiteStorageManager.Column(Struct.LIKE_COUNT, "INTEGER"));
		list.add(new SQLiteStorageManager.Column(Struct.HAS_LIKE, "INTEGER"));
		list.add(new SQLiteStorageManager.Column(Struct.IS_CARD, "INTEGER"));
		list.add(new SQLiteStorageManager.Column(Struct.IS_CARD_READ, "INTEGER"));
		list.add(new SQLiteStorageManager.Column(Struct.WEIBO_JSON, "TEXT"));
	}

	/**
	 * Returns the largest stored post id within org_id, read from the single row of a max()
	 * aggregate; the result stays 0 when no row comes back.
	 */
	public synchronized int getMaxWeiboID(int org_id) {
		int result = 0;
		Cursor cursor = null;

		try {
			String[] columns = { "max(" + Struct.WEIBO_ID + ")" };
			cursor = query(
					columns,
					genWhere(Struct.ORG_ID),
					buildArgs(org_id),
					null);
			if (cursor != null && cursor.moveToNext()) {
				result = cursor.getInt(0);
				cursor.close();
			}
		} finally {
			// Closes the cursor when query or getInt throws; on the normal path it was already
			// closed above.
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * 更新动态消息缓存
	 */
	public synchronized void updateWeiboCache(List<BaseModel> list) {
		// Replaces rather than merges: the current default org's rows are removed first, then
		// every item is inserted, so posts missing from list disappear. Items are stored under
		// their own company id, which need not be the org just cleared.
		deleteWeibo();
		addWeibo(list);
	}

	private synchronized void addWeibo(List<BaseModel> list) {
		// Each element is cast to Weibo, so the list may hold only Weibo instances; the inserts
		// run between beginTransaction and endTransaction as one batch.
		beginTransaction();

		for (BaseModel baseModel : list) {
			Weibo weibo = (Weibo) baseModel;
			ContentValues cv = new ContentValues();
			cv.put(Struct.WEIBO_ID, weibo.getWeiboId());
			cv.put(Struct.ORG_ID, weibo.getCompanyId());
			cv.put(Struct.COMMENT_COUNT, weibo.getComment());
			cv.put(Struct.TRANSPOND_COUNT, weibo.getTranspondCount());
			cv.put(Struct.LIKE_COUNT, weibo.getLikes());
			cv.put(Struct.HAS_LIKE, weibo.hasLike() ? 1 : 0);
			cv.put(Struct.IS_CARD, weibo.isTop() ? 1 : 0);
			cv.put(Struct.IS_CARD_READ, weibo.isRead() ? 1 : 0);
			cv.put(Struct.WEIBO_JSON, weibo.toJsonString());

			insert(cv);
		}
		endTransaction();
	}

	/**
	 * Inserts without checking for an existing row with the same weibo_id; insertOrUpdateOneWeibo
	 * updates first and inserts only when nothing matched.
	 */
	public synchronized void addOneWeibo(Weibo weibo) {
		ContentValues cv = new ContentValues();
		cv.put(Struct.WEIBO_ID, weibo.getWeiboId());
		cv.put(Struct.ORG_ID, weibo.getCompanyId());
		cv.put(Struct.COMMENT_COUNT, weibo.getComment());
		cv.put(Struct.TRANSPOND_COUNT, weibo.getTranspondCount());
		cv.put(Struct.LIKE_COUNT, weibo.getLikes());
		cv.put(Struct.HAS_LIKE, weibo.hasLike() ? 1 : 0);
		cv.put(Struct.IS_CARD, weibo.isTop() ? 1 : 0);
		cv.put(Struct.IS_CARD_READ, weibo.isRead() ? 1 : 0);
		cv.put(Struct.WEIBO_JSON, weibo.toJsonString());

		insert(cv);
	}

	/**
	 * 获取动态消息缓存
	 */
	public synchronized List<BaseModel> getWeiBoList() {
		int org_id = App.getCurrentUser()
				.getDefaultOrgId();
		List<BaseModel> list = new ArrayList<BaseModel>();

//		取20条，前面放置首页卡片动态
		Cursor cursor = query(
				genWhere(Struct.ORG_ID, Struct.IS_CARD,
						Struct.IS_CARD_READ), 
						buildArgs(org_id, 1, 0),
						Struct.WEIBO_ID + " DESC", 
						String.valueOf(20));
		// Returns up to 20 posts. Unread card rows (is_card 1, is_read 0) of the org come first,
		// newest id first. If they fill fewer than 20 slots, the first cursor is closed and a
		// second query fills the rest; for example, 3 unread cards give size 3, so the second
		// query asks for 20 - 3 = 17 rows.
		try {
			list.addAll(constructWeiboList(cursor));
			int size = list.size();
			if (list.size() < 20) {
				cursor.close();
				cursor = query(
						genWhere(Struct.ORG_ID,
								Struct.IS_CARD_READ), 
								buildArgs(org_id, 1),
								Struct.WEIBO_ID + " DESC", 
								String.valueOf(20 - size));
				list.addAll(constructWeiboList(cursor));
			}
		} finally {
			// Closes whichever cursor is current, which is the second one when the fill-up query
			// ran.
			cursor.close();
		}
		return list;
	}

	/**
	 * Rows whose JSON fails to parse are skipped without error, so the result can be shorter than
	 * the cursor. Counts and the card, read and like flags come from their columns, overriding
	 * what the JSON holds.
	 */
	private synchronized List<BaseModel> constructWeiboList(
			Cursor cursor) {
		List<BaseModel> list = new ArrayList<BaseModel>();

		while (cursor.moveToNext()) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(
						cursor.getString(cursor
								.getColumnIndex(Struct.WEIBO_JSON)));
				Weibo weibo = new Weibo(jsonObject);
				weibo.setComment(cursor.getInt(cursor
						.getColumnIndex(Struct.COMMENT_COUNT)));
				weibo.setTranspondCount(cursor.getInt(cursor
						.getColumnIndex(Struct.TRANSPOND_COUNT)));
				weibo.setLikes(cursor.getInt(cursor
						.getColumnIndex(Struct.LIKE_COUNT)));
				weibo.setTop(cursor.getInt(cursor
						.getColumnIndex(Struct.IS_CARD)) == 1 ? true : false);
				weibo.setRead(cursor.getInt(cursor
						.getColumnIndex(Struct.IS_CARD_READ)) == 1 ? true : false);
				weibo.setHasLike(cursor.getInt(cursor
						.getColumnIndex(Struct.HAS_LIKE)) == 1 ? true : false);
				list.add(weibo);
			} catch (JSONException e) {
			}
		}
		return list;
	}

	/**
	 * Limited to the current user's default org, read when called.
	 */
	public synchronized void deleteWeibo() {
		delete(
				genWhere(Struct.ORG_ID), buildArgs(App.getCurrentUser()
						.getDefaultOrgId()));
	}

	/**
	 * Passes no filter columns and no arguments, unlike deleteWeibo, which limits deletion to the
	 * current org.
	 */
	public synchronized void clearWeibo() {
		delete(genWhere(), buildArgs());
	}

	public synchronized boolean deleteOneWeibo(int weiboId) {
		delete(genWhere(Struct.WEIBO_ID), buildArgs(weiboId));
		return false;
	}

	/**
	 * Matches the row by weibo_id and rewrites counts, flags and org; weibo_json is left as
	 * stored, and constructWeiboList lays these columns over the JSON when reading.
	 */
	public synchronized void updateOneWeibo(Weibo weibo) {
		ContentValues cv = new ContentValues();
		cv.put(Struct.COMMENT_COUNT, weibo.getComment());
		cv.put(Struct.TRANSPOND_COUNT, weibo.getTranspondCount());
		cv.put(Struct.ORG_ID, weibo.getCompanyId());
		cv.put(Struct.LIKE_COUNT, weibo.getLikes());
		cv.put(Struct.HAS_LIKE, weibo.hasLike() ? 1 : 0);
		cv.put(Struct.IS_CARD, weibo.isTop() ? 1 : 0);
		cv.put(Struct.IS_CARD_READ, weibo.isRead() ? 1 : 0);

		String where = genWhere(Struct.WEIBO_ID);
		String[] args = buildArgs(weibo.getWeiboId());

		update(cv, where, args);
	}

	public synchronized void insertOrUpdateOneWeibo(Weibo weibo) {
		ContentValues cv = new ContentValues();

		cv.put(Struct.WEIBO_ID, weibo.getWeiboId());
		cv.put(Struct.ORG_ID, weibo.getCompanyId());
		cv.put(Struct.COMMENT_COUNT, weibo.getComment());
		cv.put(Struct.TRANSPOND_COUNT, weibo.getTranspondCount());
		cv.put(Struct.LIKE_COUNT, weibo.getLikes());
		cv.put(Struct.HAS_LIKE, weibo.hasLike() ? 1 : 0);
		cv.put(Struct.IS_CARD, weibo.isTop() ? 1 : 0);
		cv.put(Struct.IS_CARD_READ, weibo.isRead() ? 1 : 0);
		cv.put(Struct.WEIBO_JSON, weibo.toJsonString());

		String where = genWhere(Struct.WEIBO_ID);
		String[] args = buildArgs(weibo.getWeiboId());
		// update reports how many rows changed; zero or less means no row had this weibo_id, so
		// the same values go in as a new row.
		long result = update(cv, where, args);
		if (result <= 0)
			insert(cv);
	}

	/**
	 * Moves a post to another org by changing only org_id, so on the next getWeiBoList it leaves
	 * one org's list and appears in orgId's list.
	 */
	public synchronized void transferWeibo(int weiboId,
			int orgId) {

		ContentValues cv = new ContentValues();
		cv.put(Struct.ORG_ID, orgId);

		String where = genWhere(Struct.WEIBO_ID);
		String[] args = buildArgs(weiboId);

		update(cv, where, args);
	}
}
