/*
 * Collects free-text feedback, shows a live character count, and submits the trimmed text through
 * FeedBackBiz.addIdea in a BizDataAsyncTask, closing the screen on success. Clicks on the submit
 * button arrive in this activity's onClick. That path validates non-blank content, hides the
 * keyboard, then builds and starts the task. The task reference is kept in a field so onDestroy
 * can cancel it if the screen goes away mid-request.
 */
package com.talnetec.ixvaren.ui.my.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.FeedBackBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;

public class FeedBackActivity extends BaseHeaderActivity {

    public static final int MAX_SIGNATURE_LENGTH = 500;

    private EditText edtFeedbackContent;
    private TextView tvWordsNum;

    /**
     * Set each time doSubmitFeedback runs; stays null until the first submit.
     */
    private BizDataAsyncTask<Void> submitFeedbackTesk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        setHeaderCenterTextRes(R.string.feedback);

        edtFeedbackContent = (EditText) findViewById(R.id.edt_feedback_content);

        tvWordsNum = (TextView) findViewById(R.id.tv_left_words_num);

        // Starts at 0 because the box is empty before any typing.
        tvWordsNum.setText(getString(R.string.feedback_text_number,
                String.valueOf(0)));

        edtFeedbackContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Counts every character of the whole text, untrimmed, so "  hi " shows 5.
                int count2 = s.length();
                tvWordsNum.setText(getString(R.string.feedback_text_number,
                        String.valueOf(count2)));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        // The activity itself is the listener, so the tap is routed to onClick below.
        findViewById(R.id.btn_feedback_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the submit button starts a submission; other ids are left to the superclass call
        // above.
        if (v.getId() == R.id.btn_feedback_submit) {
            submitFeedback();
        }
    }

    private boolean checkForm() {
        String content = StringUtil.trim(edtFeedbackContent.getText()
                .toString());
        // Whitespace-only input trims to length 0, so it is rejected and the false result stops
        // the submission.
        if (content.length() == 0) {
            App.Logger.t(this, getString(R.string.feedback_text_null));
            return false;
        }

        return true;
    }

    private void submitFeedback() {
        if (!checkForm()) {
            return;
        }
        // The keyboard is hidden only once validation has passed.
        SoftInputUtil.hideSoftKeyboard(edtFeedbackContent);
        doSubmitFeedback();
    }

    private void doSubmitFeedback() {
        submitFeedbackTesk = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // The text is read and trimmed again inside the task, not passed over from
                // checkForm.
                String content = StringUtil.trim(edtFeedbackContent.getText()
                        .toString());
                FeedBackBiz.addIdea(content);
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void t) {
                App.Logger.t(FeedBackActivity.this, R.string.feedback_success);
                // The activity closes only on success.
                finish();
            }
        };
        submitFeedbackTesk.execute();
    }

    @Override
    public void onDestroy() {
        // Null when nothing was ever submitted; cancel(true) may also interrupt a request already
        // running.
        if (submitFeedbackTesk != null) {
            submitFeedbackTesk.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onPreFinish() {
        StringUtil.trim(edtFeedbackContent.getText()
                .toString());
    }

}
