/*
 * Base for message-sending jobs. It passes its group string to BaseJob and keeps a copy for
 * subclasses; onRun is empty here.
 */
package com.talnetec.ixvaren.ui.teaching.message.job;

import com.talnetec.ixvaren.global.BaseJob;

/**
 * 发送消息的任务基类；group 既是任务组，也是日志标签
 */
public abstract class BasePublishMessageJob extends BaseJob {
    private static final long serialVersionUID = 1L;

    protected String group;

    public BasePublishMessageJob(String group) {
        super(group);
        this.group = group;
    }

    @Override
    public void onRun() throws Throwable {
    }
}
