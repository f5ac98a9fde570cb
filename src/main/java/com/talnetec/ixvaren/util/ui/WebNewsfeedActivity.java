/*
 * Extends the web activity for a newsfeed article with a bottom comment bar: a count that opens
 * the comment list, an input field and a send button. onCreate inflates the bar, then reads the
 * article id and Newsfeed from the intent, then wires listeners; that order matters because the
 * later steps use views found by the first. Focus is tracked by hand: clicking the field restores
 * a saved draft, touching the page saves and clears it, and publishTextColor keeps the send
 * button's selected state in step. Sending posts the comment in a background task, then calls a
 * page JavaScript callback, bumps the local count and broadcasts the updated Newsfeed on EventBus.
 */
package com.talnetec.ixvaren.util.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.newsfeed.NewsfeedCommentListActivity;
import com.talnetec.ixvaren.ui.newsfeed.biz.NewsfeedBiz1;
import com.talnetec.ixvaren.ui.newsfeed.event.ViewOrCommentNewsfeedEvent;
import com.talnetec.ixvaren.ui.newsfeed.model.Newsfeed;

import org.greenrobot.eventbus.EventBus;

public class WebNewsfeedActivity extends WebActivity {

    /**
     * Passed as hasFocus to publishTextColor.
     */
    public static final boolean REQUEST_FOCUS = true;
    public static final boolean CLEAR_FOCUS = false;
    protected LinearLayout llWriteComment;
    protected EditText etWriteComment;
    protected TextView tvCommentCount, tvSendComment;
    /**
     * Set by clicks on the field and touches on the page, not by real focus changes.
     */
    private boolean hasFocus = false;
    private Newsfeed newsfeed;
    private long articleId;
    private SpannableString spanStr;
    /**
     * Draft saved when the field is deactivated and put back when it is clicked again.
     */
    private String commentContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPublishCommentView();
        initData();
        initListeners();
    }

    private void initData() {
        Intent i = getIntent();
        // -1 when the intent has no "newsfeed_id".
        articleId = i.getLongExtra("newsfeed_id", -1);
        newsfeed = (Newsfeed) i.getSerializableExtra("newsfeed");
        // The intent must carry a "newsfeed" extra; without it newsfeed is null and this call
        // throws.
        tvCommentCount.setText(getString(R.string.newsfeed_comment_count, newsfeed.getCommentCount()));

        ImageSpan imageSpan = new ImageSpan(this, R.drawable.weibo_action_transpond_normal);
        // The image span covers [0,1) and replaces the first space, and the second space separates
        // the icon from the hint text.
        spanStr = new SpannableString(" " + " " + "发布评论");
        spanStr.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        etWriteComment.setHint(spanStr);
    }

    /**
     * 在页面中添加评论组件
     */
    private void addPublishCommentView() {
        RelativeLayout rl_container = (RelativeLayout) findViewById(R.id.rl_container);
        rl_container.getRootView().setBackgroundColor(getResources().getColor(R.color.white));
        View commentView = View.inflate(this, R.layout.layout_newsfeed_publish_comment, null);
        RelativeLayout.LayoutParams commentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.xlistview_header_height));
        commentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        commentView.setLayoutParams(commentParams);


        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The web view fills the space above the comment bar.
        webParams.addRule(RelativeLayout.ABOVE, commentView.getId());
        webView.setLayoutParams(webParams);

        rl_container.addView(commentView);

        llWriteComment = (LinearLayout) commentView.findViewById(R.id.ll_write_comment);
        etWriteComment = (EditText) commentView.findViewById(R.id.et_write_comment);
        tvCommentCount = (TextView) commentView.findViewById(R.id.tv_comment_count);
        tvSendComment = (TextView) commentView.findViewById(R.id.tv_send_comment);
    }

    private void initListeners() {
        tvCommentCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WebNewsfeedActivity.this, NewsfeedCommentListActivity.class);
                intent.putExtra("newsfeed_id", articleId);
                startActivity(intent);
            }
        });
        // Returning false leaves scrolling and clicks to the page; the touch only deactivates the
        // comment field.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hasFocus = CLEAR_FOCUS;
                publishTextColor(hasFocus, commentContext);
                return false;
            }
        });
        etWriteComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasFocus = REQUEST_FOCUS;
                App.Logger.e("etWriteComment==", "hasFocus: " + hasFocus);
                publishTextColor(hasFocus, commentContext);
            }
        });
        etWriteComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters inserted by this change, not the total length:
                // deleting one character of "ab" gives 0 and deselects, then afterTextChanged sees
                // length 1 and reselects, so afterTextChanged decides the final state.
                if (count == 0) {
                    tvSendComment.setSelected(false);
                } else {
                    tvSendComment.setSelected(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    tvSendComment.setSelected(false);
                } else {
                    tvSendComment.setSelected(true);
                }
            }
        });
        tvSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftInputUtil.hideSoftKeyboard(v);
                String comment = etWriteComment.getText().toString().trim();
                // Input that is empty after trimming only shows a toast and sends nothing.
                if (StringUtil.isEmpty(comment)) {
                    App.Logger.t(WebNewsfeedActivity.this, R.string.please_input_content);
                    return;
                }
                etWriteComment.setText("");
                // The field is cleared first, and it is still selected here, so "" is saved as the
                // draft and the sent text is not restored on the next click.
                publishTextColor(false, etWriteComment.getText().toString());
                publishComment(comment);

            }
        });
    }

    /**
     * 发布评论信息
     */
    private void publishComment(final String comment) {
        new BizDataAsyncTask<String>() {
            @Override
            protected String doExecute() throws ZYException, BizFailure {
                User user = App.getCurrentUser();
                // App.getCurrentUser() must be non-null; its code, name and face are sent along
                // with the article id and the text.
                return NewsfeedBiz1.publishComment(user.getCode(), user.getUserName(), user.getFace(), articleId, comment);
            }

            @Override
            protected void onExecuteSucceeded(String commentResult) {
                //通知webView 评论发布成功，并更新新鲜事评论数目
                webView.loadUrl("javascript:postCommentCallback(" + commentResult + ")");
                // The count is raised locally by one instead of being read back from the server.
                newsfeed.setCommentCount(newsfeed.getCommentCount() + 1);
                tvCommentCount.setText(getString(R.string.newsfeed_comment_count, newsfeed.getCommentCount()));
                //把更新后的新鲜事通知newsfeed界面
                EventBus.getDefault().post(new ViewOrCommentNewsfeedEvent(newsfeed));
            }
        }.execute();
    }

    /**
     * 当 onPageFinished 回调时，如果加载的页面是 newsfeed 详情，则显示发表评论，否则隐藏
     */
    @Override
    protected void onPageFinished(WebView view, String url) {
        // A substring test: any URL containing the detail page URL, with a query string for
        // example, shows the bar.
        if (url.contains(AppConfig.NEWSFEED_DETAIL_PAGE_URL)) {
            llWriteComment.setVisibility(View.VISIBLE);
        } else {
            llWriteComment.setVisibility(View.GONE);
        }
    }

    /**
     * 根据hasFocus切换评论输入框和发送按钮的选中状态；失去焦点时清空输入、恢复提示并隐藏软键盘
     */
    private void publishTextColor(boolean hasFocus, String commentText) {
        // (true, "hi") selects the send button; (true, null) or (false, "hi") deselects it.
        if (hasFocus && !StringUtil.isEmpty(commentText)) {
            tvSendComment.setSelected(true);
        } else {
            tvSendComment.setSelected(false);
        }
        if (hasFocus) {
            // The draft is restored only when the field goes from unselected to selected, so a
            // second click does not overwrite text being typed.
            if (!etWriteComment.isSelected()) {
                etWriteComment.setText(commentContext);
            }
            etWriteComment.setSelected(true);
            etWriteComment.setHint("");
        } else {
            // The text is saved only while the field is active, so repeated touches on the page do
            // not overwrite the draft with "".
            if (etWriteComment.isSelected()) {
                commentContext = etWriteComment.getText().toString();
            }
            etWriteComment.setSelected(false);
            etWriteComment.setText("");
            etWriteComment.setHint(spanStr);
            SoftInputUtil.hideSoftKeyboard(etWriteComment);
        }
    }
}
