/*
 * Formats a Baidu location SDK fix or diagnostic into a multi-line text report, writes it to the
 * app logger at error level and to standard output, and returns the same text. logLocationInfo
 * walks a BDLocation's fields in a fixed order, then appends extra lines chosen by the location
 * type. logLocationError turns a pair of type and error code into a message. Each call replaces
 * the matching StringBuffer field, so a field holds only the last report built and nothing carries
 * over between calls.
 */
package com.talnetec.ixvaren.util.location;

import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.baidu.location.PoiRegion;
import com.talnetec.ixvaren.App;

public class BaiDuLocationLogger {

    /**
     * Rebuilt on every logLocationInfo call and holds only the latest info report.
     */
    private StringBuffer sbLocationInfo;
    /**
     * Rebuilt on every logLocationError call and holds only the latest diagnostic report.
     */
    private StringBuffer sbLocationError;

    /**
     * 信息日志
     *
     * @param location 位置对象
     * @param ls       百度定位服务
     * @return 日志文本
     */
    public String logLocationInfo(BDLocation location, LocationService ls) {
        // Reserves 256 chars up front, and the buffer grows past that as needed; location must be
        // non-null, since the first getter call would throw a NullPointerException.
        sbLocationInfo = new StringBuffer(256);
        sbLocationInfo.append("time : ");
        // Getter values are appended as text, so a missing string field shows up as "null" in the
        // report rather than being skipped.
        sbLocationInfo.append(location.getTime());
        sbLocationInfo.append("\nlocType : ");
        sbLocationInfo.append(location.getLocType());
        sbLocationInfo.append("\nlocType description : ");
        sbLocationInfo.append(location.getLocTypeDescription());
        sbLocationInfo.append("\nlatitude : ");
        sbLocationInfo.append(location.getLatitude());
        sbLocationInfo.append("\nlongtitude : ");
        sbLocationInfo.append(location.getLongitude());
        sbLocationInfo.append("\nradius : ");
        sbLocationInfo.append(location.getRadius());
        sbLocationInfo.append("\nCountryCode : ");
        sbLocationInfo.append(location.getCountryCode());
        sbLocationInfo.append("\nProvince : ");
        sbLocationInfo.append(location.getProvince());
        sbLocationInfo.append("\nCountry : ");
        sbLocationInfo.append(location.getCountry());
        sbLocationInfo.append("\ncitycode : ");
        sbLocationInfo.append(location.getCityCode());
        sbLocationInfo.append("\ncity : ");
        sbLocationInfo.append(location.getCity());
        sbLocationInfo.append("\nDistrict : ");
        sbLocationInfo.append(location.getDistrict());
        sbLocationInfo.append("\nTown : ");
        sbLocationInfo.append(location.getTown());
        sbLocationInfo.append("\nStreet : ");
        sbLocationInfo.append(location.getStreet());
        sbLocationInfo.append("\naddr : ");
        sbLocationInfo.append(location.getAddrStr());
        sbLocationInfo.append("\nStreetNumber : ");
        sbLocationInfo.append(location.getStreetNumber());
        sbLocationInfo.append("\nUserIndoorState: ");
        sbLocationInfo.append(location.getUserIndoorState());
        sbLocationInfo.append("\nDirection(not all devices have value): ");
        sbLocationInfo.append(location.getDirection());
        sbLocationInfo.append("\nlocationdescribe: ");
        sbLocationInfo.append(location.getLocationDescribe());
        sbLocationInfo.append("\nPoi: ");
        // Each POI adds one line of the form "poiName:X, poiTag:Y" ending in a newline; with a
        // null or empty list the "Poi: " label stays with nothing after it.
        if (location.getPoiList() != null && !location.getPoiList().isEmpty()) {
            for (int i = 0; i < location.getPoiList().size(); i++) {
                Poi poi = location.getPoiList().get(i);
                sbLocationInfo.append("poiName:");
                sbLocationInfo.append(poi.getName() + ", ");
                sbLocationInfo.append("poiTag:");
                sbLocationInfo.append(poi.getTags() + "\n");
            }

        }
        // The region text follows straight on from the POI lines with no leading newline, and
        // parts are separated by "; ".
        if (location.getPoiRegion() != null) {
            sbLocationInfo.append("PoiRegion: ");
            PoiRegion poiRegion = location.getPoiRegion();
            sbLocationInfo.append("DerectionDesc:");
            sbLocationInfo.append(poiRegion.getDerectionDesc() + "; ");
            sbLocationInfo.append("Name:");
            sbLocationInfo.append(poiRegion.getName() + "; ");
            sbLocationInfo.append("Tags:");
            sbLocationInfo.append(poiRegion.getTags() + "; ");
        }
        sbLocationInfo.append("\nSDK版本: ");
        // ls must be non-null here because its SDK version is always printed.
        sbLocationInfo.append(ls.getSDKVersion());
        // At most one branch runs, so only one describe line is added; a type matching none of the
        // six constants gets no describe line and no extra fields.
        if (location.getLocType() == BDLocation.TypeGpsLocation) {
            // GPS定位结果
            sbLocationInfo.append("\nspeed : ");
            sbLocationInfo.append(location.getSpeed());
            sbLocationInfo.append("\nsatellite : ");
            sbLocationInfo.append(location.getSatelliteNumber());
            sbLocationInfo.append("\nheight : ");
            sbLocationInfo.append(location.getAltitude());
            sbLocationInfo.append("\ngps status : ");
            sbLocationInfo.append(location.getGpsAccuracyStatus());
            sbLocationInfo.append("\ndescribe : ");
            sbLocationInfo.append("gps定位成功");
        } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
            // 网络定位结果
            if (location.hasAltitude()) {// *****如果有海拔高度*****
                sbLocationInfo.append("\nheight : ");
                sbLocationInfo.append(location.getAltitude());
            }
            sbLocationInfo.append("\noperationers : ");    // 运营商信息
            sbLocationInfo.append(location.getOperators());
            sbLocationInfo.append("\ndescribe : ");
            sbLocationInfo.append("网络定位成功");
        } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
            // 离线定位结果
            sbLocationInfo.append("\ndescribe : ");
            sbLocationInfo.append("离线定位成功，离线定位结果也是有效的");
        } else if (location.getLocType() == BDLocation.TypeServerError) {
            sbLocationInfo.append("\ndescribe : ");
            sbLocationInfo.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
        } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
            sbLocationInfo.append("\ndescribe : ");
            sbLocationInfo.append("网络不同导致定位失败，请检查网络是否通畅");
        } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
            sbLocationInfo.append("\ndescribe : ");
            sbLocationInfo.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
        }
        // The same string goes to the logger, to standard output and to the caller.
        String str = sbLocationInfo.toString();
        App.Logger.e("TekkamanBlade", str);
        System.out.println(str);
        return str;
    }

    /**
     * The "诊断结果: " header is always present, but a message and the content are appended only for
     * the listed pairs of error and errorCode. Any other pair returns just the header, for example
     * error TypeServerError with errorCode 3. The error argument is compared with BDLocation type
     * constants and the literal 67, and each accepts its own codes.
     */
    public String logLocationError(int error, int errorCode, String content) {
        sbLocationError = new StringBuffer(256);
        sbLocationError.append("诊断结果: ");
        if (error == BDLocation.TypeNetWorkLocation) {
            // 网络定位结果
            if (errorCode == 1) {
                sbLocationError.append("网络定位成功，没有开启GPS，建议打开GPS会更好");
                // The content follows on its own line; a null content prints as "null".
                sbLocationError.append("\n" + content);
            } else if (errorCode == 2) {
                sbLocationError.append("网络定位成功，没有开启Wi-Fi，建议打开Wi-Fi会更好");
                sbLocationError.append("\n" + content);
            }
        } else if (error == 67) {
            if (errorCode == 3) {
                sbLocationError.append("定位失败，请您检查您的网络状态");
                sbLocationError.append("\n" + content);
            }
        } else if (error == BDLocation.TypeCriteriaException) {
            if (errorCode == 4) {
                sbLocationError.append("定位失败，无法获取任何有效定位依据");
                sbLocationError.append("\n" + content);
            } else if (errorCode == 5) {
                sbLocationError.append("定位失败，无法获取有效定位依据，请检查运营商网络或者Wi-Fi网络是否正常开启，尝试重新请求定位");
                sbLocationError.append("\n" + content);
            } else if (errorCode == 6) {
                sbLocationError.append("定位失败，无法获取有效定位依据，请尝试插入一张sim卡或打开Wi-Fi重试");
                sbLocationError.append("\n" + content);
            } else if (errorCode == 7) {
                sbLocationError.append("定位失败，飞行模式下无法获取有效定位依据，请关闭飞行模式重试");
                sbLocationError.append("\n" + content);
            } else if (errorCode == 9) {
                // Codes 4 and 9 produce the same message text.
                sbLocationError.append("定位失败，无法获取任何有效定位依据");
                sbLocationError.append("\n" + content);
            }
        } else if (error == BDLocation.TypeServerError) {
            if (errorCode == 8) {
                sbLocationError.append("定位失败，请确认您定位的开关打开状态，是否赋予APP定位权限");
                sbLocationError.append("\n" + content);
            }
        }
        String str = sbLocationError.toString();
        App.Logger.e("TekkamanBlade", str);
        System.out.println(str);
        return str;
    }
}
