/*
 * Stand-in for the BRT beacon SDK's BRTBeacon (com.brtbeacon.sdk), which no registry here serves.
 * One iBeacon heard by BRTBeaconManager.
 */
package com.brtbeacon.sdk;

public class BRTBeacon {

    private final String macAddress;
    private final String name;
    private final String uuid;
    private final int major;
    private final int minor;
    private int rssi;
    long lastSeen;

    public BRTBeacon(String macAddress, String name, String uuid, int major, int minor, int rssi) {
        this.macAddress = macAddress;
        this.name = name;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getName() {
        return name;
    }

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRssi() {
        return rssi;
    }

    void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
