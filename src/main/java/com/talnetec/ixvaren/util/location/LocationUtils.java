/*
 * Static helpers for the device location switch: one reports whether GPS or network location is
 * enabled, and the other opens the system location settings screen.
 */
package com.talnetec.ixvaren.util.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class LocationUtils {

    /**
     * 检查位置开关是否开启
     *
     * @param context
     * @return
     */
    public static final boolean isLocationOPen(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean onGpsLocationProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean onNetworkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // True if either provider is on, so a device with only network location enabled counts as
        // open even with GPS off.
        return onGpsLocationProvider || onNetworkProvider;
    }

    /**
     * 打开GPS开关界面
     */
    public static void openGpsSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Only opens the screen and does not wait for a result, so callers must check the switch
        // again once the user returns.
        context.startActivity(intent);

    }
}
