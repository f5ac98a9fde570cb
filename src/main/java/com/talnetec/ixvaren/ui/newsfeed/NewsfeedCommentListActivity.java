/*
 * Shows the comment list for one newsfeed item, with a single input box that switches between a
 * collapsed state (icon hint, send button hidden) and an open state (no hint, send button visible,
 * saved draft restored). Focus changes on the box and the EventBus events ObtainFocusEvent and
 * LoseFocusEvent drive the same switch, and both share the commentContext draft. Sending trims the
 * text, ignores blank input and publishes through NewsfeedBiz1 on a background task. On success
 * the box and draft are cleared and the list is refreshed. The list is filled with ten references
 * to one sample Comment.
 */
package com.talnetec.ixvaren.ui.newsfeed;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Comment;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.newsfeed.biz.NewsfeedBiz1;
import com.talnetec.ixvaren.ui.newsfeed.event.LoseFocusEvent;
import com.talnetec.ixvaren.ui.newsfeed.event.ObtainFocusEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsfeedCommentListActivity extends BaseHeaderActivity {

    private NewsfeedCommentListView lvComments;
    private EditText etWriteComment;

    private TextView tvSendComment;

    private List<BaseModel> baseModels; // 主评论列表数据

    private NewsfeedCommentAdapter newsfeedCommentAdapter;

    /**
     * Hint with a leading icon, shown whenever the box is collapsed; both collapse paths reuse it
     * to restore the hint.
     */
    private SpannableString spanStr;

    /**
     * Draft saved when an open box collapses and written back when it opens again. It is null
     * before the first collapse and after a successful send, and TextView shows null text as
     * empty.
     */
    private String commentContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_newsfeed_comment_list);

        SoftInputUtil.setSoftInputAlwaysHidden(this);

        initViews();

        ImageSpan imageSpan = new ImageSpan(this, R.drawable.weibo_action_transpond_normal);

        // The first of the two leading spaces is covered by the image span below, and the second
        // keeps a gap between the icon and the text.
        spanStr = new SpannableString("  发布评论");

        // The span covers only index 0, so the icon replaces exactly one space.
        spanStr.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        etWriteComment.setHint(spanStr);

        // Listeners are attached after initViews because they use the view fields it assigns.
        initListeners();

        initAdapter();
    }

    @Override
    protected boolean needRegisterEventBus() {
        // The two @Subscribe handlers at the end of this class rely on this activity being
        // registered with EventBus.
        return true;
    }

    private void initViews() {
        lvComments = (NewsfeedCommentListView) findViewById(R.id.lv_comments);

        etWriteComment = (EditText) findViewById(R.id.et_write_comment);

        tvSendComment = (TextView) findViewById(R.id.tv_send_comment);
    }

    private void initAdapter() {
        baseModels = new ArrayList<>();

        Comment comment = new Comment();
        comment.setUname("测试用户");
        long currentTime = System.currentTimeMillis();
        comment.setTimestamp(currentTime);
        comment.setContent("测试数据测试数据");
        // App.getCurrentUser() must be non-null here, and the sample comment takes the signed-in
        // user's id.
        comment.setUid(App.getCurrentUser().getId());

        // The same Comment object is added ten times, so a change to one entry shows in every row.
        for(int i = 0; i < 10; i ++) {
            baseModels.add(comment);
        }

        newsfeedCommentAdapter = new NewsfeedCommentAdapter(baseModels, this);

        lvComments.setAdapter(newsfeedCommentAdapter);
    }

    private void initListeners() {

        // 点击评论输入框事件
        etWriteComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {// 显示评论输入框
                    etWriteComment.setHint("");
                    tvSendComment.setVisibility(View.VISIBLE);
                    etWriteComment.setText(commentContext);
                } else {// 隐藏评论输入框
                    // Visibility is read before the button is hidden; after GONE the check would
                    // always be false. Saving only when the box was open keeps a repeated collapse
                    // from overwriting the draft with the empty text left behind.
                    boolean wasOpen = tvSendComment.getVisibility() == View.VISIBLE;
                    etWriteComment.setHint(spanStr);
                    tvSendComment.setVisibility(View.GONE);
                    SoftInputUtil.hideSoftKeyboard(v);// 隐藏软件盘

                    // 缓存未发送的内容
                    if (wasOpen) {
                        commentContext = ((EditText) v).getText().toString();
                    }
                    // 清空输入内容
                    etWriteComment.setText("");
                }
            }
        });

        // 评论内容改变事件
        etWriteComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted, so deleting one character from
                // "ab" gives 0 and greys the button. afterTextChanged runs next, sees length 1 and
                // sets the active colour, so the length check decides the final colour.
                if (count == 0)
                    tvSendComment.setTextColor(App.getAppContext().getResources().getColor(R.color.common_line_color));
                else
                    tvSendComment.setTextColor(App.getAppContext().getResources().getColor(R.color.come_late));
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0)
                    tvSendComment.setTextColor(App.getAppContext().getResources().getColor(R.color.common_line_color));
                else
                    tvSendComment.setTextColor(App.getAppContext().getResources().getColor(R.color.come_late));
            }
        });

        // 发送评论事件
        tvSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input is ignored, and the trimmed text is what gets sent.
                if("".equals(etWriteComment.getText().toString().trim())) {
                    return;
                }
                publishComment(etWriteComment.getText().toString().trim());
            }
        });

    }

    /**
     * 发布评论，成功后清空输入框并刷新评论列表
     */
    private void publishComment(final String comment) {
        new BizDataAsyncTask<String>() {
            @Override
            protected String doExecute() throws ZYException, BizFailure {
                User user = App.getCurrentUser();
                // The newsfeed id falls back to -1 when the intent has no "newsfeed_id" extra.
                return NewsfeedBiz1.publishComment(user.getCode(), user.getUserName(), user.getFace(),
                        getIntent().getLongExtra("newsfeed_id", -1), comment);
            }

            @Override
            protected void onExecuteSucceeded(String commentResult) {
                // Clearing the text fires the TextWatcher, which greys the send button again.
                etWriteComment.setText("");
                // The sent comment is no longer a draft to restore.
                commentContext = null;
                lvComments.refreshNew();
            }
        }.execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showObtainFocusEvent(ObtainFocusEvent obtainFocusEvent) {
        // Opens the box the same way the focus listener's hasFocus branch does, and also shows the
        // keyboard.
        etWriteComment.requestFocus();//请求获取焦点
        SoftInputUtil.showSoftKeyboard(etWriteComment);//弹出软件盘

        etWriteComment.setHint("");
        tvSendComment.setVisibility(View.VISIBLE);
        etWriteComment.setText(commentContext);

        obtainFocusEvent.getComment().getUid();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showLoseFocusEvent(LoseFocusEvent loseFocusEvent) {
        // Same collapse steps as the focus listener, but the draft is read from etWriteComment and
        // the keyboard is hidden for the view the event carries.
        boolean wasOpen = tvSendComment.getVisibility() == View.VISIBLE;
        etWriteComment.setHint(spanStr);
        tvSendComment.setVisibility(View.GONE);
        SoftInputUtil.hideSoftKeyboard(loseFocusEvent.getView());// 隐藏软件盘

        // 缓存未发送的内容
        if (wasOpen) {
            commentContext = etWriteComment.getText().toString();
        }
        // 清空输入内容
        etWriteComment.setText("");
    }
}
