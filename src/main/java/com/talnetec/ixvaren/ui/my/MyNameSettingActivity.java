/*
 * Lets the signed-in user edit their display name. onCreate fills the field from
 * App.getCurrentUser() and puts the cursor at the end. Tapping the header's save text trims the
 * input, refuses a blank result, writes the name into the current User and hands that User to
 * CommonOperation.modifyUserInfo, which closes the screen once its listener reports success.
 */
package com.talnetec.ixvaren.ui.my;

import android.os.Bundle;
import android.widget.EditText;

import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.util.CommonOperation;

/**
 * 修改当前用户的名字，保存成功后关闭
 */
public class MyNameSettingActivity extends BaseHeaderActivity {

    private EditText edtName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_name_setting);
        setHeaderCenterTextRes(R.string.my_name);
        setHeaderRightTextRes(R.string.save);

        edtName = findViewById(R.id.edt_my_name);
        edtName.setText(App.getCurrentUser().getUserName());
        // Cursor goes after the last character so typing appends, e.g. a 4-character name gives
        // selection 4.
        edtName.setSelection(edtName.length());
    }

    @Override
    protected void onClickHeaderRight() {
        // Trimmed first, so input made only of spaces becomes empty and is refused below before
        // the User is touched.
        String name = edtName.getText().toString().trim();
        if (StringUtil.isEmpty(name)) {
            App.Logger.t(this, R.string.msg_user_name_empty);
            return;
        }
        User user = App.getCurrentUser();
        user.setUserName(name);
        CommonOperation.modifyUserInfo(this, user, getSimpleLoadingView(),
                new CommonOperation.OnModifyUserInfoSucceededListener() {
                    @Override
                    public void onModifySucceeded() {
                        finish();
                    }
                });
    }
}
