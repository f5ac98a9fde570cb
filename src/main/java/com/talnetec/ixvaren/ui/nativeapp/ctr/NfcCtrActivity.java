/*
 * Runs an NFC attendance session for the course passed in the intent. A button press loads a
 * student list from the server, and card scans delivered through foreground dispatch are looked up
 * and mark the matching students present. Stopping the session marks the rest absent and shows one
 * row per student that can be toggled before the result is submitted. Progress lives in the
 * boolean flags and in each Student's status in studentList: -1 means not yet handled, 0 is
 * counted as attended and 1 as absent. The single ok button steps through fetch, stop and submit
 * depending on which flags are set, and back asks for confirmation once a session has begun.
 */
package com.talnetec.ixvaren.ui.nativeapp.ctr;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareClassic;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.CtrBiz;
import com.talnetec.ixvaren.api.biz.OrgStructBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Course;
import com.talnetec.ixvaren.model.Student;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.widget.CtrLoadingView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动考勤
 *
 */
public class NfcCtrActivity extends BaseActivity {
    /**
     * One run of the animation turns the spinner 720 degrees, so this 5000 ms value gives one full
     * turn every 2.5 seconds.
     */
    static final int ROTATION_ANIMATION_DURATION = 5 * 1000;
    /**
     * Number of students marked present by card scans; sign compares it with studentList.size() to
     * detect that everyone has signed.
     */
    private int nfcSignCount;
    private int unAttenedCount;
    private int attenedCount;
    /**
     * True while a card lookup, and then any avatar load, is pending; onNewIntent drops new scans
     * while it is set.
     */
    private boolean isFecthingCardInfo;
    /**
     * Set by stopNfcCtr, or by sign when every student has signed; onClick submits only in this
     * state.
     */
    private boolean nfcCtrFinished;
    /**
     * True from startNfcCtr until the session is stopped or completes; onNewIntent ignores tags at
     * any other time.
     */
    private boolean isNfcCtrring;
    /**
     * Set only by checkNfc; onClick and back read it, together with hasNfcModule, to decide
     * whether a session can start and whether leaving needs confirmation.
     */
    private boolean nfcOpened;
    private boolean hasNfcModule;
    private CtrLoadingView loadingView;
    private Animation mRotateAnimation;
    private ImageView ivLoading;
    /**
     * Built once by initNfc and handed to enableForegroundDispatch on every onResume.
     */
    private String[][] mTechLists;
    private IntentFilter[] mFilters;
    private TextView tvNfcInfo, tvNfcSignCount, tvAbsentPrompt;
    private LinearLayout llStudentsContainer;
    private ScrollView scrollView;
    private Button btnOk;
    private View content;  //转圈和NFC状态的容器
    private AlertDialog dialog;
    private LayoutTransition transition;
    /**
     * Reused for every row move; moveItemToBottom resets its start and end values before each use.
     */
    private ObjectAnimator apperaingAnimator; // 学生状态改变之后，移至底部，采用动画
    private Course course;
    private Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();
    /**
     * 正要签到（可能是未考勤或缺勤）的学生列表
     */
    private List<BaseModel> studentList = null;
    /**
     * Null when the device has no NFC hardware, in which case onResume and onPause skip the
     * dispatch calls.
     */
    private NfcAdapter mAdapter;
    private PendingIntent mPendingIntent;
    /**
     * Holds the current avatar target strongly, since Picasso keeps only a weak reference to it.
     */
    private Target avatarTarget;

