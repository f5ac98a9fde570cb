/*
 * Shows a lesson's image in a zoomable PhotoView loaded by Picasso, and lets a long press save
 * that image into the device's media store. onPostPrepareLessonData sets up the target with the
 * browse URL, the long-press listener and the loading overlay, then starts the load. The target
 * hides the overlay when loading ends. It attaches the listener, with the URL as a view tag, only
 * after a real bitmap arrives. The long-press handler maps that URL to a local file, and doScanPic
 * downloads the file in the background when it is missing before offering a one-item menu. The
 * menu's first item runs saveBrowsingImage, which inserts the file into MediaStore off the main
 * thread and reports the outcome.
 */
package com.talnetec.ixvaren.ui.teaching.learn;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.ixvaren.android.utils.AlertUtil;
import cn.ixvaren.android.utils.FileMountBroadcaster;
import cn.ixvaren.android.utils.FileUtil;
import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.android.utils.http.HttpUtil;
import cn.ixvaren.android.utils.http.model.DownloadRequestForm;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.loadingview.impl.LoadingView;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.EasyLocalTask;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileNotFoundException;

import uk.co.senab.photoview.PhotoView;

public class ImageLessonFragment extends BaseLearnLessonFragment {

    private PhotoView photoView;
    private View rlRoading;
    // Picasso keeps only a weak reference to its target.
    private MyDrawableImageViewTarget target;

