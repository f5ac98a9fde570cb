/*
 * Builds one clickable row per profile item from the stored terminal config. All rows are rebuilt
 * whenever an OnCurrentUserModifiedEvent arrives, which is how edits made in the item screens
 * become visible. Email edits come back through onActivityResult and BaseConfigItem.onBindResult,
 * while the other items open plain activities. Completing first checks the required items against
 * their live values. It then records that the prompt is no longer needed, tells the main-screen
 * interceptor that this check passed, and closes.
 */
package com.talnetec.ixvaren.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.model.terminal.profile.BaseConfigItem;
import com.talnetec.ixvaren.ui.intercept.IntoMainActivityInterceptor;
import com.talnetec.ixvaren.ui.intercept.event.OnOneCheckCompletedEvent;
import com.talnetec.ixvaren.ui.message.event.OnCurrentUserModifiedEvent;
import com.talnetec.ixvaren.util.TerminalConfigUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 进入主界面前填写终端配置要求的个人资料（ProfileInfoChecker 打开）。点击一项去填写，
 * 必填项都填好后点完成，本项检查通过。
 */
public class FillInPersonalProfileActivity extends BaseHeaderActivity {

    private LinearLayout llItemContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_in_personal_profile);
        setHeaderCenterTextRes(R.string.fill_in_personal_profile);
        setHeaderRightTextRes(R.string.complete);

        llItemContainer = findViewById(R.id.ll_item_container);
        updateItemsView();
    }

    private void updateItemsView() {
        // Old rows are cleared first so repeated rebuilds after user changes do not duplicate
        // items.
        llItemContainer.removeAllViews();
        for (final BaseConfigItem item : TerminalConfigUtil.getTerminalConfig().getProfileInfoConfigItems()) {
            View itemView = View.inflate(this, R.layout.user_detail_info_clickable_item, null);
            TextView tvLabel = itemView.findViewById(R.id.tv_label);
            TextView tvValue = itemView.findViewById(R.id.tv_value);
            // A required item gets an asterisk after its title. For example, a required item
            // titled Email shows as Email*.
            tvLabel.setText(item.isForcible() ? item.getTitle() + "*" : item.getTitle());
            String value = item.getValue();
            // An empty or null value shows the placeholder string instead of a blank field.
            tvValue.setText(StringUtil.isEmpty(value) ? getString(R.string.user_info_null_hint) : value);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.gotoBind(FillInPersonalProfileActivity.this);
                }
            });
            llItemContainer.addView(itemView);
        }
    }

    @Override
    protected void onClickHeaderRight() {
        for (BaseConfigItem item : TerminalConfigUtil.getTerminalConfig().getProfileInfoConfigItems()) {
            // Stops at the first required item whose live value is empty and shows a message with
            // its title. The screen stays open and the check is not completed.
            if (item.isForcible() && StringUtil.isEmpty(item.getValue())) {
                App.Logger.t(this, getString(R.string.msg_forcible_profile_item_empty, item.getTitle()));
                return;
            }
        }
        // Order on success: save the flag, post completion for the PROFILE_INFO checker, then
        // close.
        AppLocalCache.setNoLongerPromptFillInPersonalProfile();
        EventBus.getDefault().post(new OnOneCheckCompletedEvent(IntoMainActivityInterceptor.CheckerTag.PROFILE_INFO));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseConfigItem.onBindResult(this, requestCode, resultCode, data);
    }

    @Override
    protected boolean needRegisterEventBus() {
        // Needed so the @Subscribe method below receives user-modified events and redraws the
        // rows.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCurrentUserModifiedEvent(OnCurrentUserModifiedEvent e) {
        updateItemsView();
    }
}
