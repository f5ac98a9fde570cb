/*
 * Single message-page group whose state lives entirely in NoticeCenterMessageDao. Each getter
 * queries the DAO again instead of caching anything on the object. Unread count, modify time and
 * latest text come from the stored messages, while the icon, send status and notification switch
 * are fixed values.
 */
package com.talnetec.ixvaren.model;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.local.data.NoticeCenterMessageDao;

/**
 * 通知中心：消息页上的一个会话，收纳各应用推送的通知。只有一个实例。
 */
public class NoticeCenter extends MessageGroup {
    private static final long serialVersionUID = 1L;
    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static final NoticeCenter instance = new NoticeCenter();

    private NoticeCenter() {
    }

    public static NoticeCenter getInstance() {
        return instance;
    }

    @Override
    public void resetNewMessageCache() {
        // Clearing the cache marks every stored message as read, so getNewMessageCount then
        // reflects the DAO's unread count.
        NoticeCenterMessageDao.getInstance().markAllRead();
    }

    @Override
    public int getNewMessageCount() {
        return NoticeCenterMessageDao.getInstance().getUnreadCount();
    }

    @Override
    public long getModifyTime() {
        NoticeCenterMessage latest = NoticeCenterMessageDao.getInstance().getLatest();
        // With no stored message the modify time is 0.
        return latest == null ? 0 : latest.getCtime();
    }

    @Override
    public String getGroupTitle() {
        return App.getAppContext().getString(R.string.notice_center);
    }

    @Override
    public String getGroupIcon() {
        // No icon address is supplied for this group.
        return null;
    }

    @Override
    public String getLatestMessageContent() {
        NoticeCenterMessage latest = NoticeCenterMessageDao.getInstance().getLatest();
        // An empty store gives empty text rather than null.
        return latest == null ? "" : latest.getTitle();
    }

    @Override
    public int getLatestMessageSendStatus() {
        // Always 0, since this group does not report a send status for its latest message.
        return 0;
    }

    @Override
    public boolean notificationIsOpened() {
        // Always reports notifications as on.
        return true;
    }
}
