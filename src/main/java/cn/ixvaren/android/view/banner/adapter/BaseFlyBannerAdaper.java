/*
 * Base PagerAdapter that turns a list of ImageInfo into banner pages. Subclasses build each page
 * view from an image index and handle clicks. The adapter maps pager positions to image indices
 * with toRealPosition, wires each click to that index, and adds or removes page views in the pager
 * container. The view itself serves as the page key.
 */
package cn.ixvaren.android.view.banner.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * FlyBanner 的适配器。多于一张图片时, 首尾各多出一页: 第0页是最后一张图片的副本, 最后一页是第一张图片的副本,
 * 这样 FlyBanner 可以无缝循环。
 */
public abstract class BaseFlyBannerAdaper extends PagerAdapter {

    protected Context context;
    protected List<ImageInfo> imageInfoList;

    public BaseFlyBannerAdaper(Context context, List<ImageInfo> imageInfoList) {
        this.context = context;
        this.imageInfoList = imageInfoList;
    }

    /**
     * 生成图片的页面
     *
     * @param realPosition 图片在 imageInfoList 中的位置
     */
    protected abstract View genItemView(int realPosition);

    /**
     * 点击了第 position 张图片
     */
    protected abstract void onItemClick(int position);

    /**
     * 页数。只有一张图片时不循环, 只有一页。
     */
    @Override
    public int getCount() {
        int realCount = getRealCount();
        // Example: 3 images give 5 pages, 1 image gives 1 page, and an empty list gives 0.
        return realCount > 1 ? realCount + 2 : realCount;
    }

    public int getRealCount() {
        return imageInfoList.size();
    }

    /**
     * 页码转为图片的位置, 例如3张图片时: 0->2, 1->0, 2->1, 3->2, 4->0
     */
    public int toRealPosition(int position) {
        int realCount = getRealCount();
        if (realCount <= 1) {
            return 0;
        }
        // Adding realCount keeps the left operand non-negative for page 0: (0 - 1 + 3) % 3 = 2,
        // and (4 - 1 + 3) % 3 = 0.
        return (position - 1 + realCount) % realCount;
    }

    public String getItemTitle(int realPosition) {
        return imageInfoList.get(realPosition).getTitle();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A wrap-around copy page and its original resolve to the same index, so clicks report the
        // image index and never the page number.
        final int realPosition = toRealPosition(position);
        View itemView = genItemView(realPosition);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(realPosition);
            }
        });
        container.addView(itemView);
        // The returned view doubles as the page key, which isViewFromObject compares by identity.
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 一张图片的信息
     */
    public static class ImageInfo {
        /** 图片地址(String) 或 drawable 资源id(Integer) */
        private Object image;
        private String title;
        /** 图片对应的数据对象 */
        private Object data;

        public ImageInfo(Object image, String title, Object data) {
            this.image = image;
            this.title = title;
            this.data = data;
        }

        public Object getImage() {
            return image;
        }

        public String getTitle() {
            return title;
        }

        public Object getData() {
            return data;
        }
    }
}
