/*
 * Shows an elective-course notice in a WebView and lets the user continue to the outline list only
 * after ticking the agreement box. onCreate reads the notice id and wires the views, then starts a
 * background request whose result fills the title, the created time and the HTML body. The
 * checkbox listener copies the box's state into isChecked, and the header button reads that field
 * to either open ChooseCourseOutlineActivity or show a toast.
 */
package com.talnetec.ixvaren.ui.home.app.education.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.home.app.education.biz.NoticeBiz;
import com.talnetec.ixvaren.ui.home.app.education.model.ChooseCourseNotice;

/**
 * 选修课条款
 */
public class ChooseCourseClauseActivity extends BaseHeaderActivity {

    private WebView webView;
    private TextView tvClauseTitle;
    private TextView tvClauseCreatedTime;
    private CheckBox cbClause;

    private long chooseCourseNoticeId;
    private boolean isChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_course_clause);

        setHeaderRightTextRes(R.string.choose_course);
        setHeaderCenterTextStr(App.getCurrentUser().getUserName());

        initData();
        initViews();
        getNoticeDetail();
    }

    private void initData() {
        // Defaults to -1 when the extra is absent; the value is passed unchanged to
        // NoticeBiz.getNoticeDetail.
        chooseCourseNoticeId = getIntent().getLongExtra("choose_course_notice_id",-1);
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.webview_choose_course_msg);
        tvClauseTitle = (TextView) findViewById(R.id.tv_clause_title);
        tvClauseCreatedTime = (TextView) findViewById(R.id.tv_clause_created_time);
        cbClause = (CheckBox)findViewById(R.id.cb_clause);

        cbClause.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ChooseCourseClauseActivity.this.isChecked = isChecked;
            }
        });

        // Forces the box to match isChecked, which starts false, whatever the layout sets, so the
        // field and the box agree from the start.
        cbClause.setChecked(isChecked);
    }

    private void getNoticeDetail() {
        // 获取选修课通知详情
        new BizDataAsyncTask<ChooseCourseNotice>(this.getSimpleLoadingView()) {

            @Override
            protected ChooseCourseNotice doExecute() throws ZYException, BizFailure {
                return NoticeBiz.getNoticeDetail(chooseCourseNoticeId);
            }

            @Override
            protected void onExecuteSucceeded(ChooseCourseNotice result) {
                tvClauseTitle.setText(result.getTitle());
                tvClauseCreatedTime.setText(result.getCreatedTime());
                // The charset in the MIME type lets non-ASCII text in the notice display
                // correctly; a null encoding means the content is not treated as base64.
                webView.loadData(result.getContent(),"text/html; charset=UTF-8", null);
            }

        }.execute();
    }



    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * 点击跳转“选课单”界面
     */
    @Override
    protected void onClickHeaderRight() {
        // Continuing requires the box to be ticked; otherwise only a toast is shown and the user
        // stays on this screen.
        if (isChecked) {
            startActivity(new Intent(this, ChooseCourseOutlineActivity.class));
        } else {
            App.Logger.t(this, R.string.choose_course_toast, 1);
        }

    }
}
