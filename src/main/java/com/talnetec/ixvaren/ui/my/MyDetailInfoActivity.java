/*
 * Shows the signed-in user's profile as a rebuilt list of rows, and lets the user change the
 * avatar, name, signature, mobile number and config-driven items. initOrUpdateView reads
 * App.getCurrentUser() and rebuilds the whole list. It runs once from onCreate and again on each
 * OnCurrentUserModifiedEvent, including the one this screen posts after a successful avatar
 * upload. An avatar change takes two steps: setAvatar starts a single-image pick and keeps the
 * requester id it gets back, and the later selection event is handled only when its id matches.
 * Config rows keep their BaseConfigItem as the view tag, and their edit screens answer through
 * onActivityResult.
 */
package com.talnetec.ixvaren.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.Compress;
import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.utils.image.select.SelectImageUtil;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageSingleEvent;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.UserBiz;
import com.talnetec.ixvaren.api.biz.task.FileTransferProgressTask;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.model.terminal.profile.BaseConfigItem;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.message.event.OnCurrentUserModifiedEvent;
import com.talnetec.ixvaren.ui.web.SCWebUtil;
import com.talnetec.ixvaren.util.TerminalConfigUtil;
import com.talnetec.ixvaren.util.ui.image.ImageZoomUtil;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人资料的基本信息Activity。
 */
public class MyDetailInfoActivity extends BaseHeaderActivity {

