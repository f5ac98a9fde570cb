/*
 * Serves a WebView page's Bluetooth requests. check makes sure the device has Bluetooth, that it
 * is switched on, that location is on and that location permission is granted, and it prompts the
 * user at each gap. startScan stores the page's callback name and UUID filter and starts ranging
 * with a beacon manager created once and reused. Each ranging update is filtered, converted to
 * BluetoothDevice objects, serialized to JSON and handed to that JavaScript function through a
 * javascript: URL. The host activity must forward permission results to
 * onRequestPermissionsResult, and stopScan ends ranging.
 */
package com.talnetec.ixvaren.util.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.webkit.WebView;

import cn.ixvaren.android.utils.IntentUtil;
import cn.ixvaren.android.utils.LogUtil;
import cn.ixvaren.android.utils.PromptOk;
import cn.ixvaren.java.utils.StringUtil;

import com.brtbeacon.sdk.BRTBeacon;
import com.brtbeacon.sdk.BRTBeaconManager;
import com.brtbeacon.sdk.BRTThrowable;
import com.brtbeacon.sdk.callback.BRTBeaconManagerListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.util.location.LocationUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 蓝牙帮助类，辅助WebapI进行蓝牙相关操作。
 *
 */

public class BluetoothHelper {

    private Activity activity;
    private WebView webView;
    private String scanBluetoothCallBackName; //网页接口中：扫描蓝牙返回数据使用的callback
    private BRTBeaconManager beaconManager = null;
    /**
     * Replaced on every ranging update, so it holds only the latest scan.
     */
    private List<BluetoothDevice> deviceList = new ArrayList<>();

    private static final int BRTMAP_PERMISSION_CODE = 100;
    /**
     * Filled once in the static block. Both fine and coarse location are requested when missing.
     */
    private static final List<String> permissionsNeedCheck = new LinkedList<>();

