/*
 * Eager singleton holding one NewMessageCount shared by every caller. The getter returns that same
 * non-null object each time, so changes made through it are seen everywhere.
 */
package com.talnetec.ixvaren.util.poll;

import com.talnetec.ixvaren.model.NewMessageCount;

/**
 * 保存最近一次得到的新消息数目，供各界面显示提示
 */
public class PollHelper {
    private static PollHelper instance = new PollHelper();

    private NewMessageCount newMessageCount = new NewMessageCount();

    private PollHelper() {
    }

    public static PollHelper getInstance() {
        return instance;
    }

    public NewMessageCount getNewMessageCount() {
        return newMessageCount;
    }
}
