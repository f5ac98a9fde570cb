/*
 * Binds each SupplyDemand in the list to a recycled row view: avatar, author, time, category
 * label, content, attached-picture strip, file count and comment count. Child views are looked up
 * once per inflated row and cached in a SupplyDemandViewHolder stored as the view's tag. A row tap
 * opens the detail screen with request 26, and the comment action opens the comment screen with
 * request 18 and the row position. Both results return to the hosting activity's onActivityResult,
 * which is why the context is cast to Activity. The parent is assumed to be a
 * SupplyDemandListView, whose type decides the "from" value sent.
 */
package com.talnetec.ixvaren.ui.home.app.supply_demand;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.java.utils.DatetimeUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.model.AttachFile;
import com.talnetec.ixvaren.model.AttachPic;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.SupplyDemand;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.util.CommonOperation;
import com.talnetec.ixvaren.util.ui.ImageBrowserActivity;
import com.talnetec.ixvaren.util.ui.image.ImageZoomUtil;

import java.util.ArrayList;
import java.util.List;

public class SupplyDemandAdapter extends ZYAdapter {

	/**
	 * Extra key for the row position: it is sent to the comment screen and echoed back in its
	 * result so that the activity can find the row to update.
	 */
	public static String SUPPLY_DEMAND_POSITION = "position";

	public SupplyDemandAdapter(List<BaseModel> baseModelList,
			BaseActivity activity) {
		super(baseModelList, activity);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SupplyDemandViewHolder holder = null;
		// A row is inflated and its child views cached only when no recycled view is offered;
		// otherwise the cached holder is taken from the tag.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_supply_demand_list, null);

			holder = new SupplyDemandViewHolder();

			holder.ivAvatar = (ImageView) convertView
					.findViewById(R.id.iv_supply_demand_org_logo);
			holder.tvOrgName = (TextView) convertView
					.findViewById(R.id.tv_org_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvCategory = (TextView) convertView
					.findViewById(R.id.tv_supply_demand_list_item_category);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_supply_demand_list_item_content_Introduction);

			holder.hsAttachPicModule = (HorizontalScrollView) convertView
					.findViewById(R.id.hs_supply_demand_list_item_attach_pic_module);
			holder.tvAttachFileCount = (TextView) convertView
					.findViewById(R.id.tv_supply_demand_list_item_attach_file_count);
			holder.tvCommentCount = (TextView) convertView
					.findViewById(R.id.tv_comment_count);

			holder.llCommont = (LinearLayout) convertView
					.findViewById(R.id.ll_action_comment);
			holder.llShare = (LinearLayout) convertView
					.findViewById(R.id.ll_action_share);

			convertView.setTag(holder);
		} else {
			holder = (SupplyDemandViewHolder) convertView.getTag();
		}

		// context and baseModelList come from ZYAdapter; the entry is final so that the click
		// listeners below capture this row's post.
		final SupplyDemand sd = (SupplyDemand) baseModelList.get(position);

