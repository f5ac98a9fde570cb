/*
 * Event carrying the MassSendHistory record of the send, as given to the constructor, for
 * subscribers to read.
 */
package com.talnetec.ixvaren.event;

import com.talnetec.ixvaren.model.MassSendHistory;

/**
 * 一次群发已发出并存入本地
 */
public class OnPostCreateOneMassSendEvent {
    private MassSendHistory history;

    public OnPostCreateOneMassSendEvent(MassSendHistory history) {
        this.history = history;
    }

    public MassSendHistory getHistory() {
        return history;
    }
}
