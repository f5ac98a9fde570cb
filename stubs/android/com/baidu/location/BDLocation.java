/*
 * Stand-in for the Baidu location SDK's BDLocation (com.baidu.location), which no registry here
 * serves. LocationClient makes one from an android.location.Location fix; the address, POI,
 * operator and indoor data come from Baidu's servers, which are not rebuilt, so they stay empty.
 */
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BDLocation {

    // location types (getLocType)
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    public static final int INDOOR_STATE_UNKNOWN = -1;
    public static final int GPS_ACCURACY_UNKNOWN = 0;
    public static final int OPERATORS_TYPE_UNKONW = 0;

    private final Location location;
    private final int locType;

    public BDLocation(Location location) {
        this.location = location;
        // Only the GPS and network types arise here, chosen by provider; Baidu's SDK also reports
        // offline and error types through locType.
        this.locType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? TypeGpsLocation : TypeNetWorkLocation;
    }

    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(location.getTime()));
    }

    public int getLocType() {
        return locType;
    }

    public String getLocTypeDescription() {
        return locType == TypeGpsLocation ? "GPS定位成功" : "网络定位成功";
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public float getRadius() {
        return location.getAccuracy();
    }

    public boolean hasAltitude() {
        return location.hasAltitude();
    }

    public double getAltitude() {
        return location.getAltitude();
    }

    /** Speed in km/h. */
    public float getSpeed() {
        return location.getSpeed() * 3.6f;
    }

    public float getDirection() {
        return location.getBearing();
    }

    public int getSatelliteNumber() {
        return location.getExtras() == null ? 0 : location.getExtras().getInt("satellites");
    }

    public int getGpsAccuracyStatus() {
        return GPS_ACCURACY_UNKNOWN;
    }

    public int getOperators() {
        return OPERATORS_TYPE_UNKONW;
    }

    public int getUserIndoorState() {
        return INDOOR_STATE_UNKNOWN;
    }

    /**
     * This and every address and POI getter below always return null here; Baidu's SDK fills them
     * from its servers when the options ask for address data.
     */
    public String getCountryCode() {
        return null;
    }

    public String getCountry() {
        return null;
    }

    public String getProvince() {
        return null;
    }

    public String getCityCode() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    public String getTown() {
        return null;
    }

    public String getStreet() {
        return null;
    }

    public String getStreetNumber() {
        return null;
    }

    public String getAddrStr() {
        return null;
    }

    public String getLocationDescribe() {
        return null;
    }

    public List<Poi> getPoiList() {
        return null;
    }

    public PoiRegion getPoiRegion() {
        return null;
    }
}
