/*
 * Posts, pages and deletes comments on app content through the server's SquareApi module. A new
 * comment is parsed into AppComment and a page into AppCommentInfo with Gson. Each comment call
 * names the content by its type and item id.
 */
package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.talnetec.ixvaren.model.AppComment;
import com.talnetec.ixvaren.model.AppCommentInfo;

/**
 * 应用中内容的评论；appType 为内容的类型（2 供应，3 需求）
 */
public class SquareBiz extends BaseBiz {

    public static final String MODULE_SQUARE = "SquareApi";

    /**
     * 评论一条内容，toId 不为 0 时为回复该评论
     *
     * @param appuid 被评论（回复）的用户
     */
    public static AppComment comment(int appType, int appItemId, int appuid, String content, int toId)
            throws BizFailure, ZYException {
        // appuid goes out under the key to_uid.
        JsonElement jsonElement = request(MODULE_SQUARE, "comment", "app_type", appType, "app_item_id", appItemId,
                "to_uid", appuid, "content", content, "to_id", toId);
        return new Gson().fromJson(jsonElement, AppComment.class);
    }

    /**
     * 一页评论，按 id 从新到旧
     *
     * @param maxId 只要 id 小于它的，0 为第一页
     */
    public static AppCommentInfo retrieveComment(int appItemId, int appType, int maxId) throws BizFailure, ZYException {
        // Paging example: the first call uses maxId 0. If the oldest comment shown has id 88, the
        // next call passes 88 to get ids below it.
        JsonElement jsonElement = request(MODULE_SQUARE, "commentList", "app_item_id", appItemId,
                "app_type", appType, "max_id", maxId);
        return new Gson().fromJson(jsonElement, AppCommentInfo.class);
    }

    public static void deleteComment(int commentId) throws BizFailure, ZYException {
        request(MODULE_SQUARE, "deleteComment", "id", commentId);
    }
}
