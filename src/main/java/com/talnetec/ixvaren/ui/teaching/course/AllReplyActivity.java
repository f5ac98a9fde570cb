/*
 * Shows all replies to one answer and lets the user post a new reply or delete one. The answer and
 * its course come from the launching intent. replyList is a copy of the answer's replies that
 * feeds TReplyAdapter. Each add or delete is applied both to replyList and to the answer's own
 * list, and then a ReplyActionEvent carrying the updated answer is posted so other screens can
 * refresh. The input field can be prefilled with a reply prefix, either from the intent or by
 * tapping a reply. A set of helpers manages the keyboard and the publish button's selected state.
 */
package com.talnetec.ixvaren.ui.teaching.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.teaching.biz.TeachingBiz1;
import com.talnetec.ixvaren.ui.teaching.event.CommonAction;
import com.talnetec.ixvaren.ui.teaching.event.ReplyActionEvent;
import com.talnetec.ixvaren.ui.teaching.model.TAnswer;
import com.talnetec.ixvaren.ui.teaching.model.TCourse1;
import com.talnetec.ixvaren.ui.teaching.model.TReply;
import com.talnetec.ixvaren.ui.teaching.util.PermissionDetector;
import com.talnetec.ixvaren.ui.teaching.view.TReplyAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AllReplyActivity extends BaseHeaderActivity implements TReplyAdapter.OnReplyItemClickListener {
    private RelativeLayout relativeLayoutRoot;
    private ListView lvReply;
    private TReplyAdapter replyAdapter;
    private TextView tvEmptyView;
    private List<BaseModel> replyList;
    private TextView tvPublishReply;
    private EditText etWriteReplyContent;
    private InputMethodManager mInputManager;
    private String replyContext;
    /**
     * Set to true once the input has been tapped; it is not cleared afterwards.
     */
    private boolean hasFocus = false;
    private TAnswer answer;
    private TCourse1 course;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_reply);
        // The order matters: init fetches the input manager, the answer and the input field;
        // initView needs answer; initListeners needs tvPublishReply, which initView finds.
        init();
        initView();
        initListeners();
    }

    private void init() {
        // Must be assigned before showSoftInput can run below.
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Intent intent = getIntent();
        answer = (TAnswer) intent.getSerializableExtra("tanswer");
        course = (TCourse1) intent.getSerializableExtra("tcourse");
        String replyUserName = intent.getStringExtra("treply_user_name");

        etWriteReplyContent = (EditText) findViewById(R.id.et_write_reply_content);
        // With a name supplied, the field is prefilled, the cursor is moved to the end and the
        // keyboard is requested straight away.
        if (!StringUtil.isEmpty(replyUserName)) {
            replyContext = replyUserName;
            etWriteReplyContent.setText(replyContext);
            etWriteReplyContent.setSelection(etWriteReplyContent.getText().length());
            showSoftInput();
        }

    }

    private void initView() {
        relativeLayoutRoot = (RelativeLayout) findViewById(R.id.rl_container);
        relativeLayoutRoot.getRootView().setBackgroundColor(getResources().getColor(R.color.white));
        replyList = new ArrayList<>();
        tvEmptyView = (TextView) findViewById(R.id.tv_empty_view);
        // With no reply list the title shows 0 and the empty view is visible; otherwise the title
        // uses the list size, e.g. 3 replies give all_reply_title formatted with 3.
        if (answer.getReplies() == null) {
            tvEmptyView.setVisibility(View.VISIBLE);
            setHeaderCenterTextStr(getString(R.string.all_reply_title, 0));
        } else {
            setHeaderCenterTextStr(getString(R.string.all_reply_title, answer.getReplies().size()));
            tvEmptyView.setVisibility(View.GONE);
            // Copied, so the adapter works on replyList; later changes must be applied to both
            // lists.
            replyList.addAll(answer.getReplies());
        }

        lvReply = (ListView) findViewById(R.id.lv_reply);
        replyAdapter = new TReplyAdapter(replyList, this);
        replyAdapter.setOnReplyItemClickListener(this);
        lvReply.setAdapter(replyAdapter);

        tvPublishReply = (TextView) findViewById(R.id.tv_publish_reply);
    }

    private void initListeners() {
        etWriteReplyContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field stores its current text in replyContext, then lets
                // publishTextColor rewrite the same text and move the cursor to the end.
                hasFocus = true;
                replyContext = etWriteReplyContent.getText().toString();
                publishTextColor(hasFocus, replyContext);

            }
        });

        etWriteReplyContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Marks the publish button selected while there is text to send.
                if (count == 0) {
                    tvPublishReply.setSelected(false);
                } else {
                    tvPublishReply.setSelected(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged runs after onTextChanged, so the final selected state follows
                // the field's total length.
                if (s.length() == 0) {
                    tvPublishReply.setSelected(false);
                } else {
                    tvPublishReply.setSelected(true);
                }
            }
        });

        tvPublishReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or whitespace-only input only shows a prompt and leaves the field as it
                // is.
                SoftInputUtil.hideSoftKeyboard(v);
                String content = etWriteReplyContent.getText().toString().trim();
                if (StringUtil.isEmpty(content)) {
                    App.Logger.t(AllReplyActivity.this, R.string.please_input_content);
                    return;
                }

                // The text is captured in content before the field is cleared;
                // publishTextColor(false, "") then deselects the button, hides the keyboard and
                // resets replyContext to an empty string.
                etWriteReplyContent.setText("");
                publishTextColor(false, etWriteReplyContent.getText().toString());
                publishComment(content);
            }
        });
    }

    private void publishComment(final String content) {
        new BizDataAsyncTask<TReply>() {
            @Override
            protected TReply doExecute() throws ZYException, BizFailure {
                // The answer author's numeric id is turned into a String by concatenation; the
                // reply is tied to the answer's id.
                return TeachingBiz1.addReply(answer.getAnswerUser().getId() + "", answer.getId(), content);
            }

            @Override
            protected void onExecuteSucceeded(TReply data) {
                // The new reply is appended to the visible list, the empty view is hidden and the
                // title count is raised, e.g. from 2 to 3.
                replyList.add(data);
                replyAdapter.notifyDataSetChanged();
                tvEmptyView.setVisibility(View.GONE);
                setHeaderCenterTextStr(getString(R.string.all_reply_title, replyList.size()));

                List<TReply> replies = answer.getReplies();
                // an answer without replies has no list yet
                if (replies == null) {
                    replies = new ArrayList<>();
                }
                replies.add(data);
                // The answer's own list is updated too, so the posted event carries the answer
                // with the new reply.
                answer.setReplies(replies);
                EventBus.getDefault().post(new ReplyActionEvent(CommonAction.ADD, course.getId(), answer));
            }
        }.execute();
    }

    /**
     *  选中状态字体颜色
     */
    private void publishTextColor(boolean isSelected, String replyContent) {
        // The button is marked selected only when the field is active and the given text is
        // non-empty.
        if (isSelected && !StringUtil.isEmpty(replyContent)) {
            tvPublishReply.setSelected(true);
        } else {
            tvPublishReply.setSelected(false);
        }
        if (isSelected) {
            etWriteReplyContent.setSelected(true);
            etWriteReplyContent.setHint("");
            // Restores replyContext rather than the replyContent argument, so a prefix set earlier
            // by a reply tap is kept.
            etWriteReplyContent.setText(replyContext);
            etWriteReplyContent.setSelection(etWriteReplyContent.getText().length());
        } else {
            etWriteReplyContent.setSelected(false);
            etWriteReplyContent.setText("");
            // 隐藏键盘
            SoftInputUtil.hideSoftKeyboard(etWriteReplyContent);
            replyContext = etWriteReplyContent.getText().toString();
        }
    }

    private void hideSoftInput() {
        mInputManager.hideSoftInputFromWindow(etWriteReplyContent.getWindowToken(), 0);
    }

    private void showSoftInput() {
        etWriteReplyContent.requestFocus();
        // The keyboard request is posted to the view's queue so that it runs after the pending UI
        // work, e.g. once the window exists when called from onCreate.
        etWriteReplyContent.post(new Runnable() {
            @Override
            public void run() {
                mInputManager.showSoftInput(etWriteReplyContent, 0);
            }
        });
    }

    public boolean isSoftInputShown() {
        // A negative height also counts as shown, since only exactly 0 is treated as hidden.
        return getSupportSoftInputHeight() != 0;
    }

    private int getSupportSoftInputHeight() {
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int screenHeight = getWindow().getDecorView().getRootView().getHeight();
        int statusBarHeight = r.top;
        // Keyboard height is the root height minus the status bar and the visible frame, e.g. 1920
        // − 72 − 1100 = 748; with no keyboard it is 1920 − 72 − 1848 = 0.
        int softInputHeight = screenHeight - statusBarHeight - r.height();
        if (softInputHeight < 0) {
            Log.w("LQR", "EmotionKeyboard--Warning: value of softInputHeight is below zero!");
        }
        if (softInputHeight > 0) {
            // Only positive heights are saved as the last keyboard height.
            AppLocalCache.saveLastKeyboardHeight(softInputHeight);
        }
        return softInputHeight;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

    }

    @Override
    public void onReplyItemClick(TReply tReply) {
        // Builds the reply prefix from the tapped reply's user name and stores it in replyContext,
        // so a later tap on the field restores it.
        replyContext = "回复 " + tReply.getReplyUser().getName() + "：";
        etWriteReplyContent.setText(replyContext);
        etWriteReplyContent.setSelection(etWriteReplyContent.getText().length());
        // Asks for the keyboard only if the measured height says it is hidden.
        if (!isSoftInputShown()){
            showSoftInput();
        }
    }

    @Override
    public void onReplyItemLongClick(final TReply tReply) {
        // userId is parsed with Integer.valueOf, which throws NumberFormatException for
        // non-numeric ids. The confirmation dialog opens only when detectDeletePermission allows
        // it for this reply's author and the course creator.
        if (PermissionDetector.detectDeletePermission(Integer.valueOf(tReply.getUserId()),
                course.getCreateUser().getId())) {
            new PromptOkCancel(AllReplyActivity.this, true) {
                @Override
                protected void onOk() {
                    deleteReply(answer, tReply);
                }
            }.show(R.string.prompt, R.string.confirme_delete_reply);
        }

    }

    private void deleteReply(final TAnswer answer, final TReply tReply) {
        new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                TeachingBiz1.deleteAnswerReply(tReply.getId());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void data) {
                // Removes the reply from both the answer's list and the visible list, relying on
                // equals to match tReply.
                answer.getReplies().remove(tReply);
                replyList.remove(tReply);
                replyAdapter.notifyDataSetChanged();
                // The empty view comes back when the last reply is removed, and the title shows
                // the new count.
                tvEmptyView.setVisibility(replyList.isEmpty() ? View.VISIBLE : View.GONE);
                setHeaderCenterTextStr(getString(R.string.all_reply_title, replyList.size()));
                // Listeners receive the answer without the removed reply.
                EventBus.getDefault().post(new ReplyActionEvent(CommonAction.ADD, course.getId(), answer));
            }
        }.execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen goes to the background.
        hideSoftInput();
    }
}
