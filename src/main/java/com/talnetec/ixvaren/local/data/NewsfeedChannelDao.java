package com.talnetec.ixvaren.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import cn.ixvaren.android.data.SQLiteStorageManager;

import com.google.gson.Gson;
import com.talnetec.ixvaren.ui.newsfeed.model.NewsfeedChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存资讯频道的dao：全部频道，及用户是否已添加它。行的先后即频道的先后（按写入顺序）
 */
public class NewsfeedChannelDao extends BaseSQLiteStorageDao {
    private static NewsfeedChannelDao newsfeedChannelDao = new NewsfeedChannelDao();

    public class Struct {
        public static final String TABLE_NAME = "t_newsfeed_channel";
        public static final String CHANNEL_ID = "channel_id";
        public static final String HAS_ADDED = "has_added"; // 是否已添加
        public static final String CHANNEL_JSON = "channel_json";
    }

    private NewsfeedChannelDao() {
        super(Struct.TABLE_NAME);
    }

    public static NewsfeedChannelDao getInstance() {
        return newsfeedChannelDao;
    }

    @Override
    protected void fillColumns(List<SQLiteStorageManager.Column> list) {
        super.fillColumns(list);
        list.add(new SQLiteStorageManager.Column(Struct.CHANNEL_ID, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.HAS_ADDED, "INTEGER"));
        list.add(new SQLiteStorageManager.Column(Struct.CHANNEL_JSON, "TEXT"));
    }

    /**
     * 已添加的频道，按保存的先后
     */
    public synchronized List<NewsfeedChannel> getAddedChannels() {
        return getChannels(genWhere(Struct.HAS_ADDED), buildArgs(1));
    }

    public synchronized List<NewsfeedChannel> getAllChannel() {
        return getChannels(null, null);
    }

    private List<NewsfeedChannel> getChannels(String where, String[] args) {
        List<NewsfeedChannel> result = new ArrayList<>();
        Cursor cursor = query(where, args, COLUMN_ID);
        try {
            Gson gson = new Gson();
            while (cursor.moveToNext()) {
                NewsfeedChannel channel = gson.fromJson(cursor.getString(cursor.getColumnIndex(Struct.CHANNEL_JSON)), NewsfeedChannel.class);
                channel.setHasAdded(cursor.getInt(cursor.getColumnIndex(Struct.HAS_ADDED)) == 1);
                result.add(channel);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public synchronized void insertOrUpdateChannels(List<NewsfeedChannel> channels) {
        beginTransaction();
        try {
            for (NewsfeedChannel channel : channels) {
                insertOrUpdateOneChannel(channel);
            }
        } finally {
            endTransaction();
        }
    }

    public synchronized void insertOrUpdateOneChannel(NewsfeedChannel channel) {
        ContentValues cv = new ContentValues();
        cv.put(Struct.CHANNEL_ID, channel.getId());
        cv.put(Struct.HAS_ADDED, channel.hasAdded() ? 1 : 0);
        cv.put(Struct.CHANNEL_JSON, channel.toJsonString());
        if (update(cv, genWhere(Struct.CHANNEL_ID), buildArgs(channel.getId())) == 0) {
            insert(cv);
        }
    }
}
