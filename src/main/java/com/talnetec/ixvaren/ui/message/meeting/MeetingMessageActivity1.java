/*
 * Shows one meeting's message thread, with a bottom menu for joining, declining with a reason and,
 * for the meeting's creator, opening sign-in statistics. The meeting comes from the launching
 * intent. The screen loads messages from the local database, falling back to the server when none
 * are stored, and then merges in messages that EventBus events deliver while it is open. Text,
 * emoji and picked images go out through PublishMeetingMessageHelper. Lifecycle callbacks post the
 * screen's open and foreground status as events, and onDestroy saves the unsent text as a draft
 * keyed by meeting id.
 */
package com.talnetec.ixvaren.ui.message.meeting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.ActivityUtil;
import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.android.utils.image.select.SelectImageUtil;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageMultipleEvent;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageSingleEvent;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.MeetingBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.im.manager.MessageNotificationManager;
import com.talnetec.ixvaren.im.model.IMRelatedActivityStatus;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.local.data.MeetingDao;
import com.talnetec.ixvaren.local.data.MeetingMessageDao;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.LabelValueItem;
import com.talnetec.ixvaren.model.Meeting;
import com.talnetec.ixvaren.model.MeetingMessage;
import com.talnetec.ixvaren.model.MessageGroup;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.message.event.ExtraAction;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateMeetingAndMeetingMessageEvent;
import com.talnetec.ixvaren.ui.message.event.OnCachedMessageDraftEvent;
import com.talnetec.ixvaren.ui.message.publlish.PublishMeetingMessageHelper;
import com.talnetec.ixvaren.ui.teaching.event.ClearNotificationEvent;
import com.talnetec.ixvaren.ui.teaching.event.UpdateIMRelatedActivityStatusEvent;
import com.talnetec.ixvaren.ui.web.NewWebActivity;
import com.talnetec.ixvaren.util.ui.FloatingSoftKeyboardView;
import com.talnetec.ixvaren.util.ui.model.KeyboarkActionItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the emoji grid and backspace listeners so emoji edit edtContent, and the floating
 * keyboard callback so send, keyboard-shown and action-item taps reach this screen.
 */
public class MeetingMessageActivity1 extends BaseHeaderActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, FloatingSoftKeyboardView.FloatingSoftKeyboardCallback{
    /**
     * Opaque ARGB colour that marks the currently chosen join or decline option in the bottom
     * menu.
     */
    private static final int RED = 0xffda372a;
    private MeetingDao meetingDao = MeetingDao.getInstance();

    private Meeting meeting;
    private MeetingMessageAdapter adapter;
    /**
     * Backing list for the message adapter. Load results and event messages are merged into this
     * one list; an entry equal to an existing one replaces it, and anything else is appended.
     */
    private List<BaseModel> servingMsgList = new ArrayList<>();

    private LinearLayout llMenu;
    private MeetingMessageListView lvMM;
    private BizDataAsyncTask<List<BaseModel>> servingMsgsTask;
    private BizDataAsyncTask<List<MeetingMessage>> sendTask;
    private RelativeLayout rlOperationModeSwitcher;
    private FrameLayout flContent;
    private EditText edtContent;
    /**
     * Id returned by the last image picker launch. Image result events carrying any other id are
     * ignored.
     */
    private long requesterId;
    private PublishMeetingMessageHelper publishHelper;
    /**
     * Decline reason picked in the first dialog. It is read by showUnJoinDialog for the title and
     * by doUnjoin for the server call.
     */
    private LabelValueItem currentNoSignInReason;
    private FloatingSoftKeyboardView floatingSoftKeyboardView;
    private View parentLayout;
    /**
     * Open and foreground status posted to subscribers. It is updated in onResume, onPause and
     * onDestroy.
     */
    private IMRelatedActivityStatus activityStatus;

