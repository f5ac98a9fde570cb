/*
 * Runs one keyword search against the server's Search module and parses the reply into a
 * SearchResult with Gson.
 */
package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.talnetec.ixvaren.ui.message.search.model.SearchResult;

/**
 * 全局搜索：用户、服务号和应用
 */
public class SearchBiz extends BaseBiz {

    public static final String MODULE_SEARCH = "Search";

    /**
     * These values are sent as the type field of search. For example, TYPE_USER sends 1 and limits
     * the reply to users.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_USER = 1;
    public static final int TYPE_SERVING = 2;

    /**
     * 按关键字搜索；type 为 TYPE_ALL 时三类各取前几项，否则只取该类的全部
     */
    public static SearchResult search(String key, int type) throws BizFailure, ZYException {
        return new Gson().fromJson(request(MODULE_SEARCH, "search", "key", key, "type", type), SearchResult.class);
    }
}
