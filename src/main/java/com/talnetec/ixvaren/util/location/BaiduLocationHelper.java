/*
 * Bridges device location to a page shown in a DWebView. startLocation checks runtime permission
 * and the device location switch, then starts the shared LocationService on the UI thread. The
 * registered listener takes the first usable fix, sends its latitude and longitude as JSON to a
 * named JavaScript function, logs the fix and stops the service. Diagnostic messages from the SDK
 * are only logged. The name stored by startLocation(String) is where later results go, and the
 * no-arg startLocation reuses it.
 */
package com.talnetec.ixvaren.util.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import cn.ixvaren.android.utils.PromptOk;
import cn.ixvaren.android.utils.permission.checker.BasePermissionChecker;
import cn.ixvaren.android.utils.permission.checker.LocationPermissionChecker;
import cn.ixvaren.android.utils.permission.prompt.dialog.LocationPermissionDialog;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.ixvaren.App;

import java.util.HashMap;

import wendu.dsbridge.DWebView;

/**
 * 采用百度Sdk进行定位
 */
public class BaiduLocationHelper {
  private Context context;
  private DWebView webView;
  private String callback;
  private LocationService locationService;
  private LocationPermissionChecker locationPermissionChecker;
  private LocationPermissionDialog locationPermissionDialog;
  private PromptOk prompterOpenGps;
  private Gson gson = new GsonBuilder().create();
  /**
   * Reused across fixes, so each delivery overwrites the same two keys.
   */
  private HashMap<String, String> locationMap = new HashMap<>();


  /*****
   *
   * 定位结果回调，重写onReceiveLocation方法
   *
   */
  private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {

    @Override
    public void onReceiveLocation(BDLocation location) {
      // Null fixes and fixes of the three failure types are dropped without any callback, and the
      // service keeps running in that case.
      if (null != location && location.getLocType() != BDLocation.TypeServerError
          && location.getLocType() != BDLocation.TypeNetWorkException
          && location.getLocType() != BDLocation.TypeCriteriaException) {
        backLocationInofToWeb(null, location.getLatitude() + "", location.getLongitude() + "");
        BaiDuLocationLogger logger = new BaiDuLocationLogger();
        logger.logLocationInfo(location, locationService);
        // Stopping after the first accepted fix means each start delivers a single result to the
        // page.
        locationService.stop();
      }
    }

    /**
     * 连接热点GPS的回调
     *
     * @param s
     * @param i
     */
    @Override
    public void onConnectHotSpotMessage(String s, int i) {
      super.onConnectHotSpotMessage(s, i);
    }

    /**
     * 定位诊断信息
     * <p>
     * [string] content 定位诊断结果
     * </p>
     * <p>
     * [int] errorCode 错误码
     * </p>
     * <p>
     * [int] errorNo 错误号
     * </p>
     *
     * @param errorCode
     * @param errorNo
     * @param content
     */
    @Override
    public void onLocDiagnosticMessage(int errorCode, int errorNo, String content) {
      super.onLocDiagnosticMessage(errorCode, errorNo, content);
      BaiDuLocationLogger logger = new BaiDuLocationLogger();
      // The SDK's first argument becomes the logger's error parameter, and its second argument
      // becomes errorCode.
      logger.logLocationError(errorCode, errorNo, content);
    }
  };

  public BaiduLocationHelper(Context context, DWebView webView) {
    this.context = context;
    this.webView = webView;
    // The service instance comes from the application object, so every helper shares one service.
    locationService = ((App) App.getAppContext()).locationService;
    locationService.unregisterListener(mListener); // 注销掉监听
    locationService.registerListener(mListener); // 注册监听
    // Applies the default client option through the static setter on every construction.
    LocationService.setLocationOption(locationService.getDefaultLocationClientOption());
  }

  public void startLocation() {
    startLocation(callback);
  }

  /**
   * Returns true only when the permission check passed and location is switched on, which is the
   * only case where the service is started; context must be an Activity, or the casts throw
   * ClassCastException.
   */
  public boolean startLocation(final String callBack) {
    this.callback = callBack;
    // The checker and its dialog are created once, on the first call, and reused afterwards.
    if (locationPermissionChecker == null) {
      locationPermissionChecker = new LocationPermissionChecker((Activity) context);
      locationPermissionChecker.setCallback(new BasePermissionChecker.PermissionCallback() {
        @Override
        public void onPermissionGranted() {
          // When permission is granted later, the whole flow runs again with the same callback
          // name, including the location switch test.
          startLocation(callBack);
        }

        @Override
        public void onPermissionDenied() {

        }
      });
      if (locationPermissionDialog == null) {
        locationPermissionDialog = new LocationPermissionDialog((Activity) context);
        locationPermissionChecker.setCustomDialog(locationPermissionDialog);
      }
    }

    boolean check = locationPermissionChecker.check();
    boolean gpsOpen = LocationUtils.isLocationOPen(context);

    if (!gpsOpen) {
      App.Logger.e("TekkamanBlade", "未开启GPS！");
      // 弹出提示开启GPS的对话框
      if (prompterOpenGps != null && prompterOpenGps.isShowing()) {
        App.Logger.e("TekkamanBlade", "提示开启GPS对话框正在显示，不用再次弹出！");
      } else {
        App.Logger.e("TekkamanBlade", "弹出提示开启GPS对话框！");
        prompterOpenGps = new PromptOk(context, false) {
          @Override
          protected void onOk() {
            super.onOk();
            LocationUtils.openGpsSettings(BaiduLocationHelper.this.context);
          }
        };
        prompterOpenGps.show("提示", "获取地理位置信息，请开启GPS开关！", "去开启");
      }
      // With the switch off, the service stays stopped even if permission is granted, so the
      // caller must try again after the user enables location.
      check = false;
    }

    if (check) {
      ((Activity) context).runOnUiThread(new Runnable() {
        @Override
        public void run() {
          App.Logger.e("TekkamanBlade", "开启百度定位服务!");
          locationService.start(); // 定位SDK
        }
      });
    }
    return check;
  }

  public void stop() {
    if (locationService != null) {
      locationService.unregisterListener(mListener); // 注销掉监听
      // The listener is removed first, so even a fix that arrives while stopping is not sent to
      // the page.
      if (locationService.isStart()) {
        locationService.stop(); // 停止定位服务
      }

    }
  }

  /**
   * 返回位置信息到web
   *
   * @param callBack
   * @param location
   */
  private void backLocationInofToWeb(String callBack, Location location) {
    backLocationInofToWeb(callBack, location.getLatitude() + "", location.getLongitude() + "");
  }

  /**
   * 返回位置信息到web
   *
   * @param callBack
   * @param latitude
   * @param longitude
   */
  private void backLocationInofToWeb(String callBack, String latitude, String longitude) {
    locationMap.put("latitude", latitude);
    locationMap.put("longitude", longitude);
    // Checks the stored field; when no name was ever stored, the map is updated but nothing is
    // sent.
    if (callback != null) {
      //调用web定义的回调函数
      String url = "javascript:" + callback + "('" + gson.toJson(locationMap) + "')";
      App.Logger.e("TekkamanBlade", url);
      webView.loadUrl(url);
    }
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (locationPermissionChecker != null) {
      // Activities forward their permission results here; before the first startLocation there is
      // no checker, so the result is ignored.
      locationPermissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }


}
