/*
 * Lets the user write a new post, a comment, a reply or a forward, and attach images, one video,
 * one recorded audio clip, cloud-disk files and organizations to sync to. All of this state is
 * kept in a PublishWeiboHelper, which also restores drafts, builds them and publishes. onCreate
 * records the keyboard height, sets up the recorder and calls init, which wires the views, fills
 * the helper from a saved draft or from intent extras, and then shapes the screen by the action
 * code. Results from the pickers come back two ways: through onActivityResult by request code, and
 * through EventBus events that are matched against stored requester ids. The emoji and cloud-file
 * panels sit in a bottom container sized to the last measured keyboard height. The content area's
 * height is locked while the keyboard and the panels swap, so the content does not jump. Going
 * back either finishes at once or offers to save a draft and post an update event.
 */
package com.talnetec.ixvaren.ui.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.ActivityUtil;
import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.utils.image.select.IImage;
import cn.ixvaren.android.utils.image.select.SelectImageUtil;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageMultipleEvent;
import cn.ixvaren.android.view.voice.RecordVoiceView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.WeiboBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.local.data.WeiboDraftDao;
import com.talnetec.ixvaren.model.AttachVideo;
import com.talnetec.ixvaren.model.Weibo;
import com.talnetec.ixvaren.model.WeiboDraft;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.CloudFileActivity;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.event.OnSelectedCloudFileOkEvent;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.ixvaren.ui.home.app.live.PlayVideoActivity;
import com.talnetec.ixvaren.ui.home.app.topic.ChooseTopicActivity;
import com.talnetec.ixvaren.ui.home.event.OnUpdateOneWeiboDraftEvent;
import com.talnetec.ixvaren.ui.home.publish.PublishWeiboHelper;
import com.talnetec.ixvaren.ui.listview.RotatableImageView;
import com.talnetec.ixvaren.ui.message.pl.CreateMessageActivity;
import com.talnetec.ixvaren.ui.model.MemberItem;
import com.talnetec.ixvaren.util.CloudDiskUtil;
import com.talnetec.ixvaren.util.audio.ZYAudio;
import com.talnetec.ixvaren.util.audio.ZYAudioPlayer;
import com.talnetec.ixvaren.util.ui.WeiboContentUtil;
import com.talnetec.ixvaren.util.ui.video.VideoInFolder;
import com.talnetec.ixvaren.util.ui.video.VideoRecordActivity;
import com.talnetec.ixvaren.util.ui.video.VideoSelectActivity;
import com.talnetec.ixvaren.widget.AudioPlayingImageView;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 发布微博界面
 */
