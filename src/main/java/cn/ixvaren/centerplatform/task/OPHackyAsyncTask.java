package cn.ixvaren.centerplatform.task;

import cn.ixvaren.android.task.HackyAsyncTask;

/**
 * 并行执行的异步任务，同 {@link HackyAsyncTask}
 */
public abstract class OPHackyAsyncTask<Params, Progress, Result> extends HackyAsyncTask<Params, Progress, Result> {
}
