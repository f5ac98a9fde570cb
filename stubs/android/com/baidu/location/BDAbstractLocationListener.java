/*
 * Stand-in for the Baidu location SDK's BDAbstractLocationListener (com.baidu.location), which no
 * registry here serves. LocationClient reports each fix and each failure to it.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);

    /** Called by the SDK about a phone hotspot connection; this stand-in never sees one. */
    public void onConnectHotSpotMessage(String s, int i) {
    }

    /**
     * Why locating failed: errorCode is a BDLocation type, errorNo says more, content is a text.
     */
    public void onLocDiagnosticMessage(int errorCode, int errorNo, String content) {
    }
}
