/*
 * Holds the result of a search as three typed lists that Gson fills from the JSON keys named
 * below.
 */
package com.talnetec.ixvaren.ui.message.search.model;

import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Serving;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.model.ZyApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局搜索的结果：用户、服务号和应用
 */
public class SearchResult extends BaseModel {
    private static final long serialVersionUID = 1L;

    @SerializedName("users")
    private List<User> userList = new ArrayList<User>();
    @SerializedName("servings")
    private List<Serving> servingList = new ArrayList<Serving>();
    @SerializedName("apps")
    private List<ZyApp> appList = new ArrayList<ZyApp>();

    public List<User> getUserList() {
        return userList;
    }

    public List<Serving> getServingList() {
        return servingList;
    }

    public List<ZyApp> getAppList() {
        return appList;
    }

    /**
     * True only when all three lists are empty; any single user, serving or app makes it false.
     */
    public boolean isEmptey() {
        return userList.isEmpty() && servingList.isEmpty() && appList.isEmpty();
    }
}
