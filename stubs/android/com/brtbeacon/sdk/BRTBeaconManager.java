/*
 * Stand-in for the BRT beacon SDK's BRTBeaconManager (com.brtbeacon.sdk), which no registry here
 * serves. It ranges iBeacons with the platform's Bluetooth LE scanner: each advertisement with
 * Apple's iBeacon frame (company 0x004C, type 0x02, length 0x15, UUID, major, minor, power)
 * becomes a BRTBeacon. The listener hears of new beacons at once, of all beacons in range once a
 * second, and of beacons not heard for GONE_AFTER_MS as gone.
 */
package com.brtbeacon.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.brtbeacon.sdk.callback.BRTBeaconManagerListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class BRTBeaconManager {

    private static final int APPLE_COMPANY_ID = 0x004C;
    private static final long UPDATE_PERIOD_MS = 1000;
    private static final long GONE_AFTER_MS = 10000;

    private static BRTBeaconManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, BRTBeacon> beacons = new LinkedHashMap<>();
    private BRTBeaconManagerListener listener;
    private int powerMode = ScanSettings.SCAN_MODE_LOW_POWER;
    private BluetoothLeScanner scanner;

    private BRTBeaconManager() {
    }

    public static synchronized BRTBeaconManager getInstance(Context context) {
        if (instance == null) {
            instance = new BRTBeaconManager();
        }
        return instance;
    }

    /** The scan mode of android.bluetooth.le.ScanSettings (0 low power, 1 balanced, 2 low latency). */
    public void setPowerMode(int powerMode) {
        this.powerMode = powerMode;
    }

    public void setBRTBeaconManagerListener(BRTBeaconManagerListener listener) {
        this.listener = listener;
    }

    public void startRanging() {
        if (scanner != null) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner leScanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (leScanner == null) {
            error("蓝牙不可用");
            return;
        }
        try {
            leScanner.startScan(null, new ScanSettings.Builder().setScanMode(powerMode).build(), scanCallback);
        } catch (SecurityException e) {
            error("没有蓝牙扫描权限");
            return;
        }
        scanner = leScanner;
        handler.postDelayed(update, UPDATE_PERIOD_MS);
    }

    public void stopRanging() {
        handler.removeCallbacks(update);
        if (scanner != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (SecurityException | IllegalStateException e) {
                // the adapter went off or the permission was withdrawn: the scan is over anyway
            }
            scanner = null;
        }
        beacons.clear();
    }

    private void error(String message) {
        if (listener != null) {
            listener.onError(new BRTThrowable(message));
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    heard(result);
                }
            });
        }

        @Override
        public void onScanFailed(final int errorCode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    scanner = null;
                    handler.removeCallbacks(update);
                    error("蓝牙扫描失败：" + errorCode);
                }
            });
        }
    };

    private void heard(ScanResult result) {
        if (scanner == null) {
            return;
        }
        ScanRecord record = result.getScanRecord();
        byte[] data = record == null ? null : record.getManufacturerSpecificData(APPLE_COMPANY_ID);
        if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15) {
            return;
        }
        String address = result.getDevice().getAddress();
        BRTBeacon beacon = beacons.get(address);
        if (beacon == null) {
            beacon = new BRTBeacon(address, record.getDeviceName(), uuid(data),
                    ((data[18] & 0xff) << 8) | (data[19] & 0xff), ((data[20] & 0xff) << 8) | (data[21] & 0xff),
                    result.getRssi());
            beacons.put(address, beacon);
            if (listener != null) {
                listener.onNewBeacon(beacon);
            }
        }
        beacon.setRssi(result.getRssi());
        beacon.lastSeen = SystemClock.elapsedRealtime();
    }

    private static String uuid(byte[] data) {
        StringBuilder sb = new StringBuilder(36);
        for (int i = 2; i < 18; i++) {
            if (i == 6 || i == 8 || i == 10 || i == 12) {
                sb.append('-');
            }
            sb.append(String.format(Locale.US, "%02x", data[i] & 0xff));
        }
        return sb.toString();
    }

    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();
            for (Iterator<BRTBeacon> it = beacons.values().iterator(); it.hasNext(); ) {
                BRTBeacon beacon = it.next();
                if (now - beacon.lastSeen > GONE_AFTER_MS) {
                    it.remove();
                    if (listener != null) {
                        listener.onGoneBeacon(beacon);
                    }
                }
            }
            if (listener != null) {
                listener.onUpdateBeacon(new ArrayList<>(beacons.values()));
            }
            handler.postDelayed(this, UPDATE_PERIOD_MS);
        }
    };
}
