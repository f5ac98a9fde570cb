/*
 * Binds news feed items to four row layouts, choosing the layout from each item's style. Sizes for
 * the images are computed once from the screen width in the constructor and applied as layout
 * params when each view holder is created. Each holder stores itself as a tag on its row, so a
 * recycled row can find its controls without new lookups. getView also tags each row with its
 * Newsfeed, and a shared click listener reads that tag to open WebNewsfeedActivity. The headline
 * row holds a FlyBanner carousel, and it is rebuilt only when its banner or its headline list
 * changes.
 */
package com.talnetec.ixvaren.ui.newsfeed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.banner.FlyBanner;
import cn.ixvaren.android.view.banner.adapter.BaseFlyBannerAdaper;
import cn.ixvaren.android.view.banner.adapter.impl.FlyBannerAdapter;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.newsfeed.model.Newsfeed;
import com.talnetec.ixvaren.util.ui.WebNewsfeedActivity;

import java.util.ArrayList;
import java.util.List;

public class NewsfeedAdapter extends ZYAdapter {

	/**
	 * These values equal style minus one from getItemViewType, and there are as many of them as
	 * getViewTypeCount returns.
	 */
	private static final int TYPE_HEADERLINE = 0;
	private static final int TYPE_COVER = 1;
	private static final int TYPE_SINGLE_THUMBNAIL = 2;
	private static final int TYPE_MUTIPLE_THUMBNAIL = 3;

	// 大图的布局参数
	private RelativeLayout.LayoutParams lpHeaderline;

	// 封面图片的布局参数
	private LinearLayout.LayoutParams lpCover;

	// 多小图最左和最右边的布局参数
	private LinearLayout.LayoutParams lpThumbCommon;

