/*
 * Runs doExecute off the main thread and hands its outcome back on the main thread. doInBackground
 * stores the result or the caught exception in fields and returns a success flag, and
 * onPostExecute reads those fields to pick exactly one callback. The optional loading view is
 * shown in onPreExecute and hidden in onPostExecute or onCancelled. Subclasses supply doExecute
 * and override the callbacks they need; the default failure callbacks show a short Toast unless
 * silent is set.
 */
package com.talnetec.ixvaren.api.biz.task;

import android.widget.Toast;

import cn.ixvaren.android.task.HackyAsyncTask;
import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.NetWorkNotAvailableException;
import cn.ixvaren.exceptions.OperationTimeOutException;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;

/**
 * 后台执行业务请求的任务：doExecute 在后台线程执行，结果在主线程交给 onExecuteSucceeded，
 * 业务失败交给 onExecuteFailure，网络不可用、超时和其他异常各有回调，默认以 Toast 提示。
 * 给出 SimpleLoadingView 时，执行期间显示它。silent 为 true 时失败不提示。
 */
public abstract class BizDataAsyncTask<Result> extends HackyAsyncTask<Void, Void, Boolean> {

    private Result mResult;
    private ZYException mException;
    private BizFailure mFailure;
    private final boolean silent;
    private final SimpleLoadingView loadingView;

    public BizDataAsyncTask() {
        this(false, null);
    }

    public BizDataAsyncTask(boolean silent) {
        this(silent, null);
    }

    public BizDataAsyncTask(SimpleLoadingView loadingView) {
        this(false, loadingView);
    }

    public BizDataAsyncTask(boolean silent, SimpleLoadingView loadingView) {
        this.silent = silent;
        this.loadingView = loadingView;
    }

    /**
     * 开始执行，返回任务本身（调用者可以直接保存它，以便之后取消）
     */
    public BizDataAsyncTask<Result> execute() {
        super.execute();
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (loadingView != null) {
            loadingView.show();
        }
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        // Only ZYException and BizFailure are caught. Any other throwable escapes doInBackground
        // instead of reaching a callback.
        try {
            mResult = doExecute();
            return true;
        } catch (ZYException e) {
            mException = e;
        } catch (BizFailure e) {
            mFailure = e;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (loadingView != null) {
            loadingView.hide();
        }
        // BizFailure is checked before the exception types, and the network and timeout exceptions
        // before the general case, so each outcome reaches only its most specific handler.
        if (success) {
            onExecuteSucceeded(mResult);
        } else if (mFailure != null) {
            onExecuteFailure(mFailure);
        } else if (mException instanceof NetWorkNotAvailableException) {
            onNetworkNotAvailable();
        } else if (mException instanceof OperationTimeOutException) {
            onOperationTimeout();
        } else if (mException != null) {
            onExecuteException(mException);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Hidden here as well, so a cancelled task does not leave the loading view showing.
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    protected abstract Result doExecute() throws ZYException, BizFailure;

    /**
     * Does nothing by default. Override it to use the result, which is null if doExecute returned
     * null.
     */
    protected void onExecuteSucceeded(Result result) {
    }

    protected void onExecuteFailure(BizFailure failure) {
        if (!silent) {
            Toast.makeText(App.getAppContext(), failure.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    protected void onNetworkNotAvailable() {
        if (!silent) {
            Toast.makeText(App.getAppContext(), R.string.network_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    protected void onOperationTimeout() {
        if (!silent) {
            Toast.makeText(App.getAppContext(), R.string.msg_opreation_timeout, Toast.LENGTH_SHORT).show();
        }
    }

    protected void onExecuteException(ZYException e) {
        if (!silent) {
            // Only a ZYException with its own message and no cause shows that message. A wrapping
            // exception, or one with a null message, shows the generic opreation_failure text.
            String msg = e.getMessage() != null && e.getCause() == null ? e.getMessage()
                    : App.getAppContext().getString(R.string.opreation_failure);
            Toast.makeText(App.getAppContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
