/*
 * Edits a private-letter group's title and shows how many of MAX_TITLE_LENGTH characters remain.
 * The group arrives as the "pl_group" extra. The header's right button checks the trimmed text and
 * sends a changed title to PersonalLetterBiz.modifyTitleForPush in a background task, which stores
 * the returned letter and group locally. On success it posts an
 * InsertOrUpdatePlMsgGroupAndPlMsgEvent, which the members screen uses to refresh its title, and
 * then closes.
 */
package com.talnetec.ixvaren.ui.message.pl;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.PersonalLetterBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.local.data.PLMsgDao;
import com.talnetec.ixvaren.local.data.PLMsgGroupDao;
import com.talnetec.ixvaren.model.PLMessage;
import com.talnetec.ixvaren.model.PersonalLetterStruct;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdatePlMsgGroupAndPlMsgEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 私信修改群组名
 */

public class PlMessageTitleModifyActivity extends BaseHeaderActivity {
    /**
     * Existing titles longer than this are cut to this length before editing, and the
     * remaining-character counter counts down from it.
     */
    public static final int MAX_TITLE_LENGTH = 20;

    private String rawTitle;
    private PLMessage plMessage;

    private EditText edtTitle;
    private TextView tvWordsNum;
    BizDataAsyncTask<PersonalLetterStruct> modifyTitleTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_pl_group_title);
        setHeaderCenterTextRes(R.string.chatroom_name);
        setHeaderRightTextRes(R.string.save);

        plMessage = (PLMessage) getIntent().getSerializableExtra("pl_group");

        edtTitle = (EditText) findViewById(R.id.edt_pl_group_title);
        tvWordsNum = (TextView) findViewById(R.id.tv_left_words_num);
        // The truncated value is also what modifyTitle compares against. Example: a 25-character
        // title keeps its first 20 characters, and the counter shows 0.
        rawTitle = plMessage.getTitle();
        if (rawTitle != null && !rawTitle.equals("null")) {
            if (rawTitle.length() > MAX_TITLE_LENGTH) {
                rawTitle = rawTitle.substring(0, MAX_TITLE_LENGTH);
            }
            edtTitle.setText(rawTitle);
            edtTitle.setSelection(rawTitle.length());
            tvWordsNum.setText(String.valueOf(MAX_TITLE_LENGTH - rawTitle.length()));
        }
        edtTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputed on every edit from the full text. Example: 12 characters shows 8.
                int len = s.length();
                tvWordsNum.setText(String.valueOf(MAX_TITLE_LENGTH - len));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onClickHeaderRight() {
        modifyTitle();
    }

    private void modifyTitle() {
        String title = edtTitle.getText().toString().trim();
        // A title that is blank after trimming shows a toast and hides the keyboard, leaving the
        // screen open.
        if (StringUtil.isEmpty(title)) {
            App.Logger.t(this, R.string.chatroom_name_empty);
            SoftInputUtil.hideSoftKeyboard(edtTitle);
            return;
        }
        // A title equal to the possibly truncated rawTitle closes the screen without a server
        // call, so an untouched over-long title is never saved in shortened form.
        if (StringUtil.trim(title).equals(rawTitle)) {
            finish();
            return;
        }
        final String newTitle = title;
        doModifyTitle(newTitle);
    }

    private void doModifyTitle(final String newTitle) {
        modifyTitleTask = new BizDataAsyncTask<PersonalLetterStruct>(getSimpleLoadingView()) {

            @Override
            protected PersonalLetterStruct doExecute() throws ZYException, BizFailure {
                // The server's group replaces plMessage before the returned letter and the group
                // are written to the local stores.
                PersonalLetterStruct personalLetterStruct = PersonalLetterBiz.modifyTitleForPush(plMessage.getGroupId(), newTitle);
                plMessage = personalLetterStruct.getPLMessage();
                PLMsgDao.getInstance().insertOrUpdatePersonlLetter(personalLetterStruct.getPersonalLetter());
                PLMsgGroupDao.getInstance().insertOrUpdateOnePlMsgGroup(plMessage);
                return personalLetterStruct;
            }

            @Override
            protected void onExecuteSucceeded(PersonalLetterStruct personalLetterStruct) {
                // Subscribers receive the server's group and letter. The members screen matches
                // the group and updates its title.
                EventBus.getDefault().post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(
                        personalLetterStruct.getPLMessage(),
                        personalLetterStruct.getPersonalLetter()));
                finish();
            }
        };
        modifyTitleTask.execute();
    }
}
