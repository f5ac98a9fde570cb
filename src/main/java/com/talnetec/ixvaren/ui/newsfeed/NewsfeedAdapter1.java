/*
 * Turns a list of Newsfeed items into list rows of five layouts: a headline banner, a cover image,
 * a single thumbnail and two three-thumbnail arrangements. getItemViewType picks the layout from
 * each item's style. getView then inflates a row or reuses one, and fills it through a view holder
 * kept as a tag on the row. It also tags the row with its Newsfeed so the shared click listener
 * can find it. The constructor computes every image size once from the screen width, and the
 * holders apply those layout params when they are created; clicks on a row or a banner page open
 * WebNewsfeedActivity.
 */
package com.talnetec.ixvaren.ui.newsfeed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.banner.FlyBanner;
import cn.ixvaren.android.view.banner.adapter.BaseFlyBannerAdaper;
import cn.ixvaren.config.Config;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.newsfeed.model.Newsfeed;
import com.talnetec.ixvaren.util.ui.WebNewsfeedActivity;

import java.util.ArrayList;
import java.util.List;

public class NewsfeedAdapter1 extends ZYAdapter {
	
	/**
	 * Built once in the constructor and assigned to every matching view, so one params object is
	 * shared by all rows of a kind and must not be changed for a single item.
	 */
	private RelativeLayout.LayoutParams lpHeaderline;
	private LinearLayout.LayoutParams lpSingleThumbCommon;
	private LinearLayout.LayoutParams lpMutipleThumbCommonStyle1;
	private LinearLayout.LayoutParams lpMutipleThumbCenterStyle1;
	private LinearLayout.LayoutParams lpMutipleThumbStyle2Left;
	private LinearLayout.LayoutParams lpMutipleThumbStyle2RightTop;
	private LinearLayout.LayoutParams lpMutipleThumbStyle2RightBottom;
	private LinearLayout.LayoutParams lpCover;
	
	/**
	 * The view type values run from 0 to 4 and double as indices for the list's view recycling, so
	 * each must stay below getViewTypeCount.
	 */
	private final static int TYPE_HEADERLINE = 0;
	private final static int TYPE_COVER = 1;
	private final static int TYPE_SINGLE_THUMBNAIL = 2;
	private final static int TYPE_MUTIPLE_THUMBNAIL_1 = 3;
	private final static int TYPE_MUTIPLE_THUMBNAIL_2 = 4;
	
	/**
	 * Used both for the banner row height here and for the image height inside each banner page,
	 * which keeps the two in step.
	 */
	private int headerLineImageHeight;
	
	@Override
	public int getItemViewType(int position) {
		// Every item in baseModelList must be a Newsfeed, or this cast throws.
		Newsfeed newsfeed = (Newsfeed) baseModelList.get(position);
		int style = newsfeed.getStyle();
		// Style 4 alternates between the two multiple-thumbnail layouts by id parity
		if (style == 4) {
			if (newsfeed.getId() % 2 == 0) {
				return TYPE_MUTIPLE_THUMBNAIL_1;
			} else {
				return TYPE_MUTIPLE_THUMBNAIL_2;
			}
		} else {
			// Styles other than 4 map to style minus one: style 1 gives TYPE_HEADERLINE, 2 gives
			// TYPE_COVER and 3 gives TYPE_SINGLE_THUMBNAIL. For example, a style 4 item with id 10
			// gives 3 and one with id 7 gives 4.
			return style - 1;
		}
	}
	
	public NewsfeedAdapter1(List<BaseModel> baseModelList, Context context) {
		super(baseModelList, context);
		int screenWidth = App.getScreenWidth();
		
		// With a 1080 px screen this is 1080 * 376 / 750 = 541 px after integer division.
		headerLineImageHeight = screenWidth * 376 / 750;
		
		// The banner row is 94 dp taller than its images, which leaves room below the picture
		// inside the row.
		lpHeaderline = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerLineImageHeight + DensityUtil.dip2px(context, 94));
		// Worked example: with screenWidth 1080 and dip2px(31.5f) returning 94, (1080 - 94) / 37 *
		// 10 = 266.48, truncated to a 266 px square.
		int thumbSide = (int) ((screenWidth - DensityUtil.dip2px(context, 31.5f)) / 37F * 10);
		lpSingleThumbCommon = new LinearLayout.LayoutParams(thumbSide, thumbSide);
		lpSingleThumbCommon.setMargins(DensityUtil.dip2px(context, 33), 0, 0, 0);

