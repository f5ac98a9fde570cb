/*
 * The "my" tab shows a header with the user's name, avatar, signature and four counts, above
 * profile items that ProfileItemHelper builds. initView wires up the views and the pull-to-refresh
 * control, and 200 ms after the activity is created a refresh is started from the top. A pull-down
 * calls retrieveUserDetailById, which fetches the user detail in a task, writes the fetched user
 * to the app cache, then stores it in user and calls updateUserView. Header click listeners are
 * attached only on the first updateUserView, and most click cases also require user to be set.
 * Events reload the user from the cache or refresh the new-message prompts.
 */
package com.talnetec.ixvaren.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.talnetec.ixvaren.api.biz.UserBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.jobs.event.UpdateNewMessageCountEvent;
import com.talnetec.ixvaren.model.AttachPic;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.model.UserDetail;
import com.talnetec.ixvaren.ui.home.event.OnUpdateOneWeiboDraftEvent;
import com.talnetec.ixvaren.ui.main.BaseMainTabFragment;
import com.talnetec.ixvaren.ui.message.event.OnCurrentUserModifiedEvent;
import com.talnetec.ixvaren.ui.my.setting.MySettingActivity;
import com.talnetec.ixvaren.ui.my.util.ProfileItemHelper;
import com.talnetec.ixvaren.util.ui.ImageBrowserActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFragment extends BaseMainTabFragment implements View.OnClickListener {
    /**
     * Null until the first successful fetch or user-modified event. Most click cases do nothing
     * while it is null.
     */
    private User user;

    private ImageView ivAvatar, ivSex;
    private TextView tvName, tvSummary, tvWeiboCount, tvFollowedCount,
            tvFollowerCount, tvFavoriteCount;
    private LinearLayout llItemContainer;
    private RelativeLayout rlUserInfo;

    /**
     * Ensures initListener runs only once, from the first updateUserView.
     */
    private boolean listenerHasInited;
    private ProfileItemHelper itemHelper;
    private PullToRefreshScrollView pullToRefreshScrollView;

    /**
     * Non-null while a fetch is in flight, which stops overlapping fetches. It is cleared in
     * onPostExecute.
     */
    private BizDataAsyncTask<UserDetail> task;

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_my;
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // Starts a refresh from the top 200 ms after setup. Only onPullDownToRefresh calls
        // retrieveUserDetailById.
        pullToRefreshScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefreshScrollView.setRefreshingFromStart();
            }
        }, 200);
    }

    private void initView() {
        ivAvatar = findViewById(R.id.iv_avatar);

        ivSex = findViewById(R.id.iv_sex);

        tvName = findViewById(R.id.tv_name);
        // Shows the cached name at once, before any fetch completes.
        tvName.setText(App.getCurrentUser().getUserName());

        rlUserInfo = findViewById(R.id.ll_header);

        tvSummary = findViewById(R.id.tv_summary);

        tvWeiboCount = findViewById(R.id.tv_weibo_count);
        tvFollowedCount = findViewById(R.id.tv_followed_count);
        tvFollowerCount = findViewById(R.id.tv_follower_count);
        tvFavoriteCount = findViewById(R.id.tv_favorite_count);

        pullToRefreshScrollView = findViewById(R.id.pull_refresh_scrollview);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                retrieveUserDetailById();
            }

            // Pulling up does nothing.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        pullToRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.ic_progress_one));
        // The list can still be scrolled while a refresh is running.
        pullToRefreshScrollView.setScrollingWhileRefreshingEnabled(true);

        /*设置*/
        findViewById(R.id.tv_settings).setOnClickListener(this);

        /*我的画像*/
        findViewById(R.id.tv_portrait).setOnClickListener(this);

        // The helper fills the item container and later supplies the new-message count and prompt
        // updates.
        itemHelper = new ProfileItemHelper(getAct());
        llItemContainer = findViewById(R.id.ll_container);
        itemHelper.fillItemsView(llItemContainer);
    }


    private void initListener() {
        // Attached lazily, so taps on the header, avatar, counts and QR icon do nothing until user
        // data has been shown once.
        ivAvatar.setOnClickListener(this);
        rlUserInfo.setOnClickListener(this);
        findViewById(R.id.ll_weibo).setOnClickListener(this);
        findViewById(R.id.ll_followed).setOnClickListener(this);
        findViewById(R.id.ll_follower).setOnClickListener(this);
        findViewById(R.id.ll_favorite).setOnClickListener(this);
        findViewById(R.id.iv_qr).setOnClickListener(this);
        listenerHasInited = true;
    }


    /**
     * 根据user的信息更新UI
     */
    private void updateUserView() {
        String userName = user.getUserName();
        String face = user.getFace();
        tvName.setText(userName);
        // The avatar reloads only when the face is non-empty; otherwise the previous image stays.
        if (!StringUtil.isEmpty(face)) {
            LoadImageUtil.loadImage(this, face,
                    R.drawable.user_center_avatar_default,
                    R.drawable.user_center_avatar_default, ivAvatar);
        }

        //用户签名
        String signature = user.getMood();
        // The summary is always shown, falling back to the no_summary text when the signature is
        // empty.
        tvSummary.setVisibility(View.VISIBLE);
        if (!StringUtil.isEmpty(signature)) {
            tvSummary.setText(signature);
        } else {
            tvSummary.setText(R.string.no_summary);
        }
        // Concatenating with "" turns each count into text for the label.
        tvWeiboCount.setText(user.getWeiboCount() + "");
        tvFollowedCount.setText(user.getFollowingCount() + "");
        tvFollowerCount.setText(user.getFollowerCount() + "");
        tvFavoriteCount.setText(user.getFavCount() + "");
        if (!listenerHasInited) {
            initListener();
        }
    }


    private void retrieveUserDetailById() {
        // A second pull while a fetch is running is ignored; that pull's refresh indicator is
        // cleared when the running task finishes.
        if (task != null) {
            return;
        }

        task = new BizDataAsyncTask<UserDetail>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected UserDetail doExecute() throws ZYException, BizFailure {
                UserDetail detail = UserBiz.detail();
                User user = detail != null ? detail.getUser() : null;
                if (user != null) {
                    // Carries the locally known default org id over to the fetched user, so
                    // updating the cache does not replace it with the fetched value.
                    user.setDefaultOrgId(App.getCurrentUser().getDefaultOrgId());
                    App.updateCacheUser(user);
                }
                return detail;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Runs whatever the result value is, clearing the guard so the next pull can fetch
                // again and ending the refresh indicator.
                task = null;
                pullToRefreshScrollView.onRefreshComplete();
            }

            @Override
            protected void onExecuteSucceeded(UserDetail detail) {
                // A null detail or user leaves the header as it was.
                if (detail == null || detail.getUser() == null) {
                    return;
                }
                user = detail.getUser();
                updateUserView();

            }


        };
        task.execute();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_header:// 详细资料
                if (user != null) {
                    Intent intent = new Intent(mainAct, MyDetailInfoActivity.class);
                    mainAct.startActivity(intent);
                }
                break;
            case R.id.iv_avatar:// 查看头像效果
                if (user != null) {
                    Intent intent = new Intent(mainAct, ImageBrowserActivity.class);
                    ArrayList<AttachPic> pics = new ArrayList<>();
                    // Opens the image browser with a single AttachPic whose only set value is the
                    // user's face, passed as the "pics" extra.
                    pics.add(new AttachPic(null, null, user.getFace()));
                    intent.putExtra("pics", pics);
                    mainAct.startActivity(intent);
                }
                break;
            case R.id.ll_weibo: // 用户参与的微博
                if (user != null) {
                    Intent weiIntent = new Intent(mainAct, UserWeiboActivity.class);
                    weiIntent.putExtra("user", user);
                    mainAct.startActivity(weiIntent);
                }
                break;
            case R.id.ll_followed: // 关注
                if (user != null) {
                    Intent followedIntent = new Intent(mainAct,
                            FollowedActivity.class);
                    followedIntent.putExtra("user", user);
                    mainAct.startActivity(followedIntent);
                }
                break;
            case R.id.ll_follower: // 粉丝
                if (user != null) {
                    Intent followerIntent = new Intent(mainAct,
                            FollowerActivity.class);
                    followerIntent.putExtra("user", user);
                    mainAct.startActivity(followerIntent);
                }
                break;
            case R.id.ll_favorite: // 收藏
                if (user != null) {
                    Intent favIntent = new Intent(mainAct,
                            FavoriteWeiboActivity.class);
                    mainAct.startActivity(favIntent);
                }
                break;
            // The QR, settings and portrait cases do not check user.
            case R.id.iv_qr:
                Intent intent = new Intent(mainAct, MyQRActivity.class);
                mainAct.startActivity(intent);
                break;

            case R.id.tv_settings: /*设置*/
                intent = new Intent(mainAct, MySettingActivity.class);
                mainAct.startActivity(intent);

                break;

            case R.id.tv_portrait: /*我的画像*/
                intent = new Intent(mainAct, MyPortraitActivity.class);
                mainAct.startActivity(intent);

                break;
        }
    }

    @Override
    public void onDestroy() {
        // Cancels an in-flight fetch when the fragment is destroyed.
        if (task != null) {
            task.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void autoRefresh() {

    }

    @Override
    public int getNewMessageCount() {
        // Delegates to the helper, so it requires initView to have run first.
        return itemHelper.getNewMessageCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCurrentUserModifiedEvent(OnCurrentUserModifiedEvent e) {
        // Reads the cached user that the sender updated; if this is the first update, it also
        // attaches the header listeners.
        user = App.getCurrentUser();
        updateUserView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateOneWeiboDraftEvent(OnUpdateOneWeiboDraftEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UpdateNewMessageCountEvent event) {
        // Refreshes the helper's new-message prompts on the main thread.
        itemHelper.updateNewMsgPromptView();
    }
}
