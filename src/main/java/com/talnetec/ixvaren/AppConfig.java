/*
 * Collects app-wide settings as static fields, most of them read once from Android resources when
 * the class is first loaded, plus fixed request, result and action codes and a map from server
 * status codes to message string ids. Java runs these static initializers top to bottom: context
 * comes from App.getAppContext(), res comes from that context, then flags and strings are read
 * from resources, then URLs are joined from fields above them. So App's context must already exist
 * when any AppConfig member is first touched. A field can only build on fields declared earlier in
 * the class.
 */
package com.talnetec.ixvaren;

import android.content.Context;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用配置类
 * 这是一个自己定义的静态常量类, 用于应用信息的初始化
 *
 */
public class AppConfig {

    /**
     * 在第一次使用本类之后,所有静态值会自动初始化
     * 将一些要被多个活动重复使用的值声明成静态常量
     * 能降低维护成本
     */

    public static Context context = App.getAppContext();
    /**
     * Every resource-backed value below is read once through res or context and then kept. A later
     * configuration change, such as a new locale, is not picked up by these fields for the rest of
     * the process.
     */
    public static Resources res = context.getResources();
    /**
     * Feature switches come from bool resources, so flipping one is a resource change rather than
     * a code change; each value is fixed once the class loads.
     */
    public static final boolean IS_SUPPORT_WALLET = res.getBoolean(R.bool.is_support_wallet);
    public static final boolean IS_SUPPORT_HTTPS_REQUEST = res.getBoolean(R.bool.is_support_https_request);
    public static final boolean IS_SUPPORT_TIMETABLE_TO_TEACHING = res.getBoolean(R.bool.is_support_timetable_to_teaching);
    public static final boolean IS_WEIBO_ORG_CONTAINS_MY_ORG_VIEW = res.getBoolean(R.bool.is_weibo_org_contains_my_org_view);
    public static final boolean IS_WEIBO_ORG_CONTAINS_MY_FOLLOWED = res.getBoolean(R.bool.is_weibo_org_contains_my_followed);
    public static final boolean IS_SUPPLY_DEMAND_CONTAIN_SHARE_COMMUNITY = res.getBoolean(R.bool.is_supply_demand_contain_share_community);
    public static final boolean IS_WEIBO_CONTAINS_TRANSFER = res.getBoolean(R.bool.is_weibo_contains_transfer);
    public static final boolean SERVER_HOST_IS_IP = res.getBoolean(R.bool.server_host_is_ip);
    public static final boolean IS_SUPPORT_END_TO_END = res.getBoolean(R.bool.is_support_end_to_end);

    /**
     * Hosts and paths are read as they are, and below they are joined by plain concatenation with
     * no separator added.
     */
    public static final String CAMPUS_NAME = res.getString(R.string.campus_name);
    public static final String SERVER_HOST = res.getString(R.string.server_host);
    public static final String NEWSFEED_SERVER_HOST = res.getString(R.string.newsfeed_server_host);
    public static final String NEWSFEED_UNIQUE_SIGN = res.getString(R.string.newsfeed_unique_sign);
    public static final String SERVER_PATH = res.getString(R.string.server_path);
    public static final String IM_URL = context.getString(R.string.im_url);
    public static final String TEACHING_SERVER_ROOT_URL = context.getString(R.string.teaching_server_host);
    public static final String TEACHING_BIZ_BASE_URL = context.getString(R.string.teaching_biz_host);
    public static final String TEACHING_IM_URL = context.getString(R.string.teaching_im_url);
    public static final String SERVER_ROOT_URL = SERVER_HOST + SERVER_PATH;
    //云盘地址
    public static final String CLOUD_DISK_SERVER_ROOT_URL = res.getString(R.string.cloud_disk_server_host);
    //云盘预览地址
    public static final String CLOUD_DISK_DOWNLOAD_SERVER_ROOT_URL = res.getString(R.string.cloud_disk_server_download_host);

    // END TO END APP 的业务请求地址
    public static final String EDUCATION_SERVER_ROOT_URL = res.getString(R.string.education_host);

