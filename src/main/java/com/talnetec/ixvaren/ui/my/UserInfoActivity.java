/*
 * Shows a profile screen for one user, chosen by numeric id or by a code string taken from the
 * launching intent. onCreate reads those extras, sets up the pull-to-refresh view and puts it into
 * its refreshing state shortly after start. Each pull-down runs retrieveUserDetail, whose
 * background task fetches the detail, stores it in the shared user field and redraws through
 * updateUserView. The first redraw also attaches the click listeners, so the avatar viewer, post
 * and follow lists, phone call, follow toggle and blacklist toggle all work from that same user
 * field. The follow and blacklist toggles run as separate background tasks that change the field
 * and local state only after the server call succeeds.
 */
package com.talnetec.ixvaren.ui.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.pulltorefresh.PullToRefreshBase;
import cn.ixvaren.android.view.pulltorefresh.PullToRefreshScrollView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.BlacklistBiz;
import com.talnetec.ixvaren.api.biz.FriendsBiz;
import com.talnetec.ixvaren.api.biz.UserBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.local.data.FollowedUserDao;
import com.talnetec.ixvaren.model.AttachPic;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.model.UserDetail;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.CloudFileActivity;
import com.talnetec.ixvaren.ui.my.setting.ManageBlacklistActivity;
import com.talnetec.ixvaren.util.CommonOperation;
import com.talnetec.ixvaren.util.ui.ImageBrowserActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户详细信息界面：
 * 1、先显示：基本信息+微博
 * 2、用户头像点击可查看大图
 *
 */
public class UserInfoActivity extends BaseHeaderActivity {
	private ImageView ivAvatar;
    private ImageView ivSex;
    private TextView tvName;
    private TextView tvSummary;
    private LinearLayout llDetailInfoContainer;
    private LinearLayout llWeiboCount;
    private TextView tvWeiboCount;
    private LinearLayout llFollowedCount;
    private TextView tvFollowedCount;
    private LinearLayout llFollowerCount;
    private TextView tvFollowerCount;

    private ImageView ivFollowState;

    /**
     * Null until the first successful detail load; click handlers and both toggle tasks read and
     * change this single instance, and each refresh replaces it.
     */
    private User user;

    private PullToRefreshScrollView pullToRefreshScrollView;

    /**
     * Non-null while a detail request is running: retrieveUserDetail refuses to start a second
     * one, and onPostExecute sets it back to null.
     */
    private BizDataAsyncTask<UserDetail> detailTask;

    /**
     * Kept so onDestroy can cancel a follow request still running; each tap on the follow icon
     * creates a new task and overwrites this reference.
     */
    private BizDataAsyncTask<String> followOrNotTask;

    /**
     * -1 means the screen was opened by code rather than id; after a successful load it holds the
     * loaded user's id, so later refreshes and isLoginUser use the id.
     */
    private int userId;

    private String userCode;

    public static final String KEY_USER_ID = "key_user_id";

    public static final String KEY_USER_CODE = "key_user_code";

