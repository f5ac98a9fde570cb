/*
 * Gson fills the profile item list from the JSON key profile_info. FillInPersonalProfileActivity
 * reads that list to draw its rows and to check the required items before completing.
 */
package com.talnetec.ixvaren.model.terminal;

import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.terminal.profile.BaseConfigItem;

import java.util.List;

/**
 * 终端（本应用）的扩展功能配置，登录时从服务器取得（TerminalBiz.getTerminalConfig），
 * 由 TerminalConfigUtil 保存。profile_info 列出需要用户填写的个人资料项。
 */
public class TerminalConfig extends BaseModel {
    private static final long serialVersionUID = 1L;

    @SerializedName("profile_info")
    private List<BaseConfigItem> profileInfoConfigItems;

    public List<BaseConfigItem> getProfileInfoConfigItems() {
        return profileInfoConfigItems;
    }
}
