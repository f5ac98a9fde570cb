/*
 * Describes an app entry and opens it. onClickApp stores the app id in BaseBiz.CURRENT_APP_ID,
 * then starts the cloud disk share screen, a native activity chosen by code, or WebAppActivity
 * with url, title and type extras. Instances come from Gson, from an OPApp through the converting
 * constructor, or as the shared weibo native instance. Equality and hashing use one key, the code
 * for native apps and the id otherwise. editable and needShowLockedIcon are transient, so Gson
 * skips them by default.
 */
package com.talnetec.ixvaren.model;

import android.content.Context;
import android.content.Intent;

import cn.ixvaren.centerplatform.model.OPApp;
import cn.ixvaren.centerplatform.services.OPAppService;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.BaseBiz;
import com.talnetec.ixvaren.ui.home.HomeActivity;
import com.talnetec.ixvaren.ui.home.app.asset_manage.AssetSearchActivity;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.CloudFileActivity;
import com.talnetec.ixvaren.ui.home.app.education.course.ChooseCourseClauseActivity;
import com.talnetec.ixvaren.ui.home.app.group.GroupListActivity;
import com.talnetec.ixvaren.ui.home.app.supply_demand.SupplyDemandActivity;
import com.talnetec.ixvaren.ui.home.app.timetable.TimeTableActivity;
import com.talnetec.ixvaren.ui.home.app.topic.TopicActivity;
import com.talnetec.ixvaren.ui.message.mass_send.MassSendHistoryActivity;
import com.talnetec.ixvaren.ui.message.meeting.MeetingListActivity;
import com.talnetec.ixvaren.ui.message.serving.ServingListActivity;
import com.talnetec.ixvaren.util.ui.WebAppActivity;

import java.util.List;

/**
 * 应用：服务器上的应用（AppBiz）或 OP 平台上的应用。原生应用按 code 打开本地界面，
 * 网页应用在 WebAppActivity 中打开 url。addedToHome 标记是否在首页的常用应用中（只保存在本地）。
 * 两个原生应用 code 相同即相等，其他应用 id 相同即相等。
 */
public class ZyApp extends BaseModel {
    private static final long serialVersionUID = 1L;

    /** 原生应用 */
    public static final int TYPE_NATIVE = 1;
    /** 网页应用 */
    public static final int TYPE_WEB = 2;
    /** 需要登录信息（cookie）的网页应用 */
    public static final int TYPE_WEB_WITH_LOGIN = 3;

    public static final String CODE_WEIBO = "weibo";
    public static final String CODE_GROUP = "group";
    public static final String CODE_SUPPLY = "supply";
    public static final String CODE_DEMAND = "demand";
    public static final String CODE_TOPIC = "topic";
    public static final String CODE_MEETING = "meeting";
    public static final String CODE_SERVING = "serving";
    public static final String CODE_CLOUD_DISK = "cloud_disk";
    public static final String CODE_ELECTIVE = "elective";
    public static final String CODE_TIMETABLE = "timetable";
    public static final String CODE_ASSET = "asset";
    public static final String CODE_MASS_SEND = "mass_send";

    /**
     * A single shared instance that every caller receives. Changes made through its setters, such
     * as setAddedToHome, are seen by every holder.
     */
    private static final ZyApp WEIBO_NATIVE_APP = new ZyApp();

    static {
        // Only type and code are set, which is enough for equals, hashCode and genNativeAppIntent.
        // id stays null, so opening this app stores a null CURRENT_APP_ID.
        WEIBO_NATIVE_APP.type = TYPE_NATIVE;
        WEIBO_NATIVE_APP.code = CODE_WEIBO;
    }

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("icon")
    private String icon;
    @SerializedName("type")
    private int type;
    @SerializedName("code")
    private String code;
    @SerializedName("url")
    private String url;
    @SerializedName("category")
    private AppCategory category;
    @SerializedName("category_list")
    private List<AppCategory> categoryList;
    @SerializedName("is_locked")
    private int locked;
    @SerializedName("is_default")
    private int defaultOnHome;
    @SerializedName("sort")
    private int sort;
    @SerializedName("is_op")
    private boolean opApp;
    @SerializedName("is_added")
    private boolean addedToHome;

