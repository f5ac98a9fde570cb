/*
 * Follows the device position through the Android LocationManager and keeps at most one
 * registration in static fields. registerLocation first clears any earlier one, then picks GPS if
 * enabled, else network. It hands the last known fix to the listener at once and then forwards
 * each update. unRegisterLocation removes the updates and clears both fields, and it can be called
 * when nothing is registered.
 */
package com.talnetec.ixvaren.util.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * 采用系统定位服务持续获取位置：先回调最近一次已知位置，之后每次位置更新都回调；
 * 同一时刻只登记一个监听，unRegisterLocation 停止。
 */
public class RxLocationTool {

    /**
     * Both are null when nothing is registered; they are set and cleared together.
     */
    private static LocationManager locationManager;
    private static LocationListener locationListener;

    /**
     * getLastKnownLocation is called at most once, synchronously inside registerLocation, before
     * any onLocationChanged.
     */
    public interface OnLocationChangeListener {
        void getLastKnownLocation(Location location);

        void onLocationChanged(Location location);

        void onStatusChanged(String provider, int status, Bundle extras);
    }

    /**
     * @return 没有可用的定位方式（GPS 与网络定位都关闭）时为 false
     */
    @SuppressLint("MissingPermission")
    public static boolean registerLocation(Context context, long minTime, long minDistance,
                                           final OnLocationChangeListener listener) {
        // Clears the previous registration so a second call replaces the listener rather than
        // adding another.
        unRegisterLocation();
        locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        String provider;
        // GPS wins when both are enabled; network is only the fallback.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            // Nothing is registered on this path, and the listener is never called.
            locationManager = null;
            return false;
        }
        // Can be null when the provider has no stored fix, in which case only later updates reach
        // the listener.
        Location last = locationManager.getLastKnownLocation(provider);
        if (last != null) {
            listener.getLastKnownLocation(last);
        }
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.onStatusChanged(provider, status, extras);
            }

            // Provider enable and disable events are dropped; the listener sees only fixes and
            // status changes.
            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // minDistance is widened from long to the float metres the API takes; this overload
        // delivers callbacks through the calling thread's Looper, so the caller needs one, as the
        // main thread has.
        locationManager.requestLocationUpdates(provider, minTime, minDistance, locationListener);
        return true;
    }

    public static void unRegisterLocation() {
        // The null check lets this run before any registration or after a failed one.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationManager = null;
        locationListener = null;
    }
}
