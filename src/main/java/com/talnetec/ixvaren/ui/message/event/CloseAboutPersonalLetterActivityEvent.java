package com.talnetec.ixvaren.ui.message.event;

/**
 * 关闭与某个私信组有关的界面（单聊变成群聊时）
 */
public class CloseAboutPersonalLetterActivityEvent {
}
