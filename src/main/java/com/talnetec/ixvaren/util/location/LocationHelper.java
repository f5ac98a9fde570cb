/*
 * Gets a position from Android's LocationManager without the Baidu SDK. beginLocatioon picks an
 * enabled provider and returns that provider's last known location at once. It also requests one
 * fresh update, whose arrival is only logged with the time elapsed since the call. startTime is
 * shared between the call and the listener, so logged durations count from the most recent
 * beginLocatioon.
 */
package com.talnetec.ixvaren.util.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.talnetec.ixvaren.App;

import java.util.List;

/**
 * 采用Android系统服务获取位置信息
 *
 */
public class LocationHelper {
    private Context context;
    private LocationManager locationManager;
    String provider;//位置提供器名
    /**
     * Set at the start of each beginLocatioon and read by the listener to log elapsed
     * milliseconds.
     */
    long startTime;

    public LocationHelper(Context context) {
        this.context = context;
    }

    public Location beginLocatioon() {
        startTime = System.currentTimeMillis();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Null when neither the network provider nor the GPS provider is enabled.
        provider = judgeProvider(locationManager);
        if (provider != null) {
            // Either fine or coarse permission is enough; only when both are missing does the
            // method return null without asking for an update.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest
                    .permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            // May be null when the provider has no cached fix, and the caller then receives null.
            Location location = locationManager.getLastKnownLocation(provider); // 获取最近一次已知位置
            App.Logger.e("TekkmanBlade", "LOCATION= " + location + "  耗时" + (System.currentTimeMillis() - startTime));
            // A null Looper makes callbacks arrive on the calling thread, which therefore needs a
            // Looper, such as the main thread.
            locationManager.requestSingleUpdate(provider, locationListener, null);
            return location;
        } else {
            App.Logger.e("TekkmanBlade", "没有位置服务  耗时" + (System.currentTimeMillis() - startTime));
            return null;
        }
    }

    LocationListener locationListener = new LocationListener() {

        @Override
        // Provider的转态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        // Provider被enable时触发此函数，比如GPS被打开
        public void onProviderEnabled(String provider) {

        }

        @Override
        // Provider被disable时触发此函数，比如GPS被关闭
        public void onProviderDisabled(String provider) {

        }

        @Override
        // 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
        public void onLocationChanged(Location location) {
            App.Logger.e("TekkmanBlade", "onLocationChanged  LOCATION= " + location + "  耗时" + (System
                    .currentTimeMillis() - startTime));
        }
    };


    /**
     * 判断是用网络定位还是GPS定位，优先使用网络等待时间短，定位获取的经纬度不准，GPS反之
     *
     * @param locationManager
     * @return
     */
    private String judgeProvider(LocationManager locationManager) {
        //获取所有可用的位置提供器
        List<String> prodiverlist = locationManager.getProviders(true);
        // getProviders(true) lists only enabled providers, and network is preferred, so when both
        // are enabled this returns the network provider.
        if (prodiverlist.contains(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        } else if (prodiverlist.contains(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        return null;
    }

}