		// Three thumbnails share the width left after 35 dp; for example, (1080 - 105) / 3 = 325
		// px wide and 325 * 19 / 22 = 280 px high.
		int mutipleItemWidth = (screenWidth - DensityUtil.dip2px(context, 35)) / 3;
		int mutipleItemHeight = mutipleItemWidth * 19 / 22; 
		lpMutipleThumbCommonStyle1 = new LinearLayout.LayoutParams(mutipleItemWidth, mutipleItemHeight);
		lpMutipleThumbCenterStyle1 = new LinearLayout.LayoutParams(mutipleItemWidth, mutipleItemHeight);
		// Only the middle thumbnail gets 2.5 dp on each side, so the three images with their gaps
		// fill the row.
		lpMutipleThumbCenterStyle1.setMargins(DensityUtil.dip2px(context, 2.5f), 0, DensityUtil.dip2px(context, 2.5f), 0);
		
		// The large left image takes the width not used by the right-hand square column and the
		// 31.5 dp of spacing; with the numbers above, 1080 - 266 - 94 = 720 px.
		int mutipleStyle2ItemWidth = screenWidth - thumbSide - DensityUtil.dip2px(context, 31.5f);
		// The left image is exactly as tall as the right column: two squares plus the 1.5 dp top
		// margin of the bottom square.
		int mutipleStyle2ItemHeight = thumbSide * 2 + DensityUtil.dip2px(context, 1.5f);
		lpMutipleThumbStyle2Left = new LinearLayout.LayoutParams(mutipleStyle2ItemWidth, mutipleStyle2ItemHeight);
		lpMutipleThumbStyle2Left.setMargins(0, 0, DensityUtil.dip2px(context, 1.5f), 0);
		lpMutipleThumbStyle2RightTop = new LinearLayout.LayoutParams(thumbSide, thumbSide);
		lpMutipleThumbStyle2RightBottom = new LinearLayout.LayoutParams(thumbSide, thumbSide);
		lpMutipleThumbStyle2RightBottom.setMargins(0, DensityUtil.dip2px(context, 1.5f), 0, 0);
		
		// The variable is reused for the cover image: for example, 1080 - 90 = 990 px wide and 990
		// * 36 / 69 = 516 px high.
		mutipleItemWidth = screenWidth - DensityUtil.dip2px(context, 30);
		mutipleItemHeight = mutipleItemWidth * 36 / 69; 
		