    /**
     * transient keeps these UI-state flags out of Gson reading and writing.
     */
    private transient boolean editable;
    private transient boolean needShowLockedIcon;

    public ZyApp() {
    }

    /**
     * OP 平台的应用都是网页应用，id 加前缀以免与服务器上的应用重复
     */
    public ZyApp(OPApp op) {
        // For example, an OP id of 12 becomes op_12. It can clash only with a server id that is
        // literally op_12.
        id = "op_" + op.getId();
        name = op.getName();
        icon = op.getIcon();
        url = op.getUrl();
        type = TYPE_WEB;
        opApp = true;
        // The category wraps only the OP category name, so its sort stays 0 and ordering among
        // such categories falls back to the name.
        category = new AppCategory(op.getCategory());
    }

    public static ZyApp getWeiboNativeAppInstance() {
        return WEIBO_NATIVE_APP;
    }

    /**
     * 打开应用，打开期间的请求都带上应用 id（BaseBiz.CURRENT_APP_ID，回到应用标签时清空）
     */
    public void onClickApp(Context context) {
        Intent intent;
        // Cloud disk is handled first and returns early. It uses its own start method and gets no
        // app_id extra.
        if (type == TYPE_NATIVE && CODE_CLOUD_DISK.equals(code)) {
            BaseBiz.CURRENT_APP_ID = id;
            CloudFileActivity.startForShare(context);
            return;
        }
        // Any type other than TYPE_NATIVE, including 0 when the key is missing, is opened as a web
        // app.
        if (type == TYPE_NATIVE) {
            intent = genNativeAppIntent(context);
            // A native code not listed in genNativeAppIntent yields null. In that case the
            // app_not_supported string goes to App.Logger.t, nothing is started and CURRENT_APP_ID
            // is left unchanged.
            if (intent == null) {
                App.Logger.t(context, R.string.app_not_supported);
                return;
            }
        } else {
            intent = new Intent(context, WebAppActivity.class);
            // OP app urls go through OPAppService.processUrl, while server app urls are passed as
            // they are.
            intent.putExtra("url", opApp ? OPAppService.processUrl(url) : url);
            intent.putExtra("title", name);
            // The type is passed along, so the receiving screen can tell TYPE_WEB from
            // TYPE_WEB_WITH_LOGIN.
            intent.putExtra("app_type", type);
        }
        // Set only once an intent exists, right before starting it, so a failed native lookup
        // never changes the current app id.
        BaseBiz.CURRENT_APP_ID = id;
        intent.putExtra("app_id", id);
        context.startActivity(intent);
    }

