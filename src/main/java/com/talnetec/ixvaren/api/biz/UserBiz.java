/*
 * Wraps the remote "UserApi" module for the client: each static method sends one named action with
 * its parameters through inherited BaseBiz request helpers and, where a reply is expected, maps
 * the returned JSON with Gson into model objects such as Token, User, UserDetail, counts or lists.
 * The class holds no state of its own beyond MODULE_USER, so calls need no set order. getUserInfo
 * also reorders the parsed organizations, and updateFace builds a URL and uploads a compressed
 * image instead of using a plain request.
 */
package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.android.utils.Compress;
import cn.ixvaren.android.utils.http.model.FormFile;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Headline;
import com.talnetec.ixvaren.model.NewMessageCount;
import com.talnetec.ixvaren.model.OPUser;
import com.talnetec.ixvaren.model.Organization;
import com.talnetec.ixvaren.model.Token;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.model.UserDetail;

import java.io.File;
import java.util.List;

public class UserBiz extends BaseBiz {

    /**
     * Module name passed as the first argument to every request and URL build in this class.
     */
    public static final String MODULE_USER = "UserApi";

    /**
     * 获得access token
     *
     * @param opAccessToken 域开放平台access token
     * @param clientId
     * @throws ZYException
     */
    public static Token accessToken(String opAccessToken, String clientId) throws ZYException {
        // Parameters go to request as alternating name/value pairs after the module and action
        // names, here op_access_token and client_id.
        JsonElement jsonElement = request(MODULE_USER, "getTalnetecToken", "op_access_token", opAccessToken, "client_id", clientId);
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(jsonElement, Token.class);
    }

    /**
     * 获取用户详细信息
     */
    public static User getUserInfo(String accessToken) throws BizFailure, ZYException {
        // Unlike the other calls, this builds the URL explicitly and passes the access token as a
        // parameter to doRequest.
        String url = buildRequestUrl(MODULE_USER, "user_info");
        JsonElement result = doRequest(null, false, url, null, "access_token", accessToken);

        Gson gson = new GsonBuilder().serializeNulls().create();
        User user = gson.fromJson(result, User.class);
        List<Organization> userOrgs = user.getOrganizations();
        //将官方组织排在第一位
        if (userOrgs != null) {
            // Probe object carrying only the official id; indexOf finds a match only if
            // Organization equality accepts such a probe.
            Organization orgFinger = new Organization();
            orgFinger.setId(AppConfig.OFFICIAL_ORG_ID);

            int fingerIndex = userOrgs.indexOf(orgFinger);
            if (fingerIndex != -1) {
                Organization officialOrg = userOrgs.get(fingerIndex);
                // Removing before inserting keeps the index valid, for example [A, Official, B]
                // becomes [A, B] and then [Official, A, B]; a null list or no match leaves the
                // order unchanged.
                userOrgs.remove(fingerIndex);
                userOrgs.add(0, officialOrg);
            }
        }

        return user;
    }

    /**
     * 将clientId绑定到用户id
     */
    public static void bindClientForPush(String clientId) throws BizFailure, ZYException {
        request(MODULE_USER, "bindClient", "client_id", clientId);
    }

    public static UserDetail detail() throws BizFailure, ZYException {
        return detail(0, null);
    }

    public static UserDetail detail(int userId) throws BizFailure, ZYException {
        return detail(userId, null);
    }

    public static UserDetail detail(String code) throws BizFailure, ZYException {
        return detail(0, code);
    }

    /**
     * userId takes priority over code: detail(5, "x") sends only user_id=5, detail(0, "x") sends
     * code=x, and detail(0, null) sends no selector.
     */
    public static UserDetail detail(int userId, String code) throws BizFailure, ZYException {
        JsonElement jsonElement;
        if (userId == 0 && code == null) {
            jsonElement = request(MODULE_USER, "detail");
        } else {
            if (userId != 0) {
                jsonElement = request(MODULE_USER, "detail", "user_id", userId);
            } else {
                jsonElement = request(MODULE_USER, "detail", "code", code);
            }
        }

        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.fromJson(jsonElement, UserDetail.class);
    }

    /**
     * @param sinceId
     * @return 提醒数目
     */
    public static NewMessageCount countNew(int companyId, int sinceId) throws BizFailure, ZYException {

        JsonElement jsonElement = request(MODULE_USER, "countNew", "company_id", companyId,
                "since_id", sinceId);

        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.fromJson(jsonElement, NewMessageCount.class);
    }

