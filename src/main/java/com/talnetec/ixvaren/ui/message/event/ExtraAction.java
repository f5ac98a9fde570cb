/*
 * Values are attached to an event through the setExtraAction methods of the insert-or-update
 * events.
 */
package com.talnetec.ixvaren.ui.message.event;

/**
 * 事件附带的动作，告诉订阅者这次更新的性质
 */
public enum ExtraAction {
    DELETE_ORG,
    DELETE_WEIBO_DRAFT,
    PL_GROUP_CHANGE_MEMBER,
    EXIT_PL_GROUP,
    DELETE_MEETING,
    CHANGE_MEETING_JOIN_STATE
}