    /**
     * Closes the result dialog when the delayed message from showSignResultDialog arrives. The
     * message's what value is not read, so it closes whatever dialog the field holds at that
     * moment.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        }
    };

    /**
     * 出勤按钮的点击监听
     */
    private View.OnClickListener attentedBtnClickLis = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the same Student instance held in studentList (set by initStudentView),
            // so changing its status here changes what commit counts and submits.
            Student student = (Student) v.getTag();
            // An unhandled student (-1) becomes attended (0): its row is marked selected and
            // slides to the bottom of the list. An absent student (1) switches to attended and the
            // absent button gets its normal drawable back. A student already at 0 is left
            // unchanged.
            if (student.getStatus() == -1) {
                ((ViewGroup) v.getParent()).setSelected(true);
                student.setStatus(0);
                v.setBackgroundResource(R.drawable.btn_student_state_attent_selector);
                // transition and apperaingAnimator are created only on this API level or later, so
                // moveItemToBottom must not run below it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    moveItemToBottom(v);
                }
            } else if (student.getStatus() == 1) {
                student.setStatus(0);
                v.setBackgroundResource(R.drawable.btn_student_state_attent_selector);
                ((ViewGroup) v.getParent()).findViewById(R.id.btn_unattented)
                        .setBackgroundResource(R.drawable.btn_student_state_absent_selector);
            }
        }
    };

    /**
     * 缺勤按钮的点击监听
     */
    private View.OnClickListener unattentedBtnClickLis = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Student student = (Student) v.getTag();
            // Mirrors the attended listener: -1 or 0 becomes 1. On a switch from 0, the attended
            // button is reset to its green drawable.
            if (student.getStatus() == -1) {
                ((ViewGroup) v.getParent()).setSelected(true);
                student.setStatus(1);
                v.setBackgroundResource(R.drawable.btn_student_state_attent_selector);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    moveItemToBottom(v);
                }
            } else if (student.getStatus() == 0) {
                student.setStatus(1);
                v.setBackgroundResource(R.drawable.btn_student_state_attent_selector);
                ((ViewGroup) v.getParent()).findViewById(R.id.btn_attented)
                        .setBackgroundResource(R.drawable.ctr_btn_green_selector);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc_ctr);
        // ARGB value: white with alpha 0xF2, so the content background is nearly opaque.
        llContentContainer.setBackgroundColor(0xF2FFFFFF);
        init();
    }

    private void init() {
        // The "course" extra must be present, because getStudentList and doCommit read its id and
        // type.
        course = (Course) getIntent().getSerializableExtra("course");
        content = findViewById(R.id.ll);
        loadingView = (CtrLoadingView) findViewById(R.id.ctr_loading_view_id);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        ivLoading = (ImageView) findViewById(R.id.iv_loading);
        tvNfcInfo = (TextView) findViewById(R.id.tv_ctr_info);
        tvNfcSignCount = (TextView) findViewById(R.id.tv_nfc_sign_count);
        llStudentsContainer = (LinearLayout) findViewById(R.id.ll_students_container);
        tvAbsentPrompt = (TextView) findViewById(R.id.tv_prompt_absent_student);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        btnOk = (Button) findViewById(R.id.btn_ok);
        // The button stays unclickable, with no listener, unless checkNfc finds an enabled
        // adapter.
        btnOk.setClickable(false);

        // Animates changes to the student rows; moveItemToBottom installs its APPEARING animator
        // on this transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            transition = new LayoutTransition();
            llStudentsContainer.setLayoutTransition(transition);
            apperaingAnimator = ObjectAnimator.ofFloat(null, "translationY", 0);
        }

        // The loading view's error state offers a reload, which simply repeats the list request.
        loadingView.setOnReloadListener(new OnReloadListener() {
            @Override
            public void onReload() {
                getStudentList();
            }

        });
        // initNfc must build the pending intent, filters and tech list before onResume passes them
        // to the adapter.
        initNfc();
        checkNfc();
    }

    /**
     * 检测手机的NFC功能
     */
    private void checkNfc() {
        // A null adapter means no NFC hardware: the method then sets the message and returns,
        // leaving both flags false.
        mAdapter = NfcAdapter.getDefaultAdapter(this);

        if (mAdapter == null) {
            tvNfcInfo.setText(R.string.no_nfc);
            return;
        } else {
            hasNfcModule = true;
        }

        // The enabled state is read once, here. The button is wired only when NFC is on, so
        // onClick is reached through btn_ok only in that case.
        if (!mAdapter.isEnabled()) {
            tvNfcInfo.setText(R.string.nfc_not_open);
        } else {
            nfcOpened = true;
            btnOk.setClickable(true);
            btnOk.setOnClickListener(this);
        }
    }

    /**
     * 初始化NFC卡发现Intent
     */
    private void initNfc() {
        // SINGLE_TOP makes the dispatch hand each discovered tag to this running instance through
        // onNewIntent, instead of starting a new one.
        mPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        // Setup an intent filter for all TECH based dispatches
        IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        try {
            // The wildcard MIME type lets the filter match tags carrying any data.
            tech.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            e.printStackTrace();
            // A malformed type is treated as a programming error and aborts creation with an
            // unchecked exception.
            throw new RuntimeException("fail", e);
        }
        mFilters = new IntentFilter[]{
                tech,
        };
        // With this tech list, only tags offering the MifareClassic technology are dispatched to
        // the activity.
        mTechLists = new String[][]{
                new String[]{
                        MifareClassic.class.getName(),
                }
        };
    }


    private void startNfcCtr() {
        mRotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // The linear interpolator keeps the speed constant. Because 720 is a whole number of
        // turns, each restart continues without a visible jump.
        mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
        mRotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setRepeatMode(Animation.RESTART);
        ivLoading.startAnimation(mRotateAnimation);
        // Swaps the message and the student list for the spinner container; from now on the ok
        // button acts as stop.
        tvNfcInfo.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        btnOk.setText(R.string.stop_nfc);
        isNfcCtrring = true;

        // The counter starts as, for example, "0/12" for twelve students; sign updates it after
        // each match.
        tvNfcSignCount.setText(nfcSignCount + "/" + studentList.size());
    }

    /**
     * Marks every still unhandled student absent, then rebuilds the list with absent students
     * first: each absent one is inserted at index 0 and each attended one appended. For [A(0),
     * B(-1), C(1)] the result is [C, B, A] with absentNum 2.
     */
    private void stopNfcCtr() {
        List<BaseModel> orderedStudentList = new ArrayList<BaseModel>();
        int absentNum = 0;
        for (BaseModel model : studentList) {
            Student student = (Student) model;
            if (student.getStatus() == -1) {
                student.setStatus(1);
            }
            if (student.getStatus() == 1) {
                orderedStudentList.add(0, student);
                absentNum++;
            } else {
                orderedStudentList.add(student);
            }
        }
        studentList = orderedStudentList;
        // From here on, onClick treats the ok button as submit.
        isNfcCtrring = false;
        nfcCtrFinished = true;
        content.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        ivLoading.clearAnimation();
        btnOk.setText(R.string.submit);
        tvAbsentPrompt.setText(getString(R.string.nfc_ctr_absent_prompt, absentNum));

        // Rows are built only now, from the reordered list.
        initStudentView();
    }

    /**
     * 开启Android设备的前置NFC手机侦听
     */
    protected void onResume() {
        // Android allows foreground dispatch only while the activity is resumed and requires it to
        // be disabled before onPause returns, so these two calls are kept paired.
        super.onResume();
        if (mAdapter != null) {
            mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
        }
    }

    /**
     * 停止Android设备的前置NFC手机侦听
     */
    protected void onPause() {
        super.onPause();
        if (mAdapter != null) {
            mAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Tags that arrive outside a running session are ignored without feedback.
        if (isNfcCtrring) {
            // Only one lookup runs at a time; a scan during a pending lookup is answered with a
            // toast and dropped.
            if (isFecthingCardInfo) {
                App.Logger.t(NfcCtrActivity.this, R.string.is_processing_last_request_please_waitting, 1000);
                return;
            }
            // Closes the previous result dialog early so the new scan's result can be shown.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // 处理该intent
            String cardId = getCardId(intent).toUpperCase();

            // 该卡已被列表中的学生用于签到时不再处理
            for (BaseModel model : studentList) {
                Student student = (Student) model;
                // Students not yet signed by card have no stored card id and are skipped. A card
                // already stored on any student is turned away here, before any server call.
                if (student.getCardId() != null) {
                    if (student.getCardId().equals(cardId)) {
                        App.Logger.t(NfcCtrActivity.this, R.string.not_in_this_course, 1000);
                        return;
                    }
                }
            }
            // 查询卡片所属学生并签到
            sign(cardId);
        }
    }

    /**
     * Asks the server which student id owns the card, marks the matching list entry attended,
     * stores the card on it and shows a result dialog. nfcSignCount and the counter are updated as
     * soon as a match is found, even while the avatar is still loading.
     */
    private void sign(final String cardId) {
        new BizDataAsyncTask<String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Cleared again on every outcome path: no match, timeout, exception, business
                // failure, or, for a match, just before the dialog opens.
                isFecthingCardInfo = true;
                getSimpleLoadingView().show();
            }

            @Override
            protected String doExecute() throws ZYException, BizFailure {
                return OrgStructBiz.getCardInfo(cardId);
            }

            @Override
            protected void onExecuteSucceeded(String studentId) {
                // The first student whose id equals the returned id is used, and the method
                // returns right after handling it.
                for (BaseModel model : studentList) {
                    final Student student = (Student) model;
                    if (student.getId().equals(studentId)) {
                        student.setStatus(0);
                        student.setCardId(cardId);

                        // For a matched student with an avatar address, the loading view and the
                        // busy flag stay on until the avatar load succeeds or fails. The result
                        // dialog opens only then.
                        String face = student.getFace();
                        if (face == null || face.isEmpty()) {
                            getSimpleLoadingView().hide();
                            isFecthingCardInfo = false;
                            showSignResultDialog(student, null);
                        } else {
                            avatarTarget = new Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                        getSimpleLoadingView().hide();
                                        isFecthingCardInfo = false;
                                        Drawable d = new BitmapDrawable(getResources(), bitmap);
                                        showSignResultDialog(student, d);
                                    }

                                    @Override
                                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                        getSimpleLoadingView().hide();
                                        isFecthingCardInfo = false;
                                        showSignResultDialog(student, null);
                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                                    }
                                };
                            Picasso.get()
                                    .load(face)
                                    .into(avatarTarget);
                        }

                        nfcSignCount++;
                        // Example: with 12 students, the twelfth match makes nfcSignCount 12 and
                        // ends the session without building the student rows; the ok button then
                        // submits directly.
                        if (nfcSignCount == studentList.size()) {
                            content.setVisibility(View.GONE);
                            tvNfcInfo.setVisibility(View.VISIBLE);
                            tvNfcInfo.setText(R.string.nfc_ctr_all_ok_please_submit);
                            btnOk.setText(R.string.submit);
                            ivLoading.clearAnimation();
                            isNfcCtrring = false;
                            nfcCtrFinished = true;
                        } else {
                            // Otherwise the counter shows the running total, such as "5/12".
                            tvNfcSignCount.setText(nfcSignCount + "/" + studentList.size());
                        }
                        return;
                    }
                }
                // Reached only when the returned id matches no student in this list.
                App.Logger.t(NfcCtrActivity.this, R.string.not_in_this_course, 1000);
                isFecthingCardInfo = false;
                getSimpleLoadingView().hide();
            }

            @Override
            protected void onOperationTimeout() {
                super.onOperationTimeout();
                getSimpleLoadingView().hide();
                isFecthingCardInfo = false;
                App.Logger.t(NfcCtrActivity.this, R.string.sign_failure, 1000);
            }

            @Override
            protected void onExecuteException(ZYException e) {
                getSimpleLoadingView().hide();
                isFecthingCardInfo = false;
                App.Logger.t(NfcCtrActivity.this, R.string.sign_failure, 1000);
            }

            @Override
            protected void onExecuteFailure(BizFailure failure) {
                getSimpleLoadingView().hide();
                isFecthingCardInfo = false;
                // A business failure from the lookup is reported as the card having no data.
                App.Logger.t(NfcCtrActivity.this, R.string.no_card_data, 1000);
            }
        }.execute();
    }

    /**
     * 显示签到成功提示框
     *
     * @param student 签到成功的学生信息
     * @param avatar  学生的头像
     */
    private void showSignResultDialog(Student student, Drawable avatar) {
        // The dialog shows the student's name, the id in parentheses, and the loaded avatar, or
        // the default avatar when avatar is null.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.sign_success);
        View view = View.inflate(this, R.layout.sign_result_prompt_view, null);
        ImageView ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        TextView tvCode = (TextView) view.findViewById(R.id.tv_code);
        tvName.setText(student.getName());
        tvCode.setText("(" + student.getId() + ")");
        if (avatar == null) {
            ivAvatar.setImageResource(R.drawable.default_avatar);
        } else {
            ivAvatar.setImageDrawable(avatar);
        }
        builder.setView(view);
        // Kept in the field so the handler, or the next scan, can dismiss it.
        dialog = builder.create();
        dialog.show();
        // Schedules automatic dismissal 2000 ms after showing.
        handler.sendEmptyMessageDelayed(100, 2 * 1000);
    }

    /**
     * 获取随机学生列表
     */
    private void getStudentList() {
        // Fetches the random student list for this course. On success, the list is stored and
        // startNfcCtr begins the session. On any error, the loading view shows its error state,
        // and its reload calls this method again.
        new BizDataAsyncTask<List<BaseModel>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingView.showForLoading();
                scrollView.setVisibility(View.GONE);
                tvNfcInfo.setVisibility(View.GONE);
            }

            @Override
            protected List<BaseModel> doExecute() throws ZYException, BizFailure {
                return CtrBiz.retrieveRandomCtrStudents(course.getId(), course.getType(), 0);
            }

            @Override
            protected void onExecuteSucceeded(List<BaseModel> result) {
                loadingView.hide();
                scrollView.setVisibility(View.VISIBLE);
                studentList = result;
                // startNfcCtr hides the scroll view again immediately after it is shown above.
                startNfcCtr();
            }

            @Override
            protected void onExecuteException(ZYException e) {
                super.onExecuteException(e);
                loadingView.showForError();
            }

            @Override
            protected void onExecuteFailure(BizFailure failure) {
                super.onExecuteFailure(failure);
                loadingView.showForError();
            }

            @Override
            protected void onNetworkNotAvailable() {
                super.onNetworkNotAvailable();
                loadingView.showForError();
            }

            @Override
            protected void onOperationTimeout() {
                super.onOperationTimeout();
                loadingView.showForError();
            }
        }.execute();
    }

    /**
     * Inflates one row per student, in list order, and appends it to the container. Both buttons
     * carry the Student as their tag, which the click listeners read and update.
     */
    private void initStudentView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        for (BaseModel model : studentList) {
            Student student = (Student) model;
            LinearLayout ll = (LinearLayout) View.inflate(this, R.layout.item_auto_ctr_student, null);
            TextView tvName = (TextView) ll.findViewById(R.id.tv_name);
            TextView tvCode = (TextView) ll.findViewById(R.id.tv_student_id);
            Button btnAttented = (Button) ll.findViewById(R.id.btn_attented);
            Button btnUnattented = (Button) ll.findViewById(R.id.btn_unattented);
            tvName.setText(student.getName());
            tvCode.setText("(" + student.getId() + ")");
            btnAttented.setTag(student);
            btnAttented.setOnClickListener(attentedBtnClickLis);
            btnUnattented.setTag(student);
            btnUnattented.setOnClickListener(unattentedBtnClickLis);
            // Every row is marked selected. For status 0 the attended button, and for status 1 the
            // absent button, gets the highlighted drawable.
            ll.setSelected(true);

            if (student.getStatus() == 0) {
                ll.setSelected(true);
                btnAttented.setBackgroundResource(R.drawable.btn_student_state_attent_selector);
            } else if (student.getStatus() == 1) {
                btnUnattented.setBackgroundResource(R.drawable.btn_student_state_attent_selector);
            }
            llStudentsContainer.addView(ll, params);
        }
    }

    /**
     * 把指定的child 及其父控件一起移动到底部
     *
     * @param child
     */
    private void moveItemToBottom(View child) {
        // Moves a row to the end of the container and makes it appear to slide there from its old
        // place. For example, with the row at window y 200 and the last row at 800, the re-added
        // row animates translationY from -600 to 0.
        LinearLayout item = (LinearLayout) child.getParent();
        int[] startLocation = new int[2];
        int[] endLocation = new int[2];
        // The last row's position is read before removal, because that is where the moved row will
        // land.
        llStudentsContainer.getChildAt(llStudentsContainer.getChildCount() - 1).getLocationInWindow(endLocation);
        item.getLocationInWindow(startLocation);
        apperaingAnimator.setFloatValues(startLocation[1] - endLocation[1], 0f);
        transition.setAnimator(LayoutTransition.APPEARING, apperaingAnimator);
        // Removing and then re-adding at index getChildCount() appends the row and triggers the
        // APPEARING animation with the offset set above.
        llStudentsContainer.removeView(item);
        llStudentsContainer.addView(item, llStudentsContainer.getChildCount());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                back();
                break;
            // Each press of the ok button advances the session: fetch the list when studentList is
            // null, confirm and stop while scanning, and submit once finished.
            case R.id.btn_ok:
                if (!hasNfcModule) {
                    App.Logger.t(this, R.string.no_nfc);
                    return;
                }
                if (!nfcOpened) {
                    App.Logger.t(this, R.string.nfc_not_open);
                    return;
                }
                // 获取学生列表
                if (studentList == null) {
                    // A null studentList means no list has been fetched yet.
                    getStudentList();

                } else if (isNfcCtrring) {
                    // 停止NFC考勤
                    new PromptOkCancel(this) {
                        @Override
                        protected void onOk() {
                            stopNfcCtr();
                        }

                    }.show(R.string.finish_nfc_prompt);

                } else if (nfcCtrFinished) {
                    commit();
                }
                break;
        }
    }

    /**
     * 点击完成按钮时，进行确认
     */
    private void commit() {
        // The counts must be fresh before the prompt formats them.
        countStudentsStatus();
        // The prompt lists the total, attended, absent and unhandled counts; the submit runs only
        // if the user confirms.
        new PromptOkCancel(this) {
            @Override
            protected void onOk() {
                doCommit();
            }

        }.show(getString(R.string.random_ctr_prompt_msg, studentList.size(), attenedCount, unAttenedCount,
                unHandleCount));
    }

    /**
     * 未处理人数
     */
    private int unHandleCount;

    /**
     * Resets and recounts by status: -1 adds to unHandleCount, 0 to attenedCount and 1 to
     * unAttenedCount. Any other value is counted nowhere.
     */
    private void countStudentsStatus() {
        unHandleCount = 0;
        unAttenedCount = 0;
        attenedCount = 0;
        for (BaseModel model : studentList) {
            Student student = (Student) model;
            switch (student.getStatus()) {
                case -1:
                    unHandleCount++;
                    break;
                case 0:
                    attenedCount++;
                    break;
                case 1:
                    unAttenedCount++;
                    break;
            }
        }
    }

    /**
     * Collects the students whose status is not -1, in list order; this list is what doCommit
     * sends.
     */
    private List<BaseModel> getHandledStudents() {
        List<BaseModel> handledStudents = new ArrayList<BaseModel>();
        for (BaseModel model : studentList) {
            Student student = (Student) model;
            if (student.getStatus() != -1) {
                handledStudents.add(student);
            }
        }
        return handledStudents;
    }

    /**
     * Serializes the full student objects of whichever list is passed as a JSON array.
     */
    private String genUnAttenedStudentIdsString(List<BaseModel> absentStudents) {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(absentStudents);
    }

    private void doCommit() {
        new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                List<BaseModel> handledStudents = getHandledStudents();
                // An empty handled list is sent as the literal "[]".
                String results = handledStudents.size() == 0 ? "[]"
                        : genUnAttenedStudentIdsString(handledStudents);
                CtrBiz.commitNfcCtrResult(course.getId(), results);
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                App.Logger.t(NfcCtrActivity.this, R.string.ctr_finish);
                // The screen closes only after the server accepts the result, using the same exit
                // animation as doBack.
                finish();
                overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
            }

        }.execute();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Leaves at once when no session could start or no list has been fetched. Otherwise it asks
     * first, because leaving drops the statuses gathered in studentList.
     */
    private void back() {
        if (!hasNfcModule) {
            doBack();
            return;
        }

        if (!nfcOpened) {
            doBack();
            return;
        }

        if (!isNfcCtrring && studentList == null) {
            doBack();
            return;
        }

        new PromptOkCancel(this) {
            @Override
            protected void onOk() {
                doBack();
            }

        }.show(R.string.prompt, R.string.cancel_nfc_ctr_prompt);
    }

    /**
     * Finishes with the slide-down exit animation also used after a successful submit.
     */
    private void doBack() {
        finish();
        overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
    }

    /**
     * Reads the tag ID bytes from the NFC intent and converts them to hex, last byte first.
     * Returns null when the extra is missing or empty.
     */
    private String getCardId(Intent intent) {
        return bytesToHexString(intent.getByteArrayExtra(NfcAdapter.EXTRA_ID));
    }

    /**
     * Converts byte array into its equivalent hex base string representation,
     * last byte first.
     *
     * @param bytes bytes to be converted
     * @return hex string representation of the byte array, or null if it is null or empty
     */
    private String bytesToHexString(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();

        if (bytes == null || bytes.length <= 0)
            return null;

        char[] array = new char[2];
        // Walks from the last byte to the first, appending two lowercase hex digits per byte. For
        // example, {0x1A, 0x2B} gives "2b1a", which onNewIntent uppercases to "2B1A".
        for (int i = bytes.length - 1; i >= 0; i--) {
            // The & 0x0F mask removes the bits that sign extension adds. For the byte 0xF0 (-16),
            // the shift alone gives a large int, and masking leaves 15, the digit 'f'.
            array[0] = Character.forDigit((bytes[i] >>> 4) & 0x0F, 16);
            array[1] = Character.forDigit(bytes[i] & 0x0F, 16);
            hexString.append(array);
        }
        return hexString.toString();
    }
}
