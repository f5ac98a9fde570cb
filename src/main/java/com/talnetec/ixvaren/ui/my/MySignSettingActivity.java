/*
 * Edits the current user's mood text. The field starts with getMood(), and a TextWatcher keeps a
 * remaining-characters label up to date. Saving trims the text, stores it in the current User and
 * sends it through CommonOperation.modifyUserInfo, closing the screen on success.
 */
package com.talnetec.ixvaren.ui.my;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.util.CommonOperation;

/**
 * 修改当前用户的个性签名（最多 MAX_SIGNATURE_LENGTH 字），保存成功后关闭
 */
public class MySignSettingActivity extends BaseHeaderActivity {

    public static final int MAX_SIGNATURE_LENGTH = 30;

    private EditText edtSign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_sign_setting);
        setHeaderCenterTextRes(R.string.my_signature);
        setHeaderRightTextRes(R.string.save);

        edtSign = findViewById(R.id.edt_my_sign);
        final TextView tvLeftWords = findViewById(R.id.tv_left_words_num);
        edtSign.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows MAX_SIGNATURE_LENGTH minus the current length, e.g. 12 characters typed
                // leaves 30 - 12 = 18.
                tvLeftWords.setText(String.valueOf(MAX_SIGNATURE_LENGTH - s.length()));
            }
        });
        // Set after the watcher is attached, so afterTextChanged fires here and the counter
        // already reflects the saved mood when the screen opens.
        edtSign.setText(App.getCurrentUser().getMood());
        edtSign.setSelection(edtSign.length());
    }

    @Override
    protected void onClickHeaderRight() {
        User user = App.getCurrentUser();
        // Unlike the name screen, an empty signature is accepted and saved as an empty string.
        user.setMood(edtSign.getText().toString().trim());
        CommonOperation.modifyUserInfo(this, user, getSimpleLoadingView(),
                new CommonOperation.OnModifyUserInfoSucceededListener() {
                    @Override
                    public void onModifySucceeded() {
                        finish();
                    }
                });
    }
}