		lpCover = new LinearLayout.LayoutParams(mutipleItemWidth, mutipleItemHeight);
	}
	
	/**
	 * Builds or reuses the row for a position, fills it for its view type and tags it with the
	 * Newsfeed that the row click reads back.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HeaderlineViewHolder headerlineViewHolder = null;
		CoverViewHolder coverViewHolder = null;
		SingleThumbViewHolder singleThumbViewHolder = null;
		MultipleThumbViewHolder multipleThumbViewHolder = null;
		MultipleThumbStyle2ViewHolder multipleStyle2ThumbViewHolder = null;
		
		// The list only hands back a convertView made for the same view type, which is why the
		// casts in the reuse branch below match.
		int type = getItemViewType(position);
		
		// New rows get a holder whose constructor stores itself on the row; reused rows read that
		// holder back from the same tag key.
		if (convertView == null) {
			switch (type) {
			case TYPE_HEADERLINE:
				convertView = View.inflate(context, R.layout.item_newsfeed_style_headerline1, null);
				headerlineViewHolder = new HeaderlineViewHolder(convertView);
				break;
			case TYPE_COVER:
				convertView = View.inflate(context, R.layout.item_newsfeed_style_cover, null);
				coverViewHolder = new CoverViewHolder(convertView);
				break;
			case TYPE_SINGLE_THUMBNAIL:
				convertView = View.inflate(context, R.layout.item_newsfeed_style_single_thumb, null);
				singleThumbViewHolder = new SingleThumbViewHolder(convertView);
				break;
			case TYPE_MUTIPLE_THUMBNAIL_1:
				convertView = View.inflate(context, R.layout.item_newsfeed_style_mutiple_thumb, null);
				multipleThumbViewHolder = new MultipleThumbViewHolder(convertView);
				break;
			case TYPE_MUTIPLE_THUMBNAIL_2:
				convertView = View.inflate(context, R.layout.item_newsfeed_style_mutiple_thumb_style2, null);
				multipleStyle2ThumbViewHolder = new MultipleThumbStyle2ViewHolder(convertView);
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case TYPE_HEADERLINE:
				headerlineViewHolder = (HeaderlineViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
				break;
			case TYPE_COVER:
				coverViewHolder = (CoverViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
				break;
			case TYPE_SINGLE_THUMBNAIL:
				singleThumbViewHolder = (SingleThumbViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
				break;
			case TYPE_MUTIPLE_THUMBNAIL_1:
				multipleThumbViewHolder = (MultipleThumbViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
				break;
			case TYPE_MUTIPLE_THUMBNAIL_2:
				multipleStyle2ThumbViewHolder = (MultipleThumbStyle2ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
				break;
			default:
				break;
			}
		}
		
		Newsfeed newsfeed = (Newsfeed) baseModelList.get(position);
		
		switch (type) {
		case TYPE_HEADERLINE:
			// Reusing the same row with the same headline list returns early inside
			// setupHeaderlineView, so scrolling does not rebuild the banner.
			setupHeaderlineView(headerlineViewHolder.fbHeaderline, newsfeed.getHeaderlineList(), headerlineViewHolder);
			// Clicks on the headline row are handled by each banner page instead, so the row
			// itself gets no listener.
			convertView.setOnClickListener(null);
			break;
		case TYPE_COVER:
			coverViewHolder.tvTitle.setText(newsfeed.getTitle());
			// Cover and single-thumbnail items must carry at least one picture, because the first
			// entry is read without a size check.
			LoadImageUtil.loadImage(context, 
					newsfeed.getPics().get(0),
					R.drawable.default_attach_image,
					R.drawable.default_attach_image,
					coverViewHolder.ivCover, false, true);
			
			coverViewHolder.tvCommentCount.setText(context.getString(R.string.newsfeed_comment_count, newsfeed.getCommentCount()));
			coverViewHolder.tvViewCount.setText(context.getString(R.string.newsfeed_view_count, newsfeed.getViewCount()));
			// Each row sets visibility both ways because a reused row keeps whatever the previous
			// item left.
			coverViewHolder.ivNewsfeedUp.setVisibility(newsfeed.IsUp() ? View.VISIBLE : View.GONE);
			
			convertView.setOnClickListener(convertViewClickLis);
			break;
		case TYPE_SINGLE_THUMBNAIL:
			singleThumbViewHolder.tvTitle.setText(newsfeed.getTitle());
			singleThumbViewHolder.tvSummary.setText(newsfeed.getSummary());
			LoadImageUtil.loadImage(context, 
					newsfeed.getPics().get(0),
					R.drawable.default_attach_image,
					R.drawable.default_attach_image,
					singleThumbViewHolder.ivThumb);
			
			singleThumbViewHolder.tvCommentCount.setText(context.getString(R.string.newsfeed_comment_count, newsfeed.getCommentCount()));
			singleThumbViewHolder.tvViewCount.setText(context.getString(R.string.newsfeed_view_count, newsfeed.getViewCount()));
			
			singleThumbViewHolder.ivNewsfeedUp.setVisibility(newsfeed.IsUp() ? View.VISIBLE : View.GONE);
			
			convertView.setOnClickListener(convertViewClickLis);
			break;
		case TYPE_MUTIPLE_THUMBNAIL_1:
			multipleThumbViewHolder.tvTitle.setText(newsfeed.getTitle());
			// A null or empty picture list hides all three thumbnails. Otherwise one image is
			// shown per picture, up to three; for example, two pictures show ivThumb1 and ivThumb2
			// and hide ivThumb3.
			if (newsfeed.getPics() != null && newsfeed.getPics().size() > 0) {
				List<String> thumbList = newsfeed.getPics();
				multipleThumbViewHolder.ivThumb1.setVisibility(View.VISIBLE);
				LoadImageUtil.loadImage(context, 
						thumbList.get(0),
						R.drawable.default_attach_image,
						R.drawable.default_attach_image,
						multipleThumbViewHolder.ivThumb1);
				if (1 < thumbList.size()) {
					multipleThumbViewHolder.ivThumb2.setVisibility(View.VISIBLE);
					LoadImageUtil.loadImage(context, 
							thumbList.get(1),
							R.drawable.default_attach_image,
							R.drawable.default_attach_image,
							multipleThumbViewHolder.ivThumb2);
					if (2 < thumbList.size()) {
						multipleThumbViewHolder.ivThumb3.setVisibility(View.VISIBLE);
						LoadImageUtil.loadImage(context, 
								thumbList.get(2),
								R.drawable.default_attach_image,
								R.drawable.default_attach_image,
								multipleThumbViewHolder.ivThumb3);
					} else {
						multipleThumbViewHolder.ivThumb3.setVisibility(View.GONE);
					}	
				} else {
					multipleThumbViewHolder.ivThumb2.setVisibility(View.GONE);
					multipleThumbViewHolder.ivThumb3.setVisibility(View.GONE);
				}
			} else {
				multipleThumbViewHolder.ivThumb1.setVisibility(View.GONE);
				multipleThumbViewHolder.ivThumb2.setVisibility(View.GONE);
				multipleThumbViewHolder.ivThumb3.setVisibility(View.GONE);
			}
			
			multipleThumbViewHolder.tvCommentCount.setText(context.getString(R.string.newsfeed_comment_count, newsfeed.getCommentCount()));
			multipleThumbViewHolder.tvViewCount.setText(context.getString(R.string.newsfeed_view_count, newsfeed.getViewCount()));
			
			multipleThumbViewHolder.ivNewsfeedUp.setVisibility(newsfeed.IsUp() ? View.VISIBLE : View.GONE);
			
			convertView.setOnClickListener(convertViewClickLis);
			break;
		case TYPE_MUTIPLE_THUMBNAIL_2:
			multipleStyle2ThumbViewHolder.tvTitle.setText(newsfeed.getTitle());
			// The same visibility rules as the first multiple-thumbnail layout apply, but the
			// images sit in the large-left and two-right arrangement.
			if (newsfeed.getPics() != null && newsfeed.getPics().size() > 0) {
				List<String> thumbList = newsfeed.getPics();
				multipleStyle2ThumbViewHolder.ivThumb1.setVisibility(View.VISIBLE);
				LoadImageUtil.loadImage(context, 
						thumbList.get(0),
						R.drawable.default_attach_image,
						R.drawable.default_attach_image,
						multipleStyle2ThumbViewHolder.ivThumb1);
				if (1 < thumbList.size()) {
					multipleStyle2ThumbViewHolder.ivThumb2.setVisibility(View.VISIBLE);
					LoadImageUtil.loadImage(context, 
							thumbList.get(1),
							R.drawable.default_attach_image,
							R.drawable.default_attach_image,
							multipleStyle2ThumbViewHolder.ivThumb2);
					if (2 < thumbList.size()) {
						multipleStyle2ThumbViewHolder.ivThumb3.setVisibility(View.VISIBLE);
						LoadImageUtil.loadImage(context, 
								thumbList.get(2),
								R.drawable.default_attach_image,
								R.drawable.default_attach_image,
								multipleStyle2ThumbViewHolder.ivThumb3);
					} else {
						multipleStyle2ThumbViewHolder.ivThumb3.setVisibility(View.GONE);
					}	
				} else {
					multipleStyle2ThumbViewHolder.ivThumb2.setVisibility(View.GONE);
					multipleStyle2ThumbViewHolder.ivThumb3.setVisibility(View.GONE);
				}
			} else {
				multipleStyle2ThumbViewHolder.ivThumb1.setVisibility(View.GONE);
				multipleStyle2ThumbViewHolder.ivThumb2.setVisibility(View.GONE);
				multipleStyle2ThumbViewHolder.ivThumb3.setVisibility(View.GONE);
			}
			
			multipleStyle2ThumbViewHolder.tvCommentCount.setText(context.getString(R.string.newsfeed_comment_count, newsfeed.getCommentCount()));
			multipleStyle2ThumbViewHolder.tvViewCount.setText(context.getString(R.string.newsfeed_view_count, newsfeed.getViewCount()));
			
			multipleStyle2ThumbViewHolder.ivNewsfeedUp.setVisibility(newsfeed.IsUp() ? View.VISIBLE : View.GONE);
			
			convertView.setOnClickListener(convertViewClickLis);
			break;	
		}
		
		// Runs for every type, including the headline row, so the tag always holds the current
		// item even on a reused row.
		convertView.setTag(R.string.convertview_clicklistener_tag, newsfeed);
		
		return convertView;
	}
	
	/**
	 * One listener serves all non-headline rows and finds its item through the row tag set in
	 * getView. It uses the item's own link when hasLink is true and otherwise the built detail
	 * page URL.
	 */
	private View.OnClickListener convertViewClickLis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Newsfeed newsfeed = (Newsfeed) v.getTag(R.string.convertview_clicklistener_tag);
			Intent intent = new Intent(context, WebNewsfeedActivity.class);
			String url = newsfeed.hasLink() ? newsfeed.getLink() : getNewsfeedPageUrl(newsfeed.getId()); 
			intent.putExtra("url", url);
			intent.putExtra("newsfeed_id", newsfeed.getId());
			intent.putExtra("title", newsfeed.getTitle());
			intent.putExtra("newsfeed", newsfeed);
			context.startActivity(intent);
		}
	};
	
	/**
	 * Holds the banner and sizes it with lpHeaderline; its inherited count views show the
	 * currently selected banner page.
	 */
	private class HeaderlineViewHolder extends BaseViewHolder {
		FlyBanner fbHeaderline;
		
		public HeaderlineViewHolder(View convertView) {
			super(convertView);
			fbHeaderline = (FlyBanner) convertView.findViewById(R.id.fb_headerline);
			fbHeaderline.setLayoutParams(lpHeaderline);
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
	
	private class SingleThumbViewHolder extends BaseViewHolder {
		TextView tvTitle;
		TextView tvSummary;
		ImageView ivThumb;
		
		public SingleThumbViewHolder(View convertView) {
			super(convertView);
			tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			tvSummary = (TextView) convertView.findViewById(R.id.tv_summary);
			ivThumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
			ivThumb.setLayoutParams(lpSingleThumbCommon);
		}
	}
	
	/**
	 * The thumbnails are sized left, centre, right with the shared style 1 params; the middle one
	 * carries the extra side margins.
	 */
	private class MultipleThumbViewHolder extends BaseViewHolder {
		TextView tvTitle;
		ImageView ivThumb1;
		ImageView ivThumb2;
		ImageView ivThumb3;
		
		public MultipleThumbViewHolder(View convertView) {
			super(convertView);
			tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			ivThumb1 = (ImageView) convertView.findViewById(R.id.iv_thumb_1);
			ivThumb1.setLayoutParams(lpMutipleThumbCommonStyle1);
			ivThumb2 = (ImageView) convertView.findViewById(R.id.iv_thumb_2);
			ivThumb2.setLayoutParams(lpMutipleThumbCenterStyle1);
			ivThumb3 = (ImageView) convertView.findViewById(R.id.iv_thumb_3);
			ivThumb3.setLayoutParams(lpMutipleThumbCommonStyle1);
		}
	}
	
	/**
	 * The first thumbnail is the large left image; the second and third form the right column, top
	 * and bottom.
	 */
	private class MultipleThumbStyle2ViewHolder extends BaseViewHolder {
		TextView tvTitle;
		ImageView ivThumb1;
		ImageView ivThumb2;
		ImageView ivThumb3;
		
		public MultipleThumbStyle2ViewHolder(View convertView) {
			super(convertView);
			tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			ivThumb1 = (ImageView) convertView.findViewById(R.id.iv_thumb_1);
			ivThumb1.setLayoutParams(lpMutipleThumbStyle2Left);
			ivThumb2 = (ImageView) convertView.findViewById(R.id.iv_thumb_2);
			ivThumb2.setLayoutParams(lpMutipleThumbStyle2RightTop);
			ivThumb3 = (ImageView) convertView.findViewById(R.id.iv_thumb_3);
			ivThumb3.setLayoutParams(lpMutipleThumbStyle2RightBottom);
		}
	}

	/**
	 * Holds the count and pin views that all five layouts share by id. The constructor stores the
	 * holder on the row under the viewholder tag key, and getView depends on that tag when it
	 * reuses a row.
	 */
	private class BaseViewHolder {
		protected TextView tvCommentCount;
		protected TextView tvViewCount;
		protected ImageView ivNewsfeedUp;
		
		public BaseViewHolder(View convertView) {
			tvCommentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
			tvViewCount = (TextView) convertView.findViewById(R.id.tv_view_count);
			ivNewsfeedUp = (ImageView) convertView.findViewById(R.id.iv_newsfeed_up);
			convertView.setTag(R.string.convertview_viewholder_tag, this);
		}
	}
	
	/**
	 * Joins the base page URL, the id, the current user's code and the tenant sign. For example,
	 * id 42 gives the base URL followed by "42/userCode/", the code, "/tenant/" and the sign. It
	 * calls getCode on App.getCurrentUser(), so a user must be set when this runs.
	 */
	private String getNewsfeedPageUrl(long newsfeedId) {
		return AppConfig.NEWSFEED_DETAIL_PAGE_URL + 
				newsfeedId + "/userCode/" + App.getCurrentUser().getCode() + "/tenant/" + 
				AppConfig.NEWSFEED_UNIQUE_SIGN;
	}

	/**
	 * This must equal the number of distinct values getItemViewType returns; adding a sixth layout
	 * means raising it.
	 */
	@Override
	public int getViewTypeCount() {
		return 5;
	}
	
	/**
	 * Together with the next two fields, this records the last list and banner the headline was
	 * built with.
	 */
	boolean headelineHasInit = false;
	/**
	 * Compared by reference, not content, so a new list object with the same items still rebuilds
	 * the banner.
	 */
	private List<Newsfeed> initHeaderlineList;
	private FlyBanner initFbHeaderline;
	/**
	 * headelineHasInit is set after the first setup. Later calls return at once only while the
	 * list and banner are the same ones the banner was last built with.
	 */
	private void setupHeaderlineView(final FlyBanner fbHeaderline, final List<Newsfeed> headerlineList,
			final HeaderlineViewHolder holder) {
		// Returns early only when all three match: the banner was built before, the list is the
		// same object and the FlyBanner view is the same one.
		if (headelineHasInit && headerlineList == initHeaderlineList && fbHeaderline == initFbHeaderline) {
			return;
		}
		List<BaseFlyBannerAdaper.ImageInfo> infoList = new ArrayList<BaseFlyBannerAdaper.ImageInfo>();
		for (int i = 0; i < headerlineList.size(); i++) {
			Newsfeed newsfeed = headerlineList.get(i);
			// Every headline item needs at least one picture, since the first one becomes the
			// banner image.
			infoList.add(new BaseFlyBannerAdaper.ImageInfo(newsfeed.getPics().get(0), newsfeed.getTitle(), newsfeed));
		}
		
		// With no headline items the banner adapter is not replaced, but the page listener below
		// is still installed.
		if (infoList.size() != 0) {
			fbHeaderline.setup(new BaseFlyBannerAdaper(context, infoList) {
				// One params object per banner adapter, shared by all its page images and as tall
				// as the headline image height.
				private LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, headerLineImageHeight);

				@Override
				protected void onItemClick(int position) {
					Newsfeed newsfeed = headerlineList.get(position);
					Intent intent = new Intent(context, WebNewsfeedActivity.class);
					String url = getNewsfeedPageUrl(newsfeed.getId());
					intent.putExtra("url", url);
					intent.putExtra("newsfeed_id", newsfeed.getId());
					intent.putExtra("title", newsfeed.getTitle());
					intent.putExtra("newsfeed", newsfeed);
					context.startActivity(intent);
				}

				@Override
				protected View genItemView(int position) {
					BaseFlyBannerAdaper.ImageInfo info = imageInfoList.get(position);
					View view = View.inflate(context,
							R.layout.newsfeed_header_line_item_view, null);
					ImageView ivHederline = (ImageView) view
							.findViewById(R.id.iv_hederline);
					ivHederline.setScaleType(ImageView.ScaleType.CENTER_CROP);
					ivHederline.setLayoutParams(imageLp);

					// The images added in this method are strings from getPics, so the String
					// branch is the one taken for this adapter. An Integer would be loaded as a
					// drawable through the prefix, and any other type leaves the inflated image
					// untouched.
					Object image = info.getImage();
					if (image instanceof String) {
						LoadImageUtil.loadImage(Config.getInstance()
								.getContext(), (String) image,
								R.drawable.default_attach_image,
								R.drawable.default_attach_image, ivHederline,
								false, true);
					} else if (image instanceof Integer) {
						LoadImageUtil.loadImage(Config.getInstance()
								.getContext(), LoadImageUtil.PREFIX_DRAWABLE
								+ image.toString(),
								R.drawable.default_attach_image,
								R.drawable.default_attach_image, ivHederline,
								false, true);
					}

					((TextView) view.findViewById(R.id.tv_title)).setText(info
							.getTitle());
					return view;
				}
			});
		}
		
		// Replaced on each rebuild, so the captured list and holder always belong to the latest
		// setup; each page change copies that page's counts and pin state into the row.
		fbHeaderline.setOnPageSelectedListener(new FlyBanner.OnPageSelectedListener() {
			@Override
			public void onPageSelected(int position) {
				Newsfeed newsfeed = headerlineList.get(position);
				holder.tvCommentCount.setText(context.getString(R.string.newsfeed_comment_count, newsfeed.getCommentCount()));
				holder.tvViewCount.setText(context.getString(R.string.newsfeed_view_count, newsfeed.getViewCount()));
				holder.ivNewsfeedUp.setVisibility(newsfeed.IsUp() ? View.VISIBLE : View.GONE);
			}
		});
		
		// An empty headerline list skips the banner setup above and the counts here. This fills
		// the counts for the first page before any page change.
		if (!headerlineList.isEmpty()) {
			Newsfeed newsfeed = headerlineList.get(0);
			holder.tvCommentCount.setText(context.getString(R.string.newsfeed_comment_count, newsfeed.getCommentCount()));
			holder.tvViewCount.setText(context.getString(R.string.newsfeed_view_count, newsfeed.getViewCount()));
			holder.ivNewsfeedUp.setVisibility(newsfeed.IsUp() ? View.VISIBLE : View.GONE);
		}
		
		// Recorded only after a full setup, so the early return at the top applies only to a
		// banner that was actually built from this list.
		headelineHasInit = true;
		initHeaderlineList = headerlineList;
		initFbHeaderline = fbHeaderline;
	}
}
