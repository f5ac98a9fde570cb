/*
 * Carries a meeting and its new or changed messages. The two optional fields are set after
 * construction through chained setters that return the same event, so a sender can write new
 * InsertOrUpdateMeetingAndMeetingMessageEvent(m,
 * list).setMeetingParamsHasChanged(true).setExtraAction(...).
 */
package com.talnetec.ixvaren.ui.message.event;

import com.talnetec.ixvaren.model.Meeting;
import com.talnetec.ixvaren.model.MeetingMessage;

import java.util.List;

/**
 * 会议或会议消息已新增或更新
 */
public class InsertOrUpdateMeetingAndMeetingMessageEvent {
    private Meeting meeting;
    private List<MeetingMessage> meetingMessageList;
    /**
     * False unless a sender sets it, because that is the Java default for an unset boolean field.
     */
    private boolean meetingParamsHasChanged;
    /**
     * Null when setExtraAction was never called.
     */
    private ExtraAction extraAction;

    public InsertOrUpdateMeetingAndMeetingMessageEvent(Meeting meeting, List<MeetingMessage> meetingMessageList) {
        this.meeting = meeting;
        this.meetingMessageList = meetingMessageList;
    }

    public Meeting getMeeting() {
        return meeting;
    }

    public List<MeetingMessage> getMeetingMessageList() {
        return meetingMessageList;
    }

    public boolean isMeetingParamsHasChanged() {
        return meetingParamsHasChanged;
    }

    public InsertOrUpdateMeetingAndMeetingMessageEvent setMeetingParamsHasChanged(boolean changed) {
        this.meetingParamsHasChanged = changed;
        return this;
    }

    public ExtraAction getExtraAction() {
        return extraAction;
    }

    public InsertOrUpdateMeetingAndMeetingMessageEvent setExtraAction(ExtraAction extraAction) {
        this.extraAction = extraAction;
        return this;
    }
}
