/*
 * Shows one post (weibo) in detail, with its forwards, comments and likes below it. onCreate takes
 * either a whole post or only an id from the Intent. loadWeiboDetail then fetches the full post in
 * the background, and only after that does init bind the views and switchView open the comment
 * tab. The three tabs exist twice, once in the scrolling tab bar and once in a sticky copy that
 * onScrolling shows near the top; the cur* fields hold the selection for both copies. Liking is
 * applied locally first and undone if the server call fails, and EventBus handlers keep the post,
 * forward list and comment list in step with changes made elsewhere.
 */
package com.talnetec.ixvaren.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;
import cn.ixvaren.android.view.ninegrid.NineGridView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.WeiboBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.local.data.WeiboDao;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Comment;
import com.talnetec.ixvaren.model.SharedSource;
import com.talnetec.ixvaren.model.SupplyDemand;
import com.talnetec.ixvaren.model.Weibo;
import com.talnetec.ixvaren.ui.BaseSensorHeaderActivity;
import com.talnetec.ixvaren.ui.home.action.TranspondWeiboAdapter1;
import com.talnetec.ixvaren.ui.home.action.TranspondWeiboListView;
import com.talnetec.ixvaren.ui.home.action.WeiboCommentAdapter1;
import com.talnetec.ixvaren.ui.home.action.WeiboCommentListView;
import com.talnetec.ixvaren.ui.home.action.WeiboDetailScrollView;
import com.talnetec.ixvaren.ui.home.action.WeiboLikedUserAdapter1;
import com.talnetec.ixvaren.ui.home.action.WeiboLikedUserListView;
import com.talnetec.ixvaren.ui.home.action.XXListView;
import com.talnetec.ixvaren.ui.home.app.supply_demand.SupplyDemandDetailActivity;
import com.talnetec.ixvaren.ui.home.event.InsertOrUpdateCommentEvent;
import com.talnetec.ixvaren.ui.home.event.InsertOrUpdateWeiboEvent;
import com.talnetec.ixvaren.ui.home.event.TransferWeiboEvent;
import com.talnetec.ixvaren.ui.listview.RotatableImageView;
import com.talnetec.ixvaren.util.CommonOperation;
import com.talnetec.ixvaren.util.WeiboMoreOperationUtil;
import com.talnetec.ixvaren.util.audio.ZYAudio;
import com.talnetec.ixvaren.util.audio.ZYAudioPlayer;
import com.talnetec.ixvaren.util.ui.WebActivity;
import com.talnetec.ixvaren.util.ui.WeiboContentUtil;
import com.talnetec.ixvaren.widget.AudioPlayingImageView;
import com.talnetec.ixvaren.widget.WeiboAttachFilesView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeiboDetailActivity1 extends BaseSensorHeaderActivity
        implements WeiboDetailScrollView.OnScrollingListener, WeiboDetailScrollView.onScrolledToBottomListener {
    /**
     * These four keys are string resource ids used only as unique keys for View.setTag(int,
     * Object), which needs a resource id as its key. setVoiceView stores the audio and its three
     * indicator views under them, and onAudioClicklistener reads them back.
     */
    private static final int TAG_AUDIO_OBJECT = R.string.about;
    private static final int TAG_START_PLAY_IMAGE_VIEW = R.string.address;
    private static final int TAG_PLAYING_IMAGE_VIEW = R.string.all;
    private static final int TAG_AUDIO_LOADING_IMAGE_IVEW = R.string.agree;
    private WeiboDetailScrollView scrollView;
    private LinearLayout llTabContainer;
    private LinearLayout llTranspondContent;
    private LinearLayout llCommentContent;
    private LinearLayout llLikeContent;
    // 顶部标签
    private LinearLayout llSticky;
    private TranspondWeiboListView lvTranspond;
    private WeiboCommentListView lvComment;
    private WeiboLikedUserListView lvLike;
    private ImageView ivLike;
    private BizDataAsyncTask<Void> likeTask;
    /**
     * Id from the "weibo_id" extra, read by doExecute only when no whole post came in the Intent;
     * it stays 0 if neither extra is present.
     */
    private int WeiboId;
    /**
     * Stays -1 unless the Intent carries "group_id" along with a whole post; it is handed on to
     * the more-operations dialog.
     */
    private int groupId = -1;
    private TextView tvCommentTab;
    private TextView tvLikeTab;
    private TextView tvTranspondTab;
    private TextView tvCommentTabInSticky;
    private TextView tvLikeTabInSticky;
    private TextView tvTranspondTabInSticky;
    /**
     * Null until loaded when only an id was passed; doExecute and the event handlers replace it.
     */
    private Weibo weibo;
    private WeiboDao weiboDao = WeiboDao.getInstance();
    /**
     * A single adapter serves both the body's grid and the forwarded post's grid, since
     * setVideoAndPicView attaches it to whichever grid it is given.
     */
    private HomeAdapter1.NineGridImageAdapter nineGridImageAdapter = new HomeAdapter1.NineGridImageAdapter();
    // 标记scrollview滑动到特定位置时，才显示sticky
    private int stickyTabHeaderIndex;
    /**
     * Reused buffer for getLocationOnScreen in onScrolling, so no array is allocated on each
     * scroll callback.
     */
    private int[] tabLocation = new int[2];

    // tab栏被选中的View及其相关View
    private TextView curSelectedTabView;
    private TextView curSelectedTabViewInSticky;
    private LinearLayout curDisplayedContentView;
    private XXListView curDisplayedListView;
    private BaseAdapter curAdapter;
    /**
     * 0 means no tab has been chosen yet, which lets switchView skip deselecting a previous tab on
     * its first call.
     */
    private int curSelectedTabViewId;

    private TranspondWeiboAdapter1 transpondAdapter;
    private WeiboCommentAdapter1 commentAdapter;
    private WeiboLikedUserAdapter1 likeAdapter;
    /**
     * These lists back the three adapters; the event handlers edit them in place and then notify
     * the adapter.
     */
    private List<BaseModel> transpondWeiboList = new ArrayList<BaseModel>(), commentList = new ArrayList<BaseModel>(),
            likeUserList = new ArrayList<BaseModel>();

    /**
     * No views are bound here; init runs only after the detail load succeeds. Example: extras with
     * weibo_id=42 only leave weibo null and WeiboId 42, so doExecute fetches post 42.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibo_detail1);
        setHeaderCenterTextRes(R.string.weibo_body);
        setHeaderRightBgRes(R.drawable.weibo_detail_more_selector);
        Intent intent = getIntent();
        // A whole post takes precedence over a bare id, yet it is still reloaded by its id before
        // anything is shown.
        if (intent.hasExtra("weibo")) {
            weibo = (Weibo) intent.getSerializableExtra("weibo");
            groupId = intent.getIntExtra("group_id", -1);
        } else if (intent.hasExtra("weibo_id")) {
            WeiboId = intent.getIntExtra("weibo_id", 0);
        }
        loadWeiboDetail();
    }

    /**
     * 切换回复、转发、赞tab
     */
    private void switchView(int selectedTabViewId) {
        // 重复点击当前选中的tab栏，刷新相应的listView
        if (curSelectedTabViewId != 0) {
            if (curSelectedTabViewId == selectedTabViewId) {
                if (llSticky.getVisibility() == View.VISIBLE) {
                    // 令scrollView滚动校正到"转发"Tab栏的位置
                    scrollView.requestChildFocus(scrollView.getChildAt(0), llTabContainer);
                }
                curDisplayedListView.refreshNew();
                return;
            } else {
                // The old selection must be cleared in both copies here, because once the fields
                // are overwritten below the previous views are no longer reachable.
                curSelectedTabView.setSelected(false);
                curSelectedTabViewInSticky.setSelected(false);
                curDisplayedContentView.setVisibility(View.GONE);
            }
        }
        curSelectedTabViewId = selectedTabViewId;
        // Each tab id and its sticky twin map to the same views, so clicking either copy gives the
        // same state. Example: tv_sticky_like_tab selects tvLikeTab and tvLikeTabInSticky and
        // shows llLikeContent.
        switch (curSelectedTabViewId) {
            case R.id.tv_transpond_tab:
            case R.id.tv_sticky_transpond_tab:
                curSelectedTabView = tvTranspondTab;
                curSelectedTabViewInSticky = tvTranspondTabInSticky;
                curDisplayedContentView = llTranspondContent;
                curDisplayedListView = lvTranspond;
                curAdapter = transpondAdapter;
                break;
            case R.id.tv_comment_tab:
            case R.id.tv_sticky_comment_tab:
                curSelectedTabView = tvCommentTab;
                curSelectedTabViewInSticky = tvCommentTabInSticky;
                curDisplayedContentView = llCommentContent;
                curDisplayedListView = lvComment;
                curAdapter = commentAdapter;
                break;
            case R.id.tv_like_tab:
            case R.id.tv_sticky_like_tab:
                curSelectedTabView = tvLikeTab;
                curSelectedTabViewInSticky = tvLikeTabInSticky;
                curDisplayedContentView = llLikeContent;
                curDisplayedListView = lvLike;
                curAdapter = likeAdapter;
                break;
            default:
                break;
        }
        curSelectedTabView.setSelected(true);
        curSelectedTabViewInSticky.setSelected(true);
        curDisplayedContentView.setVisibility(View.VISIBLE);
        // The adapter is attached the first time a tab is shown; later switches back to it keep
        // the one already attached.
        if (curDisplayedListView.getAdapter() == null) {
            curDisplayedListView.setAdapter(curAdapter);
        }
    }

    /**
     * Needs weibo to be non-null, as it reads the post's fields at once; it is called only from
     * onExecuteSucceeded, after the load.
     */
    private void init() {
        llTabContainer = (LinearLayout) findViewById(R.id.ll_tab_container);
        scrollView = (WeiboDetailScrollView) findViewById(R.id.scroll_view);
        scrollView.setOnScrollingListener(this);
        scrollView.setOnScrolledToBottomListener(this);
        llSticky = (LinearLayout) findViewById(R.id.ll_sticky);

        llTranspondContent = (LinearLayout) findViewById(R.id.ll_transpond);
        llCommentContent = (LinearLayout) findViewById(R.id.ll_comment);
        llLikeContent = (LinearLayout) findViewById(R.id.ll_like);

        lvTranspond = (TranspondWeiboListView) findViewById(R.id.lv_transpond);
        lvTranspond.setWeibo(weibo);

        lvComment = (WeiboCommentListView) findViewById(R.id.lv_comment);
        lvComment.setWeibo(weibo);

        transpondAdapter = new TranspondWeiboAdapter1(transpondWeiboList, this);
        transpondAdapter.setWeibo(weibo);

        lvLike = (WeiboLikedUserListView) findViewById(R.id.lv_like);
        lvLike.setWeibo(weibo);
        commentAdapter = new WeiboCommentAdapter1(commentList, this);
        commentAdapter.setWeibo(weibo);
        likeAdapter = new WeiboLikedUserAdapter1(likeUserList, this);
        likeAdapter.setWeibo(weibo);

        // tabText
        tvTranspondTab = (TextView) llTabContainer.findViewById(R.id.tv_transpond_tab);
        // Each tab is looked up inside its own container, the normal bar or the sticky copy, which
        // use separate ids.
        tvTranspondTabInSticky = (TextView) llSticky.findViewById(R.id.tv_sticky_transpond_tab);
        tvCommentTab = (TextView) llTabContainer.findViewById(R.id.tv_comment_tab);
        tvCommentTabInSticky = (TextView) llSticky.findViewById(R.id.tv_sticky_comment_tab);
        tvLikeTab = (TextView) llTabContainer.findViewById(R.id.tv_like_tab);
        tvLikeTabInSticky = (TextView) llSticky.findViewById(R.id.tv_sticky_like_tab);

        ImageView ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        LoadImageUtil.loadImage(this, weibo.getUserface(), R.drawable.default_avatar, R.drawable.default_avatar, ivAvatar);
        // A click on the avatar reaches onClick, whose iv_avatar case opens the author's profile.
        ivAvatar.setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_name)).setText(weibo.getUsername());
        ((TextView) findViewById(R.id.tv_time_and_from)).setText(DatetimeUtil.convertDateTime(weibo.getTimestamp()) + "  " + weibo.getFromString());
        TextView tvWeiboContent = (TextView) findViewById(R.id.tv_weibo_content);
        // The same helper is called with true for the forwarded post in setTranspondWeibo.
        WeiboContentUtil.setWeiboDetailContent(this, weibo, tvWeiboContent, false);

        setShowAppDetailView(findViewById(R.id.tv_show_app_detail), weibo);


        NineGridView nineGridView = (NineGridView) findViewById(R.id.nine_grid_view);
        setVideoAndPicView(weibo, nineGridView);

        // 语音模块
        setVoiceView(weibo, findViewById(R.id.voice_view));

        // 附件模块
        WeiboAttachFilesView attachFilesView = (WeiboAttachFilesView) findViewById(R.id.attach_file_list);
        setAttachFilesView(weibo, attachFilesView);

        // 原微博已被删除的提示
        TextView tvPromptTransWeiboIsDel = (TextView) findViewById(R.id.tv_prompt_trans_weibo_is_del);
        // The notice shows only when isTransWbHasDel is set; the grid and attachment helpers also
        // hide their content in that case.
        if (weibo.isTransWbHasDel())
            tvPromptTransWeiboIsDel.setVisibility(View.VISIBLE);
        else tvPromptTransWeiboIsDel.setVisibility(View.GONE);

        View transpondWeiboView = findViewById(R.id.transpond_weibo_view);
        setTranspondWeibo(weibo, transpondWeiboView);


        // 微博下方的几个【按钮】
        findViewById(R.id.ll_wb_action_transpond).setOnClickListener(this);
        findViewById(R.id.ll_wb_action_comment).setOnClickListener(this);
        findViewById(R.id.ll_wb_action_like).setOnClickListener(this);
        ivLike = (ImageView) findViewById(R.id.iv_like);

        // The like icon's selected state mirrors hasLike; changeLikeStatus keeps the two in step
        // afterwards.
        ivLike.setSelected(weibo.hasLike());

        // Must come after the tab views are found above, since it writes the counts into all six
        // of them.
        updateWeiboActionCountViews();

        // All six tab views are routed through onClick to switchView.
        tvTranspondTab.setOnClickListener(this);
        tvTranspondTabInSticky.setOnClickListener(this);
        tvCommentTab.setOnClickListener(this);
        tvCommentTabInSticky.setOnClickListener(this);
        tvLikeTab.setOnClickListener(this);
        tvLikeTabInSticky.setOnClickListener(this);
    }

    /**
     * doExecute runs in the background; onPostExecute ignores the task's flag and reports success
     * only if weibo is set. If getWeiboDetail returns null, weibo becomes null even when one came
     * in the Intent, and the activity finishes.
     */
    private void loadWeiboDetail() {
        new BizDataAsyncTask<Void>((SimpleLoadingView) getSimpleLoadingView().setDefaultLoadingBgColor(0xffe5e5e5)) {

            @Override
            protected void onPostExecute(Boolean flag) {
                if (weibo == null) {
                    finish();
                    super.onPostExecute(false);
                } else {
                    super.onPostExecute(true);
                }
            }

            @Override
            protected void onExecuteSucceeded(Void param) {
                init();

                // Posting waits until layout is done, so getLocationOnScreen gives the real
                // position. Example: a scroll view top at y=210 makes the sticky bar appear once
                // the tab bar's top reaches 210 or less.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        int[] location = new int[2];
                        scrollView.getLocationOnScreen(location);
                        stickyTabHeaderIndex = location[1];

                        // Runs after init has bound the views, so the comment tab is the one
                        // selected at start.
                        switchView(R.id.tv_comment_tab);
                    }
                });


            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // Uses the passed post's id when there is one, otherwise the bare id from the
                // Intent.
                int weiboId = weibo == null ? WeiboId : weibo.getWeiboId();
                weibo = WeiboBiz.getWeiboDetail(weiboId);
                return null;
            }

        }.execute();
    }

    /**
     * 设置视频和附加图片
     */
    private void setVideoAndPicView(Weibo weibo, NineGridView nineGridView) {
        // 转发微博，仅显示转发。不显示附加图片和附件文件
        // 原微博被删除，不显示附加图片和附件文件
        if (weibo.getTranspond() == null && !weibo.isTransWbHasDel() && weibo.getVideoAndPicList().size() > 0) {
            nineGridView.setVisibility(View.VISIBLE);
            nineGridView.setAdapter(nineGridImageAdapter);
            nineGridView.setData(weibo.getVideoAndPicList());
        } else
            nineGridView.setVisibility(View.GONE);
    }

    /**
     * 设置语音
     */
    private void setVoiceView(Weibo weibo, View voiceView) {
        ZYAudio audio = weibo.getAudio();
        if (audio == null) {
            voiceView.setVisibility(View.GONE);
        } else {
            voiceView.setVisibility(View.VISIBLE);

            TextView tvDuration = (TextView) voiceView.findViewById(R.id.tv_audio_durantion);
            ImageView ivStartPlay = (ImageView) voiceView.findViewById(R.id.iv_start_play);
            RotatableImageView ivLoading = (RotatableImageView) voiceView.findViewById(R.id.iv_loading);
            AudioPlayingImageView ivAudioPlaying = (AudioPlayingImageView) voiceView.findViewById(R.id.iv_audio_playing);
            tvDuration.setText(audio.getDuration() + "\"");

            voiceView.setTag(TAG_START_PLAY_IMAGE_VIEW, ivStartPlay);
            voiceView.setTag(TAG_PLAYING_IMAGE_VIEW, ivAudioPlaying);
            voiceView.setTag(TAG_AUDIO_LOADING_IMAGE_IVEW, ivLoading);
            voiceView.setTag(TAG_AUDIO_OBJECT, audio);
            // One listener instance serves every voice view, because it reads everything it needs
            // from the clicked view's tags.
            voiceView.setOnClickListener(onAudioClicklistener);
        }
    }


    /**
     * 设置附件文件
     */
    private void setAttachFilesView(Weibo weibo, WeiboAttachFilesView attachFilesView) {
        // 转发微博，仅显示转发。不显示附加图片和附件文件
        // 原微博被删除，不显示附加图片和附件文件
        if (weibo.getTranspond() == null && !weibo.isTransWbHasDel() && weibo.getTypeDataListOfDisplayTypeFile().size() > 0) {
            attachFilesView.setVisibility(View.VISIBLE);
            attachFilesView.fillAttachFilesView(weibo.getTypeDataListOfDisplayTypeFile());
        } else
            attachFilesView.setVisibility(View.GONE);
    }

    /**
     * 设置转发的微博
     */
    private void setTranspondWeibo(Weibo weibo, View transpondWeiboView) {
        final Weibo transWeibo = weibo.getTranspond();
        if (transWeibo != null) {
            transpondWeiboView.setVisibility(View.VISIBLE);

            TextView tvTransWeiboContent = (TextView) transpondWeiboView.findViewById(R.id.tv_trans_weibo_content);
            WeiboContentUtil.setWeiboDetailContent(this, transWeibo, tvTransWeiboContent, true);
            tvTransWeiboContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Card posts open CardWeiboDetailActivity1. Others open a nested detail screen
                    // only when MyClickableSpan.isWordClicked is not set; when it is set, this
                    // click does nothing.
                    if (transWeibo.getCardWeibo() != null) {
                        Intent intent = new Intent(WeiboDetailActivity1.this, CardWeiboDetailActivity1.class);
                        intent.putExtra("weibo", transWeibo);
                        startActivity(intent);
                    } else if (!WeiboContentUtil.MyClickableSpan.isWordClicked) {
                        // 取消掉body正在播放的声音
                        ZYAudioPlayer.getInstance().resetPlayer();
                        Intent intent = new Intent(WeiboDetailActivity1.this, WeiboDetailActivity1.class);
                        intent.putExtra("weibo", transWeibo);
                        startActivityForResult(intent, 30);
                    }
                }
            });

            // 视频和图片
            NineGridView transWeiboImageInfos = (NineGridView) transpondWeiboView.findViewById(R.id.trans_weibo_image);
            setVideoAndPicView(transWeibo, transWeiboImageInfos);

            // 音频文件
            setVoiceView(transWeibo, transpondWeiboView.findViewById(R.id.trans_weibo_voice_view));

            final SharedSource sharedSource = transWeibo.getSharedSource();
            TextView tvShowAppDetail = (TextView) transpondWeiboView.findViewById(R.id.tv_show_app_detail);
            // The row is hidden only for a common post with no shared source. Otherwise a click
            // opens details from the shared source if present, else from the post's own
            // getRevelancy and getRelType.
            if (transWeibo.isCommonWeibo() && sharedSource == null)
                tvShowAppDetail.setVisibility(View.GONE);
            else {
                tvShowAppDetail.setVisibility(View.VISIBLE);
                tvShowAppDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        if (sharedSource != null)
                            // 从原来的sharedSource中取值
                            showDetail(sharedSource.getSourceId(), sharedSource.getSourceType());
                        else {
                            // 直接从transWeibo中取值
                            showDetail(transWeibo.getRevelancy(), transWeibo.getRelType());
                        }
                    }
                });
            }

            setAttachFilesView(transWeibo, (WeiboAttachFilesView) transpondWeiboView.findViewById(R.id.attach_file_list));

        } else {
            transpondWeiboView.setVisibility(View.GONE);
        }
    }

    /**
     * Only types 10 and 11 lead anywhere; any other type builds the Intent but starts nothing.
     * Example: relId 7, relType 11 puts id=7 and from=DEMAND.getVal() and opens
     * SupplyDemandDetailActivity.
     */
    private void showDetail(int relId, int relType) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("id", relId);

        switch (relType) {
            case 10:// 供应
                intent.setClass(this, SupplyDemandDetailActivity.class);
                bundle.putInt("from", SupplyDemand.SupplyDemandType.SUPPLY.getVal());

                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case 11:// 需求
                intent.setClass(this, SupplyDemandDetailActivity.class);
                bundle.putInt("from", SupplyDemand.SupplyDemandType.DEMAND.getVal());

                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }

    }

    /**
     * 设置顶部应用信息显示
     */
    private void setShowAppDetailView(View tvShowAppDetail, final Weibo weibo) {
        final SharedSource sharedSource = weibo.getSharedSource();
        if (sharedSource == null)
            tvShowAppDetail.setVisibility(View.GONE);
        else {
            tvShowAppDetail.setVisibility(View.VISIBLE);
            if (weibo.getSinaWeiboUrl() != null)
                tvShowAppDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(WeiboDetailActivity1.this, WebActivity.class);
                        intent.putExtra("url", weibo.getSinaWeiboUrl());
                        startActivity(intent);
                    }
                });
            else
                // 供求信息
                tvShowAppDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showDetail(sharedSource.getSourceId(), sharedSource.getSourceType());
                    }
                });
        }
    }

    /**
     * 更新顶部Tab栏
     */
    private void updateWeiboActionCountViews() {
        String transpondText = getString(R.string.foward) + " " + weibo.getTranspondCount();
        tvTranspondTab.setText(transpondText);
        tvTranspondTabInSticky.setText(transpondText);

        String commentText = getString(R.string.comment) + " " + weibo.getComment();
        tvCommentTab.setText(commentText);
        tvCommentTabInSticky.setText(commentText);

        String likeText = getString(R.string.like) + " " + weibo.getLikes();
        tvLikeTab.setText(likeText);
        tvLikeTabInSticky.setText(likeText);
    }

    /**
     * The new state is applied and saved locally before the server call, then undone if the call
     * fails. Example: liked false, likes 9 becomes true and 10; on failure it returns to false and
     * 10 - 1 = 9.
     */
    private void changeLikeStatus() {
        // Captured before toggling: doExecute uses it to choose the like or unlike call, and the
        // rollback uses it to restore the old state.
        final boolean liked = weibo.hasLike();
        if (weibo.hasLike()) {
            weibo.setHasLike(false);
            weibo.setLikes(weibo.getLikes() - 1);
        }
        else {
            weibo.setHasLike(true);
            weibo.setLikes(weibo.getLikes() + 1);
        }
        weiboDao.updateOneWeibo(weibo);
        ivLike.setSelected(weibo.hasLike());
        updateWeiboActionCountViews();
        // the feeds that show this weibo take the new count too
        EventBus.getDefault().post(new InsertOrUpdateWeiboEvent(weibo));

        // Each click starts a new task; likeTask holds only the latest one.
        likeTask = new BizDataAsyncTask<Void>() {

            @Override
            protected void onPostExecute(Boolean flag) {
                super.onPostExecute(flag);
                // Any result other than TRUE, null included, counts as failure here.
                if (!Boolean.TRUE.equals(flag)) {
                    // the server kept the old state, so the shown state goes back to it
                    weibo.setHasLike(liked);
                    // The sign is inverted: liked true means the count was lowered by one, so one
                    // is added back.
                    weibo.setLikes(weibo.getLikes() + (liked ? 1 : -1));
                    weiboDao.updateOneWeibo(weibo);
                    ivLike.setSelected(weibo.hasLike());
                    updateWeiboActionCountViews();
                    EventBus.getDefault().post(new InsertOrUpdateWeiboEvent(weibo));
                }
            }

            @Override
            protected void onExecuteSucceeded(Void param) {

            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                if (liked)
                    WeiboBiz.unlikeWeibo(weibo.getWeiboId());
                else
                    WeiboBiz.likeWeibo(weibo.getWeiboId());
                return null;
            }


        };
        likeTask.execute();
    }

    /**
     * Finishes only when the dialog reports a deletion, after marking this activity's own post
     * deleted. The parameter shadows the field, hence the qualified this.
     */
    protected void onClickHeaderRight() {
        WeiboMoreOperationUtil.onWeiboChangedListener listener = new WeiboMoreOperationUtil.onWeiboChangedListener() {

            @Override
            public void onWeiboChanged(Weibo weibo) {
                //若为删除原微博
                if (weibo.isDel()) {
                    WeiboDetailActivity1.this.weibo.setDel(true);
                    finish();
                }
            }
        };
        WeiboMoreOperationUtil.showMoreOperationDialog(this, getSimpleLoadingView(), weibo, listener, groupId);
    }

    @Override
    public void onScrolling(int l, int t, int oldl, int oldt) {
        llTabContainer.getLocationOnScreen(tabLocation);
        if (tabLocation[1] <= stickyTabHeaderIndex)
            llSticky.setVisibility(View.VISIBLE);
        else
            llSticky.setVisibility(View.GONE);
    }

    @Override
    public void onScrolledToBottom() {
        // Null until switchView has first run, which happens after the load.
        if (curDisplayedListView != null)
            curDisplayedListView.refreshFooter();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        Intent intent;
        switch (view.getId()) {
            case R.id.ll_wb_action_transpond:
                intent = new Intent(this, CreateWeiboActivity.class);
                intent.putExtra(AppConfig.ActionCode.ACTION_KEY, 51);
                intent.putExtra("data", weibo);
                startActivityForResult(intent, 10);
                break;

            case R.id.ll_wb_action_comment:

                intent = new Intent(this, CreateWeiboActivity.class);
                intent.putExtra(AppConfig.ActionCode.ACTION_KEY, 52);
                intent.putExtra("data", weibo);
                startActivityForResult(intent, 11);
                break;

            case R.id.ll_wb_action_like:
                changeLikeStatus();
                break;

            case R.id.iv_avatar:
                CommonOperation.showUserInfo(this, weibo.getUid());
                break;

            case R.id.tv_transpond_tab:
            case R.id.tv_comment_tab:
            case R.id.tv_like_tab:
            case R.id.tv_sticky_transpond_tab:
            case R.id.tv_sticky_comment_tab:
            case R.id.tv_sticky_like_tab:
                switchView(view.getId());
                break;
        }
    }

    /**
     * Hands the audio to the shared player and maps each status to the indicators. IDLE shows the
     * start icon, PLAYING the playing animation, and LOADING the spinner; any other status leaves
     * them as they are.
     */
    private View.OnClickListener onAudioClicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reads back the objects setVoiceView stored on this same view.
            final ZYAudio audio = (ZYAudio) v.getTag(TAG_AUDIO_OBJECT);
            final ImageView ivStartPlay = (ImageView) v.getTag(TAG_START_PLAY_IMAGE_VIEW);
            final AudioPlayingImageView ivPlaying = (AudioPlayingImageView) v.getTag(TAG_PLAYING_IMAGE_VIEW);
            final RotatableImageView ivLoading = (RotatableImageView) v.getTag(TAG_AUDIO_LOADING_IMAGE_IVEW);
            ZYAudioPlayer.getInstance().manageAudio(audio, new ZYAudioPlayer.OnAudioStatusChangeListener() {

                @Override
                public void onAudioStatusChange(ZYAudio audio) {
                    if (audio.getStatus() == ZYAudio.AudioStatus.IDLE) {
                        ivStartPlay.setVisibility(View.VISIBLE);
                        ivPlaying.hide();
                        ivLoading.hideFinishAnim();

                    } else if (audio.getStatus() == ZYAudio.AudioStatus.PLAYING) {
                        ivStartPlay.setVisibility(View.GONE);
                        ivPlaying.show();
                        ivLoading.hideFinishAnim();

                    } else if (audio.getStatus() == ZYAudio.AudioStatus.LOADING) {
                        ivStartPlay.setVisibility(View.GONE);
                        ivPlaying.hide();
                        ivLoading.showStartAnim();
                    }
                }
            });
        }
    };

    ///////////////////////接收事件////////////////////////////
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTransferWeiboEvent(TransferWeiboEvent event) {
        weibo = event.getWeibo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInsertOrUpdateWeiboEvent(InsertOrUpdateWeiboEvent event) {
        Weibo weibo = event.getWeibo();
        if (weibo == null || this.weibo == null)
            return;
        //对原微博的修改
        if (this.weibo.equals(weibo)) {
            // A deleted post closes the screen; any other change replaces the post and refreshes
            // the tab counts.
            if (weibo.isDel()) {
                finish();//原微博已被删
                return;
            }
            this.weibo = weibo;
            updateWeiboActionCountViews();
        }
        //对转发列表的修改
        else if (weibo.getTranspondId() == this.weibo.getWeiboId()) {
            int index = transpondWeiboList.indexOf(weibo);
            if (weibo.isDel()) {
                if (index != -1)
                    transpondWeiboList.remove(index);
            } else {
                if (index == -1)
                    transpondWeiboList.add(0, weibo);
                else
                    transpondWeiboList.set(index, weibo);
            }
            // The adapter is null before init, so early events only change the list.
            if (transpondAdapter != null)
                transpondAdapter.notifyDataSetChanged();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInsertOrUpdateCommentEvent(InsertOrUpdateCommentEvent event) {
        Comment comment = event.getComment();
        if (comment == null)
            return;
        //所评论的微博不在此页
        if (weibo == null || comment.getWeiboId() != weibo.getWeiboId())
            return;
        int index = commentList.indexOf(comment);
        // A deleted comment that is not in the list, index -1, is simply ignored.
        if (comment.HasDel()) {
            if (index != -1)
                commentList.remove(index);
        } else {
            if (index == -1)
                commentList.add(0, comment);
            else
                commentList.set(index, comment);
        }
        if (commentAdapter != null)
            commentAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }
}
