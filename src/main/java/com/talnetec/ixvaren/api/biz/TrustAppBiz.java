/*
 * Handles account actions done before login, such as sign-up codes, registration, binding codes
 * and password reset, against the server's TrustApp module. Every URL is built with
 * buildRequestUrl and sent through doRequest directly instead of request. The two public
 * sendMobileVerify overloads differ only in the type they send, register or bind, and both use the
 * private one. checkVerifyForPwd and resetPassword both take the account and the code that
 * sendVerifyForPwd sent.
 */
package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.model.User;

/**
 * 无需登录的账号业务：手机验证码、注册、找回密码
 */
public class TrustAppBiz extends BaseBiz {

    public static final String MODULE_TRUST_APP = "TrustApp";

    private static final String TYPE_REGISTER = "register";
    private static final String TYPE_BIND = "bind";

    /**
     * 给注册用的手机号（user 的账号）发验证码，手机号已注册时失败
     *
     * @return 发出的验证码
     */
    public static String sendMobileVerify(User user) throws BizFailure, ZYException {
        // The user's account code is used as the mobile number here.
        return sendMobileVerify(user.getCode(), TYPE_REGISTER);
    }

    /**
     * 给要绑定的手机号发验证码
     *
     * @return 发出的验证码
     */
    public static String sendMobileVerify(String mobile) throws BizFailure, ZYException {
        return sendMobileVerify(mobile, TYPE_BIND);
    }

    private static String sendMobileVerify(String mobile, String type) throws BizFailure, ZYException {
        return doRequest(null, false, buildRequestUrl(MODULE_TRUST_APP, "sendMobileVerify"), null,
                "mobile", mobile, "type", type).getAsString();
    }

    /**
     * 以手机号（user 的账号）、密码和用户名注册
     */
    public static void register(User user, String verifyCode) throws BizFailure, ZYException {
        // The password is sent as returned by getPassword, whereas Oauth2Biz.accessToken sends
        // getMd5Pwd.
        doRequest(null, false, buildRequestUrl(MODULE_TRUST_APP, "register"), null,
                "mobile", user.getCode(), "password", user.getPassword(),
                "user_name", user.getUserName(), "verify", verifyCode);
    }

    /**
     * 给账号绑定的手机发找回密码的验证码
     *
     * @return 发出的验证码
     */
    public static String sendVerifyForPwd(String account) throws BizFailure, ZYException {
        return doRequest(null, false, buildRequestUrl(MODULE_TRUST_APP, "sendVerifyForPwd"), null,
                "account", account).getAsString();
    }

    /**
     * 检查找回密码的验证码
     */
    public static Boolean checkVerifyForPwd(String account, String verifyCode) throws BizFailure, ZYException {
        // getAsBoolean's primitive result is autoboxed into the Boolean return value, which is
        // therefore never null.
        return doRequest(null, false, buildRequestUrl(MODULE_TRUST_APP, "checkVerifyForPwd"), null,
                "account", account, "verify", verifyCode).getAsBoolean();
    }

    /**
     * 以找回密码的验证码重设账号的密码
     */
    public static void resetPassword(String account, String verifyCode, String password) throws BizFailure, ZYException {
        doRequest(null, false, buildRequestUrl(MODULE_TRUST_APP, "resetPassword"), null,
                "account", account, "verify", verifyCode, "password", password);
    }
}
