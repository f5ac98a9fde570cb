/*
 * Shows the current user's name, avatar and a QR image whose text is
 * AppConfig.MYSELF_QR_CODE_PREFIX followed by the user's code. genQrImage builds the image off the
 * main thread and only then places it into ivQr, so the view stays empty until the task finishes.
 */
package com.talnetec.ixvaren.ui.my;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.EasyLocalTask;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.util.PayCodeImageUtil;

/**
 * 我的二维码：内容为 AppConfig.MYSELF_QR_CODE_PREFIX 加学工号，扫码即可查看我的资料
 */
public class MyQRActivity extends BaseHeaderActivity {

    private ImageView ivQr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qr);
        setHeaderCenterTextRes(R.string.my_qr_code);

        User user = App.getCurrentUser();
        ((TextView) findViewById(R.id.tv_name)).setText(user.getUserName());
        LoadImageUtil.loadImage(this, user.getFace(), R.drawable.default_avatar, R.drawable.default_avatar,
                (ImageView) findViewById(R.id.iv_avatar));
        ivQr = findViewById(R.id.iv_qr_image);
        // The side is three fifths of the screen width; multiplying before dividing keeps integer
        // precision, e.g. a 1080 px wide screen gives 1080 * 3 / 5 = 648 px.
        genQrImage(AppConfig.MYSELF_QR_CODE_PREFIX + user.getCode(), getResources().getDisplayMetrics().widthPixels * 3 / 5);
    }

    private void genQrImage(final String content, final int size) {
        new EasyLocalTask<Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // Built in doInBackground, away from the main thread; the bitmap reaches the view
                // only in onPostExecute.
                return PayCodeImageUtil.createQRImage(content, size);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                ivQr.setImageBitmap(bitmap);
            }
        }.execute();
    }
}