    /**
     * Decline reasons fetched from the server once and reused. An empty or missing list makes the
     * next decline fetch again.
     */
    private List<LabelValueItem> noSignInReasonList;
    private BizDataAsyncTask<Void> joinTask;


    TextView tvJoin;
    TextView tvUnjoin;
    LinearLayout llJoin;
    LinearLayout llUnjoin;
    LinearLayout llSignStatics;

    private BizDataAsyncTask<Void> unjoinTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // measureSoftInputHeight must run before init, because init reads parentLayout, which that
        // method assigns.
        setContentView(R.layout.activity_meeting_message1);
        measureSoftInputHeight();
        setHeaderRightBgRes(R.drawable.icon_show_serving_detail_selector);
        // Expects the launching intent to carry a Meeting under the key "meeting"; everything
        // after this line dereferences it.
        meeting = (Meeting) getIntent().getSerializableExtra("meeting");
        activityStatus = new IMRelatedActivityStatus(IMRelatedActivityStatus.IMRelatedActivity.MEETING, true, true, meeting.getId());
        // Announces that the meeting screen is open and in the foreground, so subscribers can
        // react to this meeting's messages.
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
        EventBus.getDefault().post(new ClearNotificationEvent(MessageNotificationManager.NotificationType.MEETING, 0));
        init();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Drops focus from the input on return so the soft keyboard is not reopened automatically.
        floatingSoftKeyboardView.getEtContent().clearFocus();
        activityStatus.setInForeground(true);
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
    }

    private void init() {

        parentLayout.getRootView().setBackgroundColor(getResources().getColor(R.color.cc7));

        llMenu = (LinearLayout) findViewById(R.id.ll_menu);

        flContent = (FrameLayout) findViewById(R.id.fl_content);

        floatingSoftKeyboardView = (FloatingSoftKeyboardView) findViewById(R.id.floating_soft_keyboard_view);
        // The keyboard view needs the activity, the content frame, this callback and the menu
        // before it is used. The menu lets it swap between the bottom menu and the input bar.
        floatingSoftKeyboardView.setActivity(this);
        floatingSoftKeyboardView.setContentView(flContent);
        floatingSoftKeyboardView.setCallback(this);
        floatingSoftKeyboardView.hideAudio();
        floatingSoftKeyboardView.setLlMenu(llMenu);

        // Only photo and camera actions are offered. onActionItemClick dispatches on these same
        // name resources.
        List<KeyboarkActionItem> actionItems = new ArrayList<>();
        actionItems.add(new KeyboarkActionItem(R.drawable.keyboard_action_photo, R.string.keyboard_action_photo));
        actionItems.add(new KeyboarkActionItem(R.drawable.keyboard_action_camera, R.string.keyboard_action_camera));
        floatingSoftKeyboardView.fillActionItemView(actionItems);

        lvMM = (MeetingMessageListView) findViewById(R.id.lv_mm);
        // Any touch on the list collapses the keyboard and bottom panels. Returning false leaves
        // the touch to the list, so scrolling still works.
        lvMM.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                floatingSoftKeyboardView.getEtContent().clearFocus();
                floatingSoftKeyboardView.closeBottomAndKeyboard();
                return false;
            }
        });
        publishHelper = new PublishMeetingMessageHelper(this);
        publishHelper.setMeeting(meeting);
        tvHeaderCenter.setText(meeting.getName());


        edtContent = floatingSoftKeyboardView.getEtContent();

        // The helper reads text from this input when send calls publish.
        publishHelper.setEdtContent(edtContent);
        rlOperationModeSwitcher = (RelativeLayout) findViewById(R.id.rl_opreation_mode_switcher);
        llMenu.setVisibility(View.VISIBLE);

        rlOperationModeSwitcher.setOnClickListener(this);

        // The screen starts in menu mode. Tapping rlOperationModeSwitcher hides the menu and shows
        // the input bar.
        floatingSoftKeyboardView.setVisibility(View.GONE);
        genParentMenuView();
        // Restores the draft saved by onDestroy for this meeting id. A non-empty draft shows the
        // send button instead of the more button.
        String oldCachedContent = AppLocalCache.getMessageCache(
                MessageGroup.MessageGroupDraftCategory.METTING.getValue(),
                meeting.getId()
        );
        edtContent.setText(oldCachedContent);
        if (!TextUtils.isEmpty(oldCachedContent)) {
            floatingSoftKeyboardView.getIvMore().setVisibility(View.GONE);
            floatingSoftKeyboardView.getBtnSend().setVisibility(View.VISIBLE);
        }
        loadLatestHistory();
    }

    /**
     * 加载服务号最新的历史消息
     */
    private void loadLatestHistory() {
        // Runs the database and network work through doExecute and applies the result in
        // onExecuteSucceeded. startMeeting records which meeting object was current when the load
        // began, so a meeting swapped in by an event during the load is not overwritten.
        servingMsgsTask = new BizDataAsyncTask<List<BaseModel>>(getSimpleLoadingView()) {
            private final Meeting startMeeting = meeting;
            private Meeting loadedMeeting = meeting;

            @Override
            protected List<BaseModel> doExecute() throws ZYException,
                    BizFailure {
                int meetingId = loadedMeeting.getId();

                // Prefers the stored copy of the meeting when one exists, then clears its unread
                // count both in memory and in the database.
                Meeting meetingFromDb = meetingDao.getServingById(meetingId);
                if (meetingFromDb != null) {
                    loadedMeeting = meetingFromDb;
                }

                loadedMeeting.setNewMessageCount(0);
                meetingDao.resetUnreadCount(meetingId);

                List<MeetingMessage> msgList = MeetingMessageDao.getInstance()
                        .getServingMessageList(meetingId, -1L);
                // 本地没有消息时从服务器获取并保存
                if (msgList.size() == 0) {
                    msgList = MeetingBiz.retrieveMessages(meetingId, 0);
                    List<MeetingMessage> pList = new ArrayList<>();
                    for (BaseModel ser : msgList) {
                        pList.add((MeetingMessage) ser);
                    }

                    MeetingMessageDao.getInstance()
                            .insertOrUpdateServingMessages(pList, meetingId);
                }

                // The newest message is the last element, and it becomes the meeting's last
                // message and modify time. With no messages the modify time is the current time in
                // seconds, for example 1700000000123 ms becomes 1700000000, but that value is not
                // saved to the database here.
                if (msgList.size() > 0) {
                    loadedMeeting.setLastMessage(msgList.get(msgList.size() - 1));
                    loadedMeeting.setModifyTime(msgList.get(msgList.size() - 1).getMakeDate());
                    meetingDao.insertOrUpdateServing(loadedMeeting);
                } else {
                    loadedMeeting.setModifyTime(System.currentTimeMillis() / 1000L);
                }

                return new ArrayList<BaseModel>(msgList);
            }

            @Override
            protected void onExecuteSucceeded(List<BaseModel> data) {

                if (meeting == startMeeting) {
                    meeting = loadedMeeting;
                }
                // Messages that events added during the load are kept. For example, if the load
                // returns [a, b] and an event had already added [b', c] with b' equal to b, the
                // list becomes [a, b', c].
                List<BaseModel> pending = new ArrayList<>(servingMsgList);
                servingMsgList.clear();
                servingMsgList.addAll(data);
                for (BaseModel m : pending) {
                    int index = servingMsgList.indexOf(m);
                    if (index == -1) {
                        servingMsgList.add(m);
                    } else {
                        servingMsgList.set(index, m);
                    }
                }

                lvMM.setMeetingId(meeting.getId());
                adapter = new MeetingMessageAdapter(servingMsgList, MeetingMessageActivity1.this);
                adapter.setMeeting(meeting);

                lvMM.setAdapter(adapter);
                // Selecting index size, one past the last item, scrolls to the bottom of the
                // thread.
                lvMM.setSelection(servingMsgList.size());
            }

        };
        servingMsgsTask.execute();
    }

    private void genParentMenuView() {
        tvJoin = (TextView) findViewById(R.id.tv_join);
        tvUnjoin = (TextView) findViewById(R.id.tv_unjoin);
        llJoin = (LinearLayout) findViewById(R.id.ll_join);
        llUnjoin = (LinearLayout) findViewById(R.id.ll_unjoin);
        llSignStatics = (LinearLayout) findViewById(R.id.ll_sign_statics);
        View v1 = findViewById(R.id.v_serving_menu_divider_2);
        // The statistics entry and its divider are shown only when the current user created the
        // meeting.
        if (meeting.getCreatorId() == App.getCurrentUser().getId()) {
            llSignStatics.setVisibility(View.VISIBLE);
            v1.setVisibility(View.VISIBLE);
            llSignStatics.setOnClickListener(this);
        } else {
            llSignStatics.setVisibility(View.GONE);
            v1.setVisibility(View.GONE);
        }

        llJoin.setOnClickListener(this);
        llUnjoin.setOnClickListener(this);

        // 根据参会状态进行相应的样式设置
        initOrUpdateJoinStateView();
    }

    /**
     * Maps joinState to the two menu labels. 0 shows both as plain black options, 1 shows the join
     * label in RED as already joined, and 2 shows the decline label in RED as already declined.
     * Any other value leaves the labels unchanged.
     */
    private void initOrUpdateJoinStateView() {
        int joinState = meeting.getJoinState();
        if (joinState == 0) {
            tvUnjoin.setTextColor(0xff000000);
            tvUnjoin.setText(R.string.unjoin);
            tvJoin.setTextColor(0xff000000);
            tvJoin.setText(R.string.join);
        } else if (joinState == 1) {
            tvUnjoin.setTextColor(0xff000000);
            tvUnjoin.setText(R.string.unjoin);
            tvJoin.setTextColor(RED);
            tvJoin.setText(R.string.already_join);
        } else if (joinState == 2) {
            tvUnjoin.setTextColor(RED);
            tvUnjoin.setText(R.string.already_unjoin);
            tvJoin.setTextColor(0xff000000);
            tvJoin.setText(R.string.join);
        }
    }

    @Override
    protected void onClickHeaderRight() {
        // Opens the detail screen with the current meeting object, which may have been replaced
        // since onCreate by the load or by events.
        Intent intent = new Intent(this, MeetingDetailActivity.class);
        intent.putExtra("meeting", meeting);
        ActivityUtil.startActivity(this, intent);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_join:
                // Joining is skipped when already joined (state 1), so repeated taps do not call
                // the server again.
                if (meeting.getJoinState() != 1) {
                    join();
                }
                break;
            case R.id.ll_unjoin:
                if (meeting.getJoinState() != 2) { // 如果当前不是已退订状态的话，那么才需要显示弹窗
                    unJoin();
                }
                break;
            case R.id.ll_sign_statics:

                Intent intent = new Intent(MeetingMessageActivity1.this, NewWebActivity.class);
                // Opens the statistics web page, passing the meeting id as service_id on the
                // configured server host.
                intent.putExtra("url", AppConfig.SERVER_HOST + "frontend/sc_apps/app/index.html#/conference_statistics?service_id=" + meeting.getId());
                startActivity(intent);
                break;
            case R.id.rl_opreation_mode_switcher:

                // Switches from menu mode to input mode. There is no reverse switch in this
                // screen.
                llMenu.setVisibility(View.GONE);
                floatingSoftKeyboardView.setVisibility(View.VISIBLE);
                floatingSoftKeyboardView.getRlOpreationModeSwitcher().setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 重新发送服务号消息
     *
     * @param message 要重新发送的服务号消息
     */
    public void resend(MeetingMessage message) {
        // Sends an existing message object again through the same helper used for new messages.
        publishHelper.publish(message);
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an open emoji or more panel and resets the emoji toggle icon. Only
        // when both are closed does it finish the screen.
        if (floatingSoftKeyboardView.isLlEmotionLayoutShown() || floatingSoftKeyboardView.isLlMoreShown()) { // 优先隐藏表情布局
            floatingSoftKeyboardView.interceptBackPress();
            floatingSoftKeyboardView.getIvEmo().setImageResource(R.drawable.ic_cheat_emo);
        } else {
            finish();
        }
    }


    @Override
    protected void onPreFinish() {
        super.onPreFinish();
        // Always reports RESULT_OK with an empty intent to the caller.
        setResult(Activity.RESULT_OK, new Intent());
    }

    @Override
    protected void onPause() {
        // Collapses the panels and marks the screen as backgrounded, so subscribers treat the
        // meeting as not on screen.
        floatingSoftKeyboardView.closeBottomAndKeyboard();
        activityStatus.setInForeground(false);
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Marks the screen closed before cancelling the load and send tasks, so subscribers stop
        // treating this meeting as open.
        activityStatus.setOpen(false);
        EventBus.getDefault().post(new UpdateIMRelatedActivityStatusEvent(activityStatus));
        if (servingMsgsTask != null) {
            servingMsgsTask.cancel(true);
        }
        if (sendTask != null) {
            sendTask.cancel(true);
        }
        // The trimmed input text is saved as this meeting's draft, even when empty, which replaces
        // any earlier draft. An event is then posted after saving.
        String oldContent = edtContent.getText().toString().trim();
        AppLocalCache.saveMessageCache(
                MessageGroup.MessageGroupDraftCategory.METTING.getValue(),
                meeting.getId(),
                oldContent);
        EventBus.getDefault().post(new OnCachedMessageDraftEvent());
        super.onDestroy();
    }

    private void join() {
        // The server call runs first. If it throws, the local join state and database stay
        // untouched.
        joinTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                MeetingBiz.join(meeting.getId());
                meeting.setJoinState(1);
                meetingDao.insertOrUpdateServing(meeting);
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void data) {
                initOrUpdateJoinStateView();
                App.Logger.t(
                        MeetingMessageActivity1.this,
                        R.string.msg_join_serving_ok
                );
                // The meeting with a null message list is posted, so the subscriber below, this
                // screen included, updates the meeting and returns before merging messages.
                EventBus.getDefault().post(
                        new InsertOrUpdateMeetingAndMeetingMessageEvent(meeting, null));
            }
        };
        joinTask.execute();
    }

    private void doUnjoin(String reason) {
        unjoinTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // Two server calls run in order: the chosen reason value with the id as a string,
                // then the id with the typed remark. The local state becomes 2 only if both
                // succeed.
                MeetingBiz.unJoin1(currentNoSignInReason.getValue(), meeting.getId() + "");
                MeetingBiz.unJoin(meeting.getId(), reason);
                meeting.setJoinState(2);
                meetingDao.insertOrUpdateServing(meeting);
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void data) {

                initOrUpdateJoinStateView();
                EventBus.getDefault().post(
                        new InsertOrUpdateMeetingAndMeetingMessageEvent(meeting, null));
            }
        };
        unjoinTask.execute();
    }

    /**
     * The reason list is fetched only when none is cached. A fetched empty list still opens the
     * chooser, with no items to pick.
     */
    private void unJoin() {
        if (noSignInReasonList != null && noSignInReasonList.size() != 0) {
            showChooseNoSignInReasonDialog();
            return;
        }

        BizDataAsyncTask<List<LabelValueItem>> task = new BizDataAsyncTask<List<LabelValueItem>>(getSimpleLoadingView()) {

            @Override
            protected List<LabelValueItem> doExecute() throws ZYException,
                    BizFailure {
                return MeetingBiz.getNoSignInReasonList();
            }

            @Override
            protected void onExecuteSucceeded(
                    List<LabelValueItem> data) {
                noSignInReasonList = data;
                showChooseNoSignInReasonDialog();
            }

        };
        task.execute();
    }

    private void showChooseNoSignInReasonDialog() {
        // The chooser shows only labels. The tapped index maps back to the LabelValueItem at the
        // same position.
        String[] items = new String[noSignInReasonList.size()];
        for (int i = 0; i < noSignInReasonList.size(); i++) {
            items[i] = noSignInReasonList.get(i).getLabel();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择原因:");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                currentNoSignInReason = noSignInReasonList.get(which);
                showUnJoinDialog();

            }
        });
        builder.create().show();
    }

    AlertDialog dialog;

    private void showUnJoinDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Title puts the chosen reason's label in parentheses before the prompt for a remark.
        builder.setTitle("(" + currentNoSignInReason.getLabel() + ")" + "请填写备注：");
        View view = View.inflate(this, R.layout.reason, null);
        final EditText edtReason = (EditText) view.findViewById(R.id.edt_reason);
        final TextView tvWordsCount = (TextView) view.findViewById(R.id.tv_words_count);

        edtReason.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The counter shows 30 minus the trimmed length and turns red when negative. For
                // example, 35 characters show -5 in red, and 12 characters show 18 in black.
                String string = s.toString().trim();
                int length = string.length();
                int diff = 30 - length;
                if (diff < 0) {
                    tvWordsCount.setTextColor(0xffff0000);
                } else {
                    tvWordsCount.setTextColor(0xff000000);
                }
                tvWordsCount.setText(diff + "");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        builder.setView(view);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String r = edtReason.getText().toString().trim();
                        int length = r.length();
                        // An empty or over-30-character remark shows a message and returns, which
                        // keeps the dialog open because mShowing was cleared after show.
                        if (length == 0) {
                            App.Logger.t(MeetingMessageActivity1.this,
                                    R.string.please_input_the_reason_of_unjoin);
                            return;
                        } else if (length > 30) {
                            App.Logger.t(MeetingMessageActivity1.this,
                                    R.string.the_reason_of_unjoin_can_not_out_200);
                            return;
                        }
                        // The remark is sent as typed, while the length check used the trimmed
                        // text.
                        doUnjoin(edtReason.getText().toString());
                        SoftInputUtil.hideSoftKeyboard(edtReason);
                        try {
                            // Setting Dialog's private mShowing back to true before dismiss lets
                            // dismiss actually close the dialog, which otherwise skips a dialog it
                            // believes is hidden.
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(dialog, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Cancel restores mShowing in the same way, so that its dismiss closes
                            // the dialog.
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(dialog, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
        // Back and outside taps cannot close it; only the two buttons can.
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.show();

        // 让对话框在点击按钮后不自动关闭，以便校验输入
        try {
            // After show, mShowing is set to false through reflection on AlertDialog's superclass,
            // so the automatic dismiss after a button tap does nothing. Each button handler sets
            // it back to true before closing.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void measureSoftInputHeight() {

        parentLayout = findViewById(R.id.root_view);
        // This listener is never removed, so it runs on every layout pass of the root view. Only
        // non-zero measured keyboard heights are saved, so a pass with the keyboard hidden keeps
        // the last known height.
        parentLayout
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(

                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                int height = SoftInputUtil.measureSoftKeyboard(MeetingMessageActivity1.this);
                                if (height != 0) {
                                    AppLocalCache.saveLastKeyboardHeight(height);
                                }
                            }
                        });
    }

    @Override
    protected boolean needRegisterEventBus() {
        // Opts this screen in to EventBus registration, which the @Subscribe methods below depend
        // on.
        return true;
    }

    @Override
    public void onEmojiconBackspaceClicked(View view) {
        EmojiconsFragment.backspace(edtContent);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(edtContent, emojicon);
    }

    // 选择单张图片之后的回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectImageSingleResultEvent(OnSelectImageSingleEvent event) {
        // The requester id check ignores results from pickers this screen did not start. The
        // single image replaces any pending images and is sent at once.
        if (requesterId == event.getRequesterId()) {
            publishHelper.getAddedTempImagelist().clear();
            publishHelper.getAddedTempImagelist().add(event.getImage());
            publishHelper.publish();
        }
    }

    // 选择多张图片之后的回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectImageMultipleResultEvent(OnSelectImageMultipleEvent event) {
        if (requesterId == event.getRequesterId()) {
            // An empty selection sends nothing. Otherwise the pending images are replaced by the
            // selection and published.
            if (event.getImageList().size() == 0) return;
            publishHelper.getAddedTempImagelist().clear();
            publishHelper.getAddedTempImagelist().addAll(event.getImageList());
            publishHelper.publish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInsertOrUpdateMeetingAndMeetingMessageEvent(InsertOrUpdateMeetingAndMeetingMessageEvent event) {

        Meeting newMeeting = event.getMeeting();
        List<MeetingMessage> msgList = event.getMeetingMessageList();
        // Events are ignored unless they carry a meeting equal to this screen's meeting. The first
        // matching event replaces the local meeting object.
        if (newMeeting == null) return;

        // 如果新的Meeting和本界面的没有关系的话，就不执行了
        if (!meeting.equals(newMeeting)) {
            return;
        }
        // 更新服务号对象，如果存在附加操作，同样需要执行
        meeting = newMeeting;

        // A meeting that is no longer subscribed closes the screen before any other change is
        // applied.
        if (!meeting.isSubscribed()) {
            finish();
            return;
        }

        if (event.isMeetingParamsHasChanged()) { // 基本属性修改了的话，更新顶部
            tvHeaderCenter.setText(meeting.getName());
        }
        // A delete action closes the screen. A join-state change redraws the menu labels from the
        // new meeting.
        ExtraAction extraAction = event.getExtraAction();
        if (event != null) {
            // 如果删除了服务号，就直接关闭本界面
            if (extraAction == ExtraAction.DELETE_MEETING) {
                finish();
                return;
            } else if (extraAction == ExtraAction.CHANGE_MEETING_JOIN_STATE) {
                initOrUpdateJoinStateView();
            }
        }

        if (msgList == null) return;

        // 已存在的消息替换，新消息追加到列表尾部
        for (MeetingMessage sm : msgList) {
            int index = servingMsgList.indexOf(sm);
            if (index == -1) {
                servingMsgList.add(sm);
            } else {
                servingMsgList.set(index, sm);
            }
        }

        // 刷新列表
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Scrolls to the bottom after the merge so the newest message is visible.
        lvMM.setSelection(servingMsgList.size());

    }


    @Override
    public void send() {
        // Sends whatever text the helper reads from edtContent.
        publishHelper.publish();
    }

    @Override
    public void onSoftKeyboardShowen() {
        // The scroll to the last item is posted with a 50 ms delay rather than run at once. It
        // reads adapter, which is set only once the initial load succeeds.
        lvMM.postDelayed(new Runnable() {
            @Override
            public void run() {
                lvMM.setSelection(adapter.getCount() - 1);
            }
        }, 50);
    }

    @Override
    public void onActionItemClick(KeyboarkActionItem actionItem) {
        // Dispatches on the item's name resource. The returned picker id is kept in requesterId so
        // the matching result event can be recognised.
        int resId = actionItem.getNameRes();
        switch (resId) {
            case R.string.keyboard_action_photo:
                // The gallery picker is given the helper's current pending image list.
                requesterId = SelectImageUtil.selectImageMultiple(this, publishHelper.getAddedTempImagelist());
                break;
            case R.string.keyboard_action_camera:
                requesterId = SelectImageUtil.selectImageSingle(this, false, true);
                break;
            default:
                // Any other item handles its own click.
                actionItem.onClick(this);
                break;
        }
    }
}