    @Override
    protected LoadingView getPromptView() {
        return (LoadingView) findViewById(R.id.nf_prompt_view);
    }

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_image_browser;
    }

    @Override
    protected void initViewAndData() {
        // 初始化View
        photoView = (PhotoView) findViewById(R.id.photo_view);
        // Lets the user zoom up to six times the base scale.
        photoView.setMaxScale(6);
        rlRoading=findViewById(R.id.rl_loading);
    }

    @Override
    protected void onPostPrepareLessonData() {
        // URI, listener and loading view must all be set before into() runs, because Picasso calls
        // onBitmapLoaded at once, inside into(), when the bitmap is already in its memory cache.
        target = new MyDrawableImageViewTarget(photoView);
        target.setImageUri(lesson.getBrowseUrl());
        target.setImageLongClickListener(imageLongClickListener);
        target.setLoadingView(rlRoading);
        Log.e("LOAD_IMAGE", "IMAGE_URL=" + lesson.getBrowseUrl());
        // One drawable serves as both placeholder and error image. It reaches the target through
        // onPrepareLoad while loading and through onBitmapFailed after a failure, so the view
        // never stays blank.
        Picasso.get().load(lesson.getBrowseUrl()).error(R.drawable.default_image_browser_loading).placeholder(R.drawable.default_image_browser_loading).into(target);
    }

    /**
     * 长按图片事件监听器
     */
    private View.OnLongClickListener imageLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The tag holds the browse URL, written by onBitmapLoaded just before it attaches this
            // listener, so the tag is set whenever a long press reaches here.
            String imagePath = (String) v.getTag(R.string.convertview_clicklistener_tag);

            // A file-prefixed URL already points at local storage: strip the prefix to get the
            // path, and no download is needed.
            if (imagePath.startsWith(LoadImageUtil.PREFIX_FILE)) {
                File imageFile = new File(imagePath.replace(LoadImageUtil.PREFIX_FILE, ""));
                if (FileUtil.isFileExists(imageFile)) {
                    doScanPic(false, null, imageFile);
                } else {
                    App.Logger.t(getContext(), "获取图片信息失败");
                }
            } else {
                // Remote images are cached under the "original" picture cache directory in a file
                // named by the URL string's hashCode. For example, a URL whose hashCode is -12345
                // maps to the file "-12345". A download is requested only if that file is absent,
                // so later long presses reuse the earlier download.
                File imageFile = new File(StorageUtil.getChildDirOfPicCache("original"), "" + imagePath.hashCode());
                doScanPic(!FileUtil.isFileExists(imageFile), imagePath, imageFile);
            }

            // Returning false leaves the long click unconsumed.
            return false;
        }
    };

    /**
     * @param needDownloadPic
     * @param imageUrl        if needDownloadPic is true, this parameter must not be blank.
     * @param imageFile
     */
    private void doScanPic(final boolean needDownloadPic, final String imageUrl,
                           final File imageFile) {
        // The download runs on the background thread and the dialog is built in onPostExecute on
        // the UI thread. The result is false only when the download throws; with no download
        // needed it is always true.
        new EasyLocalTask<Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    if (needDownloadPic) {
                        HttpUtil.downloadSync(new DownloadRequestForm(imageUrl, imageFile), null);
                    }
                } catch (Exception e) {
                    // Deleting the partial file matters because file existence is the only cache
                    // check: without it, a truncated download would be treated as cached on the
                    // next long press.
                    imageFile.delete();
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (!result) {
                    App.Logger.t(getContext(), "获取图片信息失败");
                } else {
                    //构建对话框
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                    // Only item index 0 has an action, and it saves the file on disk, local or
                    // cached, not the bitmap held by the view.
                    builder.setItems(R.array.browsing_image_operation_menu1,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        saveBrowsingImage(imageFile.getAbsolutePath());
                                    }
                                }
                            });

                    //创建对话框
                    AlertDialog alert = builder.create();
                    alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
                    alert.setCanceledOnTouchOutside(true);
                    alert.show();
                }
            }
        }.execute();
    }

    /**
     * 保存浏览的图片
     */
    private void saveBrowsingImage(final String imgUrlPath) {
        // Insertion into the media store runs off the UI thread. A non-null result is the stored
        // file's path, which is broadcast so gallery apps pick up the new image.
        new EasyLocalTask<Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return doSaveBrowsingImage(imgUrlPath);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                if (result != null) {
                    AlertUtil.t(getContext(), R.string.save_image_succeeded);
                    //通知系统发送广播通知相册等应用
                    FileMountBroadcaster.broadcastFileMount(getContext(), result);
                } else {
                    AlertUtil.t(getContext(), R.string.save_image_failed);
                }

            }
        }.execute();

    }

    /**
     * insertImage copies the file into the image store, titled with the current time in
     * milliseconds, and returns a content URI string or null. Querying that URI for the DATA
     * column turns it into a file path. Returns null when the URI or cursor is null, or when the
     * source file is not found.
     */
    private String doSaveBrowsingImage(String imgUrlPath) {
        String newPath = null;
        try {
            String url = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), imgUrlPath, String.valueOf(System.currentTimeMillis()), "");
            if (url == null)
                return newPath;

            Cursor cursor = getContext().getContentResolver().query(Uri.parse(url), null, null, null, null);

            if (null == cursor)
                return newPath;
            try {
                // The finally block closes the cursor even when reading the column throws.
                cursor.moveToFirst();
                newPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                return newPath;
            } finally {
                cursor.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return newPath;
    }

    /**
     * Picasso加载图片的目标，加载成功后设置长按事件。
     */
    public class MyDrawableImageViewTarget implements Target {
        private final ImageView view;
        private String imageUri;
        private View loadingView;
        private View.OnLongClickListener imageLongClickListener;

        public MyDrawableImageViewTarget(ImageView view) {
            this.view = view;
        }

        public void setImageUri(String imageUri) {
            this.imageUri = imageUri;
        }

        public void setLoadingView(View loadingView) {
            this.loadingView = loadingView;
        }

        public void setImageLongClickListener(View.OnLongClickListener imageLongClickListener) {
            this.imageLongClickListener = imageLongClickListener;
        }

        /**
         * Only this callback enables the long press, so a placeholder or error image can never be
         * offered for saving.
         */
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (loadingView != null)
                loadingView.setVisibility(View.GONE);
            view.setImageBitmap(bitmap);

            if (view != null) {
                view.setTag(R.string.convertview_clicklistener_tag, imageUri);
                view.setOnLongClickListener(imageLongClickListener);
            }
        }

        /**
         * Removes any listener left over from an earlier successful load, so the error image
         * cannot be long-pressed.
         */
        @Override
        public void onBitmapFailed(Exception e,Drawable drawable) {
            if (loadingView != null)
                loadingView.setVisibility(View.GONE);
            if(drawable!=null) view.setImageDrawable(drawable);

            if (view != null)
                view.setOnLongClickListener(null);
        }

        /**
         * Called before the request starts, with the placeholder. It shows the overlay and clears
         * any long-press listener from a previous image.
         */
        @Override
        public void onPrepareLoad(Drawable drawable) {
            if (loadingView != null)
                loadingView.setVisibility(View.VISIBLE);

            if (drawable != null)
                view.setImageDrawable(drawable);

            if (view != null)
                view.setOnLongClickListener(null);
        }
    }
}
