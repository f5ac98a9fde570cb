/*
 * Shows one supply or demand record with its attachments and a paged comment list, and lets the
 * user comment, reply, copy, delete or share. onCreate reads either a serialized record or an id
 * with a type flag from the extras, sets appType to 2 for supply or 3 for demand, then fetches the
 * full record on a background task; on success the first comments are added and init fills the
 * views. supplyDemand and commentList are shared state: comment views in llCommentContainer sit in
 * the same order as commentList, so list indexes double as view indexes. Comment changes update
 * the record's count, which onPreFinish hands back to the caller.
 */
package com.talnetec.ixvaren.ui.home.app.supply_demand;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.DatetimeUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.SquareBiz;
import com.talnetec.ixvaren.api.biz.SupplyDemandBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.event.OnPostDeleteOneSupplyOrDemandEvent;
import com.talnetec.ixvaren.model.AppComment;
import com.talnetec.ixvaren.model.AppCommentInfo;
import com.talnetec.ixvaren.model.AttachFile;
import com.talnetec.ixvaren.model.AttachPic;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.SupplyDemand;
import com.talnetec.ixvaren.model.SupplyDemandInfo;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.util.CommonOperation;
import com.talnetec.ixvaren.util.ui.ImageBrowserActivity;
import com.talnetec.ixvaren.util.ui.image.ImageZoomUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Detail screen on top of BaseHeaderActivity; the header's right text is set to "more" and opens
 * the more-actions menu.
 */
public class SupplyDemandDetailActivity extends BaseHeaderActivity {

	/**
	 * Record being shown: first taken from the extras when passed whole, then replaced by the
	 * fetched copy, and returned as the result in onPreFinish.
	 */
	private SupplyDemand supplyDemand;

	private ImageView ivAvatar;
	private TextView tvCreaterName;
	private TextView tvTimeAndFrome;
	private TextView tvCategory;
	private TextView tvContent;
	private HorizontalScrollView hsAttachPicModule;
	private LinearLayout llAttachFileModule;
	private LinearLayout llCommentContainer;
	private LinearLayout llLoadMoreCommentContorler;
	private TextView tvLoadMorePrompt;
	private TextView tvCommentCount;
	private ProgressBar pbLoadMore;
	private LinearLayout llShare;
	private LinearLayout llComment;

	/**
	 * Comments loaded or added so far, in the same order as their views in llCommentContainer; the
	 * last entry's id is the cursor for the next page.
	 */
	private List<BaseModel> commentList = new ArrayList<BaseModel>();
	private BizDataAsyncTask<AppCommentInfo> commentTask;

