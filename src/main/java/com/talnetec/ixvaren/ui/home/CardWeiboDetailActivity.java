/*
 * Shows one card post passed in the intent: its title, formatted time and content, a horizontal
 * row of attached picture thumbnails and a list of attached file names. onCreate reads the
 * serialized Weibo extra, and only when it is present does initViews fill the layout and hand the
 * picture and file lists to two builders. Tapping a thumbnail opens ImageBrowserActivity at that
 * picture's index with the whole list. Tapping a file name passes the file to
 * CommonOperation.openAttachFile.
 */
package com.talnetec.ixvaren.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.ActivityUtil;
import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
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
import com.talnetec.ixvaren.util.ui.image.ImageZoomUtil;
import com.talnetec.ixvaren.widget.BetterHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class CardWeiboDetailActivity extends BaseHeaderActivity {
    private Weibo weibo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_weibo_detail);
        setHeaderCenterTextRes(R.string.my_detail);

        // A missing "weibo" extra leaves weibo null, and the screen then shows the bare layout
        // with only the header text.
        this.weibo = (Weibo) getIntent().getSerializableExtra("weibo");
        if (weibo != null) {
            initViews();
        }
    }

    private void initViews() {
        CardWeibo cardWeibo = weibo.getCardWeibo();

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_time = (TextView) findViewById(R.id.tv_time);
        TextView tv_content = (TextView) findViewById(R.id.tv_content);

        tv_title.setText(cardWeibo.getTitle());
        tv_time.setText(DatetimeUtil.toTimeString(cardWeibo.getTime()));
        WeiboContentUtil.setMessageContent(cardWeibo.getContent(), 
                tv_content);
        
        BetterHorizontalScrollView horizontalScrollView = (BetterHorizontalScrollView) findViewById(R.id.hs_images);
        // The attachment lists must be non-null. Each section is hidden with GONE when its list is
        // empty, so it takes no space.
        if (weibo.getAttachPics().size() > 0) {
            horizontalScrollView.setVisibility(View.VISIBLE);
            setAttachPicView(horizontalScrollView, weibo.getAttachPics());
        } else {
            horizontalScrollView.setVisibility(View.GONE);
        }
        
        LinearLayout attachFileContainer = (LinearLayout) findViewById(R.id.ll_attach_file_container);
        if (weibo.getAttacheFiles().size() > 0) {
            attachFileContainer.setVisibility(View.VISIBLE);
            setAttachFileView(attachFileContainer, weibo.getAttacheFiles());
        } else {
            attachFileContainer.setVisibility(View.GONE);
        }
    }
    
    
    private void setAttachPicView(View parentView, ArrayList<AttachPic> pics) {
        LinearLayout cotainer = (LinearLayout) parentView
                .findViewById(R.id.ll_attach_pic_cotainer);

        // 将所有ImageView移除掉，再重行添加
        cotainer.removeAllViews();

        // Every thumbnail is a fixed square of ATTACH_PIC_MAX_SIZE pixels; params adds a 10 px
        // left gap and params1 has none.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ImageZoomUtil.ATTACH_PIC_MAX_SIZE, ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
        params.setMargins(10, 0, 0, 0);

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                ImageZoomUtil.ATTACH_PIC_MAX_SIZE, ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
        params1.setMargins(0, 0, 0, 0);

        for (int i = 0; i < pics.size(); i++) {
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setFocusable(false);

            // Storing the position in a tag lets the click code read back which picture was
            // tapped.
            iv.setTag(R.integer.global_image_tag_one, i);
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int index = (Integer) v
                            .getTag(R.integer.global_image_tag_one);

                    Intent intent = new Intent(CardWeiboDetailActivity.this,
                            ImageBrowserActivity.class);
                    intent.putExtra("index", index);
                    // The whole list is sent so the browser can page through every picture,
                    // starting from index.
                    intent.putExtra("pics", pics);

                    ActivityUtil.startActivity(CardWeiboDetailActivity.this,
                            intent);
                }
            });
            
            // The placeholder is set before the view is added, so the slot shows something while
            // the thumbnail loads. The same drawable is passed as both the loading image and the
            // error image.
            iv.setImageResource(R.drawable.default_attach_image);
            // The first thumbnail sits flush left and each later one gets the 10 px gap; for
            // example, three pictures get left margins of 0, 10 and 10.
            if (i == 0) {
                cotainer.addView(iv, params1);
            } else {
                cotainer.addView(iv, params);
            }
            
            LoadImageUtil.loadImage(this, pics.get(i).getThumbUrl(),
                    R.drawable.default_attach_image,
                    R.drawable.default_attach_image, iv);
        }
    }

    private void setAttachFileView(LinearLayout container, List<AttachFile> files) {
        // Two dp converted to pixels for the current screen density, used as top and bottom
        // padding on each file row.
        int pixel = DensityUtil.dip2px(this, 2);

        for (final AttachFile attachFile : files) {
            // The root of item_attach_file must be a TextView for this cast to work.
            TextView tv_file = (TextView) View.inflate(this,
                    R.layout.item_attach_file, null);
            tv_file.setPadding(0, pixel, 0, pixel);
            tv_file.setText(attachFile.getName());
            tv_file.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CommonOperation.openAttachFile(CardWeiboDetailActivity.this,
                            attachFile);
                }
            });
            // Rows are appended after any children the container already holds.
            container.addView(tv_file);
        }
    }
}