    public static NewMessageCount countNew(String allWeiboSinceId) throws BizFailure, ZYException {

        // Company and since id are sent as 0, so only all_weibo_since_id varies in this overload.
        JsonElement jsonElement = request(MODULE_USER, "countNew", "company_id", 0,
                "since_id", 0, "all_weibo_since_id", allWeiboSinceId);

        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.fromJson(jsonElement, NewMessageCount.class);
    }

    public static void update(User user) throws BizFailure, ZYException {
        // Null user name, email and mood are sent as empty strings; the remaining fields are
        // passed through as returned by their getters.
        request(MODULE_USER, "update",
                "user_name", user.getUserName() == null ? "" : user.getUserName(),
                "email", user.getEmail() == null ? "" : user.getEmail(),
                "sex", user.getSex(),
                "province", user.getProvince(),
                "city", user.getCity(),
                "mood", user.getMood() != null ? user.getMood() : "",
                "birthday", user.getBirthday(),
                "zdybh", user.getInstructorCode(),
                "zdy", user.getInstructorName(),
                "bzrbh", user.getHeadTeacherCode(),
                "bzr", user.getHeadTeacherName()
        );
    }

    public static String updateFace(File bigImage) throws BizFailure, ZYException {
        String faceUrl = buildRequestUrl(MODULE_USER, "updateFace");
        // The picture is compressed into a byte array first, then sent as form field "Filedata"
        // under the original file name.
        byte[] content = Compress.compressPictureToByteArray(App.getAppContext(), bigImage);
        JsonElement result = upload(faceUrl, new FormFile(content, bigImage.getName(), "Filedata"));
        // getAsString expects the upload result to be a single primitive value, returned to the
        // caller as a string.
        return result.getAsString();
    }

    /**
     * 搜索
     */
    public static List<BaseModel> searchUser(String content) throws BizFailure, ZYException {
        JsonElement jsonElement = request(MODULE_USER, "Fuzzy", "content", content);
        Gson gson = new GsonBuilder().serializeNulls().create();
        // Elements are deserialized as User although the method declares a list of BaseModel.
        return gson.fromJson(jsonElement, new TypeToken<List<User>>() {
        }.getType());
    }

    public static List<Headline> getHeadlineInHome(int maxId) throws BizFailure, ZYException {
        // The maxId argument is sent under the since_id parameter name.
        JsonElement jsonElement = request(MODULE_USER, "get_news", "since_id", maxId);
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.fromJson(jsonElement, new TypeToken<List<Headline>>() {
        }.getType());
    }

    public static void bindMobile(String mobile, String verifyCode) throws BizFailure, ZYException {
        request(MODULE_USER, "bind_mobile", "identity", mobile, "verify", verifyCode);
    }

    public static void setMac(String mac, String code) throws BizFailure, ZYException {
        request(MODULE_USER, "set_mac", "mac", mac, "code", code);
    }

    public static void qrLoginConfirm(String instruction, String stamp) throws BizFailure, ZYException {
        // The instruction is sent as clientId and the stamp as timestamp.
        request(MODULE_USER, "qrLoginConfirm", "clientId", instruction, "timestamp", stamp);
    }

    public static boolean updatePassword(String newPassword) throws BizFailure, ZYException {
        JsonElement jsonElement = request(MODULE_USER, "modifyPassword", "user_secret", newPassword);
        Gson gson = new Gson();
        // The reply is read as a Boolean and unboxed to the primitive return value.
        return gson.fromJson(jsonElement, Boolean.class);
    }

    public static void twoFactorAuthenticationLoginConfirm(String instruction, String stamp) throws BizFailure, ZYException {
        // Same argument shape as qrLoginConfirm, but the instruction is sent as code and the stamp
        // as action.
        request(MODULE_USER, "twoFactorAuthenticationLoginConfirm", "code", instruction, "action", stamp);
    }

    public static List<User> checkUsers(String code) throws BizFailure, ZYException {
        // The code is checked by the address_verification action, and the reply is parsed as a
        // list of users.
        JsonElement jsonElement = request(MODULE_USER, "address_verification", "code", code);
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(jsonElement, new TypeToken<List<User>>() {
        }.getType());
    }

    /**
     * 鉴权
     *
     * @param code 授权码
     * @param id   开放平台用户id
     * @return OPUser 授权成功返回OPUser数据
     */
    public static OPUser getOPUserInfo(String code, String id) throws BizFailure, ZYException {
        // Both the authorization code and the open-platform id are required parameters; the reply
        // maps directly to OPUser.
        JsonElement jsonElement = request(MODULE_USER, "getOpenUserInfo", "user_code", code, "user_id", id);
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(jsonElement, OPUser.class);
    }
}
