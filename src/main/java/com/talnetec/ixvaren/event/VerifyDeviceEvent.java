package com.talnetec.ixvaren.event;

/**
 * 登录时服务器要求验证设备（该用户不能用此设备登录），登录界面据此打开设备验证页
 */
public class VerifyDeviceEvent {
}
