/*
 * Wraps one Baidu LocationClient that every instance shares through a static field. The first
 * constructor creates it under a lock and gives it the default options; later instances reuse it,
 * so their own defaults are never applied. Listeners, option changes and start/stop all act on
 * that shared client, so a constructor must run before any other method, including the static
 * setLocationOption.
 */
package com.talnetec.ixvaren.util.location;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务：应用内唯一的百度定位客户端（在 App.onCreate 中创建）
 */
public class LocationService {

    private static LocationClient client;
    private static final Object LOCK = new Object();
    /**
     * Per instance and built lazily; only the instance that created the client had these options
     * applied.
     */
    private LocationClientOption defaultOption;

    public LocationService(Context context) {
        // The lock makes concurrent constructors create one client, not two.
        synchronized (LOCK) {
            if (client == null) {
                client = new LocationClient(context);
                client.setLocOption(getDefaultLocationClientOption());
            }
        }
    }

    public boolean registerListener(BDAbstractLocationListener listener) {
        // Null is refused with false and nothing is registered.
        if (listener == null) {
            return false;
        }
        client.registerLocationListener(listener);
        return true;
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        if (listener != null) {
            client.unRegisterLocationListener(listener);
        }
    }

    /**
     * 设置定位参数；定位进行中时先停止，新参数在下次 start 时生效
     */
    public static boolean setLocationOption(LocationClientOption option) {
        if (option == null) {
            return false;
        }
        // A running request is stopped, so the caller must start again for the new option to take
        // effect.
        if (client.isStarted()) {
            client.stop();
        }
        client.setLocOption(option);
        return true;
    }

    /**
     * 默认参数：高精度、打开GPS、只定位一次
     */
    public LocationClientOption getDefaultLocationClientOption() {
        if (defaultOption == null) {
            defaultOption = new LocationClientOption();
            defaultOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            defaultOption.setOpenGps(true);
            // A scan span of 0 asks for a single fix rather than periodic updates.
            defaultOption.setScanSpan(0);
        }
        return defaultOption;
    }

    public String getSDKVersion() {
        return client.getVersion();
    }

    public void start() {
        synchronized (LOCK) {
            // The isStarted check under the lock makes repeated start calls harmless; stop mirrors
            // it.
            if (!client.isStarted()) {
                client.start();
            }
        }
    }

    public void stop() {
        synchronized (LOCK) {
            if (client.isStarted()) {
                client.stop();
            }
        }
    }

    public boolean isStart() {
        return client.isStarted();
    }
}
