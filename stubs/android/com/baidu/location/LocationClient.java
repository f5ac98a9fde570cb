/*
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), which no registry
 * here serves. It locates through the platform's android.location.LocationManager and reports
 * each fix to the registered listeners as a BDLocation, on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    /**
     * getVersion returns this fixed text, not a Baidu SDK version.
     */
    private static final String VERSION = "stand-in 1.0 (android.location)";

    private final LocationManager locationManager;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public String getVersion() {
        return VERSION;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        List<String> providers = new ArrayList<>();
        if (option.openGps && option.locationMode != LocationClientOption.LocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (option.locationMode != LocationClientOption.LocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        Location last = null;
        try {
            for (String provider : providers) {
                if (locationManager == null || !locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                locationManager.requestLocationUpdates(provider, Math.max(option.scanSpan, 1000), 0,
                        platformListener, Looper.getMainLooper());
                started = true;
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
        } catch (SecurityException e) {
            stop();
            diagnose(BDLocation.TypeServerError, 8, "没有定位权限");
            return;
        }
        if (!started) {
            diagnose(BDLocation.TypeCriteriaException, 4, "没有可用的定位方式");
        } else if (last != null) {
            deliver(last);
        }
    }

    public void stop() {
        if (locationManager != null) {
            locationManager.removeUpdates(platformListener);
        }
        started = false;
    }

    private void deliver(Location location) {
        if (!started) {
            return;
        }
        if (option.scanSpan < 1000) {
            stop();
        }
        // Coordinates are passed on as the platform gives them; Baidu's SDK converts them to the
        // coordinate type its options name.
        BDLocation bdLocation = new BDLocation(location);
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(bdLocation);
        }
    }

    /**
     * Failures reach listeners only through onLocDiagnosticMessage; Baidu's client also passes
     * onReceiveLocation a BDLocation whose locType names the error.
     */
    private void diagnose(int locType, int errorNo, String content) {
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onLocDiagnosticMessage(locType, errorNo, content);
        }
    }
}
