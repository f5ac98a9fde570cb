/*
 * Carries the newly posted TTalk to subscribers; getTalk returns it unchanged.
 */
package com.talnetec.ixvaren.ui.teaching.event;

import com.talnetec.ixvaren.ui.teaching.model.TTalk;

/**
 * 发表了一条讨论或提问
 */
public class TalkChangeEvent {
    private TTalk talk;

    public TalkChangeEvent(TTalk talk) {
        this.talk = talk;
    }

    public TTalk getTalk() {
        return talk;
    }
}
