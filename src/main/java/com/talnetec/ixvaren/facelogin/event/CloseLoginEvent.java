/*
 * Empty event with no fields; only its class identifies it.
 */
package com.talnetec.ixvaren.facelogin.event;

public class CloseLoginEvent {
}
