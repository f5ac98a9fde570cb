package com.talnetec.ixvaren.api.biz.task;

import cn.ixvaren.android.task.HackyAsyncTask;

/**
 * 只做本地工作（读写文件、数据库、图片处理）的后台任务，没有进度
 */
public abstract class EasyLocalTask<Params, Result> extends HackyAsyncTask<Params, Void, Result> {
}