public class CreateWeiboActivity extends BaseHeaderActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
	/**
	 * Limit on the trimmed text length. The watcher in init shows the remaining count and flags
	 * the helper once the text passes this limit.
	 */
	private static final int TEXT_MAX_COUNT = 10000; // 文本框字数限制
	/**
	 * These four constants are resource ids used only as keys for View.setTag(int, Object) and
	 * getTag on the audio row. The framework requires such keys to be resource ids, so reusing app
	 * ids keeps the keys distinct. The strings they name are never read.
	 */
	private static final int TAG_AUDIO_OBJECT = R.string.about;
	private static final int TAG_START_PLAY_IMAGE_VIEW = R.string.address;
	private static final int TAG_PLAYING_IMAGE_VIEW = R.string.all;
	private static final int TAG_AUDIO_LOADING_IMAGE_IVEW = R.string.agree;
	/**
	 * Central holder of the post being composed: action code, target org, text view, mark view,
	 * images, video, audio, cloud files, sync orgs and draft. Every picker result ends up here,
	 * and publish and draft saving read from it.
	 */
	private PublishWeiboHelper publishHelper = null;
	private EditText edtContent;
	private LinearLayout llAaudio;
	private LinearLayout llContent;
	private LinearLayout llEmojiContainer;
	private LinearLayout llMarkModule;
	private RelativeLayout rlAudio;
    private LinearLayout llEmojiController;
    private RelativeLayout rlAddCloudFile; // 添加网盘文件
    private LinearLayout llActionContainer; // 动作条布局
	private TextView tvCloudFileCount; // 上传网盘文件数显示
	private View parentLayout;
	private LinearLayout llCloudFileContainer;
	private InputMethodManager mInputManager;// 软件盘管理器
	private ImageView ivDeleteAudio;
	private TextView tvMarkPromptInfo;
	private TextView tvTextLeftCount;
    private LinearLayout llRecordBtnContainer; // 录音界面布局
    private FrameLayout flBottomContainer;
	// 上传视频的任务
	private BizDataAsyncTask<AttachVideo> uploadVideoTask;
    private ListView lvCloudFile;
    private WeiboSelectedCloudFileAdapter cloudFileAdapter;
    /**
     * The same list instance is given to cloudFileAdapter and to the helper, so it is changed in
     * place and each change must be followed by notifyDataSetChanged.
     */
    private ArrayList<CloudNode> cloudNodes = new ArrayList<CloudNode>();
    private LinearLayout llHeaderView;
    private LinearLayout llAddedImageContainer;
    private LinearLayout.LayoutParams addedImageLp;
    /**
     * Timestamp taken when the cloud-file picker is opened. onSelectCloudFileEvent drops any event
     * whose request id differs, for example one meant for another screen.
     */
    private long cloudFileRequestId;
    /**
     * Id returned by SelectImageUtil.selectImageMultiple. Only an OnSelectImageMultipleEvent
     * carrying this id replaces the image list.
     */
    private long requesterId; // 儲存请求选择图片列表的id
	private Button btnRecord; // 录音Button
	private RecordVoiceView recordVoiceView; // 绘制音量变化的View
	/**
	 * Set by onSelectCloudFileEvent so that the next onResume reopens the cloud-file panel with
	 * the keyboard hidden instead of showing the keyboard; onResume then clears it.
	 */
	private boolean isBackForChooseCloudFile;


	/**
	 * One handler is shared by the audio row. It reads the clip and its three indicator views from
	 * the tags stored by setVoiceView. Status callbacks keep exactly one indicator shown: IDLE
	 * shows the play icon, PLAYING shows the playing animation, and LOADING shows the spinning
	 * loader.
	 */
	private View.OnClickListener onAudioClicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 设置正在加载中
			ZYAudio audio = (ZYAudio) v.getTag(TAG_AUDIO_OBJECT);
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

	/**
	 * Order matters here. measureSoftInputHeight assigns parentLayout, which init dereferences on
	 * its first line. publishHelper must also exist before init passes views into it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_weibo);
		setHeaderRightTextRes(R.string.send);
        measureSoftInputHeight();
        // One 86dp-square LayoutParams is shared by every image and video thumbnail added in
        // setSelectedImageLisAndVideo.
        addedImageLp = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 86), DensityUtil.dip2px(this, 86));
		mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		publishHelper = new PublishWeiboHelper(this);
        initRecordModule();
		init();

	}

	/**
	 * 初始化控件，注册监听函数
	 */
	private void init() {
        parentLayout.getRootView().setBackgroundColor(getResources().getColor(R.color.cc7));
        llRecordBtnContainer = (LinearLayout) findViewById(R.id.ll_record_btn_container);
        // Passes the activity itself as the listener, so the click is handled in onClick below.
        // The same applies to the other setOnClickListener(this) calls in init.
        findViewById(R.id.iv_opreation_mode_switcher).setOnClickListener(this); // 切换动作条和录音模式的图标
        llActionContainer = (LinearLayout) findViewById(R.id.ll_action_container);
		edtContent = (EditText) findViewById(R.id.edt_weibo_content);
        publishHelper.setEdtContent(edtContent);
		llAddedImageContainer = (LinearLayout) findViewById(R.id.ll_added_pic_container);
		llMarkModule = (LinearLayout) findViewById(R.id.ll_mark_module);
		ImageView ivMark = (ImageView) findViewById(R.id.iv_mark);
		publishHelper.setIvMark(ivMark);
		tvMarkPromptInfo = (TextView) findViewById(R.id.tv_mark_prompt_info);
		tvTextLeftCount = (TextView) findViewById(R.id.tv_text_left_count);
		llEmojiContainer = (LinearLayout) findViewById(R.id.ll_emoji_container);
        llCloudFileContainer = (LinearLayout) findViewById(R.id.ll_cloud_file_container);
        flBottomContainer = (FrameLayout) findViewById(R.id.fl_bottom_container);
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        lvCloudFile = (ListView) findViewById(R.id.lv_cloud_file);
        // The "choose more" row is inflated separately and added as a list header, so it appears
        // above the selected files. Tapping it reopens the cloud-file picker with the current
        // selection.
        View cloudFileListHeaderView = View.inflate(this, R.layout.cloud_file_header_view, null);
        llHeaderView = (LinearLayout) cloudFileListHeaderView.findViewById(R.id.ll_chosen_more_more_cloud_files);
        llHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideBottomContainer();
                hideSoftInput();
                // A new timestamp id is taken for each picker launch, so only the result of this
                // launch is accepted.
                cloudFileRequestId = System.currentTimeMillis();
                CloudFileActivity.startForSelectFile(CreateWeiboActivity.this, cloudNodes, cloudFileRequestId);
            }
        });
        lvCloudFile.addHeaderView(cloudFileListHeaderView);
		cloudFileAdapter = new WeiboSelectedCloudFileAdapter(this, cloudNodes); // 这个是上面预览的已选中的文件列表adapter
        // Tapping a selected file removes it from the shared list and pushes the list back to the
        // helper. The count badge is hidden at zero. The "choose more" header is hidden only when
        // exactly nine files are selected; for example, removing one of nine leaves eight and
        // shows the header again.
        cloudFileAdapter.setOnCloudFileItemClickListener(new WeiboSelectedCloudFileAdapter.OnCloudFileItemClickListener() {
            @Override
            public void onCloudFileClick(CloudNode cloudNode) {
                cloudNodes.remove(cloudNode);
                publishHelper.setAddedTempCloudFilelist(cloudNodes);
                cloudFileAdapter.notifyDataSetChanged();
                if (cloudNodes.size() == 0) {
                    tvCloudFileCount.setVisibility(View.INVISIBLE);
                } else {
                    tvCloudFileCount.setVisibility(View.VISIBLE);
                    tvCloudFileCount.setText("" + cloudNodes.size());
                }

                if (cloudNodes.size() == 9) {
                    llHeaderView.setVisibility(View.GONE);
                } else {
                    llHeaderView.setVisibility(View.VISIBLE);
                }
            }
        });
		lvCloudFile.setAdapter(cloudFileAdapter);
		llAaudio = (LinearLayout) findViewById(R.id.ll_audio_module);
		ivDeleteAudio = (ImageView) findViewById(R.id.iv_delete_audio);
		rlAudio = (RelativeLayout) findViewById(R.id.rl_audio_module);
		ivDeleteAudio.setOnClickListener(this);

		ivMark.setOnClickListener(this);
		tvMarkPromptInfo.setOnClickListener(this);

		LinearLayout llMic = (LinearLayout) findViewById(R.id.ll_mic);
		llMic.setOnClickListener(this);

		LinearLayout llAddPic = (LinearLayout) findViewById(R.id.ll_add_pic);
		llAddPic.setOnClickListener(this);

		LinearLayout llSyncTo = (LinearLayout) findViewById(R.id.ll_sync_to);
		llSyncTo.setOnClickListener(this);

		View llAddMention = findViewById(R.id.ll_add_mention);
		llAddMention.setOnClickListener(this);

        // The mention entry is hidden when the boolean resource use_web_contacts is true.
        if (getResources().getBoolean(R.bool.use_web_contacts)) {
            llAddMention.setVisibility(View.GONE);
        } else {
            llAddMention.setVisibility(View.VISIBLE);
        }

		View llAddTopic = findViewById(R.id.ll_add_topic);
		llAddTopic.setOnClickListener(this);

        llEmojiController = (LinearLayout) findViewById(R.id.ll_add_emoji);
        llEmojiController.setOnClickListener(this);

		tvCloudFileCount = (TextView) findViewById(R.id.tv_cloud_file_count);
        rlAddCloudFile = (RelativeLayout) findViewById(R.id.rl_add_cloud_file);
        // The cloud-file entry appears only when CloudDiskUtil.checkCloudDiskPermision passes. The
        // forward and comment actions hide it later regardless of the result.
        if (CloudDiskUtil.checkCloudDiskPermision()) {
            rlAddCloudFile.setVisibility(View.VISIBLE);
        } else {
            rlAddCloudFile.setVisibility(View.GONE);
        }
		rlAddCloudFile.setOnClickListener(this);

		// Counts the trimmed text, so whitespace at either end is not counted. For example, 9000
		// characters leave 1000 and the counter stays invisible. 9995 characters show "5" in gray.
		// 10003 characters show "-3" in red and mark the helper out of range.
		edtContent.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {

				int textLength = s.toString().trim().length();

				// 说明输入的内容超过限制
				if (textLength > TEXT_MAX_COUNT) {
					tvTextLeftCount.setVisibility(View.VISIBLE);
					tvTextLeftCount.setTextColor(Color.RED);
					tvTextLeftCount.setText("" + (TEXT_MAX_COUNT - textLength));
					publishHelper.setTextOutRange(true);
				} else {
					// 输入内容虽然没有超出限制，但如果小于或等于10的时候，还是需要提示
					int leftCount = TEXT_MAX_COUNT - textLength;
					if (leftCount <= 10) {
						tvTextLeftCount.setVisibility(View.VISIBLE);
						tvTextLeftCount.setTextColor(Color.GRAY);
						tvTextLeftCount.setText("" + (leftCount));
						publishHelper.setTextOutRange(false);
					} else {
						tvTextLeftCount.setVisibility(View.INVISIBLE);
						publishHelper.setTextOutRange(false);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		// 输入时处理微博内容
		InputFilter inputFilter = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				return WeiboContentUtil.setWeiboContentOnEdit(source, CreateWeiboActivity.this);
			}
		};
		InputFilter[] filters = { inputFilter };
		edtContent.setFilters(filters);
        // Tapping the text shows the keyboard and swaps the record bar back to the action bar. If
        // the bottom panel is open, the content height is locked before the panel is hidden. The
        // unlock is posted 200ms later, and unlockContentHeightDelayed itself waits another 200ms,
        // so the weight returns about 400ms later, once the keyboard has taken the panel's place.
        edtContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSoftInput();
                llRecordBtnContainer.setVisibility(View.GONE);
                llActionContainer.setVisibility(View.VISIBLE);
                if(flBottomContainer.isShown()){
                    lockContentHeight();
                    hideBottomContainer();
                    edtContent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            unlockContentHeightDelayed();
                        }
                    }, 200);
                }
            }
        });

		Intent intent = getIntent();
		Weibo weibo;

		// 如果带有草稿，则进行恢复
		if (intent.hasExtra("weibo_draft")) {
			WeiboDraft draft = (WeiboDraft) intent.getSerializableExtra("weibo_draft");
			publishHelper.setDraft(draft);
			publishHelper.setTargetOrgId(draft.getTargetOrgId());
			String content = draft.getContent();
			edtContent.setText(content);
			ivMark.setSelected(draft.isMarkSelected());
			// Puts the cursor at the end of the restored text.
			edtContent.setSelection(content.length());
			publishHelper.setAction(draft.getAction());
			weibo = draft.getWeibo();
			publishHelper.setWeibo(weibo);
            publishHelper.setVideoFile(draft.getVideo());
			// The draft's images are appended to the helper's existing list rather than replacing
			// it.
			if (draft.getAddedImageList() != null) {
				publishHelper.getAddedTempImagelist().addAll(draft.getAddedImageList());
			}
            setSelectedImageLisAndVideo();

			if (draft.getSyncToOrgList() != null) {
				publishHelper.setSyncToOrgList((ArrayList) draft.getSyncToOrgList());
				updateSyncToOrgCountPromptView();
			}

			ZYAudio audio = draft.getAudio();
			if (audio != null) {
				publishHelper.setAudioFile(audio);
				llAaudio.setVisibility(View.VISIBLE);
				setVoiceView(audio, rlAudio);
			}
            // Restored cloud files go both to the helper and to the shared adapter list. The badge
            // and the nine-file header rule are then applied, as they are after a live selection.
            if (draft.getAddedCloudFile() != null && draft.getAddedCloudFile().size() != 0) {
            	publishHelper.setAddedTempCloudFilelist(draft.getAddedCloudFile());
            	cloudNodes.addAll(draft.getAddedCloudFile());
                cloudFileAdapter.notifyDataSetChanged();
                tvCloudFileCount.setVisibility(View.VISIBLE);
                tvCloudFileCount.setText("" + cloudNodes.size());
                if (cloudNodes.size() == 9) {
                    llHeaderView.setVisibility(View.GONE);
                } else {
                    llHeaderView.setVisibility(View.VISIBLE);
                }
            }
		} else {
			// 说明是正常的发微博、转发、评论、回复流程
            int action = intent.getIntExtra(AppConfig.ActionCode.ACTION_KEY, 50);
			publishHelper.setAction(action);
            int tempOrganizationId = intent.getIntExtra("organization_id", AppConfig.OFFICIAL_ORG_ID);
			publishHelper.setTargetOrgId(tempOrganizationId);
            weibo = (Weibo) intent.getSerializableExtra("data");
			publishHelper.setWeibo(weibo);
		}

		// Both the draft path and the intent path reach this switch, so a restored draft gets the
		// same layout for its action. Any code other than 50, 51 or 52 leaves the defaults.
		switch (publishHelper.getAction()) {
		case 50:
			// 同步到微博界面（发微博），可以带#话题
			llMarkModule.setVisibility(View.GONE); // 标记微博模块隐藏
            // When both "topic" and "@" extras are present, "@" wins because it is read second.
            // The chosen text is set with the cursor after it.
            String topic = null;
            if (intent.hasExtra("topic")) {
                topic = intent.getStringExtra("topic");
            }

            if (intent.hasExtra("@")) {
                topic = intent.getStringExtra("@");
            }

            if (topic != null) {
                edtContent.setText(topic);
                edtContent.setSelection(topic.length());
            }
			setHeaderCenterTextRes(R.string.publish_weibo);
			break;
		// Comment mode turns off cloud files, pictures and sync, and shows the mark option with
		// its prompt.
		case 52:
			rlAddCloudFile.setVisibility(View.GONE); // 如果是评论微博，是不能添加网盘文件的
			edtContent.setHint(R.string.comment_weibo_hint);

			llMarkModule.setVisibility(View.VISIBLE);

			llAddPic.setVisibility(View.GONE);
			llSyncTo.setVisibility(View.GONE);
			tvMarkPromptInfo.setText(R.string.transpond_to_my_weibo_meanwhile);
			
			// A commentId extra makes this a reply: the id goes to the helper (default 0), the
			// text is prefilled with "回复@" plus the username with the cursor at the end, and the
			// title changes.
			if (intent.hasExtra("commentId")) {
				publishHelper.setReplyCommentId(intent.getIntExtra("commentId", 0));
				edtContent.setText("回复@" + getIntent().getStringExtra("username"));
				Editable text = edtContent.getText();
				Selection.setSelection(text, text.length());
				setHeaderCenterTextRes(R.string.reply_comment);
			} else {
				setHeaderCenterTextRes(R.string.comment_weibo);
			}
			break;
		// Forward mode also hides the microphone entry, so no audio can be recorded for a forward.
		case 51:
			rlAddCloudFile.setVisibility(View.GONE); // 如果是转发微博，是不能添加网盘文件的
			edtContent.setHint(R.string.share_weibo_hint);

			llMarkModule.setVisibility(View.VISIBLE);

			llAddPic.setVisibility(View.GONE);

			llSyncTo.setVisibility(View.GONE);
			llMic.setVisibility(View.GONE);
			// Forwarding requires the "data" extra. When the post is itself a forward and no draft
			// is restored, its text is prefilled as "//@name(uid):content" with the cursor at 0 so
			// new words go in front, and the prompt names the forwarded post's author.
			if (weibo.getTranspond() != null) {
				if (!intent.hasExtra("weibo_draft")) {
					edtContent.setText("//@" + weibo.getUsername() + "("+  weibo.getUid() + "):" + weibo.getContent());
					edtContent.setSelection(0);
				}
                tvMarkPromptInfo.setText(getString(R.string.comment_to_someone_meanwhile) + " " + weibo.getTranspond().getUsername());
			} else {
				tvMarkPromptInfo.setText(getString(R.string.comment_to_someone_meanwhile) + " " +  weibo.getUsername());
			}
			setHeaderCenterTextRes(R.string.forward_weibo);
			break;
		}

	}

	/**
	 * The header's left button behaves like the system back key, including the draft prompt.
	 */
	@Override
	protected void onClickHeaderLeft() {
		onBackPressed();
	}

	@Override
	protected void onClickHeaderRight() {
		// This checks the trimmed length against the same 10000 limit before publishing.
		if (edtContent.getText().toString().trim().length() > 10000) {
			App.Logger.t(CreateWeiboActivity.this, R.string.input_content_beyond);
			return;
		}
		publishHelper.publish();
	}

	// 当前是否可添加更多图片
	private boolean canAddedMoreImages() {
		if (publishHelper.getVideoFile() != null && publishHelper.getAddedTempImagelist().size() >= 8) {
			App.Logger.t(this, R.string.attach_count_out_range);
			return false;
		} else if (publishHelper.getAddedTempImagelist().size() >= 9) {
			App.Logger.t(this, R.string.pic_count_out_range);
			return false;
		}
		return true;
	}

    /**
     * Blocks a video only when 9 images are already attached. With 8 images and a video, a new
     * video may still replace the current one.
     */
    private boolean canAddedVideo() {
        if (publishHelper.getAddedTempImagelist().size() >= 9) {
            App.Logger.t(this, R.string.attach_count_out_range);
            return false;
        }
        return true;
    }

	/**
	 * The items follow the array resource select_picture_and_video: 0 picks images, 1 records a
	 * video (request code 34) and 2 picks a stored video (request code 35).
	 */
	private void showAddPicDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(R.array.select_picture_and_video, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					if (canAddedMoreImages()) {
                        // The picker receives the current list and a cap of 9, or 8 when a video
                        // exists. The returned id is kept to match its result event.
                        requesterId = SelectImageUtil.selectImageMultiple(CreateWeiboActivity.this, publishHelper.getAddedTempImagelist(), publishHelper.getVideoFile() == null ? 9 : 8);
                    }
					break;
				case 1:
                    if (canAddedVideo()) {
                        // When a video is already attached, the user confirms before the recorder
                        // opens. The old video stays until a new upload succeeds and setVideoFile
                        // replaces it.
                        if (publishHelper.getVideoFile() != null) {
                            new PromptOkCancel(CreateWeiboActivity.this) {
                                @Override
                                protected void onOk() {
                                    Intent intent= new Intent(CreateWeiboActivity.this, VideoRecordActivity.class);
                                    startActivityForResult(intent, 34);
                                }
                            }.show(R.string.prompt, R.string.confirm_replace_video);
                        } else {
                            Intent intent= new Intent(CreateWeiboActivity.this, VideoRecordActivity.class);
                            startActivityForResult(intent, 34);
                        }
                    }
					break;
				case 2:
                    if (canAddedVideo()) {
                        if (publishHelper.getVideoFile() != null) {
                            new PromptOkCancel(CreateWeiboActivity.this) {
                                @Override
                                protected void onOk() {
                                    Intent intent= new Intent(CreateWeiboActivity.this, VideoSelectActivity.class);
                                    startActivityForResult(intent, 35);
                                }
                            }.show(R.string.prompt, R.string.confirm_replace_video);
                        } else {
                            Intent intent= new Intent(CreateWeiboActivity.this, VideoSelectActivity.class);
                            startActivityForResult(intent, 35);
                        }
                    }
					break;
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}


	/**
	 * Rebuilds the thumbnail row from the helper's state. Old tiles are cleared, one tile is added
	 * per image, and the video tile is inserted at index 0 so it comes first. Each delete button
	 * removes its tile and its item, and the row is hidden once neither images nor a video remain.
	 */
	private void setSelectedImageLisAndVideo() {
        llAddedImageContainer.removeAllViews();
        // With nothing attached, the method stops after clearing the old tiles.
        if (publishHelper.getAddedTempImagelist().size() == 0 && publishHelper.getVideoFile() == null) {
        	return;
        }
        for (final IImage imageInFolder : publishHelper.getAddedTempImagelist()) {
            final View view = View.inflate(this, R.layout.item_added_image, null);
            ImageView ivImage = ((ImageView) view.findViewById(R.id.iv_image));
            ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
            LoadImageUtil.loadImage(this, imageInFolder.getDisplayPath(), R.drawable.default_attach_image, R.drawable.default_attach_image, ivImage);
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    llAddedImageContainer.removeView(view);
                    // Removes the image captured by this tile's closure from the helper's list.
                    publishHelper.getAddedTempImagelist().remove(imageInFolder);
                    if (publishHelper.getAddedTempImagelist().size() == 0 && publishHelper.getVideoFile() == null) {
                        llAddedImageContainer.setVisibility(View.GONE);
                    }
                }
            });
            llAddedImageContainer.addView(view, addedImageLp);
        }

        if (publishHelper.getVideoFile() != null) {
            final View view = View.inflate(this, R.layout.item_added_image, null);
            ImageView ivImage = ((ImageView) view.findViewById(R.id.iv_image));
            ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
            // The video tile uses the thumbnail path that uploadVideo stored as the image URL.
            LoadImageUtil.loadImage(this, publishHelper.getVideoFile().getImageUrl(), R.drawable.default_attach_image, R.drawable.default_attach_image, ivImage);

            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    llAddedImageContainer.removeView(view);
                    publishHelper.setVideoFile(null);
                    if (publishHelper.getAddedTempImagelist().size() == 0 && publishHelper.getVideoFile() == null) {
                        llAddedImageContainer.setVisibility(View.GONE);
                    }
                }
            });

            ImageView ivVideoPlay = ((ImageView) view.findViewById(R.id.iv_play_video));
            ivVideoPlay.setVisibility(View.VISIBLE);
            ivVideoPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideSoftInput();
                    hideBottomContainer();
                    Intent intent = new Intent(CreateWeiboActivity.this, PlayVideoActivity.class);
                    AttachVideo video = publishHelper.getVideoFile();
                    intent.putExtra("title", video.getName());
                    // Playback uses the local file path that uploadVideo stored, not an uploaded
                    // copy.
                    intent.putExtra("url", video.getTempLocalPath());
                    startActivity(intent);
                }
            });
            llAddedImageContainer.addView(view, 0, addedImageLp);
        }

        if (publishHelper.getAddedTempImagelist().size() <= 0 && publishHelper.getVideoFile() == null) {
           llAddedImageContainer.setVisibility(View.GONE);
        } else {
            llAddedImageContainer.setVisibility(View.VISIBLE);
        }
    }

	private void updateSyncToOrgCountPromptView() {
		publishHelper.getSyncToOrgList().size();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This is the helper's EditText, the same view that init assigned to the field it shadows.
		EditText edtContent = publishHelper.getEdtContent();

		switch (requestCode) {
        // The picker (35) and the recorder (34) both return a VideoInFolder under
        // "video_in_folder", and both start the same upload.
        case 35:
            if (resultCode == RESULT_OK) {
                VideoInFolder videoInFolder = (VideoInFolder) data.getSerializableExtra("video_in_folder");
                uploadVideo(videoInFolder.getThumbImagePathForDisplay(), new File(videoInFolder.getPath()));
            }
            break;
        case 34:
            if (resultCode == RESULT_OK) {
                VideoInFolder videoInFolder = (VideoInFolder) data.getSerializableExtra("video_in_folder");
                uploadVideo(videoInFolder.getThumbImagePathForDisplay(), new File(videoInFolder.getPath()));
            }
            break;
		// The topic picker answers with result code 32. Its text is inserted at the cursor and
		// passes through the input filter.
		case 15:
			if (resultCode == 32) {
				int cursorPosition = edtContent.getSelectionStart();
				String topic = data.getStringExtra("topic");
				edtContent.getText().insert(cursorPosition, topic);
			}
			break;
		// The member picker answers with result code 33. Each member adds "@name(id) ", so two
		// members give "@A(1) @B(2) ", which is inserted at the cursor.
		case 14:
			if (resultCode == 33) {

				ArrayList<MemberItem> selectedMembers = (ArrayList<MemberItem>) data.getSerializableExtra("members");
				String topic = "";
				for (MemberItem memberItem : selectedMembers) {
					topic += ("@" + memberItem.getEmployee().getName() + "(" + memberItem.getEmployee().getId() + ") " );
				}

				int cursorPosition = edtContent.getSelectionStart();
				edtContent.getText().insert(cursorPosition, topic);
			}
			break;
		// The sync list answers with result code 47 and the full chosen list under "org_list",
		// which replaces the helper's list.
		case 32:
			if (resultCode == 47) {
				ArrayList selectedOrgList = (ArrayList) data.getSerializableExtra("org_list");
				publishHelper.setSyncToOrgList(selectedOrgList);
			}
			updateSyncToOrgCountPromptView();
			break;
		}
	}

	/**
	 * Uploads a chosen video in the background behind the loading view, with the soft input forced
	 * hidden until onPostExecute makes it visible again. On success, the returned AttachVideo is
	 * given the local thumbnail and file path, replaces the helper's video, and the row is
	 * redrawn.
	 */
	private void uploadVideo(final String thumbImagePath, final File videoFile) {
		uploadVideoTask = new BizDataAsyncTask<AttachVideo>(getSimpleLoadingView()) {
			@Override
			protected void onPreExecute() {
				SoftInputUtil.setSoftInputAlwaysHidden(CreateWeiboActivity.this);
				super.onPreExecute();
			}

			@Override
			protected AttachVideo doExecute() throws ZYException, BizFailure {
				return WeiboBiz.uploadVideo(videoFile);
			}

			@Override
			protected void onPostExecute(Boolean task) {
				super.onPostExecute(task);
				SoftInputUtil.setSoftInputAlwaysVisiable(CreateWeiboActivity.this);
				// Clearing the task here lets the user leave the screen again and lets onResume
				// restore the soft input.
				uploadVideoTask = null;
			}

			@Override
			protected void onExecuteSucceeded(AttachVideo video) {
                video.setImageUrl(thumbImagePath);
                video.setTempLocalPath(videoFile.getAbsolutePath());
				publishHelper.setVideoFile(video);
                setSelectedImageLisAndVideo();
			}
		};
		uploadVideoTask.execute();
	}

	/**
	 * Closes the keyboard and the bottom panel first. Leaving is refused while a video upload is
	 * running.
	 */
	@Override
	public void onBackPressed() {
		hideSoftInput();
        hideBottomContainer();
		if (uploadVideoTask != null && !uploadVideoTask.isCancelled()) {
			App.Logger.t(this, R.string.uploading_video_please_waiting);
			return;
		}
		// 检查是否要保存为草稿
		if ((StringUtil.isEmpty(publishHelper.getEdtContent().getText().toString()))
				&& (publishHelper.getSyncToOrgList() == null || publishHelper.getSyncToOrgList().size() <= 0) &&
                publishHelper.getAddedTempImagelist().size() <= 0 && publishHelper.getAudioFile() == null && publishHelper.getVideoFile() == null
                && publishHelper.getAddedTempCloudFilelist().size() <= 0
                ) {
			// Reached only when the text, the sync orgs, the images, the audio, the video and the
			// cloud files are all empty, so there is nothing to offer as a draft.
			finish();
		} else {
			new PromptOkCancel(this) {
				@Override
				protected void onOk() {
					// initDraft must run first so getDraft returns the current state. The draft is
					// then written through WeiboDraftDao and announced on EventBus. Choosing
					// either Save or Not save finishes the screen.
					publishHelper.initDraft();
					WeiboDraftDao.getInstance().insertOrUpdateOneDraft(publishHelper.getDraft());
					EventBus.getDefault().post(new OnUpdateOneWeiboDraftEvent(publishHelper.getDraft()));
					finish();
				}

				@Override
				protected void onCancel() {
					finish();
				}
			}.show(R.string.prompt, R.string.save_to_draft_or_not, R.string.save, R.string.not_save);
		}
	}

    /**
     * Binds the volume view to the record button. A finished recording becomes a ZYAudio whose URL
     * is LoadImageUtil.PREFIX_FILE plus the file's absolute path. If audio is already attached,
     * the user confirms first, and the helper's audio is replaced only on OK.
     */
    private void initRecordModule() {
        btnRecord = (Button) findViewById(R.id.btn_record);
        recordVoiceView = (RecordVoiceView) findViewById(R.id.record_voice);
        recordVoiceView.setup(btnRecord);
        recordVoiceView.setCallback(new RecordVoiceView.RecordVoiceViewCallback() {
            @Override
            public void onRecordFinshed(final int recordTime, final File audio) {
                if (publishHelper.getAudioFile() != null) {
                    new PromptOkCancel(CreateWeiboActivity.this) {
                        @Override
                        protected void onOk() {
                            ZYAudio zyAudio = new ZYAudio();
                            zyAudio.setFileName(audio.getName());
                            zyAudio.setDuration(recordTime);
                            zyAudio.setAudioUrl(LoadImageUtil.PREFIX_FILE + audio.getAbsolutePath());
                            llAaudio.setVisibility(View.VISIBLE);
                            // In comment mode (52) the mark module is hidden while an audio clip
                            // is attached; deleting the audio in onClick shows it again.
                            if (publishHelper.getAction() == 52) {
                                llMarkModule.setVisibility(View.GONE);
                            }
                            publishHelper.setAudioFile(zyAudio);
                            setVoiceView(zyAudio, rlAudio);
                        }
                    }.show(R.string.prompt, R.string.audio_replace_prompt);
                } else {
                    ZYAudio zyAudio = new ZYAudio();
                    zyAudio.setFileName(audio.getName());
                    zyAudio.setDuration(recordTime);
                    zyAudio.setAudioUrl(LoadImageUtil.PREFIX_FILE + audio.getAbsolutePath());
                    llAaudio.setVisibility(View.VISIBLE);
                    if (publishHelper.getAction() == 52) {
                        llMarkModule.setVisibility(View.GONE);
                    }
                    publishHelper.setAudioFile(zyAudio);
                    setVoiceView(zyAudio, rlAudio);
                }
            }

            @Override
            public void onPreRecord() {
                btnRecord.setText(R.string.up_finish_record);
                btnRecord.setBackgroundResource(R.drawable.btn_chat_send_pre);
                // Resets the shared player before recording starts.
                ZYAudioPlayer.getInstance().resetPlayer();
            }

            @Override
            public void onPostRecord() {
                btnRecord.setBackgroundResource(R.drawable.btn_chat_send_nor);
                btnRecord.setText(R.string.down_start_record);
            }
        });
    }

	/**
	 * Shows the duration followed by a double quote, so 12 appears as 12". The clip and its three
	 * indicators are stored as tags so the shared onAudioClicklistener can find them.
	 */
	private void setVoiceView(ZYAudio audio, RelativeLayout rlAudio) {
		ImageView ivStartPlay = (ImageView) rlAudio.findViewById(R.id.iv_audio_start_play);
		RotatableImageView ivLoading = (RotatableImageView) rlAudio.findViewById(R.id.iv_audio_loading);
		AudioPlayingImageView ivPlaying = (AudioPlayingImageView) rlAudio.findViewById(R.id.iv_audio_playing);
		TextView tvDuration = (TextView) rlAudio.findViewById(R.id.tv_audio_durantion);

		rlAudio.setVisibility(View.VISIBLE);
		tvDuration.setText(audio.getDuration() + "\"");

		rlAudio.setTag(TAG_START_PLAY_IMAGE_VIEW, ivStartPlay);
		rlAudio.setTag(TAG_PLAYING_IMAGE_VIEW, ivPlaying);
		rlAudio.setTag(TAG_AUDIO_LOADING_IMAGE_IVEW, ivLoading);
		rlAudio.setTag(TAG_AUDIO_OBJECT, audio);
		rlAudio.setOnClickListener(CreateWeiboActivity.this.onAudioClicklistener);
	}

	/**
	 * Panels whose toggles were left selected are closed on return. After a cloud-file selection,
	 * the cloud panel reopens instead and the keyboard stays hidden. In every other case the soft
	 * input is set visible, unless a video upload is still running.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (llEmojiController.isSelected()) { // 判断是否要隐藏表情容器布局
            hideEmojiContainer();
            llEmojiController.setSelected(false);
        }
        if (rlAddCloudFile.isSelected()) { // 判断是否要隐藏网盘文件容器布局
            hideCloudFileContainer();
            rlAddCloudFile.setSelected(false);
        }

        if (uploadVideoTask == null && !isBackForChooseCloudFile) {
			SoftInputUtil.setSoftInputAlwaysVisiable(CreateWeiboActivity.this);
        }
        if(isBackForChooseCloudFile){
            showBottomContainer();
            showCloudFileContainer();
            rlAddCloudFile.setSelected(true);
            SoftInputUtil.setSoftInputAlwaysHidden(CreateWeiboActivity.this);
            isBackForChooseCloudFile = false;
        }
	}

	@Override
	protected void onDestroy() {
		// Resets the shared player singleton when the screen is destroyed.
		super.onDestroy();
		ZYAudioPlayer.getInstance().resetPlayer();
	}

	/**
	 * The emoji fragment's backspace and emoji taps act on the helper's EditText, the same view as
	 * edtContent.
	 */
	@Override
	public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(publishHelper.getEdtContent());
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(publishHelper.getEdtContent(), emojicon);
	}

    /**
     * The emoji panel takes the last saved keyboard height, so it fills the space the keyboard
     * occupied.
     */
    private void showEmojiContainer() {
        int mKeyboardHeight = AppLocalCache.getLastKeyboardHeight();
        FrameLayout.LayoutParams localLayoutParams = (FrameLayout.LayoutParams) llEmojiContainer.getLayoutParams();
        localLayoutParams.height = mKeyboardHeight;
        localLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        llEmojiContainer.setLayoutParams(localLayoutParams);
        llEmojiContainer.setVisibility(View.VISIBLE);
    }

	private void hideEmojiContainer() {
		llEmojiContainer.setVisibility(View.GONE);
	}


	private void showCloudFileContainer() {
        int mKeyboardHeight = AppLocalCache.getLastKeyboardHeight();
        FrameLayout.LayoutParams localLayoutParams = (FrameLayout.LayoutParams) llCloudFileContainer.getLayoutParams();
        localLayoutParams.height = mKeyboardHeight;
        localLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        llCloudFileContainer.setLayoutParams(localLayoutParams);
        llCloudFileContainer.setVisibility(View.VISIBLE);
    }

    private void hideCloudFileContainer() {
        llCloudFileContainer.setVisibility(View.GONE);
    }

    /**
     * Hides the keyboard, then gives the bottom container the last saved keyboard height so the
     * layout keeps its size while the keyboard is swapped for a panel.
     */
    private void showBottomContainer() {
        int mKeyboardHeight = AppLocalCache.getLastKeyboardHeight();
        hideSoftInput();
        LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams) flBottomContainer.getLayoutParams();
        localLayoutParams.height = mKeyboardHeight;
        localLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        flBottomContainer.setLayoutParams(localLayoutParams);
        flBottomContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Closes both panels and the container and deselects both toggles. The toggles' selected state
     * is what onClick and onResume read to tell which panel is open.
     */
    private void hideBottomContainer() {
        llEmojiContainer.setVisibility(View.GONE);
        llCloudFileContainer.setVisibility(View.GONE);
        flBottomContainer.setVisibility(View.GONE);
        rlAddCloudFile.setSelected(false);
        llEmojiController.setSelected(false);
    }

    private void hideSoftInput() {
        mInputManager.hideSoftInputFromWindow(publishHelper.getEdtContent().getWindowToken(), 0);
    }

    /**
     * Posting defers the request until the current message finishes, so the EditText is ready to
     * receive the keyboard.
     */
    private void showSoftInput() {
        publishHelper.getEdtContent().post(new Runnable() {
            @Override
            public void run() {
                mInputManager.showSoftInput(publishHelper.getEdtContent(), 0);
            }
        });
    }

    /**
     * Treats any nonzero gap below the visible frame as an open keyboard. As a side effect, any
     * positive height is saved.
     */
    public boolean isSoftInputShown() {
        return getSupportSoftInputHeight() != 0;
    }

    private int getSupportSoftInputHeight() {
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        // The keyboard height is the root view height minus the bottom of the visible frame. For
        // example, a root of 1920 with a visible bottom at 1200 gives 720, which is saved.
        int softInputHeight = getWindow().getDecorView().getRootView().getHeight() - r.bottom;
        if (softInputHeight < 0)
            Log.w("LQR", "EmotionKeyboard--Warning: value of softInputHeight is below zero!");
        if (softInputHeight > 0) {
            AppLocalCache.saveLastKeyboardHeight(softInputHeight);
        }
        return softInputHeight;
    }
	/**
	 * Fixes the content area at its current pixel height and sets its weight to 0, so it stops
	 * stretching while the keyboard or panel changes height. unlockContentHeightDelayed restores
	 * weight 1 to release the lock.
	 */
	private void lockContentHeight() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llContent.getLayoutParams();
		params.height = llContent.getHeight();
		params.weight = 0.0F;
	}

	/**
	 * 延迟释放高度锁定
	 */
	public void unlockContentHeightDelayed() {
        // The 200ms delay gives the keyboard or panel change time to settle before the content may
        // resize again.
        publishHelper.getEdtContent().postDelayed(new Runnable() {
			@Override
			public void run() {
				((LinearLayout.LayoutParams) llContent.getLayoutParams()).weight = 1.0F;
			}
		}, 200L);
	}

    /**
     * Assigns parentLayout, which init needs. On every global layout pass, a nonzero keyboard
     * measurement is saved, so the panels can use the last real keyboard height even while the
     * keyboard is hidden.
     */
    private void measureSoftInputHeight() {
        parentLayout = findViewById(R.id.root_view);
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                int softKeyboardHeight = SoftInputUtil.measureSoftKeyboard(CreateWeiboActivity.this);
                if (softKeyboardHeight != 0) { // 表示键盘是弹出状态
                    AppLocalCache.saveLastKeyboardHeight(softKeyboardHeight);
                }
            }
        });
    }

    /**
     * Accepts only the result of this screen's own request, replaces the helper's whole image list
     * with the chosen one, and redraws the thumbnails.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectImageMultipleResultEvent(OnSelectImageMultipleEvent event) {
        if (requesterId == event.getRequesterId()) {
            publishHelper.setAddedTempImagelist(event.getImageList());
            setSelectedImageLisAndVideo();
        }
    }

    // 选择网盘文件后返回的事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectCloudFileEvent(OnSelectedCloudFileOkEvent event) {
        if (cloudFileRequestId != event.getRequestId()) { // 请求的id不准确则丢弃
            return;
        }
        isBackForChooseCloudFile = true;
        cloudNodes.clear();
        cloudNodes.addAll(event.getSelectedCloudFileList());
        cloudFileAdapter.notifyDataSetChanged();

        if (cloudNodes.size() == 0) {
            tvCloudFileCount.setVisibility(View.INVISIBLE);
        } else {
            tvCloudFileCount.setVisibility(View.VISIBLE);
            tvCloudFileCount.setText("" + cloudNodes.size());
        }

        if (cloudNodes.size() == 9) {
            llHeaderView.setVisibility(View.GONE);
        } else {
            llHeaderView.setVisibility(View.VISIBLE);
        }
        publishHelper.setAddedTempCloudFilelist(cloudNodes);
    }

	/**
	 * The mark toggle and the mode switcher return early and keep the keyboard state. Every other
	 * click hides the keyboard before its action.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.iv_mark || v.getId() == R.id.tv_mark_prompt_info) {
			publishHelper.getIvMark().setSelected(!publishHelper.getIvMark().isSelected());
			return;
		}

        if (v.getId() == R.id.iv_opreation_mode_switcher) {
            llRecordBtnContainer.setVisibility(View.GONE);
            llActionContainer.setVisibility(View.VISIBLE);
            showSoftInput();
            return;
        }

		hideSoftInput();
		switch (v.getId()) {
        case R.id.ll_mic: // 切换到录音模式
            hideBottomContainer();
            llActionContainer.setVisibility(View.GONE);
            llRecordBtnContainer.setVisibility(View.VISIBLE);
            break;
        case R.id.iv_delete_audio:
            ZYAudioPlayer.getInstance().resetPlayer(); // 如果正在播放的录音，先停止
            llAaudio.setVisibility(View.GONE);
            publishHelper.setAudioFile(null);
            if (publishHelper.getAction() == 52) {
                llMarkModule.setVisibility(View.VISIBLE);
            }
            break;
		// Toggles the emoji panel. A second tap closes the container and brings the keyboard back,
		// while a first tap opens the emoji panel in place of the cloud panel. The height is
		// locked only when the keyboard or a panel is currently taking space.
		case R.id.ll_add_emoji: // 表情管理器
            if (isSoftInputShown() || flBottomContainer.isShown()) {
                lockContentHeight();//显示软件盘时，锁定内容高度，防止跳闪。
            }
            showBottomContainer();
            hideCloudFileContainer();
            rlAddCloudFile.setSelected(false);

            if(llEmojiController.isSelected()){
                llEmojiController.setSelected(false);
                hideBottomContainer();
                showSoftInput();
            }else{
                llEmojiController.setSelected(true);
                showEmojiContainer();
            }
            unlockContentHeightDelayed();
			break;
		case R.id.ll_add_mention: // 添加@
            hideBottomContainer();
			Intent createMentionIntent = new Intent(this, CreateMessageActivity.class);
			// Opens the member picker with action code 60 under request code 14. Its result code
			// 33 is read in onActivityResult.
			createMentionIntent.putExtra(AppConfig.ActionCode.ACTION_KEY, 60);
			ActivityUtil.startActivityForResult(this, createMentionIntent, 14, false);
			overridePendingTransition(R.anim.bottom_to_top, R.anim.none);
			break;
		case R.id.ll_add_pic: // 添加图片
            hideBottomContainer();
			showAddPicDialog();
			break;
		case R.id.ll_add_topic: // 添加话题
            hideBottomContainer();
			Intent chooseTopicIntent = new Intent(this, ChooseTopicActivity.class);
			startActivityForResult(chooseTopicIntent, 15);
			overridePendingTransition(R.anim.bottom_to_top, R.anim.none);
			break;
		// With no files selected, this goes straight to the picker. Otherwise it toggles the cloud
		// panel like the emoji entry, but the height lock is released only in the opening branch.
		case R.id.rl_add_cloud_file: // 添加网盘文件
            if (cloudNodes.size() == 0) { // 要跳转到选中文件的Activity
                cloudFileRequestId = System.currentTimeMillis();
                CloudFileActivity.startForSelectFile(CreateWeiboActivity.this, cloudNodes, cloudFileRequestId);
                return;
            }
            if (isSoftInputShown() || flBottomContainer.isShown()) {
                lockContentHeight();//显示软件盘时，锁定内容高度，防止跳闪。
            }
            showBottomContainer();
            hideEmojiContainer();
            llEmojiController.setSelected(false);
			if (rlAddCloudFile.isSelected()) {
                rlAddCloudFile.setSelected(false);
                hideBottomContainer();
                showSoftInput();
            } else {
                rlAddCloudFile.setSelected(true);
                showCloudFileContainer();
                unlockContentHeightDelayed();
            }
			break;
		case R.id.ll_sync_to:
			// 同步到微博，选择其他的企业
			Intent intent = new Intent(this, SyncListActivity.class);
			intent.putExtra("need_filter_cur_org", true);
			intent.putExtra("org_list", publishHelper.getSyncToOrgList());
			startActivityForResult(intent, 32);
			overridePendingTransition(R.anim.bottom_to_top, R.anim.none);
			break;

		default:
			break;
		}
	}

    // 请求录音权限的回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands permission results to the record view, which uses them for its own recording
        // request.
        recordVoiceView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

	@Override
	protected boolean needRegisterEventBus() {
		return true;
	}
}
