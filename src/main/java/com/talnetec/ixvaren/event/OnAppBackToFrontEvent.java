package com.talnetec.ixvaren.event;

/**
 * 应用从后台回到前台
 */
public class OnAppBackToFrontEvent {
}
