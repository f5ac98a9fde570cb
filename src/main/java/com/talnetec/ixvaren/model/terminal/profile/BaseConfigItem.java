/*
 * Describes one profile field sent by the server and, for the four known tags, links it to the
 * current user and to the screen that edits it. For those tags getValue reads live user data
 * instead of the stored value, so redrawing a row after the user changes shows the new value.
 * gotoBind starts the editing screen. Only the email case expects a result, and the host activity
 * must pass that result from its onActivityResult to onBindResult.
 */
package com.talnetec.ixvaren.model.terminal.profile;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.init.BindMobileActivity;
import com.talnetec.ixvaren.ui.my.ContactActivity;
import com.talnetec.ixvaren.ui.my.MyEmailSettingActivity;
import com.talnetec.ixvaren.util.CommonOperation;

/**
 * 终端配置中的一个个人资料项。tag 为资料字段：mobile 手机号，email 邮箱，zdy 辅导员，bzr 班主任；
 * 这几项的值取自当前用户，其他项取配置中的值。gotoBind 打开填写该项的界面。
 */
public class BaseConfigItem extends BaseModel {
    private static final long serialVersionUID = 1L;

    /**
     * onBindResult checks this request code. A host activity must not use 101 for its own
     * requests, or their results would be taken for an email edit.
     */
    public static final int REQUEST_CODE_BIND_EMAIL = 101;

    @SerializedName("tag")
    private String tag;
    @SerializedName("title")
    private String title;
    @SerializedName("value")
    private String value;
    @SerializedName("hint")
    private String hint;
    /**
     * The server sends an int flag. isForcible treats only exactly 1 as required, so 0, 2 or a
     * missing key (int default 0) all mean optional.
     */
    @SerializedName("is_forcible")
    private int forcible;

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    /**
     * For mobile, email, zdy and bzr the server's value field is ignored and the current user's
     * field is returned. For example, tag email gives user.getEmail() even when value is set.
     */
    public String getValue() {
        User user = App.getCurrentUser();
        switch (tag) {
            case "mobile":
                return user.getPhoneNumber();
            case "email":
                return user.getEmail();
            case "zdy":
                return user.getInstructorName();
            case "bzr":
                return user.getHeadTeacherName();
            default:
                return value;
        }
    }

    public String getHint() {
        return hint;
    }

    /**
     * 必填项
     */
    public boolean isForcible() {
        return forcible == 1;
    }

    /**
     * 打开填写该项的界面；邮箱的结果交给 onBindResult
     */
    public void gotoBind(Activity activity) {
        // Tags other than the four listed fall through without opening any screen.
        switch (tag) {
            case "mobile":
                activity.startActivity(new Intent(activity, BindMobileActivity.class));
                break;
            case "email":
                Intent intent = new Intent(activity, MyEmailSettingActivity.class);
                // Hands the current email to the edit screen under KEY_USER_EMAIL. The same key
                // carries the new email back in the result that onBindResult reads.
                intent.putExtra(MyEmailSettingActivity.KEY_USER_EMAIL, getValue());
                activity.startActivityForResult(intent, REQUEST_CODE_BIND_EMAIL);
                break;
            case "zdy":
                activity.startActivity(new Intent(activity, ContactActivity.class)
                        .putExtra("contact_mode", ContactActivity.SINGLE_SELECTED_FOR_INSTRUCTOR_MODE));
                break;
            case "bzr":
                activity.startActivity(new Intent(activity, ContactActivity.class)
                        .putExtra("contact_mode", ContactActivity.SINGLE_SELECTED_FOR_HEAD_TEACHER_MODE));
                break;
        }
    }

    /**
     * 邮箱填写界面返回后保存新邮箱（成功后发出 OnCurrentUserModifiedEvent）
     */
    public static void onBindResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_BIND_EMAIL || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String email = data.getStringExtra(MyEmailSettingActivity.KEY_USER_EMAIL);
        User user = App.getCurrentUser();
        // A missing email or one equal to the stored email ends here, so no update is sent when
        // nothing changed.
        if (email == null || email.equals(user.getEmail())) {
            return;
        }
        // The current user object is changed in place first. It is then passed to
        // CommonOperation.modifyUserInfo with the activity's shared loading view.
        user.setEmail(email);
        CommonOperation.modifyUserInfo(activity, user, activity.getSimpleLoadingView(), null);
    }
}
