/*
 * Sets up the app's libraries when the process starts and holds the signed-in session in static
 * fields that the rest of the app reads. onCreate configures, in order, the OP auth client, the
 * face SDK, storage and version checking, a shared OkHttp client for Picasso, location and screen
 * size. The static user, token, version code and screen sizes start empty and are filled on first
 * read from UserDao or AppLocalCache. The update methods change the in-memory user and then write
 * it through UserDao. The synchronized static methods all lock on App.class, so their changes to
 * the shared user and token do not interleave.
 */
package com.talnetec.ixvaren;

import android.app.Application;
import android.content.Context;
import android.os.Vibrator;
import android.support.multidex.MultiDex;
import android.widget.Toast;

import cn.ixvaren.android.utils.DeviceUtil;
import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.android.utils.gson.GsonParseUtil;
import cn.ixvaren.android.utils.http.HttpUtil;
import cn.ixvaren.android.utils.version.IVersionDescription;
import cn.ixvaren.centerplatform.config.OPConfig;
import cn.ixvaren.config.Config;
import cn.ixvaren.config.storage.StorageConfiguration;
import cn.ixvaren.config.version.VersionConfiguration;

import com.baidu.aip.FaceSDKManager;
import com.baidu.idl.facesdk.FaceTracker;
import com.talnetec.ixvaren.api.biz.BaseBiz;
import com.talnetec.ixvaren.event.OnPostLogoutEvent;
import com.talnetec.ixvaren.facelogin.conf.FaceLoginConfig;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.local.data.UserDao;
import com.talnetec.ixvaren.model.Auth;
import com.talnetec.ixvaren.model.Organization;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.model.VersionDescription;
import com.talnetec.ixvaren.service.version.ForcibleCloseAppEvent;
import com.talnetec.ixvaren.util.location.LocationService;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * instance and mAppContext stay null until onCreate runs, so the static getters give null if
 * called before the Application is created.
 */
public class App extends Application {
    private static Context mAppContext;
    private static App instance;
    private static int screenWidth;
    private static int screenHeight;
    private static User mCurrentUser;
    /**
     * Null means not loaded yet; getToken then reads it from AppLocalCache.
     */
    private static String mToken; //用户登录凭证

    /**
     * Filled once by getVersionCode and reused after that.
     */
    private static String mVersionCode; //应用版本标识码

    //定位
    public LocationService locationService;
    public Vibrator mVibrator;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so classes in secondary dex files can be loaded
        // by the time onCreate starts.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // These two are set first because the steps below and every static getter depend on them.
        mAppContext = getApplicationContext();
        instance = this;
        registerActivityLifecycleCallbacks(new CustomActivityLifecycleCallbacks());

        // Auth failures are not handled here; the message is posted on EventBus as an
        // OnPostLogoutEvent for whichever subscriber performs logout.
        OPConfig.OPAuthInvalidCallback callback = new OPConfig.OPAuthInvalidCallback() {
            @Override
            public void onAuthInvalid(String msg) {
                EventBus.getDefault().post(new OnPostLogoutEvent(msg));
            }
        };

        // The client id, secret and server host come from string resources, so each build can
        // point at its own server.
        OPConfig.init(mAppContext, mAppContext.getString(R.string.op_client_id),
                mAppContext.getString(R.string.op_client_secret), mAppContext.getString(R.string.op_server_host), callback)
                .openDebug(false);

        initBaiduFace();

        //初始化cn.ixvaren.config
        Config config = Config.init(mAppContext);
        // The storage root is set up before the version builder below asks StorageUtil for the
        // cache dir.
        config.setDebugMode(false)
                .initStorageConfiguration(
                        new StorageConfiguration.Builder(AppConfig.CACHE_ROOT_NAME)
                                .build()
                );

