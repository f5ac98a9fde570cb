/*
 * Sends requests to the newsfeed server and turns the JSON replies into app models. Every call
 * goes through requestNewsfeed, which builds the URL from AppConfig.NEWSFEED_MODULE_URL, the
 * NewsfeedApi module and an action name. It passes the other arguments on as params that alternate
 * name and value. Channels and articles are parsed with Gson into typed lists, comments are built
 * one by one from org.json objects, and a published comment comes back as raw JSON text.
 */
package com.talnetec.ixvaren.ui.newsfeed.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.api.biz.BaseBiz;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Comment;
import com.talnetec.ixvaren.ui.newsfeed.model.Newsfeed;
import com.talnetec.ixvaren.ui.newsfeed.model.NewsfeedChannel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 资讯服务器（AppConfig.NEWSFEED_MODULE_URL）的请求：频道、文章、评论。用户以学工号等参数标明，不带 access_token
 */
public class NewsfeedBiz1 extends BaseBiz {

    /**
     * Module segment of every URL built here.
     */
    public static final String MODULE_NEWSFEED = "NewsfeedApi";

    private static JsonElement requestNewsfeed(String action, Object... params) throws BizFailure, ZYException {
        // The false flag and the two nulls are the same for every action. params must alternate
        // name and value, for example "page", 2, "count", 20.
        return doRequest(null, false, buildRequestUrl(AppConfig.NEWSFEED_MODULE_URL, MODULE_NEWSFEED, action), null, params);
    }

    /**
     * 所有频道
     */
    public static List<NewsfeedChannel> getAllChannels() throws BizFailure, ZYException {
        JsonElement data = requestNewsfeed("channelList");
        // The anonymous TypeToken subclass keeps the List<NewsfeedChannel> element type that
        // erasure would lose, so Gson builds NewsfeedChannel objects and not maps.
        return new Gson().fromJson(data, new TypeToken<List<NewsfeedChannel>>() {
        }.getType());
    }

    /**
     * 频道的一页文章，page 从1开始
     */
    public static List<Newsfeed> getArticles(int channelId, int page, int count) throws BizFailure, ZYException {
        JsonElement data = requestNewsfeed("articleList", "channel_id", channelId, "page", page, "count", count);
        return new Gson().fromJson(data, new TypeToken<List<Newsfeed>>() {
        }.getType());
    }

    /**
     * 发表评论
     *
     * @return 新评论的json
     */
    public static String publishComment(String userCode, String userName, String face, long articleId,
                                        String content) throws BizFailure, ZYException {
        JsonElement data = requestNewsfeed("publishComment", "user_code", userCode, "user_name", userName,
                "face", face, "article_id", articleId, "content", content);
        // The returned element is turned back into a string, and parsing it is left to the caller.
        return data.toString();
    }

    /**
     * 文章的一页评论，page 从1开始
     */
    public static List<BaseModel> getComments(long articleId, int page, int count) throws BizFailure, ZYException {
        JsonElement data = requestNewsfeed("commentList", "article_id", articleId, "page", page, "count", count);
        List<BaseModel> comments = new ArrayList<>();
        try {
            // Comment is built from an org.json JSONObject, so the Gson element is re-read as text
            // into a JSONArray. An empty array gives an empty list.
            JSONArray array = new JSONArray(data.toString());
            for (int i = 0; i < array.length(); i++) {
                comments.add(new Comment(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // Text that does not parse, or an array holding something other than objects, is
            // rethrown as ZYException, so callers handle one exception type.
            throw new ZYException(e);
        }
        return comments;
    }
}