    /**
     * The storage URL and the three names under it are one string, so editing this suffix moves
     * the upload, app storage, news image and voice URLs together.
     */
    public static final String SERVER_STORAGE_UPLOAD_URL = SERVER_ROOT_URL
            + "upload/";
    public static final String SERVER_STORAGE_APP_URL = SERVER_STORAGE_UPLOAD_URL;
    public static final String NEWS_IMAGE_ROOT_URL = SERVER_STORAGE_APP_URL;
    public static final String VOICE_STORAGE_URL = NEWS_IMAGE_ROOT_URL;
    /**
     * Ends in "id/" so a caller appends the record id; the workflow and material URLs below follow
     * the same trailing-id pattern.
     */
    public static final String SHARE_URL = SERVER_ROOT_URL
            + "index.php/mobile/Space/Detail/id/";

    /**
     * Built on SERVER_HOST rather than SERVER_ROOT_URL, so server_path is not part of it.
     * COURSE_MATERIAL_URL, the online test paper and PDF URLs, and APP_QR_IMAGE_STRING are also
     * host-based.
     */
    public static final String WORKFLOW_ROOT_RUL = SERVER_HOST
            + "talnetec_apps/index.php/WorkFlow/Index/";
    public static final String WORKFLOW_APPLY_ROOT_URL = WORKFLOW_ROOT_RUL
            + "showApplyDetail/id/";
    public static final String WORKFLOW_APPROVE_ROOT_URL = WORKFLOW_ROOT_RUL
            + "showApproveDetail/id/";

    /**
     * Both newsfeed URLs use their own host resource, so they can point to a different server than
     * SERVER_HOST.
     */
    public static final String NEWSFEED_MODULE_URL = NEWSFEED_SERVER_HOST
            + "talnetec_newsfeed/";
    public static final String NEWSFEED_DETAIL_PAGE_URL = NEWSFEED_SERVER_HOST
            + "index.php/Api/NewsfeedApi/articleDetail/articleId/";

    /**
     * The id goes after "?id=" inside the URL's hash fragment, and a fragment is not sent to the
     * server in the HTTP request.
     */
    public static final String COURSE_MATERIAL_URL = SERVER_HOST
            + "frontend/sc_course/detail/index.html#/?id="; // 课程资料
    public static final String SERVING_MATERIAL_URL = SERVER_ROOT_URL
            + "index.php/service/MaterialManage/ViewMaterial/materid/"; // 服务资料
    public static final String MEETING_MATERIAL_URL = SERVER_ROOT_URL
            + "index.php/meeting/MaterialManage/ViewMaterial/materid/"; // 会议资料
    public static final String FAQ_URL = SERVER_ROOT_URL
            + "index.php/index/Blog/index"; // 常见问题
    public static final String VERSION_DETECTION_URL = SERVER_ROOT_URL
            + "/version.php";
    public static final String VERIFY_DEVICE_INFO_URL = SERVER_ROOT_URL
            + "index.php/Home/VerifyDevice/verifyDeviceInfo";
    /**
     * These URLs are not final, so any class can reassign them at runtime, unlike the final ones
     * above. The two PDF URLs join SERVER_HOST with a path resource.
     */
    public static String OPEN_FILE_ONLINE_URL = context.getString(R.string.open_file_online_url);
    public static String OPEN_TEST_PAPER_ONLINE_URL = SERVER_HOST + "frontend/teaching_center/mobile/index.html#/?";
    public static String OPEN_PDF_ONLINE_URL = SERVER_HOST + context.getString(R.string.open_pdf_sever_path);
    public static String OPEN_PDF_PROXY_SERVER_URL = SERVER_HOST + context.getString(R.string.open_pdf_proxy_server_path);
    public static String OPEN_TEACHING_FILE_ONLINE_URL_FOR_PDF = context.getString(R.string.open_teaching_file_online_url_for_pdf);
    public static String LIVE_STREAM_RECAP = context.getString(R.string.live_stream_recap);
    //原图
    public static String ORIGINAL_FACE_URL = SERVER_ROOT_URL + "/upload/system_avatar/";

    /**
     * 一些本地文件的定义
     */

    public static final String APK_NAME_FOR_SAVE = "talnetec_" + context.getString(R.string.campus_name) + ".apk";

    public static final String VERSION_FILE_NAME = "version.txt";
    public static final String MYSELF_QR_CODE_PREFIX = context.getString(R.string.myself_qr_code_prefix);
    public static final String APP_QR_IMAGE_STRING = SERVER_HOST;


