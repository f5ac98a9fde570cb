/*
 * An Android web screen that shows a page in an inherited web view and gives that page a
 * JavaScript bridge, NativePageJs. Through the bridge the page can open native screens, read user,
 * device and app info, and start scans, location, Bluetooth and face capture. Some bridge calls
 * store a callback name or a flag in the activity. Later, results go back to the page by loading
 * "javascript:" URLs. Scan results arrive as EventBus events on the main thread.
 * needUpdateFreshmanProcessData and isCustomFinishFaceDetect are set by the bridge and consumed or
 * reset in onResume and onPause. The location and Bluetooth helpers are created on first use and
 * stopped in onDestroy.
 */
package com.talnetec.ixvaren.ui.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.DeviceUtil;
import cn.ixvaren.android.utils.Installation;
import cn.ixvaren.android.utils.IntentUtil;
import cn.ixvaren.android.utils.gson.GsonParseUtil;
import cn.ixvaren.centerplatform.services.OPAppService;
import cn.ixvaren.centerplatform.web.OPWebActivity;
import cn.ixvaren.centerplatform.web.js.common.impl.OPNativePageJsInterface;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.Base64;
import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.UserBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.event.OnPostLogoutEvent;
import com.talnetec.ixvaren.facelogin.event.FaceDetectFinishEvent;
import com.talnetec.ixvaren.facelogin.event.FaceReDetectEvent;
import com.talnetec.ixvaren.facelogin.ui.FaceDetectActivity;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.model.AppInfo;
import com.talnetec.ixvaren.model.DeviceInfo;
import com.talnetec.ixvaren.model.OneStepRelation;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.home.app.freshman.FreshmanNodeInfoActivity;
import com.talnetec.ixvaren.ui.home.app.live.PlayVideoActivity;
import com.talnetec.ixvaren.ui.home.app.timetable.OtherTimeTableActivity;
import com.talnetec.ixvaren.ui.home.app.topic.TopicWeiboActivity;
import com.talnetec.ixvaren.ui.message.osr.OneStepRelationMessageListActivity;
import com.talnetec.ixvaren.ui.scan.ZXingScanActivity;
import com.talnetec.ixvaren.ui.scan.event.HandleScanResultEvent;
import com.talnetec.ixvaren.util.CommonOperation;
import com.talnetec.ixvaren.util.bluetooth.BluetoothHelper;
import com.talnetec.ixvaren.util.gson.config.GsonExclusion;
import com.talnetec.ixvaren.util.location.BaiduLocationHelper;
import com.talnetec.ixvaren.util.ui.WebActivity;
import com.talnetec.ixvaren.util.ui.model.ConsultAction;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewWebActivity extends OPWebActivity {
    /**
     * Name of the page function passed to openScan. It is read when a HandleScanResultEvent with
     * action "openScan" arrives, and it stays null until openScan is called. Each openScan call
     * overwrites it, so only the latest callback gets the result.
     */
    private String openScanCallBackName;
    // 人脸采集回调的JS方法名
    private String faceDetectCallbackName;
    /**
     * Set to true by the first openCustomFaceDetect call and reset on every onResume. While it is
     * true, further openCustomFaceDetect calls post finish or re-detect events instead of starting
     * capture again, and onPause leaves the web view running.
     */
    private boolean isCustomFinishFaceDetect;
    /**
     * Created lazily by getLocation and bound to the web view. It also receives permission
     * results, and onDestroy stops it and sets it back to null.
     */
    private BaiduLocationHelper baiduLocationHelper;
    /**
     * Created by the first startScanBluetooth call, which is the only call that runs check() on
     * it.
     */
    private BluetoothHelper bluetoothHelper;
    /**
     * Read only in onPause. When it is true, the web view is not paused.
     */
    private boolean isSelectingImage;
    /**
     * Built in onCreate with the GsonExclusion strategy and used for device info, app info and
     * scan callbacks. getUserInfo and addContacts build their own plain Gson instances instead.
     */
    protected Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bridge methods that serialize with this field depend on onCreate having run first.
        gson = new GsonBuilder().setExclusionStrategies(
                GsonExclusion.instance).create();
        // The right header button shows a close image, and tapping it reaches
        // onClickDefaultOPHeaderRight, which finishes the activity.
        mOpHeaderView.setDefaultHeaderRightImageRes(R.drawable.btn_close_normal1);
        //设置head中的token
        if (App.getCurrentUser() != null)
            header.put("access-token", AppLocalCache.getToken());
    }

    @Override
    protected void init() {
        super.init();
        // This logs the URL before processUrl rewrites it, so the log shows the value the activity
        // was opened with.
        App.Logger.e("ixvaren_web", "原始URL = " + targetUrl);
        // Because super.init() has already returned, only code after this point sees the processed
        // URL.
        targetUrl = OPAppService.processUrl(targetUrl);
    }

    @Override
    public void onClickDefaultOPHeaderRight() {
        finish();
    }

    @Override
    protected void addOPJavascriptInterface() {
        super.addOPJavascriptInterface();
        // The base interfaces are registered first, and then NativePageJs is added so the page can
        // call the methods below.
        webFragment.addOPJavascriptInterface(new NativePageJs());
    }

    /**
     * Runs UserBiz.checkUsers off the UI thread. The progress HUD is shown before the work and
     * hidden in onPostExecute whatever the outcome. Only createPLMessage calls this, after it has
     * ruled out the current user's own code.
     */
    private void checkUsers(final String codes) {
        new BizDataAsyncTask<List<User>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                getProgressHud().show();
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                getProgressHud().hide();
            }

            @Override
            protected List<User> doExecute() throws ZYException, BizFailure {
                return UserBiz.checkUsers(codes);
            }

            @Override
            protected void onExecuteSucceeded(List<User> users) {
                // Only the first returned user gets the personal letter, even if the codes match
                // several users.
                User user = users.get(0);
                CommonOperation.sendPersonalLetter(NewWebActivity.this, user);
            }
        }.execute();
    }

    /**
     * Reads the eembed.js asset into a string and uses it as a format string. Both format
     * arguments are the server host plus path, and the result is run in the page as a
     * "javascript:" URL. If reading fails, the error is logged and nothing is injected.
     */
    private void addOnPageEventListener(WebView webView) {
        try {
            InputStream is = getAssets().open("eembed.js");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String js = new String(buffer);

            // Joins SERVER_HOST and SERVER_PATH into one value, used for both format arguments.
            String CUR_HOST_PATH = AppConfig.SERVER_HOST + AppConfig.SERVER_PATH;
            webView.loadUrl("javascript:"
                    + String.format(js, CUR_HOST_PATH, CUR_HOST_PATH));
        } catch (IOException e) {
            App.Logger.e("AddJS", "AddJsError", e);
        }
    }

    /**
     * This activity only posts OnPostLogoutEvent and closes. Subscribers of that event do the rest
     * of the logout.
     */
    private void doLogout() {
        EventBus.getDefault().post(new OnPostLogoutEvent());
        finish();
    }

    /**
     * The bridge's close() calls this method, so a subclass can change what closing from the page
     * does.
     */
    protected void close() {
        finish();
    }

    //标记用来判断onResume是否需要更新数据
    private boolean needUpdateFreshmanProcessData;

    @Override
    protected void onResume() {
        super.onResume();

        // Returning from face capture ends the custom session, so the next openCustomFaceDetect
        // call starts capture again instead of posting events.
        isCustomFinishFaceDetect = false;
        // WebView.onResume and onPause exist only from API level 11, which is why both calls are
        // guarded.
        if (Build.VERSION.SDK_INT >= 11) {
            webFragment.getWebView().onResume();
        }

        // showStepInfo and openZyScan set this flag. Clearing it before calling the page's
        // updateFreshmanProcessData makes the refresh run once per flag set.
        if (needUpdateFreshmanProcessData) {
            needUpdateFreshmanProcessData = false;
            webFragment.getWebView().loadUrl(
                    "javascript:updateFreshmanProcessData()");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // During custom face capture the page has to keep running so it can call
        // openCustomFaceDetect again with a result, so the web view is not paused. The base
        // onPause still runs.
        if (isCustomFinishFaceDetect) return;

        // The web view also stays active while an image is being selected.
        if (Build.VERSION.SDK_INT >= 11 && !isSelectingImage) {
            webFragment.getWebView().onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Location updates and the Bluetooth scan are stopped before the base class tears down the
        // activity.
        if (baiduLocationHelper != null) {
            baiduLocationHelper.stop();
            baiduLocationHelper = null;
        }

        if (bluetoothHelper != null) {
            bluetoothHelper.stopScan();
        }

        super.onDestroy();
    }

    //扫描结果回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void HandleScanResultEvent(HandleScanResultEvent event) {
        // An event with an empty action id or an empty scan result is dropped without reaching the
        // page.
        String actionId = event.getActionId();
        if (StringUtil.isEmpty(actionId)) return;

        String scanResult = event.getScanResult();
        if (StringUtil.isEmpty(scanResult)) return;

        // Puts the scan result under qrCode, with empty longitude and latitude strings. The JSON
        // is passed in single quotes to the page's handleScanResult, and key order follows HashMap
        // iteration.
        if ("openZyScanForDangJian".equals(actionId)) {//党建
            HashMap<String, String> map = new HashMap<>();
            map.put("qrCode", scanResult);
            map.put("longitude", "");
            map.put("latitude", "");
            webFragment.getWebView().loadUrl("javascript:handleScanResult('" + gson.toJson(map) + "')");
        } else if ("openScan".equals(actionId)) {
            // 扫描内容作为JSON字符串字面量传入，避免注入脚本
            String script = "javascript:" + openScanCallBackName + "(" + gson.toJson(scanResult) + ")";
            // For example, a scan result of abc with callback onScan runs onScan("abc"). Other
            // action ids are ignored.
            webFragment.getWebView().loadUrl(script);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are forwarded only when a location helper already exists.
        if (baiduLocationHelper != null) {
            baiduLocationHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected boolean needRegisterEventBus() {
        // This opts in to the base class's EventBus registration, which the @Subscribe scan
        // handler depends on.
        return true;
    }

    private class NativePageJs extends OPNativePageJsInterface {
        @JavascriptInterface
        public void close() {
            // Calls the activity's close(), not this method itself.
            NewWebActivity.this.close();
        }

        @JavascriptInterface
        public void logout() {
            doLogout();
        }

        @JavascriptInterface
        public String getUserInfo() {
            User currentUser = App.getCurrentUser();
            // The page gets null when no user is signed in or the current page fails
            // isOwnServerPage.
            if (currentUser == null || !WebActivity.isOwnServerPage(NewWebActivity.this, webView)) return null;
            // a page of the app's server gets the user with the token and password, without putting them on the shared user
            JsonObject result = new GsonBuilder().create().toJsonTree(currentUser).getAsJsonObject();
            result.addProperty("access_token", AppLocalCache.getToken());
            result.addProperty("password", AppLocalCache.getPassword());
            return result.toString();
        }

        @JavascriptInterface
        public String getPassword() {
            // Uses the same page check as getUserInfo, and other pages get null.
            if (!WebActivity.isOwnServerPage(NewWebActivity.this, webView)) return null;
            return AppLocalCache.getPassword();
        }

        @JavascriptInterface
        public String getDeviceInfo() {
            // Screen width and height are converted from pixels to dp before going into
            // DeviceInfo, together with the Installation id.
            String deviceId = Installation.id(App.getAppContext());
            DeviceInfo info = new DeviceInfo(DensityUtil.px2dip(NewWebActivity.this, App.getScreenWidth()), //dp
                    DensityUtil.px2dip(NewWebActivity.this, App.getScreenHeight()), deviceId);
            return gson.toJson(info);
        }

        @JavascriptInterface
        public String getAppInfo() {
            AppInfo info = new AppInfo(NewWebActivity.this.getString(R.string.app_name),
                    DeviceUtil.getVesionName(App.getAppContext()),
                    NewWebActivity.this.getString(R.string.copyright),
                    "", "");
            return gson.toJson(info);
        }

        @JavascriptInterface
        public void openTimetable(String id, int type) {
            Intent intent = new Intent(NewWebActivity.this, OtherTimeTableActivity.class);
            // A type of 1 sends the id as staff_code, and any other value sends it as
            // student_code.
            if (type == 1) {
                //老师
                intent.putExtra("staff_code", id);
            } else {
                intent.putExtra("student_code", id);
            }
            NewWebActivity.this.startActivity(intent);
        }

        @JavascriptInterface
        public void showStepInfo(String title, String titles) {
            Intent intent = new Intent(NewWebActivity.this, FreshmanNodeInfoActivity.class);
            intent.putExtra("key_string", title);
            intent.putExtra("key_string2", titles);
            NewWebActivity.this.startActivity(intent);
            // Setting this after the step screen opens makes onResume refresh the page's freshman
            // data when the user comes back.
            needUpdateFreshmanProcessData = true;
        }

        @JavascriptInterface
        public void finish(String data) {
            // Returns data under key_string with RESULT_OK to whichever screen started this
            // activity, then closes.
            Intent intent = new Intent();
            intent.putExtra("key_string", data);
            NewWebActivity.this.setResult(Activity.RESULT_OK, intent);
            NewWebActivity.this.finish();
        }

        @JavascriptInterface
        public void playVideo(String video) {
            Intent intent = new Intent(NewWebActivity.this, PlayVideoActivity.class);
            intent.putExtra("url", video);
            NewWebActivity.this.startActivity(intent);
        }

        @JavascriptInterface
        public void profile(final String uid) {
            // Runs on the UI thread. A uid that Integer.valueOf cannot parse throws an error,
            // which is caught and logged.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        CommonOperation.showUserInfo(context, Integer.valueOf(uid));
                    } catch (Exception e) {
                        App.Logger.e("NewWebActivity_profile", "showUserInfo error", e);
                    }
                }
            });
        }

        @JavascriptInterface
        public void gotoTopic(String topic) {
            Intent intent = new Intent(NewWebActivity.this, TopicWeiboActivity.class);
            // The topic is wrapped in hash marks, so "news" becomes "#news#".
            intent.putExtra("topic", "#" + topic + "#");
            NewWebActivity.this.startActivity(intent);
        }

        @JavascriptInterface
        public void messageTo(String messageId, String name) {
            App.Logger.e("NewWebActivity_messageTo", "id=" + messageId + " name=" + name);
            try {
                // An id equal to the signed-in user's id shows the self-message toast. A parse
                // error or any other exception shows the failure toast instead.
                if (Integer.parseInt(messageId) == App.getCurrentUser().getId()) {
                    App.Logger.t(NewWebActivity.this,
                            R.string.can_not_send_msg_to_yourself);
                } else {
                    User user = new User();
                    user.setId(Integer.parseInt(messageId));
                    user.setUserName(name);
                    CommonOperation.sendPersonalLetter(NewWebActivity.this, user);
                }
            } catch (Exception e) {
                App.Logger.t(NewWebActivity.this,
                        R.string.create_plmsg_failure);
            }
        }

        @JavascriptInterface
        public void consultOnline(String webString) {
            App.Logger.e("TekkmanBlade", webString);
            try {
                // The JSON decides the path. openType 1 opens a native consult chosen by
                // consultType, 0 loads webUrl in this web view, and any other value shows an
                // update prompt. Any exception is only logged.
                final ConsultAction action = GsonParseUtil.parse(webString,
                        ConsultAction.class);
                int openType = action.getOpenType();
                if (openType == 1) {
                    String consultType = action.getConsultType();
                    if (consultType.equals("message")) {
                        if (Integer.parseInt(action.getId()) == App.getCurrentUser().getId()) {
                            App.Logger.t(NewWebActivity.this, R.string.can_not_send_msg_to_yourself);
                        } else {
                            User user = new User();
                            user.setId(Integer.parseInt(action.getId()));
                            user.setUserName(action.getName());
                            CommonOperation.sendPersonalLetter(NewWebActivity.this, user);
                        }
                    } else if (consultType.equals("one_step_relation")) {
                        OneStepRelation relation = new OneStepRelation();
                        relation.setId(action.getId());
                        relation.setName(action.getName());
                        Intent intent = new Intent(NewWebActivity.this, OneStepRelationMessageListActivity.class);
                        intent.putExtra("one_step_relation", relation);
                        NewWebActivity.this.startActivity(intent);
                    } else {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                App.Logger.t(NewWebActivity.this,
                                        NewWebActivity.this.getString(R.string.currunt_version_not_ok_please_update,
                                                NewWebActivity.this.getString(R.string.app_name)));
                            }
                        });
                    }
                } else if (openType == 0) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            // action is final so this Runnable can read webUrl later on the UI
                            // thread.
                            webView.loadUrl(action.getWebUrl());
                        }
                    });
                } else {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            App.Logger.t(NewWebActivity.this,
                                    NewWebActivity.this.getString(R.string.currunt_version_not_ok_please_update,
                                            NewWebActivity.this.getString(R.string.app_name)));
                        }
                    });
                }
            } catch (Exception e) {
                App.Logger.e("TekkmanBlade", "consultOnLine error! ", e);
            }
        }

        @JavascriptInterface
        public void openDocument(String src, String key) {
            String name = "";
            // An empty key takes the file name from the last path segment, so "files/a/report.pdf"
            // gives "report.pdf". A src with no slash is used whole, because lastIndexOf returns
            // -1.
            if ("".equals(key)) {
                name = src.substring(src.lastIndexOf("/") + 1);
            } else {
                name = key;
            }
            CommonOperation.openDocument(NewWebActivity.this, src, name);
        }

        @JavascriptInterface
        public void openZyScanForDangJian() {
            // This action id matches the first branch in HandleScanResultEvent.
            ZXingScanActivity.start(NewWebActivity.this, "openZyScanForDangJian");
        }

        @JavascriptInterface
        public void openZyScan() {
            // Starts the scanner without an action id and marks the page's freshman data for
            // refresh on return.
            ZXingScanActivity.start(NewWebActivity.this);
            needUpdateFreshmanProcessData = true;
        }

        @JavascriptInterface
        public void addContacts(String contacts, String photo) {
            App.Logger.e("TekkamanBlade", contacts);
            // If the Base64 decode fails, contact stays null and the contact is still added, only
            // without a photo.
            byte contact[] = null;
            try {
                contact = Base64.decode(photo);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Gson gson = new GsonBuilder().create();
            // The contact JSON is parsed with a plain Gson, and the decoded photo bytes are
            // attached before insertion.
            IntentUtil.ZYContacts contats = gson.fromJson(contacts, IntentUtil.ZYContacts.class);
            contats.setPhoto(contact);
            IntentUtil.addContacts(NewWebActivity.this, contats);
        }

        @JavascriptInterface
        public boolean getLocation(String callBackName) {
            // One helper is created per activity and reused by later calls. Its startLocation
            // result goes straight back to the page.
            if (baiduLocationHelper == null) {
                baiduLocationHelper = new BaiduLocationHelper(NewWebActivity.this, webView);
            }

            return baiduLocationHelper.startLocation(callBackName);
        }

        @JavascriptInterface
        public void openScan(String callBackName) {
            // Later results go to this callback through HandleScanResultEvent.
            openScanCallBackName = callBackName;
            ZXingScanActivity.start(NewWebActivity.this, "openScan");
        }

        @JavascriptInterface
        public void createPLMessage(final String codes) {
            App.Logger.e("TekkamanBlade", codes);
            // Empty codes are ignored. The self-check reads the current user, so it runs on the UI
            // thread before checkUsers.
            if (StringUtil.isEmpty(codes)) {
                return;
            }

            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (codes.equals(App.getCurrentUser().getCode())) {
                        App.Logger.t(NewWebActivity.this, R.string.can_not_send_msg_to_yourself);
                    } else {
                        checkUsers(codes);
                    }
                }
            });
        }

        @JavascriptInterface
        public void openFaceDetect(String callbackName) {
            // Stores the callback for the face capture result and starts FaceDetectActivity with a
            // plain intent.
            faceDetectCallbackName = callbackName;
            NewWebActivity.this.startActivity(new Intent(NewWebActivity.this, FaceDetectActivity.class));
        }

        @JavascriptInterface
        public void openCustomFaceDetect(String callBackName, String finish, String reason) {
            faceDetectCallbackName = callBackName;
            System.out.println("自定义人脸采集 finish = " + finish + "reason = " + reason);
            // The first call starts capture in custom mode. Later calls before the next onResume
            // forward the page's verdict instead. A finish of "1" posts FaceDetectFinishEvent, and
            // any other number, such as "0" with reason "blurry", posts
            // FaceReDetectEvent("blurry").
            if (!isCustomFinishFaceDetect) {
                FaceDetectActivity.start(NewWebActivity.this, true);
                isCustomFinishFaceDetect = true;
            } else {
                if (Integer.parseInt(finish) == 1) {
                    EventBus.getDefault().post(new FaceDetectFinishEvent());
                } else {
                    EventBus.getDefault().post(new FaceReDetectEvent(reason));
                }
            }
        }

        @JavascriptInterface
        public void startScanBluetooth(String callbackName, String serviceId) {
            // The helper is created and checked once. Every call then starts a scan with the given
            // callback and service id.
            if (bluetoothHelper == null) {
                bluetoothHelper = new BluetoothHelper(NewWebActivity.this, webView);
                bluetoothHelper.check();
            }
            bluetoothHelper.startScan(callbackName, serviceId);
        }

        @JavascriptInterface
        public void stopScanBluetooth() {
            // Does nothing if no scan was ever started.
            if (bluetoothHelper == null) return;
            bluetoothHelper.stopScan();
        }

    }
}
