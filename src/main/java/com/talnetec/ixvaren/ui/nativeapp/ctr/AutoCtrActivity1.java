/*
 * Lets the user pick a countdown length from a grid of time items, starts an auto-Ctr run for the
 * course with that length, waits the countdown out and then fetches the result. The start button
 * calls autoCtr, whose success turns the button into cancel, shows the auto-Ctr panel and starts
 * countdownHandler. The handler ticks once a second and, when the count passes zero, calls
 * getAutoCtrResult, which on success opens AutoCtrProcessActivity with the returned students and
 * finishes. Two flags shared by the button, the back key and the tasks keep the order:
 * isStartingAutoCtr blocks a second start while the request runs, and isAutoCtring turns the
 * button into cancel and blocks the back key.
 */
package com.talnetec.ixvaren.ui.nativeapp.ctr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.CtrBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Course;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.widget.CtrLoadingView;

import java.util.ArrayList;
import java.util.List;

public class AutoCtrActivity1 extends BaseActivity {
    /**
     * Milliseconds for one 0 to 720 degree run of the loading icon, two turns every 5 seconds.
     */
    static final int ROTATION_ANIMATION_DURATION = 5000;

    private Course course;
    private CtrLoadingView loadingView;
    private BizDataAsyncTask<Integer> autoCtrTask;
    private BizDataAsyncTask<List<BaseModel>> getAutoCtrResultTask;
    private Animation mRotateAnimation;
    private Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();
    private View countdownTimeChoosePanerlContainer;// “选择倒计时时间”的整个面板，包含标题和选项
    private View autoCtrPanelContainer;// “自动点名”的整个面板，包含标题、选项、”开启“按钮和”关闭“按钮
    private Button btnStartOrCancel;// ”开启“按钮和”关闭“按钮
    private ImageView ivLoading;
    private TextView tvCountdown;
    private boolean isAutoCtring = false;// 是否正在自动点名中（点击了开启但未点击关闭）
    /**
     * Set in autoCtr before the request starts and cleared in the task's onPostExecute; onClick
     * ignores the button while it is true.
     */
    private boolean isStartingAutoCtr;// 是否正在准备开始自动点名（在开启和关闭中间的准备阶段）
    /**
     * Counts down one step per message: shows countdownSecond, decrements it, and either schedules
     * the next tick 1000 ms later or, once the value drops below zero, fetches the result. For a
     * choice of 3 seconds the label reads 3, 2, 1, 0 at about 0, 1, 2 and 3 seconds, and the fetch
     * starts right after 0 is shown. Message code 1 is the only one sent, which is why
     * removeMessages(1) stops the countdown.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The value is read before the decrement, so the first tick shows the full chosen
            // time.
            tvCountdown.setText(getString(R.string.waiting_sign_with_countdown, countdownSecond));
            countdownSecond--;
            // Comparing with -1 instead of 0 lets 0 be displayed before the fetch starts.
            if (countdownSecond == -1)
                getAutoCtrResult();
            else
                countdownHandler.sendEmptyMessageDelayed(1, 1000);
        }
    };
    /**
     * Seeded from the chosen seconds in autoCtr's success callback; after that only the handler
     * changes it.
     */
    private int countdownSecond;// 记录当前正在进行的倒计时
    //----------------------倒计时时间选择Panel相关--------------------------//
    private RelativeLayout rlCountdownTimeChoosePanel;// 倒计时时间选择面板
    private EditText edtCustomCountdownTime;// 自定义倒计时时间输入框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_ctr1);
        llContentContainer.setBackgroundColor(0xF2FFFFFF);
        init();
    }

    private void init() {
        // The caller must put the course under "course"; both requests read its id.
        course = (Course) getIntent().getSerializableExtra("course");
        mRotateAnimation = new RotateAnimation(0, +720,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
        mRotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setRepeatMode(Animation.RESTART);
        autoCtrPanelContainer = findViewById(R.id.ll_auto_ctr_panel_container);
        countdownTimeChoosePanerlContainer = findViewById(R.id.ll_countdown_time_choose_panel_container);
        rlCountdownTimeChoosePanel = (RelativeLayout) findViewById(R.id.rl_countdown_time_choose_panel);
        tvCountdown = (TextView) findViewById(R.id.tv_auto_ctr_countdown);
        loadingView = (CtrLoadingView) findViewById(R.id.ctr_loading_view_id);
        btnStartOrCancel = (Button) findViewById(R.id.btn_start_or_cancel);
        btnStartOrCancel.setOnClickListener(this);
        ivLoading = (ImageView) findViewById(R.id.iv_loading);
        ivLoading.startAnimation(mRotateAnimation);
        // A retry re-reads the current selection, so it uses whatever item is selected at that
        // moment; getAutoCtrResult later replaces this listener.
        loadingView.setOnReloadListener(new OnReloadListener() {

            @Override
            public void onReload() {
                int secondCount = getSelectedCountdownSecond();
                autoCtr(secondCount);
            }
        });

        // The grid is built last, after rlCountdownTimeChoosePanel has been found.
        fillllCountdownTimeChoosePanel();
    }

    /**
     * Sends the start request with the chosen countdown in seconds; the same final value later
     * seeds countdownSecond, so the local countdown matches the one sent.
     */
    private void autoCtr(final int secondCount) {
        // Set before execute so a button tap during the request is ignored by onClick.
        isStartingAutoCtr = true;
        autoCtrTask = new BizDataAsyncTask<Integer>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingView.showForLoading();
                // The time chooser is hidden from here on; no code in this class shows it again.
                countdownTimeChoosePanerlContainer.setVisibility(View.GONE);
            }

            @Override
            protected Integer doExecute() throws ZYException,
                    BizFailure {
                return CtrBiz.autoCtr1(course.getId(), secondCount);
            }

            @Override
            protected void onExecuteSucceeded(Integer data) {
                // From here the button means cancel and the back key is ignored.
                isAutoCtring = true;
                // The button text and background switch to the cancel look so the same button now
                // stops the run.
                btnStartOrCancel.setText(R.string.cancel);
                btnStartOrCancel.setBackgroundResource(R.drawable.ctr_btn_gray_selector);
                autoCtrPanelContainer.setVisibility(View.VISIBLE);
                loadingView.hide();
                countdownTimeChoosePanerlContainer.setVisibility(View.GONE);
                countdownSecond = secondCount;
                // Sends the first tick at once; later ticks come from the handler itself.
                countdownHandler.sendEmptyMessage(1);
            }

            @Override
            protected void onNetworkNotAvailable() {
                // On errors the auto-Ctr panel stays hidden and the loading view offers reload,
                // which restarts through the listener set in init.
                loadingView.showForError(R.string.network_not_available);
            }

            @Override
            protected void onOperationTimeout() {
                loadingView.showForError(R.string.msg_opreation_timeout);
            }

            @Override
            protected void onExecuteException(ZYException exception) {
                super.onExecuteException(exception);
                loadingView.showForError();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                isStartingAutoCtr = false;
            }

            @Override
            protected void onExecuteFailure(BizFailure failure) {
                super.onExecuteFailure(failure);
                loadingView.showForError();
            }
        };
        autoCtrTask.execute();
    }

    private void getAutoCtrResult() {
        // Fetches the students once the countdown has run out; it is reached only from
        // countdownHandler and from its own reload listener.
        getAutoCtrResultTask = new BizDataAsyncTask<List<BaseModel>>(true) {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                autoCtrPanelContainer.setVisibility(View.GONE);
                loadingView.showForLoading();
                // Replaces the reload listener so a retry after an error fetches the result again
                // instead of starting a new auto-Ctr run.
                loadingView.setOnReloadListener(new OnReloadListener() {

                    @Override
                    public void onReload() {
                        getAutoCtrResult();
                    }
                });
            }

            @Override
            protected List<BaseModel> doExecute() throws ZYException,
                    BizFailure {
                return CtrBiz.getAutoCtrResult(course.getId());
            }

            @Override
            protected void onExecuteSucceeded(List<BaseModel> data) {
                Intent intent = new Intent(AutoCtrActivity1.this,
                        AutoCtrProcessActivity.class);
                // Same cast and key as the intent AutoCtrActivity builds, so
                // AutoCtrProcessActivity reads both the same way.
                intent.putExtra("unattened_students", (ArrayList) data);
                intent.putExtra("course", course);
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_to_top, R.anim.none);

                // Finishing here removes this screen, so leaving the process screen does not
                // return to the countdown.
                AutoCtrActivity1.this.finish();
            }

            @Override
            protected void onNetworkNotAvailable() {
                loadingView.showForError(R.string.network_not_available);
            }

            @Override
            protected void onOperationTimeout() {
                loadingView.showForError(R.string.msg_opreation_timeout);
            }

            @Override
            protected void onExecuteException(ZYException exception) {
                super.onExecuteException(exception);
                loadingView.showForError();
            }

            @Override
            protected void onExecuteFailure(BizFailure failure) {
                super.onExecuteFailure(failure);
                loadingView.showForError();
            }
        };
        getAutoCtrResultTask.execute();
    }

    /**
     * Returns the seconds of the first selected time item, scanning children in grid order. Every
     * child's tag must be a TimeItem, which fillllCountdownTimeChoosePanel sets for each view it
     * adds.
     */
    private int getSelectedCountdownSecond() {
        int count = rlCountdownTimeChoosePanel.getChildCount();
        for (int i = 0; i < count; i++) {
            TimeItem timeItem = (TimeItem) rlCountdownTimeChoosePanel.getChildAt(i).getTag();
            if (timeItem.isSelected()) {
                return timeItem.getSecond();
            }
        }
        // Fallback of 15 seconds when no item is selected.
        return 15;
    }

    /**
     * Lays the time items out as a grid of three columns, using margins inside the RelativeLayout
     * instead of layout rules.
     */
    private void fillllCountdownTimeChoosePanel() {
        int horizontalMargin = getResources().getDimensionPixelSize(R.dimen.double_common_margin);
        // Three columns share the width left after four margins: the two outer ones and the two
        // gaps. A 1080 px screen with a 30 px margin gives (1080 - 120) / 3 = 320 px per item.
        int tvWidth = (App.getScreenWidth() - horizontalMargin * 4) / 3;
        int tvHeight = DensityUtil.dip2px(this, 43);
        List<TimeItem> timeItems = TimeItem.genCommonTimeItemList();
        // Clears old children so a second call does not stack duplicate items.
        rlCountdownTimeChoosePanel.removeAllViews();
        int count = timeItems.size();
        for (int i = 0; i < count; i++) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tvWidth, tvHeight);
            TimeItem timeItem = timeItems.get(i);
            TextView tv = new TextView(this);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(getResources().getColor(R.color.white));
            tv.setTextSize(15);
            tv.setBackgroundResource(R.drawable.time_item_tv_bg_selector);
            // The initial highlight comes from each TimeItem's own selected state.
            tv.setSelected(timeItem.isSelected());
            // Label is the number followed by the unit name taken from resources.
            tv.setText(timeItem.getValue() + getString(timeItem.getTimeUnit().getNameRes()));
            // The tag links the view to its TimeItem; getSelectedCountdownSecond and the click
            // listener read it back.
            tv.setTag(timeItem);
            tv.setOnClickListener(onTimeItemClickLis);
            int rowId = i / 3;
            // Column is i % 3 and row is i / 3. With the numbers above, item 4 sits in column 1,
            // row 1, at left 1 * (30 + 320) + 30 = 380 px and top 1 * (30 + tvHeight).
            params.setMargins((i % 3) * (horizontalMargin + tvWidth) + horizontalMargin, rowId * (horizontalMargin + tvHeight), 0, 0);
            rlCountdownTimeChoosePanel.addView(tv, params);
        }
    }

    /**
     * Becomes true on the first tap on any time item and is never reset; onClick needs it before
     * the button does anything.
     */
    private boolean isCountdownTimeSelected = false;
    /**
     * Single choice: the tapped view and its TimeItem are selected and every other item is
     * cleared, keeping view state and TimeItem state in step; the button also turns blue.
     */
    private View.OnClickListener onTimeItemClickLis = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isCountdownTimeSelected = true;
            btnStartOrCancel.setBackgroundResource(R.drawable.ctr_btn_blue_selector);
            int count = rlCountdownTimeChoosePanel.getChildCount();
            for (int i = 0; i < count; i++) {
                View item = rlCountdownTimeChoosePanel.getChildAt(i);
                TimeItem timeItem = (TimeItem) item.getTag();
                if (v == item) {
                    item.setSelected(true);
                    timeItem.setSelected(true);
                } else {
                    item.setSelected(false);
                    timeItem.setSelected(false);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Checks run in order: a time must have been picked, taps during a starting request are
        // ignored, then the button either starts a run or, while one is active, cancels it.
        if (v.getId() == R.id.btn_start_or_cancel) {
            if (!isCountdownTimeSelected) {
                // Shows a prompt through App.Logger.t and leaves the state unchanged.
                App.Logger.t(this, R.string.please_choose_ctr_countdown_time);
                return;
            }
            if (isStartingAutoCtr)
                return;
            if (!isAutoCtring) {
                autoCtr(getSelectedCountdownSecond());
            } else {
                // Removes pending ticks so the handler cannot call getAutoCtrResult after the
                // screen closes.
                countdownHandler.removeMessages(1);
                back();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While auto-Ctr is running the back key does nothing; the button is the only way to
        // cancel.
        if (!isAutoCtring) {
            back();
        }
    }

    @Override
    protected void onDestroy() {
        // Pending ticks are removed first, so the handler cannot start a result request while the
        // tasks are being cancelled.
        countdownHandler.removeMessages(1);
        if (autoCtrTask != null)
            autoCtrTask.cancel(true);
        if (getAutoCtrResultTask != null)
            getAutoCtrResultTask.cancel(true);
        super.onDestroy();
    }

    private void back() {
        this.finish();
        overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
    }
}
