/*
 * Runs doExecute inside doInBackground and handles the outcome in onPostExecute through
 * overridable hooks. doInBackground stores either the value or the thrown exception in fields and
 * reports success as a Boolean; onPostExecute then calls onExecuteSucceeded or one of three error
 * hooks chosen by exception type. No hook runs when the context is null, the activity is finishing
 * or the task was cancelled.
 */
package cn.ixvaren.centerplatform.task;

import android.app.Activity;
import android.content.Context;

import cn.ixvaren.centerplatform.exceptions.OPException;
import cn.ixvaren.centerplatform.exceptions.OPLogicException;
import cn.ixvaren.centerplatform.exceptions.OPTokenException;

/**
 * op服务器的 异步task
 */
public abstract class OPBaseDataAsyncTask<Result> extends OPHackyAsyncTask<Void, Void, Boolean> {
    /**
     * Written in doInBackground and read in onPostExecute; the task's own result type is Boolean,
     * not Result.
     */
    protected  Result mResult;
    protected  Exception mException;

    protected Context mContext;

    public OPBaseDataAsyncTask(Context context) {
        mContext = context;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        // Every Exception is caught, not only OPException, so runtime errors also reach the error
        // hooks.
        try {
            mResult = doExecute();
            return true;
        } catch (Exception e) {
            mException = e;
        }
        return false;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (mContext == null) {
            return;
        }
        // Results are not delivered to an activity that is closing.
        if ((mContext instanceof Activity) && ((Activity) mContext).isFinishing()) {
            return;
        }
        if (isCancelled()) {
            return;
        }

        // True only if doExecute returned without throwing; a null value still counts as success.
        if (result) {
            onExecuteSucceeded(mResult);
        } else {
            if(mException == null){
                return;
            }
            // Checked in this order, so an exception matching more than one type goes to the first
            // matching hook; anything else goes to onOPException.
            if (mException instanceof OPTokenException) {
                onOPTokenException();
            }else if (mException instanceof OPLogicException){
                onOPLogicException();
            }else {
                onOPException();
            }
        }
    }

    protected abstract Result doExecute() throws OPException;

    protected abstract void onExecuteSucceeded(Result result);

    /**
        * 其他OP error
     */
    protected void onOPException() {
    }
    /**
        * 业务逻辑异常
     */
    protected void onOPLogicException() {
    }
    /**
     * 无效的token异常callback
     */
    protected void onOPTokenException(){

    }
}