	// 多小图中间的布局参数
	private LinearLayout.LayoutParams lpThumbCenter;

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		Newsfeed newsfeed = (Newsfeed) baseModelList.get(position);
		// Styles 1 to 4 map to view types 0 to 3.
		return newsfeed.getStyle() - 1;
	}

	public NewsfeedAdapter(List<BaseModel> data, Context context) {
		super(data, context);
		// Banner height is 11/25 of the width: a 1080 px screen gives 1080 x 475.
		int screenWidth = App.getScreenWidth();
		lpHeaderline = new RelativeLayout.LayoutParams(screenWidth,
				screenWidth * 11 / 25);

		Resources res = context.getResources();
		int margin = res.getDimensionPixelSize(R.dimen.double_common_margin_1);

		// Three thumbnails share the width with four margins, one on each outer edge and one in
		// each gap. For example, 1080 px with a 30 px margin gives (1080 - 120) / 3 = 320 wide and
		// 320 * 6 / 7 = 274 high.
		int thumbW = (screenWidth - margin * 4) / 3;
		int thumbH = thumbW * 6 / 7;

		lpThumbCommon = new LinearLayout.LayoutParams(thumbW, thumbH);
		lpThumbCenter = new LinearLayout.LayoutParams(thumbW, thumbH);
		// Only the middle thumbnail has side margins, which make the two gaps between the three
		// images.
		lpThumbCenter.setMargins(margin, 0, margin, 0);

		// The cover spans the width minus both outer margins, with a height of 6/25 of that. For
		// example, 1080 - 60 = 1020 wide and 244 high.
		int coverW = screenWidth - margin * 2;
		lpCover = new LinearLayout.LayoutParams(coverW, coverW * 6 / 25);

	}

	// 头条新闻是否初始化完毕
	boolean headelineHasInit = false;

	// 已完成初始化的头条控件及其数据
	private FlyBanner initedHeaderline;
	/**
	 * This is a copy of the last bound headline list, which setupHeaderlineView compares against
	 * to skip rebuilding.
	 */
	private List<Newsfeed> initedHeaderlineList;

	@Override
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the holder that matches this row's view type is set. The other three stay null and
		// are never read.
		HeaderlineViewHolder headerlineVh = null;
		CoverViewHolder coverVh = null;
		SingleThumbViewHolder singleThumbVh = null;
		MultipleThumbViewHolder mutipleThumbVh = null;

		// 初始化控件
		if (convertView == null) {
			// Each holder constructor tags itself onto the new row under
			// convertview_viewholder_tag, which the reuse branch below reads back.
			switch (getItemViewType(position)) {
			case TYPE_HEADERLINE:
				convertView = View.inflate(context,
						R.layout.item_newsfeed_style_headerline, null);
				headerlineVh = new HeaderlineViewHolder(convertView);
				break;

			case TYPE_COVER:
				convertView = View.inflate(context,
						R.layout.item_newsfeed_style_cover, null);
				coverVh = new CoverViewHolder(convertView);
				break;

			case TYPE_SINGLE_THUMBNAIL:
				convertView = View.inflate(context,
						R.layout.item_newsfeed_style_single_thumb, null);
				singleThumbVh = new SingleThumbViewHolder(convertView);
				break;

			case TYPE_MUTIPLE_THUMBNAIL:
				convertView = View.inflate(context,
						R.layout.item_newsfeed_style_mutiple_thumb, null);
				mutipleThumbVh = new MultipleThumbViewHolder(convertView);
				break;
			}
		} else {// 复用已经初始化过的convertView
			// A recycled row comes from a position with the same view type, so the tag has the
			// holder class this cast expects.
			switch (getItemViewType(position)) {
			case TYPE_HEADERLINE:
				headerlineVh = (HeaderlineViewHolder) convertView
						.getTag(R.string.convertview_viewholder_tag);
				break;

			case TYPE_COVER:
				coverVh = (CoverViewHolder) convertView
						.getTag(R.string.convertview_viewholder_tag);
				break;

			case TYPE_SINGLE_THUMBNAIL:
				singleThumbVh = (SingleThumbViewHolder) convertView
						.getTag(R.string.convertview_viewholder_tag);
				break;

			case TYPE_MUTIPLE_THUMBNAIL:
				mutipleThumbVh = (MultipleThumbViewHolder) convertView
						.getTag(R.string.convertview_viewholder_tag);
				break;
			}

		}

		// 为控件赋值
		final Newsfeed newsfeed = (Newsfeed) baseModelList.get(position);
		List<String> pics;

		switch (getItemViewType(position)) {
		case TYPE_HEADERLINE:
			// The headline row binds its counters from the banner's current item, not from the
			// newsfeed of this position.
			setupHeaderlineView(headerlineVh.fbHeaderline,
					newsfeed.getHeaderlineList(), headerlineVh);
			// 头条的单击由Banner自行处理
			convertView.setOnClickListener(null);
			break;

		case TYPE_COVER:
			coverVh.tvTitle.setText(newsfeed.getTitle());
			pics = newsfeed.getPics();
			// Only the first picture is shown in a cover row.
			LoadImageUtil.loadImage(context, pics.get(0),
					R.drawable.default_attach_image,
					R.drawable.default_attach_image, coverVh.ivCover, false, true);
			coverVh.tvCommentCount.setText(context.getString(
					R.string.newsfeed_comment_count,
					newsfeed.getCommentCount()));
			coverVh.tvViewCount.setText(context.getString(
					R.string.newsfeed_view_count, newsfeed.getViewCount()));
			coverVh.ivNewsfeedUp
					.setVisibility(newsfeed.IsUp() ? View.VISIBLE : View.GONE);
			// The listener finds its item through the tag set after this switch. Because the tag
			// is refreshed on every call, a recycled row opens its current item.
			convertView.setOnClickListener(convertViewClickLis);
			break;

		case TYPE_SINGLE_THUMBNAIL:
			singleThumbVh.tvTitle.setText(newsfeed.getTitle());
			singleThumbVh.tvSummary.setText(newsfeed.getSummary());
			pics = newsfeed.getPics();
			LoadImageUtil.loadImage(context, pics.get(0),
					R.drawable.default_attach_image,
					R.drawable.default_attach_image, singleThumbVh.ivThumb);
			singleThumbVh.tvCommentCount.setText(context.getString(
					R.string.newsfeed_comment_count,
					newsfeed.getCommentCount()));
			singleThumbVh.tvViewCount.setText(context.getString(
					R.string.newsfeed_view_count, newsfeed.getViewCount()));
			singleThumbVh.ivNewsfeedUp
					.setVisibility(newsfeed.IsUp() ? View.VISIBLE : View.GONE);
			convertView.setOnClickListener(convertViewClickLis);
			break;

		case TYPE_MUTIPLE_THUMBNAIL:
			mutipleThumbVh.tvTitle.setText(newsfeed.getTitle());
			// Shows one thumbnail per picture, up to three, and hides the rest. With two pictures,
			// thumbnails 1 and 2 are visible and 3 is gone. Every branch sets all three
			// visibilities because a recycled row may keep visibility from its previous item.
			if (newsfeed.getPics() != null && newsfeed.getPics().size() > 0) {
				pics = newsfeed.getPics();
				mutipleThumbVh.ivThumb1.setVisibility(View.VISIBLE);
				LoadImageUtil.loadImage(context, pics.get(0),
						R.drawable.default_attach_image,
						R.drawable.default_attach_image,
						mutipleThumbVh.ivThumb1);
				if (1 < pics.size()) {
					mutipleThumbVh.ivThumb2.setVisibility(View.VISIBLE);
					LoadImageUtil.loadImage(context, pics.get(1),
							R.drawable.default_attach_image,
							R.drawable.default_attach_image,
							mutipleThumbVh.ivThumb2);
					if (2 < pics.size()) {
						mutipleThumbVh.ivThumb3.setVisibility(View.VISIBLE);
						LoadImageUtil.loadImage(context, pics.get(2),
								R.drawable.default_attach_image,
								R.drawable.default_attach_image,
								mutipleThumbVh.ivThumb3);
					} else {
						mutipleThumbVh.ivThumb3.setVisibility(View.GONE);
					}
				} else {
					mutipleThumbVh.ivThumb2.setVisibility(View.GONE);
					mutipleThumbVh.ivThumb3.setVisibility(View.GONE);
				}

			} else {
				mutipleThumbVh.ivThumb1.setVisibility(View.GONE);
				mutipleThumbVh.ivThumb2.setVisibility(View.GONE);
				mutipleThumbVh.ivThumb3.setVisibility(View.GONE);
			}
			mutipleThumbVh.tvCommentCount.setText(context.getString(
					R.string.newsfeed_comment_count,
					newsfeed.getCommentCount()));
			mutipleThumbVh.tvViewCount.setText(context.getString(
					R.string.newsfeed_view_count, newsfeed.getViewCount()));
			mutipleThumbVh.ivNewsfeedUp
					.setVisibility(newsfeed.IsUp() ? View.VISIBLE : View.GONE);
			convertView.setOnClickListener(convertViewClickLis);
			break;

		}

		// 供单击监听器获取对应的新闻
		convertView.setTag(R.string.convertview_clicklistener_tag, newsfeed);

		return convertView;
	}

	/**
	 * One listener instance serves every cover and thumbnail row, and the row's tag tells it which
	 * item was clicked.
	 */
	private View.OnClickListener convertViewClickLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Newsfeed clickedNewsfeed = (Newsfeed) v
					.getTag(R.string.convertview_clicklistener_tag);
			Intent i = new Intent(context, WebNewsfeedActivity.class);
			// The item's own link is used when it has one; otherwise the detail page URL is built
			// from the item's id.
			String url = clickedNewsfeed.hasLink() ? clickedNewsfeed.getLink()
					: getNewsfeedPageUrl(clickedNewsfeed.getId());
			i.putExtra("url", url);
			i.putExtra("newsfeed_id", clickedNewsfeed.getId());
			i.putExtra("title", clickedNewsfeed.getTitle());
			// Rows pass the whole Newsfeed as an extra, which the banner click in
			// setupHeaderlineView does not.
			i.putExtra("newsfeed", clickedNewsfeed);
			context.startActivity(i);
		}
	};

	/**
	 * Builds the base detail URL followed by the id, "/userCode/" and the current user's code,
	 * then "/tenant/" and the fixed sign from AppConfig.
	 */
	private String getNewsfeedPageUrl(long id) {
		return AppConfig.NEWSFEED_DETAIL_PAGE_URL + id + "/userCode/"
				+ App.getCurrentUser().getCode() + "/tenant/"
				+ AppConfig.NEWSFEED_UNIQUE_SIGN;
	}

	/**
	 * Holds the comment count, view count and up-marker controls that all four layouts share. It
	 * uses a tag key separate from the click tag, so both tags live on the same row.
	 */
	private class BaseViewHolder {
		protected ImageView ivNewsfeedUp;
		protected TextView tvCommentCount;
		protected TextView tvViewCount;

		public BaseViewHolder(View convertView) {
			// 初始化ViewHolder中的控件变量

			tvCommentCount = (TextView) convertView
					.findViewById(R.id.tv_comment_count);
			tvViewCount = (TextView) convertView
					.findViewById(R.id.tv_view_count);
			ivNewsfeedUp = (ImageView) convertView
					.findViewById(R.id.iv_newsfeed_up);

			// 将该ViewHolder的引用作为标签组织到View树中，以便后续直接获取引用
			convertView.setTag(R.string.convertview_viewholder_tag, this);
		}
	}

	private class HeaderlineViewHolder extends BaseViewHolder {

		FlyBanner fbHeaderline;

		public HeaderlineViewHolder(View convertView) {
			super(convertView);
			fbHeaderline = (FlyBanner) convertView
					.findViewById(R.id.fb_headerline);
			// Every headline holder gets the same params object that the constructor built.
			fbHeaderline.setLayoutParams(lpHeaderline); // 调整大小
		}
	}

	private class SingleThumbViewHolder extends BaseViewHolder {

		TextView tvTitle;
		TextView tvSummary;
		ImageView ivThumb;

		public SingleThumbViewHolder(View convertView) {
			super(convertView);
			// 初始化ViewHolder中的控件变量
			tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			tvSummary = (TextView) convertView.findViewById(R.id.tv_summary);
			ivThumb = (ImageView) convertView.findViewById(R.id.iv_thumb);

			// 调整大小
			ivThumb.setLayoutParams(lpThumbCommon);
		}
	}

	private class MultipleThumbViewHolder extends BaseViewHolder {

		TextView tvTitle;
		ImageView ivThumb1;
		ImageView ivThumb2;
		ImageView ivThumb3;

		public MultipleThumbViewHolder(View convertView) {
			super(convertView);
			tvTitle = (TextView) convertView.findViewById(R.id.tv_title);

			ivThumb1 = (ImageView) convertView.findViewById(R.id.iv_thumb_1);
			ivThumb2 = (ImageView) convertView.findViewById(R.id.iv_thumb_2);
			ivThumb3 = (ImageView) convertView.findViewById(R.id.iv_thumb_3);

			// 调整大小
			ivThumb1.setLayoutParams(lpThumbCommon);
			// Only the middle image gets the params that carry side margins.
			ivThumb2.setLayoutParams(lpThumbCenter);
			ivThumb3.setLayoutParams(lpThumbCommon);

		}
	}

	private class CoverViewHolder extends BaseViewHolder {

		TextView tvTitle;
		ImageView ivCover;

		public CoverViewHolder(View convertView) {
			super(convertView);
			tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			ivCover = (ImageView) convertView.findViewById(R.id.iv_cover);

			ivCover.setLayoutParams(lpCover);
		}
	}

	/**
	 * Returns early when this banner was already set up with an equal list. List equality compares
	 * the elements in order, so an equal list on the same banner is not rebuilt.
	 */
	private void setupHeaderlineView(FlyBanner headerline,
			final List<Newsfeed> headerlineList, final HeaderlineViewHolder headerlineVh) {
		if (headelineHasInit && headerline == initedHeaderline
				&& headerlineList.equals(initedHeaderlineList))
			return;

		List<BaseFlyBannerAdaper.ImageInfo> imageUrls = new ArrayList<BaseFlyBannerAdaper.ImageInfo>();

		// Each headline contributes its first picture, its title and the item itself, in list
		// order.
		for (int i = 0; i < headerlineList.size(); i++) {
			Newsfeed newsfeed = headerlineList.get(i);
			imageUrls.add(new BaseFlyBannerAdaper.ImageInfo(newsfeed.getPics().get(0), newsfeed
					.getTitle(), newsfeed));
		}

		// The adapter is set up only for a non-empty list, but the page listener and the
		// first-item counters below still run.
		if (imageUrls.size() != 0) {
			headerline.setup(new FlyBannerAdapter(context, imageUrls,
					R.drawable.default_attach_image) {

				@Override
				protected void onItemClick(int position) {
					// The position indexes headerlineList because imageUrls was built in the same
					// order.
					Newsfeed clickedNewsfeed = headerlineList.get(position);
					Intent i = new Intent(context, WebNewsfeedActivity.class);
					i.putExtra("url",
							getNewsfeedPageUrl(clickedNewsfeed.getId()));
					i.putExtra("newsfeed_id", clickedNewsfeed.getId());
					i.putExtra("title", clickedNewsfeed.getTitle());
					context.startActivity(i);
				}
			});
		}

		// When the page changes, the shared counters and up-marker switch to the headline now
		// shown.
		headerline.setOnPageSelectedListener(new FlyBanner.OnPageSelectedListener() {

			@Override
			public void onPageSelected(int position) {
				Newsfeed handlingNewsfeed = headerlineList.get(position);
				headerlineVh.tvCommentCount.setText(context.getString(
						R.string.newsfeed_comment_count,
						handlingNewsfeed.getCommentCount()));
				headerlineVh.tvViewCount.setText(context.getString(
						R.string.newsfeed_view_count,
						handlingNewsfeed.getViewCount()));
				headerlineVh.ivNewsfeedUp
						.setVisibility(handlingNewsfeed.IsUp() ? View.VISIBLE
								: View.GONE);
			}
		});

		// 显示第一条头条的评论数、浏览数和置顶状态
		Newsfeed firstNewsfeed = headerlineList.get(0);
		headerlineVh.tvCommentCount.setText(context.getString(
				R.string.newsfeed_comment_count,
				firstNewsfeed.getCommentCount()));
		headerlineVh.tvViewCount.setText(context.getString(
				R.string.newsfeed_view_count, firstNewsfeed.getViewCount()));
		headerlineVh.ivNewsfeedUp
				.setVisibility(firstNewsfeed.IsUp() ? View.VISIBLE : View.GONE);
		// These three fields record what was bound for the early-return check. Copying the list
		// means later changes to the caller's list make the next comparison differ, which forces a
		// rebuild.
		initedHeaderline = headerline;
		initedHeaderlineList = new ArrayList<Newsfeed>(headerlineList);
		headelineHasInit = true;

	}
}