    private boolean listenerHasInited;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // The header's right text opens a personal letter but stays hidden until updateUserView
        // finds the profile is not the logged-in user's own.
        setHeaderRightTextRes(R.string.pl_msg);
        tvHeaderRight.setVisibility(View.INVISIBLE);
        Intent intent = getIntent();
        // Defaults to -1 when no id extra is given, which makes retrieveUserDetail look the user
        // up by userCode instead.
        userId = intent.getIntExtra(KEY_USER_ID, -1);
        userCode = intent.getStringExtra(KEY_USER_CODE);
        initView();
        // Runs 200 ms after creation and puts the scroll view into its refreshing state for the
        // first load.
        pullToRefreshScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefreshScrollView.setRefreshingFromStart();
            }
        }, 200);
    }

    /**
     * Called only after the first successful load, so taps on the avatar, counters, follow icon,
     * call and blacklist rows do nothing until data exists. The flag keeps later refreshes from attaching the listeners
     * again.
     */
    private void initListener() {
        ivAvatar.setOnClickListener(this);
        llWeiboCount.setOnClickListener(this);
        llFollowedCount.setOnClickListener(this);
        llFollowerCount.setOnClickListener(this);
        ivFollowState.setOnClickListener(this);
        findViewById(R.id.tv_action_name).setOnClickListener(this);
        findViewById(R.id.tv_blacklist).setOnClickListener(this);
        listenerHasInited = true;
    }

    @Override
    protected void onClickHeaderRight() {
        // Header right is only made visible after a load, so user is already set when this can be
        // tapped.
        CommonOperation.sendPersonalLetter(this, user);
    }

    public void initView() {
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        ivSex = (ImageView) findViewById(R.id.iv_sex);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvSummary = (TextView) findViewById(R.id.tv_summary);
        llDetailInfoContainer = (LinearLayout) findViewById(R.id.ll_detail_info_container);
        llWeiboCount = (LinearLayout) findViewById(R.id.ll_weibo);
        tvWeiboCount = (TextView) findViewById(R.id.tv_weibo_count);
        llFollowedCount = (LinearLayout) findViewById(R.id.ll_followed);
        tvFollowedCount = (TextView) findViewById(R.id.tv_followed_count);
        llFollowerCount = (LinearLayout) findViewById(R.id.ll_follower);
        tvFollowerCount = (TextView) findViewById(R.id.tv_follower_count);

        ivFollowState = (ImageView) findViewById(R.id.iv_follow_state);


        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        // Only pull-down loads data; pull-up is left empty because this screen has nothing to
        // page.
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
                                                         @Override
                                                         public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                                                             retrieveUserDetail();
                                                         }

                                                         @Override
                                                         public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

                                                         }
                                                     }
        );
        pullToRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.ic_progress_one));
        // Scrolling stays enabled while a refresh is running.
        pullToRefreshScrollView.setScrollingWhileRefreshingEnabled(true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            //放大用户头像
            case R.id.iv_avatar:
                if (user == null) {
                    return;
                }
                Intent intent = new Intent(UserInfoActivity.this, ImageBrowserActivity.class);
                ArrayList<AttachPic> pics = new ArrayList<>();
                // The avatar is passed as a one-item list holding only the face URL; the other two
                // constructor arguments are null.
                pics.add(new AttachPic(null, null, user.getFace()));
                intent.putExtra("pics", pics);
                startActivity(intent);
                break;
            case R.id.ll_weibo:
                if (user != null) {
                    Intent loginIntent = new Intent(UserInfoActivity.this, UserWeiboActivity.class);
                    loginIntent.putExtra("user", user);
                    startActivity(loginIntent);
                }
                break;
            case R.id.ll_followed:
                if (user != null) {
                    Intent loginIntent = new Intent(UserInfoActivity.this, FollowedActivity.class);
                    loginIntent.putExtra("user", user);
                    startActivity(loginIntent);
                }
                break;
            case R.id.ll_follower:
                if (user != null) {
                    Intent loginIntent = new Intent(UserInfoActivity.this, FollowerActivity.class);
                    loginIntent.putExtra("user", user);
                    startActivity(loginIntent);
                }
                break;
            case R.id.tv_action_name:
                // Places the call directly with ACTION_CALL. This row only gets its listener after
                // a successful load, so user is non-null here.
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + user.getPhoneNumber())));
                break;
            case R.id.tv_blacklist:
                updateBlacklistStatus();
                break;
            case R.id.iv_follow_state:
                //数据加载成功
                if (user != null) {
                    followOrNot();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Inflates one label row with no parent, so the caller chooses layout params when adding it;
     * the icon and label are resource ids, the content is plain text.
     */
    private View genInfoItemView(int iconResId, int labelNameResId, String labelContent) {
        LinearLayout infoItem = (LinearLayout) View.inflate(this, R.layout.item_user_detail_info, null);
        ImageView iconView = (ImageView) infoItem.findViewById(R.id.iv_icon);
        TextView labelNameView = (TextView) infoItem.findViewById(R.id.tv_lable_name);
        TextView labelContentView = (TextView) infoItem.findViewById(R.id.tv_lable_content);
        iconView.setImageResource(iconResId);
        labelNameView.setText(labelNameResId);
        labelContentView.setText(labelContent);
        return infoItem;
    }

	/**
	 * Starts one background detail request; a pull while a request is running returns at once, and
	 * that request's onPostExecute closes the refresh header.
	 */
	private void retrieveUserDetail() {
        //已经有加载任务
        if (detailTask != null) {
            return;
        }
        detailTask = new BizDataAsyncTask<UserDetail>(
        ) {

            @Override
            protected UserDetail doExecute() throws ZYException,
                    BizFailure {
                UserDetail userDetail;
                // Picks the endpoint: an id equal to the logged-in user's calls the no-argument
                // detail(), another id such as 57 calls detail(57), and -1 falls back to
                // detail(userCode).
                if (userId != -1) {
                    if (isLoginUser()) {
                        userDetail = UserBiz.detail();
                    } else {
                        userDetail = UserBiz.detail(userId);
                    }
                } else {
                    userDetail = UserBiz.detail(userCode);
                }
                return userDetail;
            }

            @Override
            protected void onPostExecute(Boolean succeeded) {
                super.onPostExecute(succeeded);
                // Runs after success or failure, so clearing the task here lets the next pull
                // start a new request.
                detailTask = null;
                pullToRefreshScrollView.onRefreshComplete();
            }

            @Override
            protected void onExecuteSucceeded(UserDetail userDetail) {

                // The loaded user is stored in the field here on the UI thread, and the view reads
                // from user.
                if (userDetail == null || userDetail.getUser() == null) {
                    // A null detail or user leaves the previous user and views as they were.
                    return;
                }
                user = userDetail.getUser();
                //通过code进入信息界面时需要补上uid
                userId = user.getId();
                // userId was just taken from the loaded user, so a screen opened by code for the
                // logged-in account is recognised here too.
                if (isLoginUser()) {
                    //返回的user中没有默认机构id，需要把从本地拿到的默认登录机构id设进去
                    user.setDefaultOrgId(App.getCurrentUser().getDefaultOrgId());
                    //更新缓存的user
                    App.updateCacheUser(user);
                }
                // Not reached when the load fails, so listeners stay unattached until some load
                // succeeds.
                updateUserView();
            }
        };

        detailTask.execute();
    }

    /**
     * 关注
     * 如果已关注 ——> 取消关注
     * 如果未关注 ——> 关注
     */
    private void followOrNot() {
        // The simple loading view passed in is shown while the request runs.
        followOrNotTask = new BizDataAsyncTask<String>(this.getSimpleLoadingView()) {

            @Override
            protected void onExecuteSucceeded(String followState) {
                // The returned state drives both the icon and the local followed-user table:
                // "unfollow" deletes the row, any other value adds the user, and only "havefollow"
                // or "eachfollow" change the icon. The state is then saved on user, so the next
                // tap sends the opposite request.
                FollowedUserDao followedUserDao = FollowedUserDao.getInstance();
                //未关注
                if (followState.equals("unfollow")) {
                    //修改关注状态图标
                    ivFollowState.setImageResource(R.drawable.icon_user_info_unfollow);
                    //从数据库删除关注成员
                    followedUserDao.deleteFollowedUserByUId(user.getId());
                } else {
                    //从数据库增加关注成员
                    followedUserDao.addFollowedUser(user);
                    //已加关注
                    if (followState.equals("havefollow")) {
                        //修改关注状态图标为：已加关注
                        ivFollowState.setImageResource(R.drawable.icon_user_info_has_followed);
                        //互加关注
                    } else if (followState.equals("eachfollow")){
                        //修改关注状态图标为：互加关注
                        ivFollowState.setImageResource(R.drawable.icon_user_info_each_follow);
                    }
                }
                //更新：是否关注
                user.setIsFollowed(followState);
            }

            @Override
            protected String doExecute() throws ZYException, BizFailure {
                String followState;
                // Any state other than "unfollow" is treated as followed, so both "havefollow" and
                // "eachfollow" send FriendsBiz.unfollow for this id.
                if (user.getIsFollowed().equals("unfollow")) {
                    followState = FriendsBiz.follow(user.getId());
                } else {
                    followState = FriendsBiz.unfollow(user.getId());
                }
                return followState;
            }
        };
        followOrNotTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests still running so they do not update views of a destroyed activity.
        if (detailTask != null) {
            detailTask.cancel(true);
        }

        if (followOrNotTask != null) {
            followOrNotTask.cancel(true);
        }
    }

	/**
	 * Redraws every part from the current user field; it runs after each successful load, so it
	 * resets views instead of adding to them.
	 */
	private void updateUserView() {
        //基本信息
        String userName = user.getUserName();
        String face = user.getFace();
        tvName.setText(userName);
        setHeaderCenterTextStr(userName);
        // With an empty face the avatar view is not loaded again and keeps whatever it showed
        // before.
        if (!StringUtil.isEmpty(face)) {
            LoadImageUtil.loadImage(UserInfoActivity.this, face, R.drawable.user_center_avatar_default, R.drawable.user_center_avatar_default, ivAvatar);
        }
        int sex = user.getSex();
        ivSex.setVisibility(View.VISIBLE);
        // Sex 1 shows the male icon, 0 the female icon, and any other value hides the icon but
        // keeps its space.
        if (sex == 1) {
            ivSex.setImageResource(R.drawable.male);
        } else if (sex == 0) {
            ivSex.setImageResource(R.drawable.female);
        } else {
            ivSex.setVisibility(View.INVISIBLE);
        }
        //个性签名
        String summary = user.getMood();
        // An empty mood shows the no-summary string instead of a blank line.
        tvSummary.setVisibility(View.VISIBLE);
        if (!StringUtil.isEmpty(summary)) {
            tvSummary.setText(summary);
        } else {
            tvSummary.setText(R.string.no_summary);
        }

        //微博一览
        tvWeiboCount.setText("" + user.getWeiboCount());
        // The counts are joined to an empty string so setText receives text; an int would go to
        // setText(int) and be read as a resource id.
        tvFollowedCount.setText("" + user.getFollowingCount());
        tvFollowerCount.setText("" + user.getFollowerCount());

        //详细信息
        llDetailInfoContainer.removeAllViews();
        //更新详细信息界面
        if (user.getUserType() == 1 && getResources().getBoolean(R.bool.is_support_teaching)) {//显示课件云盘
            // The courseware row appears only for user type 1 when the teaching flag resource is
            // true. It gets its own bottom margin and opens this user's cloud disk read-only,
            // passing the id as a string.
            View cloudDiskItem = genInfoItemView(R.drawable.icon_user_info_cloud_disk, R.string.courseware, "");
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.lable_margin_in_my_fragment));
            llDetailInfoContainer.addView(cloudDiskItem, layoutParams);
            cloudDiskItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloudFileActivity.startForOnlyRead(UserInfoActivity.this, user.getId() + "");
                }
            });
        }
        // The other rows are added only when their text is non-empty, in a fixed order: identity,
        // email, college, specialty, grade, class. Identity is shown as identity(param), so X with
        // param Y reads X(Y).
        String userIdentity = user.getIdentity();
        if (!StringUtil.isEmpty(userIdentity)) {
            View userIdentityItem = genInfoItemView(R.drawable.icon_user_info_identity, R.string.identity, userIdentity + "(" + user.getUserIdentityParam() + ")");
            llDetailInfoContainer.addView(userIdentityItem);
        }
        String email = user.getEmail();
        if (!StringUtil.isEmpty(email)) {
            View emailItem = genInfoItemView(R.drawable.icon_user_info_email, R.string.email, email);
            llDetailInfoContainer.addView(emailItem);
        }
        String college = user.getCollege();
        if (!StringUtil.isEmpty(college)) {
            View collegeItem = genInfoItemView(R.drawable.icon_user_info_yuan, R.string.college, college);
            llDetailInfoContainer.addView(collegeItem);
        }
        String specialty = user.getSpecialty();
        if (!StringUtil.isEmpty(specialty)) {
            View specialtyItem = genInfoItemView(R.drawable.icon_user_info_xi, R.string.specialty, specialty);
            llDetailInfoContainer.addView(specialtyItem);
        }
        String grade = user.getGrade();
        if (!StringUtil.isEmpty(grade)) {
            View gradeItem = genInfoItemView(R.drawable.icon_user_info_ji, R.string.grade, grade);
            llDetailInfoContainer.addView(gradeItem);
        }
        String clazz = user.getClazz();
        if (!StringUtil.isEmpty(clazz)) {
            View clazzItem = genInfoItemView(R.drawable.icon_user_info_ban, R.string.clazz, clazz);
            llDetailInfoContainer.addView(clazzItem);
        }
        // Only the last row gets the selector background; with no rows nothing is changed.
        if (llDetailInfoContainer.getChildCount() > 0) {
            llDetailInfoContainer.getChildAt(llDetailInfoContainer.getChildCount() - 1).
                    setBackgroundResource(R.drawable.common_item_selector);
        }

        // Follow icon and letter header are shown only on other users' profiles. An isFollowed
        // value other than the three known states leaves the icon as it was.
        if (!isLoginUser()) {
            tvHeaderRight.setVisibility(View.VISIBLE);
            ivFollowState.setVisibility(View.VISIBLE);
            String isFollowed = user.getIsFollowed();
            if (isFollowed.equals("unfollow")) {
                ivFollowState.setImageResource(R.drawable.icon_user_info_unfollow);
            } else if (isFollowed.equals("havefollow")){
                ivFollowState.setImageResource(R.drawable.icon_user_info_has_followed);
            } else if (isFollowed.equals("eachfollow")) {
                ivFollowState.setImageResource(R.drawable.icon_user_info_each_follow);
            }
        }

        if (!listenerHasInited) {
            initListener();
        }
    }

    /**
     * Compares the current userId with the cached logged-in user; before a code-opened screen
     * finishes its first load, userId is -1.
     */
    private boolean isLoginUser() {
        User loginUser = App.getCurrentUser();
        return userId == loginUser.getId();
    }

    /**
     * Toggles blacklist membership on the server, using the user's code rather than the id; the
     * direction comes from the user's current flag.
     */
    private void updateBlacklistStatus() {
        new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                if (user.isInBlacklist()) {
                    BlacklistBiz.removeBlacklist(user.getCode());
                } else {
                    BlacklistBiz.addBlacklist(user.getCode());
                }
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                // The flag is flipped only after the server call succeeds, so a failed request
                // leaves the local state as it was. The message then shown follows the new flag.
                user.setInBlacklist(!user.isInBlacklist());
                if (user.isInBlacklist()) {
                    App.Logger.t(UserInfoActivity.this, "已添加到黑名单");
                } else {
                    App.Logger.t(UserInfoActivity.this, "已移出黑名单");
                }
                // Posts the changed user on the default EventBus so subscribers to
                // BlacklistChangeEvent can update their copy.
                EventBus.getDefault().post(new ManageBlacklistActivity.BlacklistChangeEvent(user));
            }
        }.execute();
    }
}
