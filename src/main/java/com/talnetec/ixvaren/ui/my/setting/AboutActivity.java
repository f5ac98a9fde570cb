package com.talnetec.ixvaren.ui.my.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.DeviceUtil;
import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.path.android.jobqueue.Params;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.EasyLocalTask;
import com.talnetec.ixvaren.model.AttachPic;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.util.PayCodeImageUtil;
import com.talnetec.ixvaren.util.ui.ImageBrowserActivity;
import com.talnetec.ixvaren.util.ui.WebActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AboutActivity extends BaseHeaderActivity {

    private ImageView ivQrImage;
    /**
     * Edge length in pixels of the generated QR; the background task reads it, so it must be set
     * before genQrImage runs.
     */
    private int qrImageSize;
    /**
     * Cache file that is written by the task, loaded into ivQrImage and handed to the image
     * browser on tap.
     */
    private File qrImageFile;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        
        setHeaderCenterTextRes(R.string.about);
        init();
    }

    private void init() {
        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        tvVersion.setText(getString(R.string.current_version, DeviceUtil.getVesionName(AboutActivity.this)));
        
        ImageView ivIconAbout = (ImageView) findViewById(R.id.iv_icon_about);
        TextView tvOwner = (TextView) findViewById(R.id.tv_owner);
        TextView tvCopyright = (TextView) findViewById(R.id.tv_copyright);
        ivQrImage = (ImageView) findViewById(R.id.iv_qr_image);
        
        ivIconAbout.setImageResource(R.drawable.icon);
        tvOwner.setText(R.string.owner);
        tvCopyright.setText(R.string.copyright);
        
        // Multiplying before dividing keeps integer precision: a 1080-pixel-wide screen gives
        // 1080*3/5 = 648, while 3/5 first would give 0.
        qrImageSize = App.getScreenWidth() * 3 / 5;
        // The name is the decimal String.hashCode of the QR string, which can be negative (a
        // leading minus). The same string always maps to the same name, so each run overwrites one
        // file.
        qrImageFile = new File(StorageUtil.getHiddenCacheDir(), AppConfig.APP_QR_IMAGE_STRING.hashCode() + "");

        // Comes after both fields are set because doInBackground and onPostExecute read them.
        genQrImage();
        
        ivQrImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttachPic pic = new AttachPic();
                // The file prefix turns the absolute path into a location the image loader
                // understands, the same form used in onPostExecute.
                pic.setPicUrl(LoadImageUtil.PREFIX_FILE + qrImageFile.getAbsolutePath());
                Intent intent = new Intent(AboutActivity.this, ImageBrowserActivity.class);
                intent.putExtra("pic", pic);
                startActivity(intent);
            }
        });
        
        findViewById(R.id.tv_user_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Appending the current millisecond count as a query gives each open a distinct
            	// URL.
            	WebActivity.start(AboutActivity.this, AppConfig.USER_AGREEMENT_URL + "?" + System.currentTimeMillis(), null);
            }
        });
    }

    private void genQrImage() {
        new EasyLocalTask<Params, Boolean>() {
            
            @Override
            protected void onPreExecute() {
                // Runs before the background work; onPostExecute hides it whatever the result.
                getSimpleLoadingView().show();
            }
            
            @Override
            protected Boolean doInBackground(Params... params) {
                try {
                    Bitmap bitmap = PayCodeImageUtil.createQRImage(AppConfig.APP_QR_IMAGE_STRING, qrImageSize);
                    saveBitmap(bitmap, qrImageFile.getAbsolutePath());
                    // Recycling is skipped if saveBitmap throws, because control jumps straight to
                    // the catch.
                    bitmap.recycle();
                    return true;
                } catch (Exception e) {
                    // Any failure, including the IllegalStateException rethrown by saveBitmap,
                    // becomes false so the image is not shown.
                    return false;
                }
            }
            
            @Override
            protected void onPostExecute(Boolean result) {
                getSimpleLoadingView().hide();
                // On false, ivQrImage's visibility is left as the layout set it.
                if (result) {
                    ivQrImage.setVisibility(View.VISIBLE);
                    // Loads from the saved file, since the in-memory bitmap was already recycled
                    // in doInBackground.
                    LoadImageUtil.loadImage(AboutActivity.this, LoadImageUtil.PREFIX_FILE + qrImageFile.getAbsolutePath(), 
                            R.drawable.transparent, R.drawable.transparent, ivQrImage);
                }
            }
        }.execute(new Params[0]);
    }
    /**
     * Writes JPEG at quality 100. A failed write is logged here and rethrown unchecked to the caller.
     */
    private void saveBitmap(Bitmap bitmap, String path) {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(format, 100, out);
        } catch (FileNotFoundException e) {
            App.Logger.e("SAVE_IMAGE_TO_LOCAL_CACHE_THROW_EXCEPTION", "将图片存放到本地缓存中出现异常", e);
            throw new IllegalStateException(e);
        } catch (IllegalStateException e) {
            App.Logger.e("SAVE_IMAGE_TO_LOCAL_CACHE_THROW_EXCEPTION", "将图片存放到本地缓存中出现异常", e);
            throw e;
        } finally {
            // out stays null when opening the file failed. A close error is only logged, so data
            // already compressed still counts as a successful save.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    App.Logger.e("SAVE_IMAGE_TO_LOCAL_CACHE_THROW_EXCEPTION", "将图片存放到本地缓存中出现异常", e);
                }
            }
        }
    }
}