    static {
        //需要检查的权限：地理位置权限
        permissionsNeedCheck.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissionsNeedCheck.add(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public BluetoothHelper(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    //开始扫描
    public void startScan(final String scanBluetoothCallBackName, String bluetoothUUID) {
        // Both values are stored before ranging starts, because the listener reads them on every
        // update.
        this.scanBluetoothCallBackName = scanBluetoothCallBackName;
        this.bluetoothUUID = bluetoothUUID;
        //使用BRTBeaconManager扫描蓝牙设备
        if (beaconManager == null) {
            beaconManager = BRTBeaconManager.getInstance(activity);
            beaconManager.setPowerMode(0);
        }
        beaconManager.setBRTBeaconManagerListener(scanListener);
        beaconManager.startRanging();
    }

    //停止扫描
    public void stopScan() {
        if (beaconManager != null) {
            beaconManager.stopRanging();
            // With the listener detached, no further updates reach the page even if results are
            // still delivered.
            beaconManager.setBRTBeaconManagerListener(null);
        }
    }

    /**
     * Each prompt is kept so a check can see whether its dialog is already showing and avoid
     * stacking a second copy.
     */
    private PromptOk prompterBluetoothInvalid;
    private PromptOk prompterOpenBluetooth;
    private PromptOk prompterOpenGps;
    private PromptOk prompterLocationPermission;

    private String bluetoothUUID; //网页接口中：要扫描的蓝牙的UUID

    public void check() {
        //检查一：该设备是否具备蓝牙功能
        if (!checkBluetoothValid()) {
            if (prompterBluetoothInvalid == null || !prompterBluetoothInvalid.isShowing()) {
                prompterBluetoothInvalid = new PromptOk(activity, false) {
                    @Override
                    protected void onOk() {
                        super.onOk();
                        // Closing is the only choice offered, because nothing on the page can work
                        // without Bluetooth hardware.
                        activity.finish();
                    }
                };
                prompterBluetoothInvalid.show(R.string.prompt, "您的设备不具备蓝牙功能！", R.string.close);
            }
            return;
        }

        //检查二：是否开启了蓝牙功能
        checkBluetooth();
        //检查三：是否开启了地理位置信息
        checkGPS();
        //检查四：是否允许应用使用地理位置信息
        checkPermission();
    }

    private void checkGPS() {
        //开启GPS弹窗已经弹出了，就不再显示
        if (prompterOpenGps != null && prompterOpenGps.isShowing()) {
            return;
        }

        if (!LocationUtils.isLocationOPen(activity)) {
            prompterOpenGps = new PromptOk(activity, false) {
                @Override
                protected void onOk() {
                    super.onOk();
                    LocationUtils.openGpsSettings(activity);
                }
            };
            prompterOpenGps.show("提示", "识别蓝牙设备需要您开启手机的GPS开关！", "去开启");
        }
    }

    /**
     * 获取定位权限的回调函数
     *
     * @param requestCode  请求码
     * @param permissions  权限名
     * @param grantResults 授权结果
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored, so the activity can pass every permission result here.
        if (requestCode == BRTMAP_PERMISSION_CODE) {//是我的权限请求码，是获取定位权限的回调
            //是否获得通过
            boolean pass = true;
            // Every entry must be granted. An empty grantResults, as when the request is
            // interrupted, leaves pass true and shows no prompt.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    pass = false;
                    break;
                }
            }

            //若没有授权，弹窗提示，让用户手动去设置；弹窗已经弹出了，就不再显示
            if (!pass) {
                if (prompterLocationPermission == null || !prompterLocationPermission.isShowing()) {
                    prompterLocationPermission = new PromptOk(activity, false) {
                        @Override
                        protected void onOk() {
                            super.onOk();
                            // The user has to grant the permission by hand, so the app's system
                            // info screen is opened.
                            IntentUtil.openAppInfoView(activity);
                        }
                    };
                    prompterLocationPermission.show("提示", "识别蓝牙设备需要您开启应用的地理位置权限！", "去开启");
                }
            }
        }
    }


    //扫描结果回调
    private BRTBeaconManagerListener scanListener = new BRTBeaconManagerListener() {

        @Override
        public void onUpdateBeacon(ArrayList<BRTBeacon> arrayList) {

            LogUtil.e("TekkamanBlade", "扫描到" + arrayList.size() + "台设备，开始过滤...");

            //根据UUID过滤
            if (StringUtil.isEmpty(bluetoothUUID)) {
                //网页接口无此要求：等于扫描所有UUID的设备
                LogUtil.e("TekkamanBlade", "网页接口对UUID无要求，不进行过滤！！！");
            } else {
                //遍历，移除：sdk扫描类扫到的UUID不等于要检索的UUID的蓝牙设备
                Iterator iterator = arrayList.iterator();
                // Both sides are lowercased, so "ABCD-..." and "abcd-..." match.
                String strUUID = bluetoothUUID.toLowerCase();
                while (iterator.hasNext()) {
                    BRTBeacon beacon = (BRTBeacon) iterator.next();

                    if (!strUUID.equals(beacon.getUuid().toLowerCase())) {
                        // Removing through the iterator edits the list in place without the
                        // ConcurrentModificationException a for-each removal would raise.
                        iterator.remove();
                    }
                }
            }

            LogUtil.e("TekkamanBlade", "最终剩余" + arrayList.size() + "台设备 ");

            //将本次最新扫到的蓝牙设备列表更新到自己的成员变量列表中：deviceList
            deviceList.clear();
            for (BRTBeacon beacon : arrayList) {
                // The numbers and the name are turned into strings with "" +, so a null name
                // becomes the text "null". The MAC address and the UUID are passed unchanged.
                deviceList.add(new BluetoothDevice(
                        "" + beacon.getRssi(),
                        "" + beacon.getName(),
                        beacon.getMacAddress(),
                        "" + beacon.getMajor(),
                        "" + beacon.getMinor(),
                        beacon.getUuid()
                ));
            }

            //将最终结果按照约定的callback发给网页
            String javascriptCode = "javascript:" + scanBluetoothCallBackName + "(" + toJsStringLiteral(gson.toJson(deviceList)) + ")";
            // The device array is sent as a JSON string literal, so the page's callback receives
            // text to parse. For a callback named onScan the URL is javascript:onScan("[...]").
            webView.loadUrl(javascriptCode);
        }

        // Only the bulk update is used. New and gone beacons and scan errors are ignored.
        @Override
        public void onNewBeacon(BRTBeacon beacon) {
        }

        @Override
        public void onGoneBeacon(BRTBeacon beacon) {
        }

        @Override
        public void onError(BRTThrowable throwable) {
        }
    };

    /**
     * Declared after scanListener but assigned during construction, before any scan callback can
     * run, so the listener never sees it null.
     */
    private Gson gson = new GsonBuilder().create();

    /**
     * 将文本转换为可放入javascript: URL中的JS字符串字面量
     */
    private String toJsStringLiteral(String text) {
        return gson.toJson(text).replace("%", "\\u0025");
    }

    /**
     * 检查蓝牙是否可用
     *
     * @return true -- 可用  false -- 不可用
     */
    private boolean checkBluetoothValid() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth hardware.
        if (adapter == null) {
            return false;
        }
        return true;
    }

    /**
     * 检查蓝牙可用后的状态：是否已开启，未开启情况下弹窗提示
     */
    private void checkBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Only reached after checkBluetoothValid passed in check, so the adapter is not null here.
        if (!adapter.isEnabled()) {
            if (prompterOpenBluetooth != null && prompterOpenBluetooth.isShowing()) {
                //开启蓝牙弹窗已经弹出了，就不再显示
                return;
            }

            prompterOpenBluetooth = new PromptOk(activity, false) {
                @Override
                protected void onOk() {
                    super.onOk();
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    activity.startActivityForResult(enableBtIntent, 1);
                }
            };
            prompterOpenBluetooth.show("提示", "识别蓝牙设备需要您开启手机的蓝牙开关！", "开启");
        }
    }

    /**
     * 检查获取地理位置信息权限
     */
    private void checkPermission() {
        // Runtime permissions exist only from API 23. Earlier versions grant them at install, so
        // no request is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//判断android版本是不是6.0以上
            List<String> requestPermissions = new LinkedList<>();
            for (String permission : permissionsNeedCheck) {
                int result = ActivityCompat.checkSelfPermission(activity, permission);
                if (result != PackageManager.PERMISSION_GRANTED) {//没有授权，需要申请
                    requestPermissions.add(permission);
                }
            }

            // Only the missing permissions are requested. The answer arrives in
            // onRequestPermissionsResult through the host activity.
            if (requestPermissions.isEmpty()) {
                //无需申请权限
                return;
            }

            //申请权限的请求码是BRTMAP_PERMISSION_CODE
            ActivityCompat.requestPermissions(activity, requestPermissions.toArray(new String[0]), BRTMAP_PERMISSION_CODE);

        }

    }

}