    private LinearLayout llInfoItemContainer;
    private ImageView ivAvatar;
    /**
     * Id returned by the image picker for this screen's request. Selection events carrying any
     * other id are ignored, so a pick started elsewhere cannot trigger an upload here. It is 0
     * until the first pick.
     */
    private long requesterId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_detail_info);
        setHeaderCenterTextRes(R.string.detail_info);
        init();
        initOrUpdateView();
    }

    private void init() {
        findViewById(R.id.my_photo_ll).setOnClickListener(this);
        ivAvatar = findViewById(R.id.iv_my_photo);
        // The avatar is loaded once here from the cached face, not in initOrUpdateView, so
        // rebuilding the rows does not reload it. After an upload the image view is set directly
        // from the local file.
        LoadImageUtil.loadImage(this, App.getCurrentUser().getFace(), R.drawable.default_avatar_in_profile, R.drawable.default_avatar_in_profile, ivAvatar);
        llInfoItemContainer = findViewById(R.id.ll_info_item_container);
    }

    private void initOrUpdateView() {
        // Clearing first lets this method run repeatedly. Without it, each user-modified event
        // would append a second copy of every row.
        llInfoItemContainer.removeAllViews();
        User currentUser = App.getCurrentUser();

        View infoItemView = genClickableInfoItemVeiw(R.string.my_name, currentUser.getUserName());
        // The fixed ids id1 to id3 are how onClick tells the three built-in editable rows apart.
        // Config rows get no id and use clickProfileItemLis instead.
        infoItemView.setId(R.id.id1);
        infoItemView.setOnClickListener(this);
        llInfoItemContainer.addView(infoItemView);
        llInfoItemContainer.addView(genInfoItemLineView());

        // getMood() is trimmed before the empty check, so a null mood is not tolerated here. A
        // whitespace-only signature shows the null hint; otherwise the untrimmed text is shown.
        infoItemView = genClickableInfoItemVeiw(R.string.my_signature, StringUtil.isEmpty(currentUser.getMood().trim()) ? getString(R.string.user_info_null_hint) : currentUser.getMood());
        infoItemView.setId(R.id.id2);
        infoItemView.setOnClickListener(this);
        llInfoItemContainer.addView(infoItemView);
        llInfoItemContainer.addView(genInfoItemLineView());

        String phoneNumber = currentUser.getPhoneNumber();
        infoItemView = genClickableInfoItemVeiw(R.string.my_mobile, StringUtil.isEmpty(phoneNumber) ? getString(R.string.not_bind_mobile) : phoneNumber);
        infoItemView.setId(R.id.id3);
        infoItemView.setOnClickListener(this);
        llInfoItemContainer.addView(infoItemView);
        llInfoItemContainer.addView(genInfoItemLineView());

        // Builds the identity with an optional code in parentheses, e.g. identity "Student" and
        // code "2019" give "Student(2019)". With no identity, the code is dropped and the row is
        // skipped.
        String identity = StringUtil.isEmpty(currentUser.getIdentity()) ? "" : currentUser.getIdentity() + (StringUtil.isEmpty(currentUser.getCode()) ? "" : "(" + currentUser.getCode() + ")");
        // This row and those after it up to the config block are read-only. Each is added only
        // when its value is non-empty, and each is followed by a divider.
        if (!StringUtil.isEmpty(identity)) {
            llInfoItemContainer.addView(genInfoItemView(R.string.identity, identity));
            llInfoItemContainer.addView(genInfoItemLineView());
        }

        String college = currentUser.getCollege();
        if (!StringUtil.isEmpty(college)) {
            llInfoItemContainer.addView(genInfoItemView(R.string.college, college));
            llInfoItemContainer.addView(genInfoItemLineView());
        }

        String specialty = currentUser.getSpecialty();
        if (!StringUtil.isEmpty(specialty)) {
            llInfoItemContainer.addView(genInfoItemView(R.string.specialty, specialty));
            llInfoItemContainer.addView(genInfoItemLineView());
        }

        String grade = currentUser.getGrade();
        if (!StringUtil.isEmpty(grade)) {
            llInfoItemContainer.addView(genInfoItemView(R.string.grade, grade));
            llInfoItemContainer.addView(genInfoItemLineView());
        }

        String clazz = currentUser.getClazz();
        if (!StringUtil.isEmpty(clazz)) {
            llInfoItemContainer.addView(genInfoItemView(R.string.clazz, clazz));
            llInfoItemContainer.addView(genInfoItemLineView());
        }

        String location = currentUser.getLocation();
        if (!StringUtil.isEmpty(location)) {
            llInfoItemContainer.addView(genInfoItemView(R.string.my_location, location));
            llInfoItemContainer.addView(genInfoItemLineView());
        }

        String enrollmentTime = currentUser.getEnrollmentTime();
        if (!StringUtil.isEmpty(enrollmentTime)) {
            llInfoItemContainer.addView(genInfoItemView(R.string.enrollment_time, enrollmentTime));
            llInfoItemContainer.addView(genInfoItemLineView());
        }

        // Any exception while reading or iterating the config items is swallowed. The rows added
        // so far stay, and the trailing divider is still removed below.
        try {
            List<BaseConfigItem> infoConfigItems = TerminalConfigUtil.getTerminalConfig().getProfileInfoConfigItems();
            for (BaseConfigItem item : infoConfigItems) {
                // The config item tagged "mobile" is skipped because a mobile row with its own
                // click target is already added above.
                if (item.getTag().equals("mobile"))
                    continue;
                infoItemView = genClickableInfoItemVeiw(item.getTitle(), item.getValue());
                infoItemView.setTag(item);
                infoItemView.setOnClickListener(clickProfileItemLis);
                llInfoItemContainer.addView(infoItemView);
                llInfoItemContainer.addView(genInfoItemLineView());
            }
        } catch (Exception e) {
        }

        // Every row is added with a divider after it, so removing the last child drops the divider
        // under the final row. The three built-in rows always come first, so the container is
        // never empty at this point.
        llInfoItemContainer.removeViewAt(llInfoItemContainer.getChildCount()-1);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.my_photo_ll:
                setAvatar();
                break;

            case R.id.id1:
                Intent intent = new Intent(this, MyNameSettingActivity.class);
                startActivity(intent);
                break;

            case R.id.id2:
                startActivity(new Intent(this, MySignSettingActivity.class));
                break;

            case R.id.id3:
                // Changing the mobile number opens a web page at the op server host's
                // /auth/user/bind_mobile path rather than a native screen. The title reads "modify
                // phone number".
                SCWebUtil.openWeb(this, getString(R.string.op_server_host) + "/auth/user/bind_mobile", "修改手机号");
                break;
        }
    }

    /**
     * 设置头像
     */
    private void setAvatar() {
        // selectImageSingle returns the requester id at once. The chosen image arrives later as an
        // OnSelectImageSingleEvent.
        requesterId = SelectImageUtil.selectImageSingle(this, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectImageMultipleResultEvent(OnSelectImageSingleEvent e) {
        if (requesterId != e.getRequesterId()) {
            return;
        }

        // Uploads the file at the picked image's real path.
        uploadAvatar(new File(e.getImage().getRealPath()));
    }

    private void uploadAvatar(final File file) {
        // doExecute runs the upload through UserBiz.updateFace, and the string it returns reaches
        // onExecuteSucceeded as the new face value.
        new FileTransferProgressTask<String>(this, R.string.uploading, R.string.upload) {
            @Override
            protected String doExecute() throws ZYException {
                return UserBiz.updateFace(file);
            }

            @Override
            protected void onExecuteSucceeded(String newFace) {
                // 上传头像成功后更新缓存的用户信息
                User user = App.getCurrentUser();
                // Updating the cached user makes later App.getCurrentUser() reads, including the
                // rebuild triggered below, see the new face.
                user.setFace(newFace);
                App.updateCacheUser(user);
                // Shows the local file, compressed and clipped, instead of fetching the new face.
                // This must run before the file is deleted on the next line.
                ivAvatar.setImageBitmap(ImageZoomUtil.clipImage(Compress.compressPictureToBitmap(App.getAppContext(), file)));
                file.delete();
                // This event makes this activity rebuild its rows and other subscribers, such as
                // MyFragment, refresh their header.
                EventBus.getDefault().post(new OnCurrentUserModifiedEvent());
            }
        }.execute();
    }

    /**
     * A config row's edit screen may answer with a result (the email), which the item saves.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to BaseConfigItem.onBindResult with this activity, whatever
        // its request code.
        BaseConfigItem.onBindResult(this, requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCurrentUserModifiedEvent(OnCurrentUserModifiedEvent e) {
        initOrUpdateView();
    }

    @Override
    protected boolean needRegisterEventBus() {
        // Opts in to event-bus registration, which both @Subscribe methods here depend on.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private View genInfoItemView(int labelResId, String value) {
        return genInfoItemView(getString(labelResId), value);
    }

    private View genInfoItemView(String label, String value) {
        // Inflated with no parent, so the row takes its layout params when it is added to the
        // container.
        LinearLayout infoItemView = (LinearLayout) View.inflate(this, R.layout.user_detail_info_item, null);
        TextView tvLabel = infoItemView.findViewById(R.id.tv_label);
        TextView tvValue = infoItemView.findViewById(R.id.tv_value);
        tvLabel.setText(label);
        tvValue.setText(value);
        return infoItemView;
    }

    private View genClickableInfoItemVeiw(int labelResId, String value) {
        return genClickableInfoItemVeiw(getString(labelResId), value);
    }

    /**
     * Same as genInfoItemView but with the clickable item layout. The caller sets the id or tag
     * and the listener.
     */
    private View genClickableInfoItemVeiw(String label, String value) {
        LinearLayout infoItemView = (LinearLayout) View.inflate(this, R.layout.user_detail_info_clickable_item, null);
        TextView tvLabel = infoItemView.findViewById(R.id.tv_label);
        TextView tvValue = infoItemView.findViewById(R.id.tv_value);
        tvLabel.setText(label);
        tvValue.setText(value);
        return infoItemView;
    }

    private View genInfoItemLineView() {
        View view = new View(this);
        // Divider: full width, 0.5 dp converted to pixels, in an opaque light grey.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 0.5f));
        view.setLayoutParams(params);
        view.setBackgroundColor(0xffe6e6e6);
        return view;
    }

    private View.OnClickListener clickProfileItemLis = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag was set in initOrUpdateView for config rows only. Results from the screen
            // that gotoBind opens come back through onActivityResult.
            BaseConfigItem item = (BaseConfigItem) v.getTag();
            item.gotoBind(MyDetailInfoActivity.this);
        }
    };

}