		// 用户头像
		String face = sd.getCreatorFace();
		// An empty face URL sets the default logo directly, so a recycled row does not keep the
		// previous author's picture.
		if (!StringUtil.isEmpty(face)) {
			LoadImageUtil.loadImage(context, sd.getCreatorFace(),
					R.drawable.default_org_logo, R.drawable.default_org_logo,
					holder.ivAvatar);
		} else {
			holder.ivAvatar.setImageResource(R.drawable.default_org_logo);
		}
		// 分享
		holder.llShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonOperation.AppProcessor.showShareDialog(context,
						sd);
			}
		});
		holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonOperation.showUserInfo(context, sd.getCreator());
			}
		});
		// 用户信息
		holder.tvTime.setText(DatetimeUtil.convertDateTime(sd.getPublishTime()));
		holder.tvOrgName.setText(sd.getCreatorName());

		// 类别
		switch (sd.getCategory()) {
		case PRODUCT:
			holder.tvCategory.setText(convertView.getResources().getString(
					R.string.product));
			break;
		case SERVICE:
			holder.tvCategory.setText(convertView.getResources().getString(
					R.string.service));
			break;
		case BOOK:
			holder.tvCategory.setText(convertView.getResources().getString(
					R.string.er_shou_type_1));
			break;
		case CLOTHES:
			holder.tvCategory.setText(convertView.getResources().getString(
					R.string.er_shou_type_2));
			break;
		case DIGITAL:
			holder.tvCategory.setText(convertView.getResources().getString(
					R.string.er_shou_type_3));
			break;
		case OTHER:
			holder.tvCategory.setText(convertView.getResources().getString(
					R.string.other));
			break;
		default:
			break;
		}

		// 手动转为颜色值
		holder.tvContent.setText(Html.fromHtml("<font color='#313131'>"
				+ context.getString(R.string.content_introduction) + "</font>"
				+ StringUtil.trim(sd.getContent())));

		// 附加图片模块
		if (sd.getAttachPics().size() > 0) {
			holder.hsAttachPicModule.setVisibility(View.VISIBLE);
			setAttachPicView(holder.hsAttachPicModule, sd.getAttachPics());
		} else {
			holder.hsAttachPicModule.setVisibility(View.GONE);
		}

		// 附加文件模块
		if (sd.getAttachFiles().size() > 0) {
			holder.tvAttachFileCount.setVisibility(View.VISIBLE);
			holder.tvAttachFileCount.setText(sd.getAttachFiles().size() + "");
		} else {
			holder.tvAttachFileCount.setVisibility(View.GONE);
		}

		// Counts of 100 or more collapse to "99+"; e.g. 120 shows "99+" while 99 shows "99".
		if (sd.getCommentCount() >= 100) {
			holder.tvCommentCount.setText("99+");
		} else {
			holder.tvCommentCount.setText(sd.getCommentCount() + "");
		}
		// This cast requires the adapter to be attached to a SupplyDemandListView.
		final SupplyDemandListView lv = (SupplyDemandListView) parent;
		// 评论
		holder.llCommont.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						SupplyDemandCommentActivity.class);
				// List type SUPPLY sends from 2 and anything else sends 3, the same values
				// SupplyDemandActivity reads.
				if (lv.getType().equals(SupplyDemand.SupplyDemandType.SUPPLY)) {
					intent.putExtra("from", 2);
				} else {
					intent.putExtra("from", 3);
				}
				intent.putExtra(SupplyDemandCommentActivity.WHERE,
						SupplyDemandCommentActivity.FROM_SUPPLY_DEMAND_LIST);
				intent.putExtra(SupplyDemandCommentActivity.KEY_APP_ITEM_ID,
						sd.getId());
				intent.putExtra(SupplyDemandCommentActivity.KEY_APP_ITEM_UID,
						sd.getCreator());
				// The activity's onActivityResult uses request code 18 and this position to add
				// one to this row's comment count.
				intent.putExtra(SUPPLY_DEMAND_POSITION, position);
				((Activity) context).startActivityForResult(intent, 18);
			}
		});
		holder.tvAttachFileCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAttachFileDialog(sd.getAttachFiles());
			}
		});

		// A tap on the whole row sends the post as a Serializable extra under the activity's key;
		// request code 26 lets the activity replace the entry with the returned copy.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable(
						SupplyDemandActivity.KEY_SUPPLY_DEMAND_INSTANCE, sd);
				Intent intent = new Intent(context,
						SupplyDemandDetailActivity.class);
				intent.putExtras(bundle);
				((Activity) context).startActivityForResult(intent, 26);
			}
		});
		return convertView;
	}

	/**
	 * Lists the attachment names in the same order as files, so the tapped index picks the
	 * matching AttachFile to open; the dialog can be cancelled.
	 */
	private void showAttachFileDialog(final List<AttachFile> files) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String[] fileNames = new String[files.size()];
		for (int i = 0; i < files.size(); i++) {
			fileNames[i] = files.get(i).getName();
		}
		builder.setItems(fileNames, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AttachFile selectFile = files.get(which);
				CommonOperation.openAttachFile(context, selectFile);
			}
		});
		builder.setTitle(R.string.attachfile_list);
		builder.setCancelable(true);
		builder.create().show();
	}

	/**
	 * Fills the strip's inner container with one square thumbnail per picture, each
	 * ImageZoomUtil.ATTACH_PIC_MAX_SIZE on a side.
	 */
	private void setAttachPicView(View parentView,
			final ArrayList<AttachPic> pics) {
		ImageView pic;
		LinearLayout.LayoutParams layoutParams;
		LinearLayout container = (LinearLayout) parentView
				.findViewById(R.id.ll_attach_pic_cotainer);
		// A recycled row still holds the previous post's thumbnails, so the container is cleared
		// before new ones are added.
		container.removeAllViews();
		layoutParams = new LinearLayout.LayoutParams(
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE,
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		// Every picture after the first gets a 10 px left gap, while the first uses zero margins
		// so the strip starts flush.
		layoutParams.setMargins(10, 0, 0, 0);
		LinearLayout.LayoutParams layoutParamsFirst = new LinearLayout.LayoutParams(
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE,
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		layoutParamsFirst.setMargins(0, 0, 0, 0);
		for (int i = 0; i < pics.size(); i++) {
			pic = new ImageView(context);
			pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			pic.setFocusable(false);
			// The index is stored as a tag so the listener can open the browser at the tapped
			// image; e.g. the third thumbnail opens index 2 of the full pics list.
			pic.setTag(R.integer.global_image_tag_one, i);
			pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ImageBrowserActivity.class);
					intent.putExtra("index",
							(Integer) v.getTag(R.integer.global_image_tag_one));
					intent.putExtra("pics", pics);
					((Activity) context).startActivity(intent);
				}
			});
			// A placeholder is shown first, then the thumbnail URL is loaded using the same
			// placeholder for loading and for failure.
			pic.setImageResource(R.drawable.default_attach_image);
			if (i == 0) {
				container.addView(pic, layoutParamsFirst);
			} else {
				container.addView(pic, layoutParams);
			}

			LoadImageUtil.loadImage(context, pics.get(i).getThumbUrl(),
					R.drawable.default_attach_image,
					R.drawable.default_attach_image, pic);
		}
	}

	/**
	 * Per-row cache of child views, kept as the row's tag so that findViewById runs only when a
	 * row is inflated.
	 */
	public class SupplyDemandViewHolder {
		/** 发布者头像 */
		ImageView ivAvatar;
		/** 用户名 */
		TextView tvOrgName;
		/** 创建时间 */
		TextView tvTime;
		/** 内容简介 */
		TextView tvContent;
		/** 类别 */
		TextView tvCategory;
		/** 附加图片模块 */
		HorizontalScrollView hsAttachPicModule;
		/** 附加文件数量 */
		TextView tvAttachFileCount;

		TextView tvCommentCount;

		// 评论
		LinearLayout llCommont;
		// 分享
		LinearLayout llShare;
	}

}
