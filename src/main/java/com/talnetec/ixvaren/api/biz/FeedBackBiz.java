/*
 * Sends the text of a user's feedback to FeedBack/addIdea; nothing is returned.
 */
package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

/**
 * 意见反馈
 */
public class FeedBackBiz extends BaseBiz {

    public static final String MODULE_FEEDBACK = "FeedBack";

    public static void addIdea(String content) throws BizFailure, ZYException {
        request(MODULE_FEEDBACK, "addIdea", "content", content);
    }
}
