/*
 * Shows one card post from the intent's serialized Weibo: its title, a publish-time line built
 * from a string resource, its content, a nine-grid of picture thumbnails and a file list.
 * initViews hides the grid and the file list when their lists are empty. Otherwise it hands the
 * pictures to NineGridView through one reused NineGridImageAdapter, and the display-type file
 * entries to WeiboAttachFilesView. The adapter creates center-cropped ImageViews and loads the
 * middle-size thumbnails into them. On a tap it opens ImageBrowserActivity at the tapped index
 * with the full picture list.
 */
package com.talnetec.ixvaren.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.ninegrid.NineGridView;
import cn.ixvaren.android.view.ninegrid.NineGridViewAdapter;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.AttachFile;
import com.talnetec.ixvaren.model.AttachPic;
import com.talnetec.ixvaren.model.CardWeibo;
import com.talnetec.ixvaren.model.Weibo;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.util.CommonOperation;
import com.talnetec.ixvaren.util.ui.ImageBrowserActivity;
import com.talnetec.ixvaren.util.ui.WeiboContentUtil;
import com.talnetec.ixvaren.widget.WeiboAttachFilesView;

import java.util.ArrayList;
import java.util.List;

public class CardWeiboDetailActivity1 extends BaseHeaderActivity {
    private Weibo weibo;
    private WeiboAttachFilesView attachFilesView;
    private NineGridImageAdapter nineGridImageAdapter = new NineGridImageAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_weibo_detail1);
        setHeaderCenterTextRes(R.string.my_detail);

        // Without the "weibo" extra, initViews is skipped and only the header text is set.
        this.weibo = (Weibo) getIntent().getSerializableExtra("weibo");
        if (weibo != null) {
            initViews();
        }
    }

    private void initViews() {
        CardWeibo cardWeibo = weibo.getCardWeibo();

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_publish_time = (TextView) findViewById(R.id.tv_publish_time);
        TextView tv_content = (TextView) findViewById(R.id.tv_content);

        tv_title.setText(cardWeibo.getTitle());
        // The formatted time is substituted into the publish_card_weibo_time string resource.
        tv_publish_time.setText(getString(R.string.publish_card_weibo_time, DatetimeUtil.toTimeString(cardWeibo.getTime())));
        WeiboContentUtil.setMessageContent(this, cardWeibo.getContent(),
                tv_content);

        NineGridView nineGridView = (NineGridView) findViewById(R.id.nine_grid_view);
        if (weibo.getAttachPics().size() > 0) {
            nineGridView.setVisibility(View.VISIBLE);
            nineGridView.setAdapter(nineGridImageAdapter);
            nineGridView.setData(weibo.getAttachPics());
        } else {
            nineGridView.setVisibility(View.GONE);
        }

        attachFilesView = (WeiboAttachFilesView) findViewById(R.id.attach_file_list);
        // The list returned by getTypeDataListOfDisplayTypeFile must be non-null for this size
        // check.
        if (weibo.getTypeDataListOfDisplayTypeFile().size() > 0) {
            attachFilesView.setVisibility(View.VISIBLE);
            attachFilesView.fillAttachFilesView(weibo.getTypeDataListOfDisplayTypeFile());
        } else {
            attachFilesView.setVisibility(View.GONE);
        }
    }

    private void setAttachFileView(LinearLayout container,
                                   List<AttachFile> files) {
        // Two dp in pixels, applied as top and bottom padding. Each file becomes a TextView row
        // whose click opens the file through CommonOperation.openAttachFile.
        int pixel = DensityUtil.dip2px(this, 2);

        for (final AttachFile attachFile : files) {
            TextView tv_file = (TextView) View.inflate(this,
                    R.layout.item_attach_file, null);
            tv_file.setPadding(0, pixel, 0, pixel);
            tv_file.setText(attachFile.getName());
            tv_file.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CommonOperation.openAttachFile(CardWeiboDetailActivity1.this,
                            attachFile);
                }
            });
            container.addView(tv_file);
        }
    }

    /**
     * Items are typed as Object, so every item is cast to AttachPic when it is displayed or
     * clicked, and any other item type throws ClassCastException.
     */
    private class NineGridImageAdapter extends NineGridViewAdapter<Object> {

        @Override
        protected void onItemClick(Context context, View view, int index, List<Object> list) {
            super.onItemClick(context, view, index, list);
            list.get(index);
            // Starting the browser casts context to Activity, so the grid must be built from an
            // activity context.
            Intent intent = new Intent(context, ImageBrowserActivity.class);
            // The extra needs a concrete serializable list of AttachPic, so the grid's list is
            // copied element by element. For example, tapping the second of four pictures sends
            // index 1 and all four pictures.
            ArrayList<AttachPic> pics = new ArrayList<>();
            intent.putExtra("index", index);
            for (int i = 0; i < list.size(); i++) {
                pics.add((AttachPic) list.get(i));
            }
            intent.putExtra("pics", pics);
            ((Activity)context).startActivity(intent);
        }

        @Override
        protected void onDisplayItem(Context context, View view, Object o) {
            ImageView imageView = (ImageView) view;
            // Pins the image's layout size to the width and height the item view has at this
            // moment.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(view.getWidth(), view.getHeight()));
            // Loads the middle-size thumbnail, with the default attachment drawable as both
            // placeholder and error image.
            LoadImageUtil.loadImage(context,
                    ((AttachPic) o).getThumbMiddleUrl(),
                    R.drawable.default_attach_image,
                    R.drawable.default_attach_image, imageView);
        }

        @Override
        protected View genItemView(Context context) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);// 裁剪填充父类控件
            return imageView;
        }
    }
}
