/*
 * Shows one reminder passed in the "remind_message" intent extra. The title row and the status
 * icon are shown or hidden from the reminder's fields. The content and button text replace the
 * layout's text only when non-empty. Confirm opens the reminder's relevancy URL in a web page, or
 * closes the screen when there is none. The close icon always closes it.
 */
package com.talnetec.ixvaren.ui.message.remind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.RemindMessage;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.util.ui.WebAppActivity;

/**
 * 提醒消息
 */
public class RemindMessageActivity extends BaseActivity {
    private Button btnConfirm;
    private TextView tvRemindMessageTitle;
    private TextView tvRemindMessageContent;
    private RemindMessage remindMessage;
    private LinearLayout llTitle;
    private ImageView ivRemindStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_message);
        initView();
        initData();
    }

    private void initView() {
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        llTitle = (LinearLayout) findViewById(R.id.ll_title);
        tvRemindMessageTitle = (TextView) findViewById(R.id.tv_remind_message_title);
        ivRemindStatus = (ImageView) findViewById(R.id.iv_remind_status);
        tvRemindMessageContent = (TextView) findViewById(R.id.tv_remind_message_content);
        // The activity itself handles both clicks in onClick.
        btnConfirm.setOnClickListener(this);
        findViewById(R.id.iv_remind_close).setOnClickListener(this);
    }

    private void initData() {
        // The extra has to be present. A missing one is null, and the getTitle call below would
        // then throw.
        remindMessage = (RemindMessage) getIntent().getSerializableExtra("remind_message");
        String title = remindMessage.getTitle();
        if (!StringUtil.isEmpty(title)) {
            tvRemindMessageTitle.setText(title);
            llTitle.setVisibility(View.VISIBLE);
        } else {
            llTitle.setVisibility(View.GONE);
        }
        int status = remindMessage.getStatus();
        // Status 1 shows the success icon and status 2 the error icon. Every other value hides the
        // icon.
        if (status == 1) {
            ivRemindStatus.setVisibility(View.VISIBLE);
            ivRemindStatus.setImageResource(R.drawable.remind_success_icon);
        } else if (status == 2) {
            ivRemindStatus.setVisibility(View.VISIBLE);
            ivRemindStatus.setImageResource(R.drawable.remind_error_icon);
        } else {
            ivRemindStatus.setVisibility(View.GONE);
        }

        String content = remindMessage.getContent();
        // An empty content or button title leaves the text from the layout in place.
        if (!StringUtil.isEmpty(content)) {
            tvRemindMessageContent.setText(content);
        }

        String confirmButtonTitle = remindMessage.getConfirmButtonTitle();
        if (!StringUtil.isEmpty(confirmButtonTitle)) {
            btnConfirm.setText(confirmButtonTitle);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                // When a URL is opened this screen is not finished, so going back returns to it.
                if (!StringUtil.isEmpty(remindMessage.getRelevancy())) {
                    Intent intent = new Intent(this, WebAppActivity.class);
                    intent.putExtra("url", remindMessage.getRelevancy());
                    startActivity(intent);
                } else {
                    finish();
                }
                break;
            case R.id.iv_remind_close:
                finish();
                break;
        }
    }
}
