/*
 * Tracks whether the app is in the foreground by counting activities that have started and not yet
 * stopped. When the count falls to zero, the app is marked as in the background. When the next
 * activity starts from zero and the listener is open, it posts OnAppBackToFrontEvent on the
 * default EventBus and starts a background check of the platform token. open and close only gate
 * this return handling; counting goes on either way.
 */
package com.talnetec.ixvaren;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.ixvaren.centerplatform.exceptions.OPException;
import cn.ixvaren.centerplatform.services.OPAuthService;
import cn.ixvaren.centerplatform.utils.OPCacheUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.event.OnAppBackToFrontEvent;

import org.greenrobot.eventbus.EventBus;

public class CustomActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "Tekkaman_Lifecycle";

    //当前应用是否在后台
    private boolean isInBackground;

    //activity计数
    private int activityCount;

    private boolean isCheckingOPToken;

    private boolean isOpen = true;// 控制监听器的开关

    @Override
    public void onActivityStarted(Activity activity) {
        if(!isOpen){
            App.Logger.e(TAG, "监听未开启！");
        }
        // On first launch isInBackground is still false, so the very first start does not count as
        // a return. While the listener is closed, isInBackground stays true, so a later return
        // from zero after open() still fires.
        if (isOpen && activityCount == 0 && isInBackground) {
            isInBackground = false;
            App.Logger.e(TAG, "app回到前台_发送EVENT");

            EventBus.getDefault().post(new OnAppBackToFrontEvent());
            checkOPToken();
        }
        ++activityCount;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        App.Logger.e(TAG, activity.getClass().getSimpleName() + "  onActivityResumed");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        App.Logger.e(TAG, activity.getClass().getSimpleName() + "  " + activity.getClass().getSimpleName() + "  onActivityStopped");
        --activityCount;
        if (activityCount == 0) {
            isInBackground = true;
            App.Logger.e(TAG, "app进入后台");
        }
    }

    public void open(){
        isOpen = true;
    }

    public void close(){
        isOpen = false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }


    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Starts a check only when there is a logged-in user and cached auth info, and only if no
     * check is running. isCheckingOPToken is raised in onPreExecute and cleared in onPostExecute,
     * so returns during a check do not start another one.
     */
    private void checkOPToken() {

        if (App.getCurrentUser() != null) {
            if (OPCacheUtil.getAuthInfo() != null) {
                if (!isCheckingOPToken) {

                    new BizDataAsyncTask<Void>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            App.Logger.e(TAG, "App回到前台，开始检测中台TOKEN");
                            isCheckingOPToken = true;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            super.onPostExecute(result);
                            isCheckingOPToken = false;
                        }

                        @Override
                        protected Void doExecute() throws ZYException, BizFailure {
                            // OPException is caught and printed, so a failed check still returns
                            // null instead of throwing out of doExecute.
                            try {
                                OPAuthService.checkTokenOnline();
                            } catch (OPException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onExecuteSucceeded(Void result) {

                        }
                    }.execute();
                }
            }
        }
    }
}
