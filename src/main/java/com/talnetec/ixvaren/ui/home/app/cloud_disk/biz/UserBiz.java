/*
 * Calls the cloud disk user module with a null cloud token. login exchanges the app's access token
 * for a cloud token, and checkFile asks the server about a download key.
 */
package com.talnetec.ixvaren.ui.home.app.cloud_disk.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

/**
 * 云盘的用户接口
 */
public class UserBiz extends BaseCloudDiskBiz {

    private static final String MODULE_NAME = "user";

    /**
     * 以应用的登录凭证登录云盘，返回云盘的 token
     */
    public static String login(String appToken) throws BizFailure, ZYException {
        return get(MODULE_NAME, "login", null, "access_token", appToken).getAsString();
    }

    /**
     * 下载密钥是否仍然有效
     */
    public static boolean checkFile(String downloadKey) throws BizFailure, ZYException {
        // The data returned must be a JSON boolean for getAsBoolean to read it.
        return get(MODULE_NAME, "check_file", null, "sk", downloadKey).getAsBoolean();
    }
}
