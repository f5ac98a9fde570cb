/*
 * Carries a PLMessage group and, through the two-argument constructor, a PersonalLetter. The
 * one-argument form leaves the letter null, so subscribers must check it before use. ExtraAction
 * and promptMessage are optional and set through setters that return this for chaining; both stay
 * null unless set.
 */
package com.talnetec.ixvaren.ui.message.event;

import com.talnetec.ixvaren.model.PLMessage;
import com.talnetec.ixvaren.model.PersonalLetter;

/**
 * 私信组或私信已新增或更新（本地发送、服务器返回或推送到达）
 */
public class InsertOrUpdatePlMsgGroupAndPlMsgEvent {
    private PLMessage plMessage;
    private PersonalLetter personalLetter;
    private ExtraAction extraAction;
    /**
     * Optional text that stays null unless setPromptMessage is called.
     */
    private String promptMessage;

    public InsertOrUpdatePlMsgGroupAndPlMsgEvent(PLMessage plMessage) {
        this.plMessage = plMessage;
    }

    public InsertOrUpdatePlMsgGroupAndPlMsgEvent(PLMessage plMessage, PersonalLetter personalLetter) {
        this.plMessage = plMessage;
        this.personalLetter = personalLetter;
    }

    public PLMessage getPlMessage() {
        return plMessage;
    }

    public PersonalLetter getPersonalLetter() {
        return personalLetter;
    }

    public ExtraAction getExtraAction() {
        return extraAction;
    }

    public InsertOrUpdatePlMsgGroupAndPlMsgEvent setExtraAction(ExtraAction extraAction) {
        this.extraAction = extraAction;
        return this;
    }

    public String getPromptMessage() {
        return promptMessage;
    }

    public InsertOrUpdatePlMsgGroupAndPlMsgEvent setPromptMessage(String promptMessage) {
        this.promptMessage = promptMessage;
        return this;
    }
}
