/*
 * An input bar for a live-room chat: it inflates its own layout, switches between a typing mode
 * and a voice-record mode, and toggles a panel that shows either an attachment action area or an
 * emoji area. A text watcher swaps the plus button for the send button whenever the field holds
 * any text. Focus on the field shows the keyboard and collapses the panel, and the emoji toggle
 * hides the keyboard before opening the panel, so the two are not shown together. Attachment
 * choices start activities for result on the hosting context, which must be an Activity, so the
 * results arrive there and not here. After a send, the host clears the field with
 * clearTextOnPublishOk.
 */
package com.talnetec.ixvaren.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.android.utils.image.select.IImage;
import cn.ixvaren.android.utils.image.select.SelectImageUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.util.ui.video.VideoRecordActivity;
import com.talnetec.ixvaren.util.ui.video.VideoSelectActivity;

import java.util.ArrayList;

public class LiveRoomWatchInputView extends LinearLayout implements View.OnClickListener {

    /**
     * Hosts implement this; onClickSendBtn receives the trimmed, non-empty field text after the
     * keyboard has been hidden and the panel collapsed.
     */
    public  interface LiveRoomWatchInputViewCallback{
        void onClickAddBtn();
        void onClickSendBtn(String content);
    }
    private Context context;
    private LiveRoomWatchInputViewCallback callback;
    private EditText edtContent;

    private LinearLayout llInputModeManager;//输入模式切换按钮
    private ImageView ivOperationModeSwitcher;

    private LinearLayout llKeyboardModule;
    private Button btnSend;

    private ImageButton btnSendPlus;//加号按钮

    private LinearLayout llPlus;

    private LinearLayout llAction;// 图片视频选择区域
    private LinearLayout llEmojiContainer;//表情选择区域
    private LinearLayout llFocusIntercepter;

    private Button btnRecord;//语音按钮

    /**
     * When true, the plus button and the mode switch show a toast and return early, while text
     * sending still works; it defaults to false.
     */
    private boolean onlyCanInputText;

    /**
     * Overwritten with the value returned by SelectImageUtil.selectImageMultiple each time the
     * first dialog item is picked, and readable or settable by the host.
     */
    private long requesterId;


