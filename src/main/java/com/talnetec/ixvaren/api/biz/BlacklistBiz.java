/*
 * Adds, removes and lists users in the current user's blacklist through the Blacklist module,
 * keyed by a user code, with the list parsed by Gson.
 */
package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.User;

import java.util.List;

/**
 * 当前用户的黑名单（按学工号）
 */
public class BlacklistBiz extends BaseBiz {

    public static final String MODULE_BLACKLIST = "Blacklist";

    /**
     * Both add and remove ignore the returned data; failure arrives as BizFailure or ZYException.
     */
    public static void addBlacklist(String code) throws BizFailure, ZYException {
        request(MODULE_BLACKLIST, "add", "code", code);
    }

    public static void removeBlacklist(String code) throws BizFailure, ZYException {
        request(MODULE_BLACKLIST, "remove", "code", code);
    }

    /**
     * 黑名单中的用户
     */
    public static List<BaseModel> getBlacklist() throws BizFailure, ZYException {
        // The elements are built as User, though the list is declared as BaseModel.
        return new Gson().fromJson(request(MODULE_BLACKLIST, "list"), new TypeToken<List<User>>() {
        }.getType());
    }
}