        // The builder takes the notification icon, the app name and the callback that the version
        // service uses.
        VersionConfiguration.Builder versionConfigurationBuilder = new VersionConfiguration.Builder(
                R.drawable.ic_notify,
                mAppContext.getString(R.string.app_name),
                new VersionConfiguration.LatestVersionServiceCallback() {

                    @Override
                    public void onForcibleCloseApp() {
                        EventBus.getDefault().post(new ForcibleCloseAppEvent());
                    }

                    @Override
                    public Class<? extends IVersionDescription> getVersionDescriptionImpClass() {
                        return VersionDescription.class;
                    }

                    // Asks the app server first; if fetching or parsing throws, it tries the
                    // public server. If both throw, the errors go to Logger and null is returned,
                    // so callers must handle a missing version.
                    @Override
                    public IVersionDescription getLatestVersion() {
                        IVersionDescription vd = null;
                        String vdStr = "";
                        try {
                            vdStr = BaseBiz.getVersionDescription();
                            vd = GsonParseUtil.parse(vdStr, VersionDescription.class);
                        } catch (Exception e) {
                            Logger.e("TekkamanBlade", "", e);
                            try { //如果从应用服务器获取解析失败，则尝试从公共服务器上获取新版本json数据。
                                vdStr = BaseBiz.getVersionDescriptionFromPublicServer();
                                vd = GsonParseUtil.parse(vdStr, VersionDescription.class);
                            } catch (Exception e2) {
                                Logger.e("TekkamanBlade", "", e2);
                            }
                        }
                        return vd;
                    }
                });

        // The version file "version.txt" and the downloaded APK both go under the app's root cache
        // dir.
        versionConfigurationBuilder.setCacheDir(StorageUtil.getAppRootCacheDir())
                .setVersionFileName("version.txt")
                .setApkFileName(AppConfig.APK_NAME_FOR_SAVE);
        config.initVersionConfiguration(versionConfigurationBuilder.build());

        //重置OkHttpClient
        final OkHttpClient.Builder okHttpClientBuilder =
                HttpUtil.getDefaultOkHttpClientBuilder();

