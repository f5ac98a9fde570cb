/*
 * Shows one microblog post (author, text, attachments, audio and any reposted post) above three
 * tabbed lists of reposts, comments and users who liked it. onCreate reads the post from the
 * intent and builds the views in initView and then init. After layout it records the scroll view's
 * screen top, so that onScrolling can show a duplicate sticky tab bar once the inline tab bar
 * reaches that height. Tabs in both bars go through switchView, which keeps the cur* fields
 * pointing at the selected tab, content panel, list view and adapter. Like, repost and comment
 * actions update the weibo object, its WeiboDao copy and the count labels, while bus events keep
 * the post, repost list and comment list in step with changes made elsewhere.
 */
package com.talnetec.ixvaren.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.WeiboBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.local.data.WeiboDao;
import com.talnetec.ixvaren.model.AttachAudio;
import com.talnetec.ixvaren.model.AttachFile;
import com.talnetec.ixvaren.model.AttachPic;
import com.talnetec.ixvaren.model.AttachVideo;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Comment;
import com.talnetec.ixvaren.model.SharedSource;
import com.talnetec.ixvaren.model.SupplyDemand;
import com.talnetec.ixvaren.model.Weibo;
import com.talnetec.ixvaren.ui.BaseSensorHeaderActivity;
import com.talnetec.ixvaren.ui.home.action.TranspondWeiboAdapter;
import com.talnetec.ixvaren.ui.home.action.TranspondWeiboListView;
import com.talnetec.ixvaren.ui.home.action.WeiboCommentAdapter;
import com.talnetec.ixvaren.ui.home.action.WeiboCommentListView;
import com.talnetec.ixvaren.ui.home.action.WeiboDetailScrollView;
import com.talnetec.ixvaren.ui.home.action.WeiboLikedUserAdapter;
import com.talnetec.ixvaren.ui.home.action.WeiboLikedUserListView;
import com.talnetec.ixvaren.ui.home.action.XXListView;
import com.talnetec.ixvaren.ui.home.app.live.PlayVideoActivity;
import com.talnetec.ixvaren.ui.home.app.supply_demand.SupplyDemandDetailActivity;
import com.talnetec.ixvaren.ui.home.event.InsertOrUpdateCommentEvent;
import com.talnetec.ixvaren.ui.home.event.InsertOrUpdateWeiboEvent;
import com.talnetec.ixvaren.ui.home.event.TransferWeiboEvent;
import com.talnetec.ixvaren.ui.listview.RotatableImageView;
import com.talnetec.ixvaren.ui.web.SCWebUtil;
import com.talnetec.ixvaren.util.CommonOperation;
import com.talnetec.ixvaren.util.WeiboMoreOperationUtil;
import com.talnetec.ixvaren.util.audio.ZYAudio;
import com.talnetec.ixvaren.util.audio.ZYAudioPlayer;
import com.talnetec.ixvaren.util.ui.ImageBrowserActivity;
import com.talnetec.ixvaren.util.ui.WebActivity;
import com.talnetec.ixvaren.util.ui.WeiboContentUtil;
import com.talnetec.ixvaren.util.ui.image.ImageZoomUtil;
import com.talnetec.ixvaren.widget.AudioPlayingImageView;
import com.talnetec.ixvaren.widget.BetterHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements both scroll view callbacks: the scroll position drives the sticky tab bar, and
 * reaching the bottom asks the visible list to load more.
 */
