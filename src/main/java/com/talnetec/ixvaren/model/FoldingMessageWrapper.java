/*
 * Folds several MessageGroup entries of one kind, meeting or classroom, into a single MessageGroup
 * and answers the MessageGroup queries from that inner list. The unread count is the sum over the
 * list. Modify time and latest content come from its first entry. Title and icon depend only on
 * category. Resets are passed on to each inner group. Two wrappers with the same category are
 * equal, so list lookups treat them as one entry.
 */
package com.talnetec.ixvaren.model;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 将一个同类型的其他MessageGroup折叠起来，
 * 点开以后才显示其中具体的项目
 *
 */
public class FoldingMessageWrapper extends MessageGroup {

    public final static int CATEGORY_FMW_MEETING = 0;
    public final static int CATEGORY_FMW_CLASSROOM = 1;

    private static final long serialVersionUID = 1L;
    /**
     * Expected to be one of the CATEGORY_FMW constants; it picks the title, the icon and the cast
     * used when resetting by id.
     */
    private int category;
    /**
     * Starts empty. The two-argument constructor and the setter store the caller's list reference
     * itself.
     */
    private List<MessageGroup> messageGroupList = new ArrayList<>();

    public FoldingMessageWrapper() {
    }

    public FoldingMessageWrapper(int category) {
        this.category = category;
    }

    public FoldingMessageWrapper(int category, List<MessageGroup> messageGroupList) {
        super();
        this.category = category;
        this.messageGroupList = messageGroupList;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public List<MessageGroup> getMessageGroupList() {
        return messageGroupList;
    }

    public void setMessageGroupList(List<MessageGroup> messageGroupList) {
        this.messageGroupList = messageGroupList;
    }

    @Override
    public int getNewMessageCount() {
        // Inner groups with 2, 0 and 5 new messages give 7; an empty list gives 0.
        int newMsgCount = 0;
        for (MessageGroup mg : messageGroupList) {
            newMsgCount += mg.getNewMessageCount();
        }
        return newMsgCount;
    }

    public void resetOneMessageGroupUnreadCountById(int id) {
        // Casts every entry to Meeting or Classroom according to category, so the list must hold
        // only that type. Every entry with a matching id is reset, and other categories do
        // nothing.
        switch (category) {
            case CATEGORY_FMW_MEETING: {
                for (MessageGroup mg : messageGroupList) {
                    Meeting meeting = (Meeting) mg;
                    if (meeting.getId() == id) {
                        meeting.resetNewMessageCount();
                    }
                }
                break;
            }
            case CATEGORY_FMW_CLASSROOM: {
                for (MessageGroup mg : messageGroupList) {
                    Classroom classroom = (Classroom) mg;
                    if (classroom.getId() == id) {
                        classroom.resetNewMessageCount();
                    }
                }
                break;
            }
        }
    }

    @Override
    public boolean equals(Object another) {
        if (another == null) {
            return false;
        }

        if (another instanceof FoldingMessageWrapper) {
            FoldingMessageWrapper messageGroup = (FoldingMessageWrapper) another;
            if (messageGroup.category == category) {
                return true;
            }
        }

        return false;
    }

    /**
     * 实际上是对折叠在一起的多个list进行循环
     */
    public void resetNewMsgCount() {
        for (MessageGroup mg : messageGroupList) {
            mg.resetNewMessageCount();
        }
    }

    @Override
    public void resetNewMessageCache() {
        // Clears the inner groups' unread counts, the same loop as resetNewMsgCount.
        for (MessageGroup mg : messageGroupList) {
            mg.resetNewMessageCount();
        }
    }

    @Override
    public long getModifyTime() {
        // Only the first entry is consulted; a null or empty list gives 0.
        if (messageGroupList == null || messageGroupList.size() == 0) {
            return 0;
        }
        long mTime = messageGroupList.get(0).getModifyTime();
        // A zero time from the first entry is replaced by the current time in seconds.
        return mTime == 0 ? (System.currentTimeMillis() / 1000) : mTime;
    }

    @Override
    public String getGroupTitle() {
        switch (category) {
            case CATEGORY_FMW_MEETING: {
                return App.getAppContext().getString(R.string.app_meeting);
            }
            case CATEGORY_FMW_CLASSROOM: {
                return App.getAppContext().getString(R.string.class_room);
            }

        }
        // Categories other than the two constants have an empty title.
        return "";
    }

    @Override
    public String getLatestMessageContent() {
        if (messageGroupList == null || messageGroupList.size() == 0) {
            return "";
        }
        return messageGroupList.get(0).getLatestMessageContent();
    }

    @Override
    public int getLatestMessageSendStatus() {
        return 0;
    }

    @Override
    public boolean notificationIsOpened() {
        return true;
    }

    @Override
    public String getGroupIcon() {

        // Default icon for unknown categories; meeting and classroom share one icon.
        int resId = R.drawable.default_attach_image;

        switch (category) {
            case CATEGORY_FMW_MEETING:
            case CATEGORY_FMW_CLASSROOM: {
                resId = R.drawable.icon_msg_meeting;
                break;
            }

        }
        // Encoded as the drawable prefix plus the numeric resource id, the same prefix
        // Employee.getUserface passes through unchanged.
        return LoadImageUtil.PREFIX_DRAWABLE + resId;
    }

}