    /**
     * These org ids are plain mutable ints, so a class that writes one changes the value seen
     * everywhere.
     */
    public static int OFFICIAL_ORG_ID = 1;
    public static int MY_FOLLOWERS_ORG_ID = -111;
    /**
     * Uses the same campus_name resource as CAMPUS_NAME and APK_NAME_FOR_SAVE. With campus "x",
     * both names start with "talnetec_x" and the APK file is "talnetec_x.apk".
     */
    public static final String CACHE_ROOT_NAME = "talnetec_" + context.getString(R.string.campus_name);
    public static final String CACHE_TEACHING_NAME = "teaching";
    public static final boolean DEBUG_MODE = false;
    /**
     * 10 * 60 * 1000 is 600000, which is ten minutes when counted in milliseconds. It is computed
     * in int arithmetic, well inside int range, and then widened to long.
     */
    public static final long GESTURE_LOCKED_TIME = 10 * 60 * 1000;

    public static final int REMIND_TIME = 50;
    public static final int MAX_RECORD_TIME = 60;
    public static final int MAX_RECORD_VIDEW_TIME = 60;
    /**
     * MIN_RECORD_TIME is a float so it can hold a fractional lower bound, while the maxima are
     * whole ints.
     */
    public static final float MIN_RECORD_TIME = 0.4f;

    //用户协议
    public static String USER_AGREEMENT_URL = APP_QR_IMAGE_STRING + "resource/" + AppConfig.CAMPUS_NAME + "/user_agreement.html";
    //人脸认证用户协议
    public static String FACE_REG_USER_AGREEMENT_URL = APP_QR_IMAGE_STRING + "resource/" + AppConfig.CAMPUS_NAME + "/face_agreement.html";
    //人脸认证常见问题
    public static String FACE_REG_FAQ_URL = APP_QR_IMAGE_STRING + "resource/" + AppConfig.CAMPUS_NAME + "/register_faq.html";

    /**
     * 自定义请求码(RequestCode)和返回码(ResultCode)
     */
    public static class RequestCode {
        /**
         * Request codes run from 10 to 36 with no gaps or repeats inside this class, so each
         * request can be told apart; a new one needs an unused value.
         */
        public static final int TRANSPOND_WEIBO = 10; // 转发学圈信息
        public static final int COMMENT_WEIBO = 11; // 评论当前学圈信息
        public static final int ADD_IMAGE_FROM_CAMARE = 12; // 添加图片(相机)
        public static final int ADD_IMAGE_FROM_FILESYSTEM = 13; // 添加图片(相册)
        public static final int ADD_AT = 14; // 添加"@"
        public static final int ADD_TOPIC = 15; // 添加话题
        public static final int CHOOSE_POST_TYPE = 16;//选择帖子类型
        public static final int CHOOSE_SUPPLY_DEMAND_TYPE = 17;//选择供需类型
        public static final int COMMENT_SUPPLY_DEMAND = 18;
        public static final int COMMENT_SUPPLY_DEMAND_DETAIL = 19;
        public static final int COMMENT_ACTIVITY = 20;
        public static final int COMMENT_ACTIVITY_DETAIL = 21;
        public static final int COMMENT_RECRUITMENT = 22;
        public static final int COMMENT_RECRUITMENT_DETAIL = 23;
        public static final int COMMENT_POLICY = 24;
        public static final int COMMENT_POLICY_DETAIL = 25;
        public static final int BROWSE_CHANCE_DETAIL = 26;
        public static final int SHOW_PL_MSG_MEMBERS_LIST = 27;
        public static final int ADD_MEMBER_TO_PL_MESSAGE = 28;

        public static final int SHOW_PERSONAL_LETTER_LIST = 29;

        public static final int SHOW_WEIBO_DETAIL = 30;

        public static final int CROP_IMAGE = 31; // 裁剪图片

        public static final int SYNC_TO = 32;

        public static final int ALUMNAE_REGISTER = 33;

        public static final int CHOOSE_VIDEO_FROM_CAMERA = 34; // 录制

        public static final int CHOOSE_VIDEO_FROM_SYSTEM = 35; // 选择
        public static final int RESET_GESTURE_PASSWORD = 36;
    }