public class WeiboDetailActivity extends BaseSensorHeaderActivity implements
		WeiboDetailScrollView.OnScrollingListener, WeiboDetailScrollView.onScrolledToBottomListener
{
	/**
	 * Keys for tags on an audio module view. View.setTag(int, Object) requires an application
	 * resource id as its key, so existing string resource ids serve as unique keys and their text
	 * is never used.
	 */
	private static final int TAG_PLAYING_IMAGE_VIEW = R.string.all;
	private static final int TAG_START_PLAY_IMAGE_VIEW = R.string.address;
	private static final int TAG_AUDIO_LOADING_IMAGE_IVEW = R.string.agree;
	private static final int TAG_AUDIO_OBJECT = R.string.about;
	private LinearLayout llSticky;

	private LinearLayout llTabContainer;

	private WeiboDetailScrollView scrollView;
	private TextView tvTranspondTab, tvCommentTab, tvLikeTab, tvTranspondTabInSticky, tvCommentTabInSticky, tvLikeTabInSticky;
	private LinearLayout llTranspondContent, llCommentContent, llLikeContent;
	private TranspondWeiboListView lvTranspond;
	private WeiboCommentListView lvComment;
	private WeiboLikedUserListView lvLike;
	private ImageView ivLike;
	/**
	 * Screen y of the scroll view's top edge. It is set once by the runnable posted in onCreate
	 * and is the threshold that onScrolling compares the inline tab bar against.
	 */
	private int stickyTabHeaderIndex;

	/**
	 * Reused on every scroll callback as the output buffer for getLocationOnScreen, so that
	 * scrolling allocates no new arrays.
	 */
	private int[] tabLocation = new int[2];

	/**
	 * Zero means no tab has been selected yet, and switchView then skips deselecting a previous
	 * tab. Otherwise it holds the id that was clicked, which may belong to the inline bar or to
	 * the sticky bar.
	 */
	private int curSelectedTabViewId;
	private TextView curSelectedTabView;
	private TextView curSelectedTabViewInSticky;
	private LinearLayout curDisplayedContentView;
	private XXListView curDisplayedListView;
	private BaseAdapter curAdapter;

	/**
	 * Backing lists owned by the adapters built in initView. The event handlers and
	 * onActivityResult change them in place and then call notifyDataSetChanged, so they must not
	 * be replaced by new lists.
	 */
	private List<BaseModel> transpondWeiboList = new ArrayList<BaseModel>();
	private List<BaseModel> commentList = new ArrayList<BaseModel>();
	private List<BaseModel> likeUserList = new ArrayList<BaseModel>();

	private TranspondWeiboAdapter transpondAdapter;
	private WeiboCommentAdapter commentAdapter;
	private WeiboLikedUserAdapter likeAdapter;

	private Weibo weibo;
	/**
	 * Stays -1 when the intent carries no "group_id"; it is only handed to the more-operations
	 * dialog.
	 */
	private int groupId = -1;

	private BizDataAsyncTask<Void> likeTask;
	
	/**
	 * Tag keys on each attached picture view: its index among the pictures only, and the full
	 * picture list. attachPicListener reads both.
	 */
	public static final int ATTACH_PIC_INDEX_TAG = R.string.convertview_viewholder_tag;
	public static final int ATTACH_PIC_LISTENER_TAG = R.string.convertview_clicklistener_tag;
	/**
	 * Local store that receives the post after every like toggle and count change.
	 */
	private WeiboDao weiboDao = WeiboDao.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_detail);
		setHeaderCenterTextRes(R.string.weibo_body);
		setHeaderRightTextRes(R.string.more);

		Intent intent = getIntent();

		// The views are built only when the whole post arrives under "weibo"; any other intent
		// leaves the fields unset.
		if (intent.hasExtra("weibo"))
		{
			weibo = (Weibo) intent.getSerializableExtra("weibo");
			groupId = intent.getIntExtra("group_id", -1);
			// initView has to run before init, because init reads ivLike and the tab text views
			// that initView finds.
			initView();
			init();
		}
		else if (intent.hasExtra("weibo_id"))
		{
		}

		// Posting defers this until after the first layout, when getLocationOnScreen returns the
		// scroll view's real position.
		scrollView.post(new Runnable()
		{
			@Override
			public void run()
			{
				int[] location = new int[2];
				scrollView.getLocationOnScreen(location);
				stickyTabHeaderIndex = location[1];
				// Selects the comment tab by default. Because curSelectedTabViewId is still 0,
				// this call also attaches the comment adapter to its list.
				switchView(R.id.tv_comment_tab);
			}
		});
	}

	/**
	 * Finds the tab bars, content panels and list views, and gives the post to every list view and
	 * adapter. Adapters are not attached here: switchView attaches each one the first time its tab
	 * is shown.
	 */
	private void initView()
	{
		llTabContainer = (LinearLayout) findViewById(R.id.ll_tab_container);
		scrollView = (WeiboDetailScrollView) findViewById(R.id.scroll_view);
		scrollView.setOnScrollingListener(this);
		scrollView.setOnScrolledToBottomListener(this);

		tvTranspondTab = (TextView) llTabContainer.findViewById(R.id.tv_transpond_tab);
		tvCommentTab = (TextView) llTabContainer.findViewById(R.id.tv_comment_tab);
		tvLikeTab = (TextView) llTabContainer.findViewById(R.id.tv_like_tab);

		// The sticky bar has its own ids for the same three tabs, and onClick and switchView
		// accept either id.
		llSticky = (LinearLayout) findViewById(R.id.ll_sticky);
		tvTranspondTabInSticky = (TextView) llSticky.findViewById(R.id.tv_sticky_transpond_tab);
		tvCommentTabInSticky = (TextView) llSticky.findViewById(R.id.tv_sticky_comment_tab);
		tvLikeTabInSticky = (TextView) llSticky.findViewById(R.id.tv_sticky_like_tab);

		llTranspondContent = (LinearLayout) findViewById(R.id.ll_transpond);
		llCommentContent = (LinearLayout) findViewById(R.id.ll_comment);
		llLikeContent = (LinearLayout) findViewById(R.id.ll_like);

		lvTranspond = (TranspondWeiboListView) findViewById(R.id.lv_transpond);
		lvTranspond.setWeibo(weibo);

		lvComment = (WeiboCommentListView) findViewById(R.id.lv_comment);
		lvComment.setWeibo(weibo);

		lvLike = (WeiboLikedUserListView) findViewById(R.id.lv_like);
		lvLike.setWeibo(weibo);

		ivLike = (ImageView) findViewById(R.id.iv_like);

		transpondAdapter = new TranspondWeiboAdapter(transpondWeiboList, this);
		transpondAdapter.setWeibo(weibo);

		commentAdapter = new WeiboCommentAdapter(commentList, this);
		commentAdapter.setWeibo(weibo);

		likeAdapter = new WeiboLikedUserAdapter(likeUserList, this);
		likeAdapter.setWeibo(weibo);
	}

	/**
	 * Fills the post header, body, attachment modules and action counts, and routes avatar, action
	 * and tab clicks to onClick.
	 */
	private void init()
	{
		ImageView ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
		LoadImageUtil.loadImage(this, weibo.getUserface(), R.drawable.default_avatar, R.drawable.default_avatar, ivAvatar);
		ivAvatar.setOnClickListener(this);

		TextView tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setText(weibo.getUsername());

		TextView tvTimeAndFrom = (TextView) findViewById(R.id.tv_time_and_frome);
		// Formatted time and source text are joined by two spaces.
		tvTimeAndFrom.setText(DatetimeUtil.convertDateTime(weibo.getTimestamp()) + "  " + weibo.getFromString());

		TextView tvContent = (TextView) findViewById(R.id.tv_weibo_content);
		WeiboContentUtil.setWeiboDetailContent(this, weibo, tvContent, false);

		final Button btnShowDetail = (Button) findViewById(R.id.btn_show_detail);
		final SharedSource ss = weibo.getSharedSource();
		// The detail button appears only when the post has a shared source. If the post also has
		// an external URL, the button opens that URL in WebActivity; otherwise it calls showDetail
		// with the source's id and type.
		if (ss == null)
		{
			btnShowDetail.setVisibility(View.GONE);
		}
		else
		{
			btnShowDetail.setVisibility(View.VISIBLE);
			if(weibo.getSinaWeiboUrl() != null)
			{
				btnShowDetail.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(WeiboDetailActivity.this, WebActivity.class);
						intent.putExtra("url", weibo.getSinaWeiboUrl());
						startActivity(intent);
					}
				});
			}
			else
			{
				btnShowDetail.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
	
					{
						showDetail(ss.getSourceId(), ss.getSourceType());
					}
				});
			}
		}

		BetterHorizontalScrollView hsAttachPic = (BetterHorizontalScrollView) findViewById(R.id.hs_attach_pic_module);

		// Media are shown here only for an original post, meaning no reposted post and no
		// deleted-repost marker. For a repost, setTranspondWeibo shows the reposted post's media
		// in its own module.
		if (weibo.getTranspond() == null && !weibo.isTransWbHasDel()
				&& (weibo.getAttachPics().size() > 0 || weibo.getAttachVideos().size() > 0))
		{
			hsAttachPic.setVisibility(View.VISIBLE);
			setAttachPicView(hsAttachPic, weibo.getAttachPics(), weibo.getAttachVideos());
		}
		else
		{
			hsAttachPic.setVisibility(View.GONE);
		}

		ZYAudio audio = weibo.getAudio();
		RelativeLayout rlAudioModule = (RelativeLayout) findViewById(R.id.rl_audio_module);
		if (audio != null)
		{
			rlAudioModule.setVisibility(View.VISIBLE);
			setVoiceView(audio, rlAudioModule);
		}
		else
		{
			rlAudioModule.setVisibility(View.GONE);
		}
		
		
		LinearLayout llAttachFileModule = (LinearLayout) findViewById(R.id.ll_attach_file_module);
		// The same original-post rule applies to files and audio attachments, written as the
		// inverse test. The module is hidden when both lists are empty.
		if (weibo.getTranspond() != null || weibo.isTransWbHasDel()
				|| (weibo.getAttacheFiles().size() <= 0 && weibo.getAttachAudios().size() <= 0))
		{
			llAttachFileModule.setVisibility(View.GONE);
		}
		else
		{
			llAttachFileModule.setVisibility(View.VISIBLE);
			setAttachFileView(llAttachFileModule, weibo.getAttacheFiles(), weibo.getAttachAudios());
		}

		LinearLayout llTransWeiboModule = (LinearLayout) findViewById(R.id.ll_trans_weibo_module);
		if (weibo.getTranspond() == null)
		{
			llTransWeiboModule.setVisibility(View.GONE);
		}
		else
		{
			llTransWeiboModule.setVisibility(View.VISIBLE);
			setTranspondWeibo(weibo.getTranspond(), llTransWeiboModule);
		}

		TextView tvTransDeletedPrompt = (TextView) findViewById(R.id.tv_trans_wb_has_deleted_prompt);
		// A prompt telling the user the reposted post was deleted is shown only when the flag is
		// set.
		if (weibo.isTransWbHasDel())
		{
			tvTransDeletedPrompt.setVisibility(View.VISIBLE);
		}
		else
		{
			tvTransDeletedPrompt.setVisibility(View.GONE);
		}

		findViewById(R.id.ll_wb_action_transpond).setOnClickListener(this);
		findViewById(R.id.ll_wb_action_comment).setOnClickListener(this);
		findViewById(R.id.ll_wb_action_like).setOnClickListener(this);

		// The selected state of the like icon mirrors hasLike. changeLikeStatus keeps it in sync
		// afterwards.
		ivLike.setSelected(weibo.hasLike());
		updateWeiboActionCountViews();

		// Both tab bars share this activity as their click listener, so a tap in either one
		// reaches switchView.
		tvTranspondTab.setOnClickListener(this);
		tvTranspondTabInSticky.setOnClickListener(this);
		tvCommentTab.setOnClickListener(this);
		tvCommentTabInSticky.setOnClickListener(this);
		tvLikeTab.setOnClickListener(this);
		tvLikeTabInSticky.setOnClickListener(this);
	}

	/**
	 * Re-tapping the selected tab refreshes its list and does not switch. Any other tab is
	 * deselected in both bars, has its panel hidden, and is replaced by the new tab. For example,
	 * tapping the sticky like tab while comments are shown hides llCommentContent, selects
	 * tvLikeTab and tvLikeTabInSticky, shows llLikeContent, and attaches likeAdapter if lvLike has
	 * none yet.
	 */
	private void switchView(int viewId)
	{
		if (curSelectedTabViewId != 0)
		{
			if (curSelectedTabViewId == viewId)
			{
				// While the sticky bar is showing, the inline tab bar has scrolled out of view.
				// This asks the scroll view to bring llTabContainer back into view before the list
				// refreshes.
				if (llSticky.getVisibility() == View.VISIBLE)
				{
					scrollView.requestChildFocus(scrollView.getChildAt(0), llTabContainer);
				}
				curDisplayedListView.refreshNew();
				return;
			}

			curSelectedTabView.setSelected(false);
			curSelectedTabViewInSticky.setSelected(false);
			curDisplayedContentView.setVisibility(View.GONE);
		}

		curSelectedTabViewId = viewId;

		switch (curSelectedTabViewId)
		{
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
		}

		curSelectedTabView.setSelected(true);
		curSelectedTabViewInSticky.setSelected(true);
		curDisplayedContentView.setVisibility(View.VISIBLE);

		// Each list view gets its adapter only once, the first time its tab is shown.
		if (curDisplayedListView.getAdapter() == null)
		{
			curDisplayedListView.setAdapter(curAdapter);
		}
	}

	/**
	 * Opens the more-operations dialog for this post. The callback reacts only when the returned
	 * post is marked deleted: it then flags the local post as deleted and closes the screen.
	 */
	@Override
	protected void onClickHeaderRight()
	{
		WeiboMoreOperationUtil.onWeiboChangedListener o = new WeiboMoreOperationUtil.onWeiboChangedListener() {
			public void onWeiboChanged(Weibo weibo)
			{
				if (weibo.isDel())
				{
					WeiboDetailActivity.this.weibo.setDel(true);
					finish();
				}
			}
		};

		WeiboMoreOperationUtil.showMoreOperationDialog(this, getSimpleLoadingView(), weibo, o, groupId);
	}
	
	

	/**
	 * Calls super first so the base activity still handles its own clicks. The comment and repost
	 * actions use request codes 11 and 10, which onActivityResult matches. They pass 52 and 51
	 * respectively under ACTION_KEY, together with the post as "data".
	 */
	public void onClick(View v)
	{
		super.onClick(v);

		switch (v.getId())
		{
		case R.id.iv_avatar:
			CommonOperation.showUserInfo(this, weibo.getUid());
			break;
		case R.id.ll_wb_action_comment:
			// The intent declared in this case is reused by the repost case below, because all
			// switch cases share one scope.
			Intent intent = new Intent(WeiboDetailActivity.this, CreateWeiboActivity.class);
			intent.putExtra(AppConfig.ActionCode.ACTION_KEY, 52);
			intent.putExtra("data", weibo);
			startActivityForResult(intent, 11);
			break;
		case R.id.ll_wb_action_like:
			changeLikeStatus();
			break;

		case R.id.ll_wb_action_transpond:
			intent = new Intent(WeiboDetailActivity.this, CreateWeiboActivity.class);
			intent.putExtra(AppConfig.ActionCode.ACTION_KEY, 51);
			intent.putExtra("data", weibo);
			startActivityForResult(intent, 10);
			break;

		case R.id.tv_transpond_tab:
		case R.id.tv_sticky_transpond_tab:
		case R.id.tv_comment_tab:
		case R.id.tv_sticky_comment_tab:
		case R.id.tv_like_tab:
		case R.id.tv_sticky_like_tab:
			switchView(v.getId());
			break;
		}
	}

	/**
	 * Source type 10 opens the supply/demand detail with "from" set to SUPPLY, and 11 opens it
	 * with DEMAND. Any other type does nothing.
	 */
	private void showDetail(int id, int sourceType)
	{
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putInt("id", id);
		switch (sourceType)
		{
		case 10:
			intent.setClass(WeiboDetailActivity.this, SupplyDemandDetailActivity.class);
			b.putInt("from", SupplyDemand.SupplyDemandType.SUPPLY.getVal());
			intent.putExtras(b);
			startActivity(intent);
			break;
		case 11:
			intent.setClass(WeiboDetailActivity.this, SupplyDemandDetailActivity.class);
			b.putInt("from", SupplyDemand.SupplyDemandType.DEMAND.getVal());
			intent.putExtras(b);
			startActivity(intent);
			break;
		}
	}

	/**
	 * The index tag counts pictures only, so it is the position of the tapped picture inside the
	 * "pics" list passed to the browser.
	 */
	View.OnClickListener attachPicListener = new View.OnClickListener() {
		public void onClick(View v)
		{
			Intent intent = new Intent(WeiboDetailActivity.this, ImageBrowserActivity.class);
			intent.putExtra("index", (Integer) v.getTag(ATTACH_PIC_INDEX_TAG));
			intent.putExtra("pics", (ArrayList<AttachPic>) v.getTag(ATTACH_PIC_LISTENER_TAG));
			startActivity(intent);
		}
	};
	/**
	 * The video is stored as the plain tag of its view. The player receives the video's play URL
	 * and its name as the title.
	 */
	View.OnClickListener attachVideoListener = new View.OnClickListener() {
		public void onClick(View v)
		{
			AttachVideo video = (AttachVideo) v.getTag();
			Intent intent = new Intent(WeiboDetailActivity.this, PlayVideoActivity.class);
			intent.putExtra("url", video.getVideoPlayUrl());
			intent.putExtra("title", video.getName());
			startActivity(intent);
		}
	};

	private View.OnClickListener onVideoClickLis = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			AttachVideo video = (AttachVideo) v.getTag();
			SCWebUtil.openWeb(WeiboDetailActivity.this, video.getVideoPlayUrl(), null);
		}
	};

	/**
	 * Builds one horizontal row with all videos first and then all pictures. The container is
	 * cleared first so that a rebuild does not duplicate views. Pictures get a 10 dp left margin
	 * and videos get none. For example, with 2 videos and 3 pictures, positions 0 and 1 are videos
	 * and positions 2 to 4 are pictures tagged with indexes 0 to 2.
	 */
	private void setAttachPicView(View attachPicModule, ArrayList<AttachPic> attachPics, ArrayList<AttachVideo> video)
	{
		LinearLayout llAttachPicContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
		llAttachPicContainer.removeAllViews();

		LinearLayout.LayoutParams lpPic = new LinearLayout.LayoutParams(ImageZoomUtil.ATTACH_PIC_MAX_SIZE, ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		lpPic.setMargins(DensityUtil.dip2px(this, 10), 0, 0, 0);

		LinearLayout.LayoutParams lpVideo = new LinearLayout.LayoutParams(ImageZoomUtil.ATTACH_PIC_MAX_SIZE, ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		lpVideo.setMargins(0, 0, 0, 0);
		List<BaseModel> all = new ArrayList<BaseModel>();
		all.addAll(video);
		all.addAll(attachPics);

		ImageView multiPicImageView = null;

		for (int i = 0; i < all.size(); i++)
		{
			BaseModel obj = all.get(i);

			View imageView = null;

			if (obj instanceof AttachPic)
			{
				AttachPic attachPic = (AttachPic) obj;

				multiPicImageView = new ImageView(this);
				imageView = multiPicImageView;

				multiPicImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				multiPicImageView.setFocusable(false);
				// videos are listed first, so the picture index is shifted by their count
				multiPicImageView.setTag(ATTACH_PIC_INDEX_TAG, i - video.size());
				multiPicImageView.setTag(ATTACH_PIC_LISTENER_TAG, attachPics);

				LoadImageUtil.loadImage(this, attachPic.getThumbMiddleUrl(), R.drawable.default_attach_image,
						R.drawable.default_attach_image, multiPicImageView);

				multiPicImageView.setOnClickListener(attachPicListener);

			}
			else if (obj instanceof AttachVideo)
			{
				AttachVideo v = (AttachVideo) obj;
				View view = View.inflate(this, R.layout.item_video_in_weibo_list, null);
				ImageView iv = (ImageView) view.findViewById(R.id.iv_image);
				LoadImageUtil.loadImage(this, v.getImageUrl(), R.drawable.default_attach_image,
						R.drawable.default_attach_image, iv);
				view.setTag(v);
				// Video views are clickable only when this activity's post has a positive id. The
				// check reads the outer post even when the row belongs to a reposted post.
				if (weibo.getWeiboId() > 0)
				{
					view.setOnClickListener(attachVideoListener);
				}
				else
				{
					view.setOnClickListener(null);
				}
				imageView = view;
			}

			// The layout params are chosen by item type. One params object is shared by all
			// pictures and another by all videos.
			llAttachPicContainer.addView(imageView, obj instanceof AttachPic ? lpPic : lpVideo);
		}
	}

	/**
	 * Appends one row per file and then one per audio attachment, each inflated from
	 * item_attach_file and labelled with its name. Nothing is removed first, so every call adds
	 * rows to the module.
	 */
	private void setAttachFileView(LinearLayout llAttachFileModule, List<AttachFile> attachFiles, List<AttachAudio> attachAudios)
	{
		for (final AttachFile attachFile : attachFiles)
		{
			TextView tv = (TextView) View.inflate(this, R.layout.item_attach_file, null);
			tv.setText(attachFile.getName());

			tv.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					CommonOperation.openAttachFile(WeiboDetailActivity.this, attachFile);
				}
			});

			llAttachFileModule.addView(tv);
		}

		for (final AttachAudio attachAudio : attachAudios)
		{
			TextView tv = (TextView) View.inflate(this, R.layout.item_attach_file, null);
			tv.setText(attachAudio.getName());

			tv.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					CommonOperation.openAttachAudio(WeiboDetailActivity.this, attachAudio);
				}
			});

			llAttachFileModule.addView(tv);
		}
	}

	/**
	 * Fills the reposted-post module. Tapping its text, media row or module background opens a new
	 * detail screen for the reposted post. The static isWordClicked flag suppresses this when the
	 * tap landed on a clickable word in the text.
	 */
	private void setTranspondWeibo(final Weibo transWeibo, LinearLayout llTransWeiboModule)
	{
		View.OnClickListener weiboClickListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!WeiboContentUtil.MyClickableSpan.isWordClicked)
				{
					Intent intent = new Intent(WeiboDetailActivity.this, WeiboDetailActivity.class);
					intent.putExtra("weibo", transWeibo);
					startActivity(intent);
				}
			}
		};

		TextView tvContent = (TextView) llTransWeiboModule.findViewById(R.id.tv_trans_weibo_content);

		BetterHorizontalScrollView hsAttachPic = (BetterHorizontalScrollView) llTransWeiboModule
				.findViewById(R.id.hs_trans_attach_pic_module);
		// This module is looked up from the whole activity, not inside llTransWeiboModule.
		LinearLayout llAttachFileModule = (LinearLayout) findViewById(R.id.ll_trans_attach_file_module);

		tvContent.setText(transWeibo.getContent());
		WeiboContentUtil.setWeiboDetailContent(this, transWeibo, tvContent, true);

		tvContent.setOnClickListener(weiboClickListener);

		final Button btnTransShowDetail = (Button) findViewById(R.id.btn_trans_show_detail);
		final SharedSource ss = transWeibo.getSharedSource();
		// The button is hidden only when the reposted post is a common post with no shared source.
		// Otherwise an external URL opens in WebActivity, and without a URL showDetail receives
		// the shared source's id and type.
		if(transWeibo.isCommonWeibo() && ss== null)
		{
			btnTransShowDetail.setVisibility(View.GONE);
		}
		else
		{
			btnTransShowDetail.setVisibility(View.VISIBLE);
			if(transWeibo.getSinaWeiboUrl() != null)
			{
				btnTransShowDetail.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(WeiboDetailActivity.this, WebActivity.class);
						intent.putExtra("url", transWeibo.getSinaWeiboUrl());
						startActivity(intent);
					}
				});
			}
			else
			{
				btnTransShowDetail.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						if(ss != null){
							showDetail(ss.getSourceId(), ss.getSourceType());
						}else{
							// Without a shared source, the reposted post's relevancy id and rel
							// type go to showDetail, which ignores any type other than 10 and 11.
							showDetail(transWeibo.getRevelancy(), transWeibo.getRelType());
						}
					}
				});
			}
		}

		// The media row shows when either the picture list or the video list is non-empty.
		if (transWeibo.getAttachPics().size() <= 0 && transWeibo.getAttachVideos().size() <= 0)
		{
			hsAttachPic.setVisibility(View.GONE);
		}
		else
		{
			hsAttachPic.setVisibility(View.VISIBLE);
			setAttachPicView(hsAttachPic, transWeibo.getAttachPics(), transWeibo.getAttachVideos());
			hsAttachPic.setOnClickListener(weiboClickListener);
		}
		
		// The reposted post's audio uses its own module, rl_trans_audio_module, but the same click
		// handling as the main post.
		ZYAudio audio = transWeibo.getAudio();
		RelativeLayout rlTransAudioModule = (RelativeLayout) findViewById(R.id.rl_trans_audio_module);
		if (audio != null)
		{
			rlTransAudioModule.setVisibility(View.VISIBLE);
			setVoiceView(audio, rlTransAudioModule);
		}
		else
		{
			rlTransAudioModule.setVisibility(View.GONE);
		}

		if (transWeibo.getAttacheFiles().size() <= 0 && transWeibo.getAttachAudios().size() <= 0)
		{
			llAttachFileModule.setVisibility(View.GONE);
		}
		else
		{
			llAttachFileModule.setVisibility(View.VISIBLE);
			setAttachFileView(llAttachFileModule, transWeibo.getAttacheFiles(), transWeibo.getAttachAudios());
		}

		llTransWeiboModule.setOnClickListener(weiboClickListener);
	}

	/**
	 * Updates optimistically: the flag, the count, the local copy and the views change before the
	 * server call, and the task undoes them only if the call does not report success. tag holds
	 * the state before the tap and decides both the server call and the rollback.
	 */
	private void changeLikeStatus()
	{
		final boolean tag = weibo.hasLike();
		if (weibo.hasLike())
		{
			weibo.setHasLike(false);
			weibo.setLikes(weibo.getLikes() - 1);
		}
		else
		{
			weibo.setHasLike(true);
			// For example, if the post was not liked and had 5 likes, it becomes liked with 6
			// likes here, and the task then calls likeWeibo.
			weibo.setLikes(weibo.getLikes() + 1);
		}
		weiboDao.updateOneWeibo(weibo);

		ivLike.setSelected(weibo.hasLike());
		updateWeiboActionCountViews();

		likeTask = new BizDataAsyncTask<Void>()
		{
			@Override
			protected void onPostExecute(Boolean flag)
			{
				super.onPostExecute(flag);
				// Boolean.TRUE.equals treats a null flag the same as false, so that case rolls
				// back too.
				if (!Boolean.TRUE.equals(flag))
				{
					// the server kept the old state, so the shown state goes back to it
					weibo.setHasLike(tag);
					// For example, if the post was liked with 3 likes, the tap dropped it to 2,
					// and a failed call sets it back to liked with 2 + 1 = 3.
					weibo.setLikes(weibo.getLikes() + (tag ? 1 : -1));
					weiboDao.updateOneWeibo(weibo);
					ivLike.setSelected(weibo.hasLike());
					updateWeiboActionCountViews();
				}
			}

			@Override
			protected Void doExecute() throws ZYException, BizFailure
			{
				// Sends the request that reverses the state before the tap: a post that was liked
				// is unliked, and otherwise it is liked.
				if(tag)
					WeiboBiz.unlikeWeibo(weibo.getWeiboId());
				else
					WeiboBiz.likeWeibo(weibo.getWeiboId());
				return null;
			}

			// Nothing is left to do on success, because the views were already updated before the
			// task ran.
			@Override
			protected void onExecuteSucceeded(Void result)
			{
			}
		};

		likeTask.execute();
	}

	/**
	 * A repost (10 with result 30) copies the repost and comment counts from the returned post. A
	 * comment (11 with result 31) copies the same counts and also inserts the returned comment at
	 * the top of the list. Any other result code leaves everything unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 10)
		{
			if (resultCode == 30)
			{
				Weibo newWeibo = (Weibo) data.getSerializableExtra("weibo");
				weibo.setTranspondCount(newWeibo.getTranspondCount());
				weibo.setComment(newWeibo.getComment());
				weiboDao.updateOneWeibo(weibo);
				updateWeiboActionCountViews();

			}
		}
		else if (requestCode == 11)
		{
			if (resultCode == 31)
			{
				Weibo newWeibo = (Weibo) data.getSerializableExtra("weibo");
				weibo.setTranspondCount(newWeibo.getTranspondCount());
				weibo.setComment(newWeibo.getComment());
				weiboDao.updateOneWeibo(weibo);

				Comment newComment = (Comment) data.getSerializableExtra("comment");
				// Index 0 places the new comment first, the same position that
				// onInsertOrUpdateCommentEvent uses for new comments.
				commentList.add(0, newComment);
				commentAdapter.notifyDataSetChanged();
				updateWeiboActionCountViews();
			}
		}
	}

	@Override
	protected void onPreFinish()
	{
		super.onPreFinish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Writes "count label" into both tab bars so they always match. For example, a comment count
	 * of 12 gives "12 " followed by the comment string.
	 */
	private void updateWeiboActionCountViews()
	{
		String text = weibo.getTranspondCount() + " " + getString(R.string.foward);
		tvTranspondTab.setText(text);
		tvTranspondTabInSticky.setText(text);

		text = weibo.getComment() + " " + getString(R.string.comment);
		tvCommentTab.setText(text);
		tvCommentTabInSticky.setText(text);

		text = weibo.getLikes() + " " + getString(R.string.like);
		tvLikeTab.setText(text);
		tvLikeTabInSticky.setText(text);
	}

	@Override
	public void onScrolling(int scrollX, int scrollY, int oldScrollX, int oldScrollY)
	{
		// show the sticky tab bar once the inline tab bar has scrolled up to the top of the scroll view
		llTabContainer.getLocationOnScreen(tabLocation);
		// For example, with the scroll view's top at y = 200, an inline bar at y = 180 shows the
		// sticky bar and one at y = 260 hides it.
		if (tabLocation[1] <= stickyTabHeaderIndex)
		{
			llSticky.setVisibility(View.VISIBLE);
		}
		else
		{
			llSticky.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrolledToBottom()
	{
		// The list is null until the posted runnable in onCreate selects the first tab, and a
		// scroll can arrive before that.
		if (curDisplayedListView != null)
		{
			curDisplayedListView.refreshFooter();
		}
	}

	/**
	 * Stores the module's child views and the audio object as tags on the parent view. This lets
	 * the single onAudioClicklistener serve both the main and the reposted audio modules. The
	 * duration text is followed by a double-quote character.
	 */
	private void setVoiceView(ZYAudio audio, RelativeLayout parent)
	{
		ImageView startPlay = (ImageView) parent.findViewById(R.id.iv_audio_start_play);
		RotatableImageView loadingImageView = (RotatableImageView) parent.findViewById(R.id.iv_audio_loading);
		AudioPlayingImageView playingImageView = (AudioPlayingImageView) parent.findViewById(R.id.iv_audio_playing);
		TextView tvDuration = (TextView) parent.findViewById(R.id.tv_audio_durantion);
		
		parent.setVisibility(View.VISIBLE);
		tvDuration.setText(audio.getDuration()+"\"");

		parent.setTag(TAG_START_PLAY_IMAGE_VIEW, startPlay);
		parent.setTag(TAG_PLAYING_IMAGE_VIEW, playingImageView);
		parent.setTag(TAG_AUDIO_LOADING_IMAGE_IVEW, loadingImageView);
		parent.setTag(TAG_AUDIO_OBJECT, audio);
		parent.setOnClickListener(onAudioClicklistener);
	}
	
	/**
	 * Reads the views and the audio back from the clicked module's tags and passes the audio to
	 * the shared ZYAudioPlayer. The status callback shows the play button when idle, the playing
	 * animation while playing, and the loading animation while loading. Any other status leaves
	 * the views as they are.
	 */
	private View.OnClickListener onAudioClicklistener = new View.OnClickListener()
	{
		public void onClick(View v) {
			ZYAudio audio = (ZYAudio) v.getTag(TAG_AUDIO_OBJECT);
			final ImageView pBtn = (ImageView) v.getTag(TAG_START_PLAY_IMAGE_VIEW);
			final AudioPlayingImageView ivPlaying = (AudioPlayingImageView) v.getTag(TAG_PLAYING_IMAGE_VIEW);
			final RotatableImageView ivLoading = (RotatableImageView) v.getTag(TAG_AUDIO_LOADING_IMAGE_IVEW);
			
			ZYAudioPlayer.getInstance().manageAudio(
					audio, new ZYAudioPlayer.OnAudioStatusChangeListener()
					{
						@Override
						public void onAudioStatusChange(ZYAudio audio)
						{
							if (audio.getStatus() == ZYAudio.AudioStatus.IDLE)
							{
								pBtn.setVisibility(View.VISIBLE);
								ivPlaying.hide();
								ivLoading.hideFinishAnim();
							}
							else if (audio.getStatus() == ZYAudio.AudioStatus.PLAYING)
							{
								pBtn.setVisibility(View.GONE);
								ivPlaying.show();
								ivLoading.hideFinishAnim();
							}
							else if (audio.getStatus() == ZYAudio.AudioStatus.LOADING)
							{
								pBtn.setVisibility(View.GONE);
								ivPlaying.hide();
								ivLoading.showStartAnim();
							}
						}
					});
		}
	};
	
	/**
	 * Only the field is replaced; no view is redrawn here. The list views and adapters keep the
	 * post object they were given in initView.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTransferWeiboEvent(TransferWeiboEvent event) {
		weibo = event.getWeibo();
	}

	/**
	 * An event for this same post (by equals) either closes the screen, if the post was deleted,
	 * or adopts the new post and refreshes the counts. A post whose repost id equals this post's
	 * id is one of its reposts: it is removed if deleted, replaced in place if already listed, or
	 * inserted at the top. Any other post is ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onInsertOrUpdateWeiboEvent(InsertOrUpdateWeiboEvent event) {
		Weibo weibo = event.getWeibo();

		if (weibo == null) return;

		if (this.weibo.equals(weibo)) {
			if (weibo.isDel()) {
				finish();
				return;
			} else {
				this.weibo = weibo;
				updateWeiboActionCountViews();
			}
		} else if (weibo.getTranspondId() == this.weibo.getWeiboId()) {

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

			transpondAdapter.notifyDataSetChanged();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onInsertOrUpdateCommentEvent(InsertOrUpdateCommentEvent event) {
		Comment comment = event.getComment();

		if (comment == null) {
			return;
		}

		// Comments on other posts are ignored. For this post, the same rule as for reposts
		// applies, matched with Comment.equals: a deleted comment is removed, a known one is
		// replaced, and a new one is inserted at the top.
		if (comment.getWeiboId() != weibo.getWeiboId()) return;

		int index = commentList.indexOf(comment);

		if (comment.HasDel()) {
			if (index != -1) {
				commentList.remove(index);
			}
		} else {
			if (index == -1)
				commentList.add(0, comment);
			else
				commentList.set(index, comment);
		}

		commentAdapter.notifyDataSetChanged();
	}

	@Override
	protected boolean needRegisterEventBus() {
		return true;
	}
	
}
