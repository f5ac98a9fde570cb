package com.talnetec.ixvaren.im.model;

/**
 * 与推送消息有关的界面的状态：是否打开、是否在前台、显示的是哪个组。
 * IMService 据此决定一条推送是否计入未读、是否弹出通知。
 */
public class IMRelatedActivityStatus {

    public enum IMRelatedActivity {
        PL, MEETING, NCM, T_COURSE, SERVING, OSR
    }

    private IMRelatedActivity activity;
    private boolean open;
    private boolean inForeground;
    private Object groupId;

    public IMRelatedActivityStatus(IMRelatedActivity activity, boolean open, boolean inForeground, Object groupId) {
        this.activity = activity;
        this.open = open;
        this.inForeground = inForeground;
        this.groupId = groupId;
    }

    public IMRelatedActivity getActivity() {
        return activity;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isInForeground() {
        return inForeground;
    }

    public void setInForeground(boolean inForeground) {
        this.inForeground = inForeground;
    }

    public Object getGroupId() {
        return groupId;
    }

    /**
     * 该界面是否正在前台显示这个组
     */
    public boolean isShowing(Object groupId) {
        return open && inForeground && String.valueOf(this.groupId).equals(String.valueOf(groupId));
    }
}