    public static class ResultCode {
        /**
         * Result codes run from 30 to 47. Numbers 30 to 36 also appear in RequestCode, so a value
         * only has meaning in its own role.
         */
        public static final int TRANSPOND_WEIBO_OK = 30;
        public static final int COMMENT_WEIBO_OK = 31;
        public static final int CHOOSE_TOPIC_OK = 32;
        public static final int CHOOSE_AT_OK = 33;
        public static final int WEIBO_HAS_DELETED = 34;
        public static final int CHOOSE_POST_TYPE_OK = 35; //选择帖子类型ok
        public static final int CHOOSE_SUPPLY_DEMAND_TYPE_OK = 36;//选择供需类型ok
        public static final int COMMENT_SUPPLY_DEMAND_OK = 37;
        public static final int COMMENT_SUPPLY_DEMAND_DETAIL_OK = 38;
        public static final int COMMENT_ACTIVITY_OK = 39;
        public static final int COMMENT_ACTIVITY_DETAIL_OK = 40;
        public static final int COMMENT_RECRUITMENT_OK = 41;
        public static final int COMMENT_RECRUITMENT_DETAIL_OK = 42;
        public static final int COMMENT_POLICY_OK = 43;
        public static final int COMMENT_POLICY_DETAIL_OK = 44;
        public static final int ADD_MEMBERS_TO_PL_MSG_OK = 45;
        public static final int CROP_IMAGE_OK = 46;
        public static final int CHOOSE_SYNC_LIST_OK = 47;
    }

    public static class ActionCode {
        /**
         * This key is a non-final String. The action codes under it are ints from 50 to 63, above
         * every request and result code.
         */
        public static String ACTION_KEY = "action";
        public static final int CREATE_NEW_WEIBO = 50;//重发学圈心情
        public static final int TRANSPOND_WEIBO = 51; // 转发动态信息
        public static final int COMMENT_WEIBO = 52; // 评论未知时间的动态信息
        public static final int PUBLISH_SUPPLY = 53; // 发布供需（求资质）
        public static final int PUBLISH_DEMAND = 54; // 发布供需（求服务）
        public static final int COMMENT_SUPPLY_DEMAND = 55; //供需评论
        public static final int COMMENT_ACTIVITY = 56; //限时发现评论
        public static final int CHOOSE_MEMBERS_FOR_CREATE = 57; // 选择群组成员
        public static final int CHOOSE_MEMBERS_FOR_ADD = 58;
        public static final int CHOOSE_MEMBERS_FOR_SHARE = 59;
        public static final int CHOOSE_MEMBERS_FOR_AT = 60;
        public static final int CHOOSE_MEMBERS_FOR_TRANSPOND = 61;
        public static final int CHOOSE_MEMBERS_FOR_TRANSPOND_ONESTEPRELATION = 62; // 选择一度好友
        public static final int CHOOSE_MEMBERS_FOR_INSTRUCTOR = 63; // 选择老师

    }

    public static class CodeMsg {
        /**
         * Status codes are five-character strings compared as text, so leading zeros count:
         * "00001" and "1" differ.
         */
        public static final String CODE_SUCCESS = "00000";
        public static final String CODE_FAILURE = "09999";

        public static final String CODE_USER_NOT_EXIST = "00001";//用户名不存在
        public static final String CODE_LIMIT_ACCESS = "00101"; // API
        // 请求或操作超出范围限制
        public static final String CODE_USER_NOTINIT = "00102"; // 用户未初始化
        public static final String CODE_ERROR_USERNAME = "00002";//用户名错误
        public static final String CODE_ERROR_EMAIL_EXIST = "00004";//邮箱被占用
        public static final String CODE_ERROR_COMPANYNAME = "00005";//用户全称为空
        public static final String CODE_ERROR_COMPANYNAME_LENGTH = "00006";//用户全称长度
        public static final String CODE_ERROR_SHORTNAME = "00007";//用户简称为空
        public static final String CODE_ERROR_SHORTNAME_LENGTH = "00008";//用户简称长度
        public static final String CODE_ERROR_CREATECOMPONY = "00009";//创建企业失败
        public static final String CODE_ERROR_COMPANY_APPLY = "00010";//申请失败
        public static final String CODE_ERROR_COMPANY_SENDAPPLY = "00011";//申请管理员错误
        public static final String CODE_ERROR_COMPANY_EXIST = "00012";//组织已存在
        public static final String CODE_ERROR_PASSWORD = "00103";//密码错误
        public static final String CODE_ERROR_VERIFY = "00013";//验证码错误