	/**
	 * Stays -1 when the extras hold neither the record nor an id, and onPreFinish sets a result
	 * only when it has changed.
	 */
	private int supplyDemandId = -1;
	private BizDataAsyncTask<SupplyDemandInfo> sdTask;
	/**
	 * 2 for a supply record, 3 for a demand record; sent with every fetch and to the comment
	 * screen as "from".
	 */
	private int appType = 2;
	private BizDataAsyncTask<Void> deleteTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supply_demand_detail);
		setHeaderRightTextRes(R.string.more);

		findViewById();
		setOnClickListener();

		// Two ways in: a whole serialized record, or an "id" with a "from" value compared against
		// the supply type's value. Either way the record is fetched again by id below.
		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey(SupplyDemandActivity.KEY_SUPPLY_DEMAND_INSTANCE)) {
			supplyDemand = (SupplyDemand) bundle
					.getSerializable(SupplyDemandActivity.KEY_SUPPLY_DEMAND_INSTANCE);
			if (supplyDemand.getType() == SupplyDemand.SupplyDemandType.SUPPLY) {
				appType = 2;
				tvHeaderCenter.setText(R.string.supply_detail);
			} else {
				appType = 3;
				tvHeaderCenter.setText(R.string.demand_detail);
			}
			supplyDemandId = supplyDemand.getId();

		} else if (bundle.containsKey("id")) {
			int from = bundle.getInt("from");
			if (from == SupplyDemand.SupplyDemandType.SUPPLY.getVal()) {
				appType = 2;
				tvHeaderCenter.setText(R.string.supply_detail);
			} else {
				appType = 3;
				tvHeaderCenter.setText(R.string.demand_detail);
			}
			supplyDemandId = bundle.getInt("id");
		}
		retrieveSupplyDemandById();

	}

	private void retrieveSupplyDemandById() {
		// Runs with the shared loading view; a null result means the record no longer exists, so a
		// toast is shown and the screen closes before any view is filled.
		sdTask = new BizDataAsyncTask<SupplyDemandInfo>(getSimpleLoadingView()) {

			@Override
			protected SupplyDemandInfo doExecute() throws ZYException,
					BizFailure {
				return SupplyDemandBiz.retrieveSupplyDemandInfo(
						supplyDemandId, appType);
			}

			@Override
			protected void onExecuteSucceeded(SupplyDemandInfo sdInfo) {
				if (sdInfo == null) {
					App.Logger.t(
							SupplyDemandDetailActivity.this,
							R.string.data_has_been_deleted);
					SupplyDemandDetailActivity.this.finish();
					return;
				}

				supplyDemand = sdInfo.getSupplyDemand();
				// Comments are added before init, so commentList is already filled when init calls
				// retrieveComments, and that call asks for the page after the last comment
				// received here.
				setCommentView(sdInfo.getAppComment());
				init();
			}

		};
		sdTask.execute();
	}

	public void findViewById() {
		ivAvatar = (ImageView) findViewById(R.id.iv_supply_demand_detail_avatar);
		tvCreaterName = (TextView) findViewById(R.id.tv_supply_demand_detail_creater_name);
		tvTimeAndFrome = (TextView) findViewById(R.id.tv_supply_demand_detail_time_and_from);
		tvCategory = (TextView) findViewById(R.id.tv_supply_demand_detail_category);
		tvContent = (TextView) findViewById(R.id.tv_supply_demand_detail_content);
		hsAttachPicModule = (HorizontalScrollView) findViewById(R.id.hs_supply_demand_detail_attach_pic_module);
		llAttachFileModule = (LinearLayout) findViewById(R.id.ll_supply_demand_detail_attach_file_module);
		llCommentContainer = (LinearLayout) findViewById(R.id.ll_supply_demand_detail_comment_container);
		llLoadMoreCommentContorler = (LinearLayout) findViewById(R.id.ll_supply_demand_detail_load_more_comment_contorler);
		pbLoadMore = (ProgressBar) findViewById(R.id.pb_supply_demand_detail_loading_more);
		tvLoadMorePrompt = (TextView) findViewById(R.id.tv_supply_demand_detail_load_more_prompt);
		tvCommentCount = (TextView) findViewById(R.id.tv_supply_demand_detail_comment_count);
		llShare = (LinearLayout) findViewById(R.id.ll_action_share);
		llComment = (LinearLayout) findViewById(R.id.ll_action_comment);
	}

	public void setOnClickListener() {
		llLoadMoreCommentContorler.setOnClickListener(this);
		llShare.setOnClickListener(this);
		llComment.setOnClickListener(this);
		ivAvatar.setOnClickListener(this);
	}

	@Override
	protected void onClickHeaderRight() {
		showMoreOperationDialog();
	}

	/**
	 * Copy is always item 0 and delete is item 1 only for the creator or an admin, so the
	 * listener's case 1 can only be chosen when delete is listed.
	 */
	public void showMoreOperationDialog() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);
		builder.setTitle(R.string.more_actions);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					doCopy(supplyDemand.getContent());
					break;
				case 1:
					new PromptOkCancel(SupplyDemandDetailActivity.this) {
						@Override
						protected void onOk() {
							SupplyDemandDetailActivity.this.doDelete();
						}
					}.show(R.string.prompt,
							R.string.confirm_delete_this_weibo);
					break;
				}
			}
		};

		List<String> operationList = new ArrayList<String>();
		operationList.add(getString(R.string.copy));
		if (supplyDemand.getCreator() == App.getCurrentUser().getId()
				|| App.getCurrentUser().isAdmin()) {
			operationList.add(getString(R.string.delete));
		}
		String[] operations = new String[operationList.size()];
		for (int i = 0; i < operationList.size(); i++) {
			operations[i] = operationList.get(i);
		}
		builder.setItems(operations, listener);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Puts the record's text on the system clipboard through the android.text ClipboardManager and
	 * confirms with a toast.
	 */
	private void doCopy(String content) {
		ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		manager.setText(content);
		App.Logger.t(this, R.string.copy_success);
	}

	@Override
	public void onClick(View v) {
		// Passes the click to the base class first, then handles this screen's own view ids.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_supply_demand_detail_avatar:
			CommonOperation.showUserInfo(this, supplyDemand.getCreator());
			break;
		case R.id.ll_supply_demand_detail_load_more_comment_contorler:
			// The progress bar is visible only while a comment fetch runs, so a tap then is
			// ignored and no second page request overlaps the first.
			if (pbLoadMore.getVisibility() == View.VISIBLE) {
				return;
			}
			retrieveComments();
			return;
		case R.id.ll_action_share:
			CommonOperation.AppProcessor.showShareDialog(this, supplyDemand);
			break;
		case R.id.ll_action_comment:
			comment();
			break;
		}
	}

	@Override
	protected void onPreFinish() {
		super.onPreFinish();

		// The record as shown (its comment count included) goes back to the list that opened it.
		if (supplyDemandId != -1) {
			Intent intent = new Intent();
			intent.putExtra(SupplyDemandActivity.KEY_SUPPLY_DEMAND_INSTANCE,
					supplyDemand);
			setResult(RESULT_OK, intent);
		}
	}

	/**
	 * Fills every view from supplyDemand, so it must run only after supplyDemand has been set from
	 * the fetched data.
	 */
	public void init() {
		// The avatar is loaded only when a face URL is present; otherwise the layout's own image
		// stays.
		if (!StringUtil.isEmpty(supplyDemand.getCreatorFace())) {
			LoadImageUtil.loadImage(this, supplyDemand.getCreatorFace(), R.drawable.default_org_logo,
					R.drawable.default_org_logo, ivAvatar);
		}
		tvCreaterName.setText(supplyDemand.getCreatorName());
		tvTimeAndFrome.setText(DatetimeUtil.convertDateTime(supplyDemand
				.getPublishTime()));

		// A category with no case here leaves tvCategory's text unchanged.
		switch (supplyDemand.getCategory()) {
		case PRODUCT:
			tvCategory.setText(getResources().getString(R.string.product));
			break;
		case SERVICE:
			tvCategory.setText(getResources().getString(R.string.service));
			break;
        case BOOK:
            tvCategory.setText(getResources().getString(R.string.er_shou_type_1));
            break;
        case CLOTHES:
            tvCategory.setText(getResources().getString(R.string.er_shou_type_2));
            break;
        case DIGITAL:
            tvCategory.setText(getResources().getString(R.string.er_shou_type_3));
            break;
		case OTHER:
			tvCategory.setText(getResources().getString(R.string.other));
			break;
		}
		tvContent.setText(supplyDemand.getContent());

		if (supplyDemand.getAttachPics().size() > 0) {
			hsAttachPicModule.setVisibility(View.VISIBLE);
			setAttachPicView(hsAttachPicModule, supplyDemand.getAttachPics());
		} else {
			hsAttachPicModule.setVisibility(View.GONE);
		}

		if (supplyDemand.getAttachFiles().size() > 0) {
			llAttachFileModule.setVisibility(View.VISIBLE);
			setAttachFileView(llAttachFileModule, supplyDemand.getAttachFiles());
		} else {
			llAttachFileModule.setVisibility(View.GONE);
		}

		// With no comments the container is hidden and no fetch starts; otherwise the count is
		// shown and the next page is requested.
		if (supplyDemand.getCommentCount() == 0) {
			tvCommentCount.setText(R.string.no_comment_current);
			llCommentContainer.setVisibility(View.GONE);
		} else {
			llCommentContainer.setVisibility(View.VISIBLE);
			tvCommentCount.setText(getString(R.string.comment) + " "
					+ supplyDemand.getCommentCount());
			retrieveComments();
		}
	}

	/**
	 * Rebuilds the thumbnail strip: clears the inner row, then adds one square ImageView per
	 * picture with a 10 pixel left gap on all but the first. Each view carries its index as a tag,
	 * so a tap opens the image browser at that picture with the whole list.
	 */
	private void setAttachPicView(View container,
			final ArrayList<AttachPic> pics) {
		LinearLayout layout = (LinearLayout) container
				.findViewById(R.id.ll_attach_pic_cotainer);
		layout.removeAllViews();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE, ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		params.setMargins(10, 0, 0, 0);

		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE, ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		params1.setMargins(0, 0, 0, 0);

		for (int i = 0; i < pics.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setFocusable(false);
			imageView.setTag(R.integer.global_image_tag_one, i);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SupplyDemandDetailActivity.this,
							ImageBrowserActivity.class);
					intent.putExtra("index",
							(Integer) v.getTag(R.integer.global_image_tag_one));
					intent.putExtra("pics", pics);
					startActivity(intent);
				}
			});
			// The placeholder shows until the thumbnail load finishes, and is also passed as the
			// error image.
			imageView.setImageResource(R.drawable.default_attach_image);
			if (i == 0) {
				layout.addView(imageView, params1);
			} else {
				layout.addView(imageView, params);
			}
			LoadImageUtil.loadImage(this, pics.get(i).getThumbUrl(),
					R.drawable.default_attach_image,
					R.drawable.default_attach_image, imageView);
		}
	}

	/**
	 * One inflated TextView per file, appended in list order; a tap hands that file to
	 * CommonOperation.openAttachFile.
	 */
	private void setAttachFileView(LinearLayout container,
			List<AttachFile> attachFileList) {
		for (final AttachFile attachFile : attachFileList) {
			TextView attachFileView = (TextView) View.inflate(this,
					R.layout.item_attach_file, null);
			attachFileView.setText(attachFile.getName());
			attachFileView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonOperation.openAttachFile(
							SupplyDemandDetailActivity.this, attachFile);
				}
			});
			container.addView(attachFileView);
		}
	}

	/**
	 * 将服务端获取的评论列表添加到评论视图中（加载更多控件之前）
	 * @param appCommentInfo
	 */
	private void setCommentView(AppCommentInfo appCommentInfo) {
		// Each view goes at childCount - 1, keeping the last child at the end. Example: with three
		// comment views plus the control (four children), the next view goes to index 3.
		for (BaseModel model : appCommentInfo.getComments()) {
			llCommentContainer.addView(
					genOneCommentView((AppComment) model),
					llCommentContainer.getChildCount() - 1);
		}
		// Added after the views so list order matches view order.
		commentList.addAll(appCommentInfo.getComments());
	}

	/**
	 * Builds one comment row: the reply icon replies, the face opens the author's profile, and a
	 * tap on the row goes to clickCommentItem.
	 */
	private View genOneCommentView(final AppComment comment) {
		View commentView = View.inflate(this,
				R.layout.item_comment_list, null);
		ImageView ivFace = (ImageView) commentView.findViewById(R.id.iv_avatar);
		LoadImageUtil.loadImage(this, comment.getUface(), R.drawable.default_avatar,
				R.drawable.default_avatar, ivFace);
		((TextView) commentView.findViewById(R.id.tv_name)).setText(comment
				.getUname());
		((TextView) commentView.findViewById(R.id.tv_comment_content))
				.setText(comment.getComment());
		((TextView) commentView.findViewById(R.id.tv_time)).setText(DatetimeUtil
				.convertDateTime(comment.getCtime()));

		commentView.findViewById(R.id.iv_reply_comment).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						replyComment(comment);
					}
				});
		ivFace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonOperation.showUserInfo(
						SupplyDemandDetailActivity.this,
						comment.getUId());
			}
		});
		commentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickCommentItem(comment);
			}
		});
		return commentView;
	}

	private void retrieveComments() {
		// Created without a loading view; progress shows only in the load-more control, switched
		// on in onPreExecute and back off in onPostExecute whatever the outcome.
		commentTask = new BizDataAsyncTask<AppCommentInfo>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				setLoadMoreViewToLoading();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				setLoadMoreViewToIdle();
			}

			@Override
			protected AppCommentInfo doExecute() throws ZYException, BizFailure {
				// Paging by cursor: 0 asks for the first page, otherwise the id of the last
				// comment held is sent. Example: holding comments with ids 50, 42 and 37 sends 37.
				if (commentList.size() == 0) {
					return SquareBiz.retrieveComment(
							supplyDemand.getId(), appType, 0);
				} else {
					return SquareBiz.retrieveComment(
							supplyDemand.getId(),
							appType,
							((AppComment) commentList.get(commentList.size() - 1))
									.getId());
				}
			}

			@Override
			protected void onExecuteSucceeded(AppCommentInfo commentInfo) {
				// A null or empty page only shows a toast; nothing is appended and commentList is
				// unchanged.
				if (commentInfo == null
						|| commentInfo.getComments().size() == 0) {
					App.Logger.t(
							SupplyDemandDetailActivity.this,
							R.string.no_more_comments);
					return;
				} else {
					setCommentView(commentInfo);
				}
			}
		};
		commentTask.execute();
	}

	private void setLoadMoreViewToLoading() {
		pbLoadMore.setVisibility(View.VISIBLE);
		tvLoadMorePrompt.setVisibility(View.GONE);
	}

	private void setLoadMoreViewToIdle() {
		pbLoadMore.setVisibility(View.GONE);
		tvLoadMorePrompt.setVisibility(View.VISIBLE);
	}

	/**
	 * The comment's author or an admin gets the reply/delete menu; anyone else goes straight to
	 * the reply screen.
	 */
	private void clickCommentItem(AppComment comment) {
		if (comment.getUId() == App.getCurrentUser().getId()
				|| App.getCurrentUser().isAdmin()) {
			showCommentOperationDialog(comment);
		} else {
			replyComment(comment);
		}
	}

	/**
	 * Opens the comment screen with the same extras as comment(), plus the replied-to author's
	 * name and the comment id as "toid"; request code 19 routes the result to onActivityResult.
	 */
	private void replyComment(AppComment comment) {
		Intent intent = new Intent(SupplyDemandDetailActivity.this,
				SupplyDemandCommentActivity.class);
		intent.putExtra("from",
				appType);
		intent.putExtra("where",
				4);
		intent.putExtra("app_id", supplyDemand.getId());
		intent.putExtra("app_uid", comment.getUId());
		intent.putExtra("user_name",
				comment.getUname());
		intent.putExtra("toid",
				comment.getId());
		startActivityForResult(intent, 19);
	}

	/**
	 * A top-level comment is addressed to the record's creator, with no "toid".
	 */
	private void comment() {
		Intent intent = new Intent(SupplyDemandDetailActivity.this,
				SupplyDemandCommentActivity.class);
		intent.putExtra("from",
				appType);
		intent.putExtra("where",
				4);
		intent.putExtra("app_id", supplyDemand.getId());
		intent.putExtra("app_uid", supplyDemand.getCreator());
		startActivityForResult(intent, 19);
	}

	private void deleteComment(final AppComment comment) {
		deleteTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				SquareBiz.deleteComment(comment.getId());
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				// The view index is the comment's list index, which holds because views and list
				// entries are always inserted at matching positions; the view is removed before
				// the list entry so indexOf still finds it.
				llCommentContainer.removeViewAt(commentList.indexOf(comment));
				commentList.remove(comment);
				// The stored count is lowered and shown, so the record returned by onPreFinish
				// reflects the deletion.
				supplyDemand.setCommentCount(supplyDemand.getCommentCount() - 1);
				updateCommentCount();
			}
		};
		deleteTask.execute();
	}

	private void delete() {
		new PromptOkCancel(SupplyDemandDetailActivity.this) {
			@Override
			protected void onOk() {
				doDelete();
			}
		}.show(R.string.prompt, R.string.confirm_delete_this_weibo);
	}

	/**
	 * After the server delete succeeds, an event carrying the record is posted on the default
	 * EventBus for any subscriber, then the screen closes.
	 */
	private void doDelete() {
		new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				SupplyDemandBiz.delete(supplyDemand.getId());
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				EventBus.getDefault().post(
						new OnPostDeleteOneSupplyOrDemandEvent(supplyDemand));
				SupplyDemandDetailActivity.this.finish();
			}
		}.execute();
	}

	/**
	 * Items come from the comment_operation array: index 0 replies, index 1 asks for confirmation
	 * before deleteComment.
	 */
	private void showCommentOperationDialog(final AppComment comment) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);
		builder.setItems(R.array.comment_operation,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							replyComment(comment);
							break;
						case 1:
							new PromptOkCancel(SupplyDemandDetailActivity.this) {
								@Override
								protected void onOk() {
									deleteComment(comment);
								}
							}.show(R.string.prompt,
									R.string.confirm_delete_this_weibo);
							break;
						}
					}
				});
		builder.setCancelable(true);
		builder.create().show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 19:
			// Only result code 38 is read as carrying a new comment in "comment_info"; any other
			// result changes nothing.
			if (resultCode == 38) {
				AppComment commentInfo = (AppComment) data
						.getSerializableExtra("comment_info");
				// The new comment goes first, at view index 0 and list index 0, keeping both in
				// the same order. When the list was empty, init had hidden the container, so it is
				// shown again.
				llCommentContainer.addView(genOneCommentView(commentInfo), 0);
				if (commentList.size() == 0) {
					llCommentContainer.setVisibility(View.VISIBLE);
				}
				commentList.add(0, commentInfo);
				// Raising the stored count keeps the header text and the record returned by
				// onPreFinish in step.
				supplyDemand.setCommentCount(supplyDemand.getCommentCount() + 1);
				updateCommentCount();
			}
			break;
		}
	}

	/**
	 * The count shown is the record's comment count kept in supplyDemand, which onPreFinish can
	 * return to the caller.
	 */
	private void updateCommentCount() {
		int commentCount = supplyDemand.getCommentCount();
		tvCommentCount.setText(getString(R.string.comment) + " "
				+ commentCount);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the tasks still held in fields, passing true so running work may be interrupted
		// once the screen is gone.
		if (sdTask != null) {
			sdTask.cancel(true);
		}
		if (commentTask != null) {
			commentTask.cancel(true);
		}

		if (deleteTask != null) {
			deleteTask.cancel(true);
		}
	}

}