        // Every request through this client has its Accept and User-Agent headers set to these
        // fixed values. header() replaces any earlier value with the same name, and the request is
        // then passed on unchanged otherwise.
        okHttpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                Request.Builder builder = originalRequest.newBuilder()
                        .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp," +
                                "*/*;q=0.8")
                        .header("User-Agent", "Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML," +
                                " like Gecko) Chrome/49.0.2623.87 Safari/537.36");
                Request newRequest = builder.build();
                return chain.proceed(newRequest);
            }
        });

        OkHttpClient okHttpClient = okHttpClientBuilder.build();

        // Picasso is built with a downloader that uses the client above, so image requests get the
        // same headers.
        new Picasso.Builder(this).downloader(new OkHttp3Downloader(okHttpClient)).build();
        
        // 初始化定位
        locationService = new LocationService(getApplicationContext());
        mVibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        // 屏幕尺寸（界面按它计算码图、宫格等的大小）
        setScreenWidth(getResources().getDisplayMetrics().widthPixels);
        setScreenHeight(getResources().getDisplayMetrics().heightPixels);
    }


    private void initBaiduFace() {
        initLib();
    }

    /**
     * The SDK is initialised with the license ID and file name from FaceLoginConfig before
     * setFaceConfig asks it for a tracker.
     */
    private void initLib() {
        // 应用上下文
        // 申请License取得的APPID
        // License文件名
        FaceSDKManager.getInstance().init(this, FaceLoginConfig.licenseID, FaceLoginConfig.licenseFileName);
        setFaceConfig();
    }

    // 设置人脸检测参数
    private void setFaceConfig() {
        // The blur, illumination, crop size, angle, minimum face size, not-face and occlusion
        // thresholds are passed to the tracker as literals.
        FaceTracker tracker = FaceSDKManager.getInstance().getFaceTracker(this);


        tracker.set_blur_thr(0.5f);
        tracker.set_illum_thr(40f);

        tracker.set_cropFaceSize(100);

        tracker.set_eulur_angle_thr(45, 45, 45);

        tracker.set_min_face_size(100);

        //设置不是人脸的阈值
        tracker.set_notFace_thr(0.6f);

        tracker.set_occlu_thr(0.5f);

        //是否进行质量检测
        tracker.set_isCheckQuality(true);
        //是否进行判断活体
        tracker.set_isVerifyLive(true);
    }


    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    /**
     * Not synchronized. The int from DeviceUtil becomes a string by concatenation, so 12 becomes
     * "12".
     */
    public static String getVersionCode() {
        if (mVersionCode == null)
            mVersionCode = DeviceUtil.getVersionCode(getAppContext()) + "";
        return mVersionCode;
    }

    /**
     * 全局缓存登录用户给的认证信息
     *
     * @param auth 登录接口返回给客户端的认证信息
     */
    public synchronized static void cacheAuthInfo(Auth auth, boolean persistence) {
        //缓存User
        mCurrentUser = auth.getUser();
        // getCurrentUser is used after the assignment, so if auth.getUser() returned null it falls
        // back to the user stored in UserDao.
        getCurrentUser().setDefaultOrganization();
        //缓存Token
        mToken = auth.getToken();
        // With persistence, the stored user is cleared and then re-added, and the token is saved.
        // Without it, both live only in memory.
        if (persistence) {
            UserDao userDao = UserDao.getInstance();
            userDao.clearUser();
            userDao.addUser(getCurrentUser());
            AppLocalCache.saveToken(mToken);
        }
    }

    /**
     * Same as the Auth version, but the token is left as it is.
     */
    public synchronized static void cacheAuthInfo(User user, boolean persistence) {
        //缓存User
        mCurrentUser = user;
        getCurrentUser().setDefaultOrganization();
        if (persistence) {
            UserDao userDao = UserDao.getInstance();
            userDao.clearUser();
            userDao.addUser(getCurrentUser());
        }
    }


    /**
     * 更新内存缓存和本地缓存中的当前登录用户
     *
     * @param currentUser
     */
    public synchronized static void updateCacheUser(User currentUser) {
        // Goes through the same lazy getter, then updates the stored user if one exists and adds
        // it otherwise.
        App.mCurrentUser = currentUser;
        getCurrentUser().setDefaultOrganization();

        UserDao userDao = UserDao.getInstance();
        if (userDao.getLoginedUser() != null)
            userDao.updateUser(getCurrentUser());
        else
            userDao.addUser(getCurrentUser());
    }

    /**
     * 更新内存缓存和本地缓存中当前登录用户所属的组织列表与用户当前所在的组织
     *
     * @param organizations 组织列表
     * @param defaultOrgId  用户当前所在组织ID
     */
    public synchronized static void updateCacheUser(List<Organization> organizations, int defaultOrgId) {
        // The list and id are set before setDefaultOrganization so it works from the new values.
        getCurrentUser().setOrganizations(organizations);
        getCurrentUser().setDefaultOrgId(defaultOrgId);
        //更新缓存中的User的Organization对象
        getCurrentUser().setDefaultOrganization();

        UserDao userDao = UserDao.getInstance();
        // Only updateUser is called here, with no add fallback as in the one-argument User
        // version.
        userDao.updateUser(getCurrentUser());
    }

    /**
     * 更新内存缓存和本地缓存中用户当前所在的组织
     *
     * @param defaultOrgId 用户当前所在组织ID
     */
    public synchronized static void updateCacheUser(int defaultOrgId) {
        // The default organization is recomputed from the existing list using the new id.
        getCurrentUser().setDefaultOrgId(defaultOrgId);
        //更新缓存中的User的Organization对象
        getCurrentUser().setDefaultOrganization();

        UserDao userDao = UserDao.getInstance();
        userDao.updateUser(getCurrentUser());
    }

    /**
     * 更新内存缓存和本地缓存中登录用户的组织列表
     *
     * @param organizations 组织列表
     */
    public synchronized static void updateCacheUser(List<Organization> organizations) {
        // setDefaultOrganization is not called here, so the user's default organization stays as
        // it was before the list changed.
        getCurrentUser().setOrganizations(organizations);

        UserDao userDao = UserDao.getInstance();
        userDao.updateUser(getCurrentUser());
    }

    /**
     * 获取当前登录用户
     *
     * @return User对象
     */
    public synchronized static User getCurrentUser() {
        // Loads lazily from UserDao. Returns null when no user is in memory or in storage, and
        // callers that dereference the result then fail.
        if (mCurrentUser == null) {
            UserDao userDao = UserDao.getInstance();
            mCurrentUser = userDao.getLoginedUser();
        }
        return mCurrentUser;
    }

    /**
     * 将一个新组织添加到当前登录用户组织列表中，如果存在重复，则将原数据重新设置新的对象。
     *
     * @param organization 新的组织对象。
     */
    public synchronized static void addOneOrgToCurrentUser(Organization organization) {
        // Checks the field directly, so it does nothing when no user is in memory even if one is
        // stored. It changes only the in-memory list; nothing is written to UserDao here.
        if (mCurrentUser == null) return;
        List<Organization> organizations = getCurrentUser().getOrganizations();
        if (organizations == null) return;

        // indexOf relies on Organization.equals. An equal entry is replaced in place; otherwise
        // the new one is appended.
        int index = organizations.indexOf(organization);
        if (index == -1) {
            organizations.add(organization);
        } else {
            organizations.set(index, organization);
        }
    }

    /**
     * 将一个对象从当前登录用户的组织列表中删除。
     *
     * @param organization
     */
    public synchronized static void removeOneOrgFromCurrentUser(Organization organization) {
        // Unlike the add method, this goes through getCurrentUser and so may load the stored user
        // first. remove drops only the first equal element.
        if (getCurrentUser() == null) return;
        List<Organization> organizations = getCurrentUser().getOrganizations();
        if (organizations == null) return;

        organizations.remove(organization);
    }

    /**
     * 退出登录时清除内存中的登录用户和凭证
     */
    public synchronized static void clearAuthInfo() {
        // Only memory is cleared. The stored user and token remain, so getCurrentUser and getToken
        // would load them again unless they are cleared elsewhere.
        mCurrentUser = null;
        mToken = null;
    }

    public synchronized static String getToken() {
        if (mToken == null) {
            mToken = AppLocalCache.getToken();
        }
        return mToken;
    }

    public static int getScreenWidth() {
        // 0 marks the value as unset, so a measured size of 0 is reloaded from AppLocalCache on
        // every call.
        if (screenWidth == 0)
            screenWidth = AppLocalCache.getScreenWidth();
        return screenWidth;
    }

    public static void setScreenWidth(int screenWidth) {
        App.screenWidth = screenWidth;
        AppLocalCache.setScreenWidth(screenWidth);
    }

    public static int getScreenHeight() {
        if (screenHeight == 0)
            screenHeight = AppLocalCache.getScreenHeight();
        return screenHeight;
    }

    public static void setScreenHeight(int screenHeight) {
        App.screenHeight = screenHeight;
        AppLocalCache.setScreenHeight(screenHeight);
    }

    /**
     * All toast calls share the single toast field.
     */
    public static class Logger {
        public static Toast toast;

        public static void d(String tag, String msg) {
        }

        public static void e(String tag, String msg) {
        }

        public static void e(String tag, String msg, Throwable e) {
        }

        public static void td(Context context, String msg) {
        }

        public static void te(Context context, String msg) {
        }

        public static void t(Context context, String text) {
            showToast(context, text, Toast.LENGTH_SHORT);
        }

        public static void t(Context context, int text) {
            showToast(context, context.getString(text), Toast.LENGTH_SHORT);
        }

        public static void t(Context context, int text, int duration) {
            showToast(context, context.getString(text), duration);
        }


        /**
         * The first call creates the Toast with its context. Later calls change its text and
         * duration and show it again, so a new message replaces the one on screen instead of
         * queuing behind it.
         */
        public static void showToast(Context mContext, String text, int duration) {
            if (toast == null)
                toast = Toast.makeText(mContext, text, duration);
            else {
                toast.setText(text);
                toast.setDuration(duration);
            }
            toast.show();
        }
    }
}
