/*
 * Reads an image path and a request id from its Intent and shows the image, downsampled, in a
 * CropImageView. On confirm it writes the crop as a JPEG and posts the event with that same id;
 * the back button just closes the screen.
 */
package cn.ixvaren.android.utils.image.crop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.ixvaren.R;
import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.android.utils.image.crop.event.OnCropImageOkEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把一张图片裁剪为正方形。确定后裁剪结果保存到图片缓存目录, 并发出 OnCropImageOkEvent; 取消时不发事件。
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
    /** 解码后图片较长一边的上限, 避免大图占用过多内存 */
    private static final int MAX_IMAGE_SIZE = 1024;

    private CropImageView civCrop;
    private long requesterId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zylib_activity_crop_image);

        // Is -1 when the extra is missing. The id is only echoed back in the event, so the caller
        // can match its own request.
        requesterId = getIntent().getLongExtra("requester_id", -1);
        String imagePath = getIntent().getStringExtra("image_path");

        findViewById(R.id.tv_header_left).setOnClickListener(this);
        findViewById(R.id.tv_header_right).setOnClickListener(this);
        civCrop = (CropImageView) findViewById(R.id.civ_crop);

        // A missing path and an undecodable file both end with a toast and the screen closing, so
        // civCrop never shows a null image.
        Bitmap bitmap = imagePath == null ? null : decodeBitmap(imagePath);
        if (bitmap == null) {
            Toast.makeText(this, R.string.zylib_load_image_failure, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        civCrop.setImageBitmap(bitmap);
    }

    /**
     * 按2的幂缩小解码, 使较长一边不超过 MAX_IMAGE_SIZE
     */
    private Bitmap decodeBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the dimensions into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int sampleSize = 1;
        // Example: a 4000x3000 image gives 4000, then 2000, then 1000, so sampleSize is 4 and the
        // bitmap is 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_IMAGE_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_header_left) {
            finish();
        } else if (viewId == R.id.tv_header_right) {
            Bitmap cropped = civCrop.getCroppedBitmap();
            // Is null when there is no bitmap, no layout yet, or the frame falls outside the
            // image. The tap then does nothing and the screen stays open.
            if (cropped == null) {
                return;
            }

            // The file is named after the current time in milliseconds and placed in the crop
            // subfolder of the picture cache.
            File cropedImage = new File(StorageUtil.getChildDirOfPicCache("crop"), System.currentTimeMillis() + ".jpg");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(cropedImage);
                // compress reports failure by returning false instead of throwing. Turning that
                // into an IOException lets it share the toast path.
                if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    throw new IOException("compress returned false");
                }
            } catch (IOException e) {
                Toast.makeText(this, R.string.zylib_crop_image_failure, Toast.LENGTH_SHORT).show();
                // On failure no event is posted and the screen stays open, so the user can try
                // again.
                return;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            // Posted only after the finally block has closed the stream, so the file is complete
            // when subscribers read it.
            EventBus.getDefault().post(new OnCropImageOkEvent(requesterId, cropedImage));
            finish();
        }
    }
}
