/*
 * Fetches the current user's app list from AppApi/appListV1 and parses it as a list of ZyApp.
 */
package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.ixvaren.model.ZyApp;

import java.util.List;

public class AppBiz extends BaseBiz {

    public static final String MODULE_APP = "AppApi";

    /**
     * 当前用户可用的所有应用（不含 OP 平台的应用）
     */
    public static List<ZyApp> retrieveAllAppsV1() throws BizFailure, ZYException {
        JsonElement jsonElement = request(MODULE_APP, "appListV1");
        // The anonymous TypeToken keeps the generic List<ZyApp> type for Gson.
        return new Gson().fromJson(jsonElement, new TypeToken<List<ZyApp>>() {
        }.getType());
    }
}
