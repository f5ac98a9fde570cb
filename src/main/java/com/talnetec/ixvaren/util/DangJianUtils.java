/*
 * Appends the current user's code, a yyyyMMddHHmmss timestamp and a signature to a URL, using "&"
 * when it already contains "?". The signature is the uppercase MD5 of the uppercase MD5 of the
 * code, the timestamp and a fixed string joined together.
 */
package com.talnetec.ixvaren.util;

import android.net.Uri;

import cn.ixvaren.java.utils.MD5Util;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.model.User;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DangJianUtils {

    public static String processUrl(String url) {
        User currentUser = App.getCurrentUser();
        String userName = currentUser.getCode();
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));

        // 将签名转为大写
        String sign = MD5Util.md5(MD5Util.md5(userName + timestamp + "SIGN_SECRET_PLACEHOLDER").toUpperCase()).toUpperCase();

        // 拼接参数
        return url + (url.contains("?") ? "&" : "?") + "code=" + Uri.encode(userName) + "&time=" + timestamp + "&secret=" + sign;
    }
}
