package com.talnetec.ixvaren.service.version;

/**
 * 用户拒绝强制更新：关闭应用
 */
public class ForcibleCloseAppEvent {
}
