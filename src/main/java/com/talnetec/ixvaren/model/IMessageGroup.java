/*
 * Contract every message-page group fulfils. The page reads counts, times, title, icon and latest
 * message through these methods.
 */
package com.talnetec.ixvaren.model;

/**
 * 消息页中的一个分组（私信组、会议、服务号……）
 */
public interface IMessageGroup {

    int getNewMessageCount();

    void resetNewMessageCount();

    /**
     * 清除本地缓存的未读数
     */
    void resetNewMessageCache();

    long getModifyTime();

    String getGroupTitle();

    String getGroupIcon();

    String getLatestMessageContent();

    int getLatestMessageSendStatus();

    boolean notificationIsOpened();
}
