/*
 * Supplies banner pages as full-size, centre-cropped ImageViews for each real position, with
 * content loaded through LoadImageUtil. A String image is passed as it is, an Integer becomes
 * PREFIX_DRAWABLE followed by its decimal text, and any other type leaves the view empty.
 * defaultImageRes from the constructor fills two of the loader's argument slots for every page.
 */
package cn.ixvaren.android.view.banner.adapter.impl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.banner.adapter.BaseFlyBannerAdaper;
import cn.ixvaren.config.Config;

import java.util.List;

public abstract class FlyBannerAdapter extends BaseFlyBannerAdaper {

	protected int defaultImageRes;

	public FlyBannerAdapter(Context context, List<ImageInfo> imageInfoList, int defaultImageRes) {
		super(context, imageInfoList);
		this.defaultImageRes = defaultImageRes;
	}

	@Override
	protected View genItemView(int realPosition) {

		ImageView itemView = new ImageView(context);
		itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		Object image = imageInfoList.get(realPosition).getImage();
		if (image instanceof String) {
			// Loads with the context held by Config, not the adapter's own context.
			LoadImageUtil.loadImage(Config.getInstance().getContext(), (String) image, defaultImageRes, defaultImageRes, itemView, false, true);
		} else if (image instanceof Integer) {
			LoadImageUtil.loadImage(Config.getInstance().getContext(), LoadImageUtil.PREFIX_DRAWABLE + image.toString(), defaultImageRes, defaultImageRes, itemView, false, true);
		}
		return itemView;
	}

}