    /**
     * The only constructor takes an AttributeSet, so this view is built from XML; init runs once
     * here.
     */
    public LiveRoomWatchInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }


    private void init() {
        // The layout is inflated without a parent and then added with explicit MATCH_PARENT by
        // WRAP_CONTENT params; every findViewById below depends on this child already being
        // attached.
        View rootView = View
                .inflate(context, R.layout.live_room_watch_input_view_content, null);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));


        edtContent = (EditText) findViewById(R.id.edt_content);

        llInputModeManager = (LinearLayout) findViewById(R.id.ll_change_mode);
        llInputModeManager.setOnClickListener(this);

        ivOperationModeSwitcher = (ImageView) findViewById(R.id.iv_opreation_mode_switcher);

        llKeyboardModule = (LinearLayout) findViewById(R.id.ll_mode_keyboard);

        //发送
        btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);

        //加号按钮
        btnSendPlus = (ImageButton) findViewById(R.id.btn_send_plus);
        btnSendPlus.setOnClickListener(this);

        llPlus = (LinearLayout) findViewById(R.id.ll_plus);
        llAction = (LinearLayout) findViewById(R.id.ll_action);
        llEmojiContainer = (LinearLayout) findViewById(R.id.ll_emoji_container);

        llFocusIntercepter = (LinearLayout) findViewById(R.id.ll_focus_intercepter);

        findViewById(R.id.iv_add_emoji).setOnClickListener(this);

        // Gaining focus shows the keyboard and collapses the panel, and losing focus hides the
        // keyboard.
        edtContent.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    SoftInputUtil.showSoftKeyboard(edtContent);
                    resetPlusView();
                } else {
                    SoftInputUtil.hideSoftKeyboard(edtContent);
                }
            }
        });
        edtContent.setOnClickListener(this);
        // Typing "a" makes the length 1, so send appears and plus hides; deleting back to length 0
        // restores plus. Text of only spaces also counts as non-empty here, but the send handler
        // rejects it after trimming.
        edtContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    btnSendPlus.setVisibility(View.GONE);
                    btnSend.setVisibility(View.VISIBLE);
                } else {
                    btnSendPlus.setVisibility(View.VISIBLE);
                    btnSend.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // No click listener is set on the record button; getBtnRecord exposes it so the host can
        // wire recording.
        btnRecord = (Button) findViewById(R.id.btn_record);
    }


    /**
     * Collapsed state: the panel is hidden, with the action area preset as its default content. In
     * all three panel states the action and emoji areas are never visible together.
     */
    private void resetPlusView() {
        llPlus.setVisibility(View.GONE);
        llAction.setVisibility(View.VISIBLE);
        llEmojiContainer.setVisibility(View.GONE);
    }

    private void setPlusActionView() {
        llPlus.setVisibility(View.VISIBLE);
        llAction.setVisibility(View.VISIBLE);
        llEmojiContainer.setVisibility(View.GONE);
    }

    private void setEmojiView() {
        llPlus.setVisibility(View.VISIBLE);
        llAction.setVisibility(View.GONE);
        llEmojiContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The selected flag of the mode container records the mode (false means keyboard, true means
     * voice), and onClick reads it to decide which way to switch.
     */
    private void changeModeToKeyboard() {
        llInputModeManager.setSelected(false);
        ivOperationModeSwitcher.setImageResource(R.drawable.btn_chat_mode_voice_selector);
        llKeyboardModule.setVisibility(View.VISIBLE);
        btnRecord.setVisibility(View.GONE);
    }

    private void changeModeToMike() {
        llInputModeManager.setSelected(true);
        ivOperationModeSwitcher.setImageResource(R.drawable.btn_chat_mode_keyboard_selector);
        llKeyboardModule.setVisibility(View.GONE);
        btnRecord.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // If the emoji panel is already open, return to the keyboard. Without focus,
            // requesting focus lets the focus listener show the keyboard and reset the panel. With
            // focus, that listener would not fire, so both steps are done here directly.
            case R.id.iv_add_emoji:
                if (llPlus.getVisibility() == View.VISIBLE &&
                        llEmojiContainer.getVisibility() == View.VISIBLE) {
                    if (!edtContent.hasFocus()) {
                        edtContent.requestFocus();
                    } else {
                        SoftInputUtil.showSoftKeyboard(edtContent);
                        resetPlusView();
                    }
                } else {
                    SoftInputUtil.hideSoftKeyboard(edtContent);
                    setEmojiView();
                }
                break;
            case R.id.btn_send_plus:

                // Blocked in text-only mode before any dialog is shown.
                if (onlyCanInputText) {
                    App.Logger.t(context, R.string.only_replay_word);
                    return;
                }
                //选择图片或视频
                showAddPicDialog();

                break;
            // These two items only collapse the panel.
            case R.id.ll_add_pic_from_filesys:
                resetPlusView();

                break;
            case R.id.ll_add_pic_from_camare:
                resetPlusView();

                break;

            case R.id.ll_change_mode:
                if (onlyCanInputText) {
                    App.Logger.t(context, R.string.only_replay_word);
                    return;
                }
                // Selected means voice mode is active, so the click goes back to the keyboard and
                // focuses the field. Otherwise it enters voice mode and closes an open panel.
                if (v.isSelected()) {
                    changeModeToKeyboard();
                    edtContent.requestFocus();
                } else {
                    changeModeToMike();
                    if (llPlus.getVisibility() == View.VISIBLE) {
                        resetPlusView();
                    }
                }
                break;
            case R.id.btn_send:
                // The empty check and the callback both use the trimmed text. The field is not
                // cleared here; clearTextOnPublishOk does that.
                if (StringUtil.isEmpty(edtContent.getText().toString().trim())) {
                    App.Logger.t(context, R.string.please_input_content);
                    return;
                }

                SoftInputUtil.hideSoftKeyboard(edtContent);
                resetPlusView();
                // With no callback set, nothing is sent and the text stays in the field.
                if (callback != null) {
                    callback.onClickSendBtn(edtContent.getText().toString().trim());
                }
                break;

            case R.id.edt_content:

                // The focus listener fires only when focus changes, so this handles taps on a
                // field that is already focused while the panel is open.
                if (llPlus.getVisibility() == View.VISIBLE) {
                    resetPlusView();
                }

                break;
        }
    }


    /**
     * Dialog items map by index: 0 starts multi-image selection, 1 opens VideoRecordActivity with
     * request code 34, and 2 opens VideoSelectActivity with request code 35. The order of the
     * array resource must match these cases.
     */
    private void showAddPicDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(R.array.select_picture_and_video,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                //调用封装的从相册中选取图片
                              requesterId=  SelectImageUtil.selectImageMultiple((Activity) context,new ArrayList<IImage>());
                                break;
                            case 1:
                                Intent toRecord = new Intent(context, VideoRecordActivity.class);
                                ((Activity) context).startActivityForResult(toRecord, 34);
                                break;
                            case 2:
                                Intent toSelect = new Intent(context, VideoSelectActivity.class);
                                ((Activity) context).startActivityForResult(toSelect, 35);
                                break;
                        }
                    }
                });
        builder.create().show();
    }


    /**
     * These getters expose inner views so the host can attach behavior or read state that this
     * class does not handle.
     */
    public Button getBtnRecord() {
        return btnRecord;
    }

    public EditText getEdtContent() {
        return edtContent;
    }

    public LinearLayout getLlPlus() {
        return llPlus;
    }

    public boolean isOnlyCanInputText() {
        return onlyCanInputText;
    }

    /**
     * Takes effect on the next click; it does not change the current mode or any visible view.
     */
    public void setOnlyCanInputText(boolean onlyCanInputText) {
        this.onlyCanInputText = onlyCanInputText;
    }

    /**
     * setText("") fires the text watcher with length 0, so the plus button returns and send hides.
     */
    public void clearTextOnPublishOk() {
        edtContent.setText("");
    }



    /**
     * May stay null; the send handler checks for this before calling.
     */
    public void setCallback(LiveRoomWatchInputViewCallback callback) {
        this.callback = callback;
    }

    public long getRequesterId() {
        return requesterId;
    }

    public void setRequesterId(long requesterId) {
        this.requesterId = requesterId;
    }
}