        public static final String CODE_PHONE_NUMBER_ALREADY_EXIST = "00014";//手机号已存在
        public static final String CODE_USER_NAME_EXIST = "00015";//用户名已存在

        public static final String CODE_AUTH_ERROR = "10011"; // 授权失败
        public static final String CODE_AUTH_EXPIRE = "10005"; // 登录凭证过期
        public static final String CODE_AUTH_INVALID_PHONE_PASSWORD = "10008"; // 登记的密码方式错误
        public static final String CODE_AUTH_INVALID_DEVICE_ID = "10009"; // 该用户不能用此设备登录

        /**
         * Maps each status code to a string resource id. HashMap.get returns null for any code not
         * put below, so a lookup must handle an unknown code.
         */
        public static final Map<String, Integer> codeMsgMap;

        static {
            // Filled once in this static block when CodeMsg is first initialised. Two codes, 00001
            // and 10008, share msg_account_not_exists, and the success code maps to the app name.
            codeMsgMap = new HashMap<String, Integer>();
            codeMsgMap.put(CODE_SUCCESS, R.string.app_name);
            codeMsgMap.put(CODE_FAILURE, 0);
            codeMsgMap.put(CODE_USER_NOT_EXIST, R.string.msg_account_not_exists);
            codeMsgMap.put(CODE_LIMIT_ACCESS, R.string.msg_limit_access);
            codeMsgMap.put(CODE_USER_NOTINIT, R.string.msg_user_not_init);
            codeMsgMap.put(CODE_ERROR_PASSWORD, R.string.msg_error_password);
            codeMsgMap.put(CODE_ERROR_USERNAME, R.string.msg_account_error);
            codeMsgMap.put(CODE_ERROR_EMAIL_EXIST, R.string.msg_email_occupied);
            codeMsgMap.put(CODE_ERROR_COMPANYNAME, R.string.msg_full_org_name_needed);
            codeMsgMap.put(CODE_ERROR_COMPANYNAME_LENGTH, R.string.msg_full_org_name_length);
            codeMsgMap.put(CODE_ERROR_SHORTNAME, R.string.msg_short_org_name_needed);
            codeMsgMap.put(CODE_ERROR_SHORTNAME_LENGTH, R.string.msg_short_org_name_length);
            codeMsgMap.put(CODE_ERROR_CREATECOMPONY, R.string.msg_create_org_failure);
            codeMsgMap.put(CODE_ERROR_COMPANY_APPLY, R.string.opreation_failure);
            codeMsgMap.put(CODE_ERROR_COMPANY_SENDAPPLY, R.string.msg_apply_company_failure);
            codeMsgMap.put(CODE_ERROR_COMPANY_EXIST, R.string.msg_org_name_occupied);
            codeMsgMap.put(CODE_ERROR_VERIFY, R.string.msg_verification_code_invalid);
            codeMsgMap.put(CODE_PHONE_NUMBER_ALREADY_EXIST, R.string.msg_phone_number_exists);
            codeMsgMap.put(CODE_USER_NAME_EXIST, R.string.msg_name_or_nick_exists);


            codeMsgMap.put(CODE_AUTH_ERROR, R.string.auth_failure);
            codeMsgMap.put(CODE_AUTH_EXPIRE, R.string.auth_expire);
            codeMsgMap.put(CODE_AUTH_INVALID_PHONE_PASSWORD, R.string.msg_account_not_exists);
            codeMsgMap.put(CODE_AUTH_INVALID_DEVICE_ID, R.string.msg_device_not_match);
        }
    }

    /**
     * 使用某些中台功能需要使用的授权参数
     */
    public static class AuthParam {
        /**
         * Each KEY constant names a request parameter, client_id or client_secret, and the VALUE
         * constant beside it is the value paired with it.
         */
        public static final String PARAM_AUI_CODE_KEY = "client_id";
        public static final String PARAM_AUI_CODE_VALUE = "YOUR_CLIENT_ID";
        public static final String PARAM_AUI_CERT_KEY = "client_secret";
        public static final String PARAM_AUI_CERT_VALUE = "YOUR_CLIENT_SECRET";
    }

    public static class ImageViewTag {
        //全局使用
        public static final int GLOBAL_IMAGE_TAG_ONE = R.id.global_tag_one;
        public static final int GLOBAL__IMAGE_TAG_TWO = R.id.global_tag_two;
    }

}
