/*
 * Holds one scanned beacon's readings as strings, for handing to a web page as json. Fields are
 * set only by the constructor and have no getters, so they are read by reflection when serialized,
 * and their names are the json keys.
 */
package com.talnetec.ixvaren.util.bluetooth;

/**
 * 扫描到的一台蓝牙设备（iBeacon），以 json 交给网页
 */
public class BluetoothDevice {
    private String rssi;
    private String name;
    private String mac;
    private String major;
    private String minor;
    private String uuid;

    public BluetoothDevice(String rssi, String name, String mac, String major, String minor, String uuid) {
        this.rssi = rssi;
        this.name = name;
        this.mac = mac;
        this.major = major;
        this.minor = minor;
        this.uuid = uuid;
    }
}
