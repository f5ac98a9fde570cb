/*
 * Carries an amount to add to the unread teaching count; for example, 5 with an event of -2
 * becomes 3.
 */
package com.talnetec.ixvaren.ui.teaching.event;

/**
 * 教学新消息数的增量（可为负）
 */
public class UpdateNewTechingMessageCount {
    private int updateCount;

    public UpdateNewTechingMessageCount(int updateCount) {
        this.updateCount = updateCount;
    }

    public int getUpdateCount() {
        return updateCount;
    }
}