    private Intent genNativeAppIntent(Context context) {
        // Each comparison calls equals on the constant, so a null code does not throw and ends at
        // return null.
        if (CODE_WEIBO.equals(code)) {
            return new Intent(context, HomeActivity.class);
        } else if (CODE_TOPIC.equals(code)) {
            return new Intent(context, TopicActivity.class);
        } else if (CODE_MEETING.equals(code)) {
            return new Intent(context, MeetingListActivity.class);
        } else if (CODE_SERVING.equals(code)) {
            return new Intent(context, ServingListActivity.class);
        } else if (CODE_GROUP.equals(code)) {
            return new Intent(context, GroupListActivity.class);
        } else if (CODE_SUPPLY.equals(code)) {
            // Supply and demand share one activity and are told apart by the from extra: 2 for
            // supply, 3 for demand.
            return new Intent(context, SupplyDemandActivity.class).putExtra("from", 2);
        } else if (CODE_DEMAND.equals(code)) {
            return new Intent(context, SupplyDemandActivity.class).putExtra("from", 3);
        } else if (CODE_ELECTIVE.equals(code)) {
            return new Intent(context, ChooseCourseClauseActivity.class);
        } else if (CODE_TIMETABLE.equals(code)) {
            return new Intent(context, TimeTableActivity.class);
        } else if (CODE_ASSET.equals(code)) {
            return new Intent(context, AssetSearchActivity.class);
        } else if (CODE_MASS_SEND.equals(code)) {
            return new Intent(context, MassSendHistoryActivity.class);
        }
        return null;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * 完整地址保持不变，其他加上服务器的存储地址；没有图标时为 null
     */
    public String getIconUrl() {
        // For example, an icon of a.png becomes SERVER_STORAGE_APP_URL followed by a.png. A full
        // url, or a null or empty icon, is returned as is.
        if (StringUtil.isEmpty(icon) || StringUtil.isUrl(icon)) {
            return icon;
        }
        return AppConfig.SERVER_STORAGE_APP_URL + icon;
    }

    public AppCategory getCategory() {
        return category;
    }

    public List<AppCategory> getCategoryList() {
        return categoryList;
    }

    /**
     * 锁定的应用总在首页的最前面，不能移除
     */
    public boolean isLocked() {
        // Any value other than 1, including 0 from a missing key, counts as unlocked.
        return locked == 1;
    }

    /**
     * 第一次加载应用列表时是否放到首页
     */
    public boolean isNeedAddToHomeOnFirstLoaded() {
        return defaultOnHome == 1;
    }

    public boolean isAddedToHome() {
        return addedToHome;
    }

    public void setAddedToHome(boolean addedToHome) {
        this.addedToHome = addedToHome;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isNeedShowLockedIcon() {
        return needShowLockedIcon;
    }

    public void setNeedShowLockedIcon(boolean needShowLockedIcon) {
        this.needShowLockedIcon = needShowLockedIcon;
    }

    private String getKey() {
        // Keying native apps by code makes the same native app match across sources even when the
        // ids differ. Native weibo gives native:weibo, and a web app with id op_12 gives
        // app:op_12. The prefixes keep a code and an id with the same text apart.
        return type == TYPE_NATIVE ? "native:" + code : "app:" + id;
    }

    @Override
    public boolean equals(Object o) {
        // Two apps with null key fields still compare equal, since string concatenation turns each
        // key into native:null or app:null.
        return o instanceof ZyApp && ((ZyApp) o).getKey().equals(getKey());
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    /**
     * 按 sort 从小到大
     */
    @Override
    protected int getCompareVal(BaseModel another) {
        // Returns the difference of the sort values, whose sign sets the order. For example, sorts
        // of 3 and 5 give -2, so the first app comes first.
        return sort - ((ZyApp) another).sort;
    }

    /**
     * 应用分类，名称相同即相等，按 sort、名称排序
     */
    public static class AppCategory extends BaseModel {
        private static final long serialVersionUID = 1L;

        @SerializedName("name")
        private String name;
        @SerializedName("sort")
        private int sort;

        public AppCategory() {
        }

        /**
         * Used for OP apps, which carry only a category name.
         */
        public AppCategory(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public boolean equals(Object o) {
            // String.valueOf maps a null name to the text null. Two unnamed categories are
            // therefore equal, and a null name never throws here or in hashCode.
            return o instanceof AppCategory && String.valueOf(name).equals(String.valueOf(((AppCategory) o).name));
        }

        @Override
        public int hashCode() {
            return String.valueOf(name).hashCode();
        }

        @Override
        protected int getCompareVal(BaseModel another) {
            AppCategory other = (AppCategory) another;
            if (sort != other.sort) {
                // A lower sort comes first. Ties, such as the 0 sort of every category built from
                // an OP app, fall back to comparing names.
                return sort - other.sort;
            }
            return String.valueOf(name).compareTo(String.valueOf(other.name));
        }
    }
}
