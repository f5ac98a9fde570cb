/*
 * Params(1) gives each job priority 1, and groupBy runs jobs that share a groupId one after
 * another. onAdded and onCancel do nothing, so subclasses only need to supply onRun.
 */
package com.talnetec.ixvaren.global;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

/**
 * 发送类后台任务的基类：同一分组的任务依次执行，不持久化，也不等待网络
 * （没有网络时任务自己失败并做相应处理，如保存为草稿）。失败后不重试。
 */
public abstract class BaseJob extends Job {
    private static final long serialVersionUID = 1L;

    protected BaseJob(String groupId) {
        super(new Params(1).groupBy(groupId));
    }

    @Override
    public void onAdded() {
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }
}
