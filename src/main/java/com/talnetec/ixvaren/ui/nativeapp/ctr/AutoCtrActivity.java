/*
 * Starts an auto-Ctr request for the course passed in the intent as soon as the screen is created,
 * while a loading icon spins. On success it hands the returned student list and the course to
 * AutoCtrProcessActivity and finishes itself. On any error it hides the content and shows an error
 * state in the loading view, whose reload action runs the same request again. The cancel button
 * and the back key both ask for confirmation before closing, and onDestroy cancels the request if
 * it is still held.
 */
package com.talnetec.ixvaren.ui.nativeapp.ctr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.CtrBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Course;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.widget.CtrLoadingView;

import java.util.ArrayList;
import java.util.List;

public class AutoCtrActivity extends BaseActivity {
    /**
     * Milliseconds for one run of the 0 to 720 degree rotation, so the icon turns twice every 5
     * seconds.
     */
    static final int ROTATION_ANIMATION_DURATION = 5000;

    private Course course;
    private CtrLoadingView loadingView;

    private BizDataAsyncTask<List<BaseModel>> autoCtrTask;
    private Animation mRotateAnimation;
    /**
     * Linear, so the icon spins at a steady speed with no easing at the start or end of each run.
     */
    private Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();
    private View content;
    private ImageView ivLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_ctr);
        llContentContainer.setBackgroundColor(0xF2FFFFFF);
        init();
    }

    private void init() {
        // The caller must put the course under "course"; the background request reads its id.
        course = (Course) getIntent().getSerializableExtra("course");
        // Pivot at 0.5 of the view's own width and height, so the icon spins in place around its
        // centre.
        mRotateAnimation = new RotateAnimation(0, +720,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
        mRotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
        // INFINITE with RESTART keeps the spin going; no code here stops it.
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setRepeatMode(Animation.RESTART);
        content = findViewById(R.id.ll);
        loadingView = (CtrLoadingView) findViewById(R.id.ctr_loading_view_id);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        ivLoading = (ImageView) findViewById(R.id.iv_loading);
        ivLoading.startAnimation(mRotateAnimation);
        // After an error the loading view offers a reload, which repeats the whole request.
        loadingView.setOnReloadListener(new OnReloadListener() {

            @Override
            public void onReload() {
                autoCtr();
            }
        });

        // The request starts right away, with no user action needed.
        autoCtr();
    }

    private void autoCtr() {
        // Each call builds a new task and overwrites the field, so onDestroy cancels only the most
        // recent one.
        autoCtrTask = new BizDataAsyncTask<List<BaseModel>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The content is made visible again here because each error callback below hides
                // it.
                content.setVisibility(View.VISIBLE);
                loadingView.showForLoading();
            }

            @Override
            protected List<BaseModel> doExecute() throws ZYException,
                    BizFailure {
                // Background step: CtrBiz.autoCtr takes the course id and its list becomes the
                // data passed to onExecuteSucceeded.
                return CtrBiz.autoCtr(course.getId());
            }

            @Override
            protected void onExecuteSucceeded(List<BaseModel> data) {
                Intent intent = new Intent(AutoCtrActivity.this,
                        AutoCtrProcessActivity.class);
                // Cast to ArrayList so the list goes in as a Serializable extra;
                // AutoCtrProcessActivity reads it back under this exact key, so the spelling must
                // match there.
                intent.putExtra("unattened_students", (ArrayList) data);
                intent.putExtra("course", course);
                startActivity(intent);
                // Slides the next screen up from the bottom; back() uses top_to_bottom for the
                // opposite move.
                overridePendingTransition(R.anim.bottom_to_top, R.anim.none);

                // Finishing here takes this screen off the back stack, so leaving the process
                // screen does not return to it.
                AutoCtrActivity.this.finish();
            }

            @Override
            protected void onNetworkNotAvailable() {
                // Each failure callback hides the content and shows a message in the loading view;
                // its reload then calls autoCtr again.
                content.setVisibility(View.GONE);
                loadingView.showForError(R.string.network_not_available);
            }

            @Override
            protected void onOperationTimeout() {
                content.setVisibility(View.GONE);
                loadingView.showForError(R.string.msg_opreation_timeout);
            }

            @Override
            protected void onExecuteException(ZYException exception) {
                super.onExecuteException(exception);
                content.setVisibility(View.GONE);
                loadingView.showForError();
            }

            @Override
            protected void onExecuteFailure(BizFailure failure) {
                super.onExecuteFailure(failure);
                content.setVisibility(View.GONE);
                loadingView.showForError();
            }
        };
        autoCtrTask.execute();
    }



    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            // Closing needs confirmation; onOk is the only way this button reaches back().
            new PromptOkCancel(this) {

                @Override
                protected void onOk() {
                    back();
                }
            }.show(R.string.prompt, R.string.prompt_cancel_auto_ctr);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same confirmation and does not call super, so it never
        // closes the screen directly.
        new PromptOkCancel(this) {

            @Override
            protected void onOk() {
                back();
            }
        }.show(R.string.prompt, R.string.prompt_cancel_auto_ctr);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the request if it is still held when the screen is destroyed.
        if (autoCtrTask != null) {
            autoCtrTask.cancel(true);
        }
    }

    private void back() {
        // Finish first, then override the transition so this screen slides down out of view.
        this.finish();
        overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
    }
}
