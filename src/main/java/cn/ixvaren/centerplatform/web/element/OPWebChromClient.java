/*
 * Chrome client that fans progress updates out to registered actions, forwards titles to a
 * listener, and handles two asynchronous browser requests through the hosting Fragment. For file
 * inputs it keeps the pending ValueCallback and starts the chooser intent; the host must forward
 * onActivityResult here so the chosen URIs reach the page. For geolocation it grants at once when
 * fine location is already held; otherwise it stores the origin and callback and requests the
 * permission, and the host must pass the result to onPermissionResult. Each pending callback is
 * answered once and then cleared.
 */
package cn.ixvaren.centerplatform.web.element;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载进度、网页标题、&lt;input type="file"&gt; 选择文件（结果经 Fragment.onActivityResult 回来）、
 * 网页定位权限（请求码4，结果经 Fragment.onRequestPermissionsResult 回来）
 */
public class OPWebChromClient extends WebChromeClient {

    private static final int REQUEST_CODE_FILE_CHOOSER = 3;
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 4;

    public interface OnProgressChangedAction {
        void onProgressChanged(WebView view, int newProgress);
    }

    private final Activity activity;
    private final Fragment fragment;
    private final OnReceiveWebTitleListener onReceiveWebTitleListener;
    /**
     * Actions run in the order they were added, on every progress change.
     */
    private final List<OnProgressChangedAction> onProgressChangedActionList = new ArrayList<>();

    private ValueCallback<Uri[]> filePathCallback;
    private String geolocationOrigin;
    private GeolocationPermissions.Callback geolocationCallback;

    public OPWebChromClient(Activity activity, Fragment fragment, WebView webView,
                            OnReceiveWebTitleListener onReceiveWebTitleListener) {
        this.activity = activity;
        this.fragment = fragment;
        this.onReceiveWebTitleListener = onReceiveWebTitleListener;
    }

    public void addOnProgressChangedAction(OnProgressChangedAction action) {
        onProgressChangedActionList.add(action);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        for (OnProgressChangedAction action : onProgressChangedActionList) {
            action.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (onReceiveWebTitleListener != null) {
            onReceiveWebTitleListener.onReceiveWebTitle(title);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        if (this.filePathCallback != null) {
            // A chooser request still pending is answered with null first, so the earlier request
            // is completed before the new one replaces it.
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;
        fragment.startActivityForResult(fileChooserParams.createIntent(), REQUEST_CODE_FILE_CHOOSER);
        // Returning true tells WebView the chooser is handled here and the callback will be
        // invoked later.
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FILE_CHOOSER && filePathCallback != null) {
            // parseResult gives null when the result is not RESULT_OK, which the page sees as no
            // file chosen.
            filePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
            filePathCallback = null;
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // The second argument grants access; retain false means the decision is not remembered
            // for this origin.
            callback.invoke(origin, true, false);
            return;
        }
        geolocationOrigin = origin;
        geolocationCallback = callback;
        fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_CODE_LOCATION_PERMISSION);
    }

    public void onPermissionResult(int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION && geolocationCallback != null) {
            // An empty result array, as when the request is interrupted, counts as denied.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            geolocationCallback.invoke(geolocationOrigin, granted, false);
            geolocationCallback = null;
        }
    }
}
