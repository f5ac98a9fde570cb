/*
 * Stand-in for the BRT beacon SDK's BRTThrowable (com.brtbeacon.sdk), which no registry here
 * serves. The error BRTBeaconManager reports when it can't scan.
 */
package com.brtbeacon.sdk;

public class BRTThrowable extends Exception {

    public BRTThrowable(String message) {
        super(message);
    }
}
