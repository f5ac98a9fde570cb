/*
 * Stand-in for the BRT beacon SDK's BRTBeaconManagerListener (com.brtbeacon.sdk.callback), which no
 * registry here serves. BRTBeaconManager reports the beacons it ranges to it, on the main thread.
 */
package com.brtbeacon.sdk.callback;

import com.brtbeacon.sdk.BRTBeacon;
import com.brtbeacon.sdk.BRTThrowable;

import java.util.ArrayList;

public interface BRTBeaconManagerListener {

    /** All beacons in range, about once a second while ranging; the list is the listener's own. */
    void onUpdateBeacon(ArrayList<BRTBeacon> beacons);

    void onNewBeacon(BRTBeacon beacon);

    void onGoneBeacon(BRTBeacon beacon);

    void onError(BRTThrowable throwable);
}
