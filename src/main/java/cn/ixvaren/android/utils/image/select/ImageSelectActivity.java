/*
 * Lets the user pick local photos, or take one with the camera, and hands the result back to
 * whoever opened the screen by posting an EventBus event tagged with the caller's requester id.
 * Intent extras choose single mode, where one tap ends the screen (optionally after a crop), or
 * multiple mode, where taps build a capped selection shown in a footer strip until OK is pressed.
 * Each resume first passes a file-system permission check and then reloads the MediaStore images,
 * grouped into folders by parent directory, and shows one folder in the grid. The grid and the
 * footer strip share the selection list, and the strip's child views must stay in the same order
 * as that list.
 */
package cn.ixvaren.android.utils.image.select;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.R;
import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.DeviceUtil;
import cn.ixvaren.android.utils.image.crop.CropImageUtil;
import cn.ixvaren.android.utils.image.crop.event.OnCropImageOkEvent;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageCancelEvent;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageMultipleEvent;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageSingleEvent;
import cn.ixvaren.android.utils.image.select.impl.LocalImage;
import cn.ixvaren.android.utils.model.ImageFolder;
import cn.ixvaren.android.utils.permission.checker.BasePermissionChecker;
import cn.ixvaren.android.utils.permission.checker.CameraPermissionChecker;
import cn.ixvaren.android.utils.permission.checker.FileSystemPermissionChecker;
import cn.ixvaren.android.utils.permission.prompt.dialog.BasePermissionDialog;
import cn.ixvaren.android.utils.permission.prompt.dialog.CameraPermissionDialog;
import cn.ixvaren.android.utils.permission.prompt.dialog.FileSystemPermissionDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageSelectActivity extends Activity implements View.OnClickListener {
    /**
     * Any mode value other than SELECT_MODE_SINGLE, including the -1 used when the extra is
     * missing, is handled as multiple selection.
     */
    public static final int SELECT_MODE_SINGLE = 1;
    public static final int SELECT_MODE_MULTIPLE = 2;
    public static final int DEFAULT_MAX_SELECT_COUNT = 9;
    /**
     * Request code that onActivityResult matches to recognise the camera capture result.
     */
    public static final int SELECT_PIC_FROM_CAMERA = 4765;
    /**
     * Folder that new camera photos are written into before they are handed back.
     */
    public static final File CAMERA_FOLDER =
            new File(Environment.getExternalStorageDirectory(),
                    "DCIM/Camera/");
    /**
     * Parent-directory name whose folder is moved to the front of the folder list and opened by
     * default.
     */
    private static final String CAMERA_FOLDER_NAME = "Camera";
    /**
     * Images whose parent directory has this name are dropped while MediaStore is read.
     */
    private static final String EXCLUDED_FOLDER_NAME = "thumbnail";

    private Animation shakXAnim;
    private GridView gvImages;
    private ListView lvImageFloders;
    private LinearLayout llSelectedImagesContainer;
    private LinearLayout llOk;
    private TextView tvSelectedImageCount;
    private TextView tvBackToImageFolder;
    private TextView tvHeaderText;
    private LinearLayout llFooter;
    private HorizontalScrollView hsSelectedImage;
    /**
     * Copied into every posted event so that the receiver can match the result to its own request.
     */
    private long requesterId;
    private int selectMode;
    private int maxSelectCount;

    private boolean needCrop;
    /**
     * Id returned by CropImageUtil for the pending crop; onCropImageOkEvent ignores crop events
     * carrying any other id.
     */
    private long cropImageRequesterId;
    /**
     * Target file of the current camera capture; it is saved in onSaveInstanceState and restored
     * in onCreate so the result can still be found if the activity is recreated while the camera
     * app is open.
     */
    public File curCameraImage;
    private boolean selectImageFromCameraOnly;


    /**
     * Images of the folder now shown in the grid; grid position p shows element p - 1 because
     * position 0 is the camera tile.
     */
    private List<IImage> curImageList = new ArrayList<>();
    /**
     * Current multiple-mode selection, in the same order as the child views of
     * llSelectedImagesContainer, which deleteSelectedImage relies on to remove both by one index.
     */
    private ArrayList<IImage> curSelectedImageList = new ArrayList<>();

    /**
     * Replaced by next() on every resume that gets past the permission check.
     */
    private List<ImageFolder> imageFolders = new ArrayList<>();

    /**
     * Set as a side effect of getImageFolders when a folder named CAMERA_FOLDER_NAME is found.
     */
    private ImageFolder cameraFolder;
    private ImageAdapter imageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the pending camera file so onActivityResult can use it after a process or
            // configuration recreation.
            curCameraImage = (File) savedInstanceState.getSerializable("cur_camera_image");
        }
        // Registered here and unregistered in onDestroy, so crop events reach onCropImageOkEvent
        // for the whole life of the activity.
        EventBus.getDefault().register(this);

        setContentView(R.layout.zylib_activity_image_select);

        init();
    }

    /**
     * Binds the views, reads the request from the intent and wires the folder list and grid
     * clicks; the image data itself is loaded later, from onResume.
     */
    private void init() {
        shakXAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
        llOk = (LinearLayout) findViewById(R.id.ll_ok);
        tvSelectedImageCount = (TextView) findViewById(R.id.tv_image_count);
        llOk.setOnClickListener(this);

        tvBackToImageFolder = (TextView) findViewById(R.id.tv_header_left);
        tvBackToImageFolder.setOnClickListener(this);

        findViewById(R.id.tv_header_right).setOnClickListener(this);

        tvHeaderText = (TextView) findViewById(R.id.tv_header_center_text);
        hsSelectedImage = (HorizontalScrollView) findViewById(R.id.hs_selected_images);
        llSelectedImagesContainer = (LinearLayout) findViewById(R.id.ll_selected_images);
        llFooter = (LinearLayout) findViewById(R.id.ll_footer);

        Intent intent = getIntent();
        selectMode = intent.getIntExtra("select_image_mode", -1);
        requesterId = intent.getLongExtra("requester_id", -1);
        selectImageFromCameraOnly = intent.getBooleanExtra("select_image_from_camera_only", false);

        // Single mode hides the footer strip, since a tap ends the screen at once, and only this
        // mode reads the crop flag.
        if (selectMode == SELECT_MODE_SINGLE) {
            llFooter.setVisibility(View.GONE);

            needCrop = intent.getBooleanExtra("select_image_need_crop", false);

        } else {
            llFooter.setVisibility(View.VISIBLE);

            // Images chosen earlier by the caller are preloaded into the selection and drawn into
            // the strip, so the user continues from them.
            ArrayList<IImage> addedImageList
                    = (ArrayList<IImage>) intent.getSerializableExtra("select_image_added_image_list");

            if (addedImageList != null) {
                curSelectedImageList = addedImageList;
            }

            // Read only in multiple mode; in single mode maxSelectCount stays 0 and is never used.
            maxSelectCount = intent.getIntExtra("select_image_max_count", DEFAULT_MAX_SELECT_COUNT);

            setSelectedImageView();
        }


        lvImageFloders = (ListView) findViewById(R.id.lv_image_folders);

        // 设置一个占位符的footer, 使滑动到底时有一个空余空间
        AbsListView.LayoutParams flp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(this, 84));

        View occupy = new View(this);
        occupy.setLayoutParams(flp);
        // The footer occupies list position imageFolders.size(), so the click handler below
        // returns for that position.
        lvImageFloders.addFooterView(occupy);

        gvImages = (GridView) findViewById(R.id.gv_images);


        imageAdapter = new ImageAdapter();
        gvImages.setAdapter(imageAdapter);

        lvImageFloders.setAdapter(new ImageFolderAdapter());
        lvImageFloders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (position >= imageFolders.size()) {
                    return;
                }

                showImageListView(imageFolders.get(position));
            }
        });

        gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 因为第一个是相机选图
                if (position == 0) {
                    selectImageFromCamera();
                    return;
                }

                // Positions past the last image are the blank tiles ImageAdapter appends; with 10
                // images the grid has 15 cells and taps on 11 to 14 are ignored here.
                if (position > curImageList.size()) {
                    return;
                }

                IImage image = curImageList.get(position - 1);
                View viewMark = view.findViewById(R.id.view_mark);

                if (selectMode == SELECT_MODE_SINGLE) {
                    if (needCrop) {
                        // The selection is ended later by onCropImageOkEvent, once the crop with
                        // this id reports back.
                        cropImageRequesterId = CropImageUtil.cropImage(ImageSelectActivity.this, image.getRealPath());
                    } else {
                        EventBus.getDefault().post(new OnSelectImageSingleEvent(requesterId, image));
                        finish();
                    }
                } else {

                    // 如果已经选中, 再点击就是取消这个图片的选中
                    if (curSelectedImageList.contains(image)) {
                        viewMark.setVisibility(View.GONE);
                        deleteSelectedImage(image);

                    } else {

                        /**
                         * 如果已经达到选择上限
                         */
                        if (curSelectedImageList.size() >= maxSelectCount) {

                            llOk.startAnimation(shakXAnim);
                            return;
                        }

                        viewMark.setVisibility(View.VISIBLE);

                        addOneSelectedImage(image);
                    }
                }
            }
        });
    }

    private CameraPermissionDialog cameraPermissionDialog;
    private CameraPermissionChecker cameraPermissionChecker;

    @Override
    protected void onResume() {
        super.onResume();

        // While the permission prompt is on screen, no new check is started, so repeated resumes
        // do not stack up prompts.
        if (fileSystemPermissionDialog != null && fileSystemPermissionDialog.isShowing()) {
            return;
        }


        // The checker and its dialog are built once and kept in fields, so later resumes reuse
        // them.
        if (fileSystemPermissionChecker == null) {

            if (fileSystemPermissionDialog == null) {
                fileSystemPermissionDialog = (FileSystemPermissionDialog)
                        new FileSystemPermissionDialog(this)
                                .setMessage("浏览手机中的图片需要开启读取文件权限，请在“系统设置-应用-?-权限管理”中开启权限。")
                                .setCallback(new BasePermissionDialog.Callback() {
                                    @Override
                                    public void onCancel() {

                                    }
                                });
            }

            fileSystemPermissionChecker = (FileSystemPermissionChecker)
                    new FileSystemPermissionChecker(this)
                            .setCustomDialog(fileSystemPermissionDialog)
                            .setCallback(new BasePermissionChecker.PermissionCallback() {
                                @Override
                                public void onPermissionGranted() {

                                    // Continues the same way as when the check passes right away.
                                    next();
                                }

                                @Override
                                public void onPermissionDenied() {

                                    // Without read access the picker cannot show anything, so the
                                    // screen closes.
                                    finish();
                                }
                            });
        }


        // When check() returns false, the flow goes on only through the callbacks registered
        // above.
        if (!fileSystemPermissionChecker.check()) {
            return;
        }

        next();
    }

    /**
     * Decides what the screen shows once file access is available.
     */
    private void next() {

        // Camera-only mode skips the gallery and opens the camera straight away.
        if (selectImageFromCameraOnly) {
            selectImageFromCamera();
            return;
        }

        imageFolders = getImageFolders();

        // With no camera folder, the first folder is shown; with no folders at all, the grid is
        // shown with only its camera tile and blank tiles, and the back arrow is hidden because
        // there is no folder list to go back to.
        if (cameraFolder == null) {
            if (imageFolders.size() == 0) {
                tvBackToImageFolder.setVisibility(View.GONE);
                showImageListView(null);
                return;
            }

            showImageListView(imageFolders.get(0));


        } else {
            showImageListView(cameraFolder);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The left header button leaves the grid for the folder list, and closes the screen when
        // the list is already showing.
        if (viewId == R.id.tv_header_left) {
            if (gvImages.getVisibility() == View.VISIBLE) {
                showImageFolderView();
            } else {
                finish();
            }

        } else if (viewId == R.id.tv_header_right) {

            EventBus.getDefault().post(new OnSelectImageCancelEvent(requesterId));
            finish();

        } else if (viewId == R.id.ll_ok) {

            // Sends the whole current selection, which may be empty.
            EventBus.getDefault().post(new OnSelectImageMultipleEvent(requesterId, curSelectedImageList));
            finish();
        }
    }

    /**
     * Checks the camera permission before capturing; the checker is built once and reused on later
     * taps.
     */
    private void selectImageFromCamera() {

        if (cameraPermissionChecker == null) {
            cameraPermissionChecker = (CameraPermissionChecker)
                    new CameraPermissionChecker(this)
                            .setCallback(new BasePermissionChecker.PermissionCallback() {

                                @Override
                                public void onPermissionGranted() {

                                    doSelectImageFromCamera();
                                }

                                @Override
                                public void onPermissionDenied() {

                                }
                            });

            // The custom dialog is attached only when the checker is first created.
            if (cameraPermissionDialog == null) {
                cameraPermissionDialog = new CameraPermissionDialog(this);
                cameraPermissionChecker.setCustomDialog(cameraPermissionDialog);
            }
        }

        if (!cameraPermissionChecker.check()) {
            return;
        }

        doSelectImageFromCamera();
    }

    /**
     * Asks the system camera app to write the photo into CAMERA_FOLDER, naming it after the
     * current time in milliseconds, such as 1700000000000.jpg.
     */
    private void doSelectImageFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        curCameraImage = new File(CAMERA_FOLDER, System.currentTimeMillis() + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(curCameraImage));
        startActivityForResult(intent, SELECT_PIC_FROM_CAMERA);
    }

    /**
     * A null folder only refreshes and shows the grid, leaving curImageList as it was.
     */
    private void showImageListView(ImageFolder imageFolder) {

        if (imageFolder != null) {
            tvHeaderText.setText(imageFolder.getName());
            lvImageFloders.setVisibility(View.GONE);

            curImageList.clear();
            // The folder's list is copied into curImageList, so later changes to curImageList do
            // not touch the folder.
            curImageList.addAll(imageFolder.getImageList());
            imageAdapter.notifyDataSetChanged();
            gvImages.setVisibility(View.VISIBLE);
            tvBackToImageFolder.setVisibility(View.VISIBLE);

        } else {
            imageAdapter.notifyDataSetChanged();
            gvImages.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the album list with the title from R.string.photo_album and hides the grid and the
     * back arrow.
     */
    private void showImageFolderView() {
        tvBackToImageFolder.setVisibility(View.GONE);
        tvHeaderText.setText(R.string.photo_album);
        gvImages.setVisibility(View.GONE);
        lvImageFloders.setVisibility(View.VISIBLE);
    }

    /**
     * 设置已经选中的图片的显示内容
     */
    private void setSelectedImageView() {
        for (IImage image : curSelectedImageList) {

            View view = View.inflate(ImageSelectActivity.this, R.layout.zylib_item_selected_image, null);
            ImageView ivImage = (ImageView) view.findViewById(R.id.iv_image);
            setImage(ivImage, image.getDisplayPath());
            view.setTag(image);

            // Tapping a thumbnail in the strip deselects it; the grid is refreshed so that its
            // tick mark disappears.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    deleteSelectedImage((IImage) v.getTag());
                    imageAdapter.notifyDataSetChanged();
                }
            });

            llSelectedImagesContainer.addView(view);
        }

        setSelectedImageCountText();

        // Posted so the scroll runs after layout, when the strip's new width is known, keeping the
        // newest thumbnail in view.
        hsSelectedImage.post(new Runnable() {
            public void run() {

                hsSelectedImage.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    /**
     * 向已经选中的图片布局中添加一个图片
     */
    private void addOneSelectedImage(IImage image) {
        curSelectedImageList.add(image);

        View view = View.inflate(ImageSelectActivity.this, R.layout.zylib_item_selected_image, null);
        ImageView ivImage = (ImageView) view.findViewById(R.id.iv_image);
        setImage(ivImage, image.getDisplayPath());
        view.setTag(image);
        llSelectedImagesContainer.addView(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                deleteSelectedImage((IImage) v.getTag());
                imageAdapter.notifyDataSetChanged();
            }
        });

        setSelectedImageCountText();

        hsSelectedImage.post(new Runnable() {
            public void run() {
                hsSelectedImage.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    /**
     * 删除一个已经选中的图片
     */
    private void deleteSelectedImage(IImage image) {
        int index = curSelectedImageList.indexOf(image);
        curSelectedImageList.remove(index);
        llSelectedImagesContainer.removeViewAt(index);

        setSelectedImageCountText();
    }

    /**
     * Shows the count as selected/max, for example "3/9", and hides it when nothing is chosen.
     */
    private void setSelectedImageCountText() {

        if (curSelectedImageList.size() == 0) {
            tvSelectedImageCount.setVisibility(View.GONE);
        } else {
            tvSelectedImageCount.setVisibility(View.VISIBLE);
            tvSelectedImageCount.setText(curSelectedImageList.size() + "/" + maxSelectCount);
        }
    }

    /**
     * Reads every external image from MediaStore, newest first, drops those without a usable
     * parent directory or inside a "thumbnail" directory, and groups the rest into folders by
     * parent name.
     */
    public List<ImageFolder> getImageFolders() {

        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = getContentResolver().query(mImageUri, new String[]{
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DATA},
                null,
                null,
                MediaStore.Images.Media.DATE_MODIFIED + " desc");

        List<LocalImage> imageList = new ArrayList<LocalImage>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // 获取图片的路径
                String path = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA));

                cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Images.Media._ID));

                // getFolderNameFromFullPath needs at least two path segments, so a path like
                // "a.jpg", which splits into one part, is skipped.
                if (path == null || path.split("/").length < 2) {
                    continue;
                }

                // 获取该图片的父路径名
                String folderName = getFolderNameFromFullPath(path);
                if (folderName.equals(EXCLUDED_FOLDER_NAME)) {
                    continue;
                }

                imageList.add(new LocalImage(path));
            }
            cursor.close();
        }

        List<ImageFolder> imageFolders = new ArrayList<>();

        ImageFolder imageFolder;
        Map<String, ImageFolder> imageFolderMap = new HashMap<>(); // 保存文件夹映射关系
        // Because the list is newest first, each folder keeps its images newest first, and folders
        // are ordered by their newest image, except the camera folder, which is put first.
        for (IImage image : imageList) {

            String folderName = getFolderNameFromFullPath(image.getRealPath());

            // Folders are keyed only by directory name, so two directories called "Camera" in
            // different places end up in one folder.
            if (imageFolderMap.containsKey(folderName)) {
                imageFolder = imageFolderMap.get(folderName);
            } else {
                imageFolder = new ImageFolder(folderName);
                imageFolderMap.put(folderName, imageFolder);

                if (folderName.equals(CAMERA_FOLDER_NAME)) {
                    cameraFolder = imageFolder;
                    // 将相机胶卷预先添加进文件夹数据, 默认选中相机胶卷
                    imageFolders.add(0, imageFolder);

                } else {
                    imageFolders.add(imageFolder);
                }

            }
            imageFolder.getImageList().add(image);
        }

        return imageFolders;
    }

    /**
     * 通过图片id获取图片的缩略图的绝对路径
     */
    private String getThumbPath(int imgId) {
        ContentResolver cr = getContentResolver();
        String[] projection = {MediaStore.Images.Thumbnails.DATA};
        String[] selectionArgs = {imgId + ""};

        Cursor cursor = cr.query(
                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                projection,
                MediaStore.Images.Thumbnails.IMAGE_ID + "=?",
                selectionArgs,
                null);

        try {
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
            }

        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Returns the second-to-last path segment, so "/storage/emulated/0/DCIM/Camera/a.jpg" gives
     * "Camera"; the path must contain at least one "/".
     */
    private String getFolderNameFromFullPath(String fullPath) {

        String[] parts = fullPath.split("/");

        String parent = parts[parts.length - 2];

        return parent;
    }

    /**
     * Uses the transparent drawable as both placeholder and error image, so a failed load shows
     * nothing.
     */
    private void setImage(ImageView imageView, String url) {

        LoadImageUtil.loadImage(this, url,
                R.drawable.transparent,
                R.drawable.transparent,
                imageView, false, false);
    }

    /**
     * Backs the album list: one row per folder showing its name and image count.
     */
    private class ImageFolderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imageFolders.size();
        }

        @Override
        public Object getItem(int position) {
            return imageFolders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(ImageSelectActivity.this, R.layout.zylib_item_image_folder_list, null);

                ViewHolder1 viewHolder1 = new ViewHolder1();
                viewHolder1.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder1.tvCount = (TextView) convertView.findViewById(R.id.tv_image_count);
                convertView.setTag(viewHolder1);
            }

            ViewHolder1 viewHolder1 = (ViewHolder1) convertView.getTag();

            ImageFolder imageFolder = imageFolders.get(position);
            viewHolder1.tvName.setText(imageFolder.getName());
            // Shows the count followed by a Chinese word meaning "pictures".
            viewHolder1.tvCount.setText(imageFolder.getImageList().size() + "张图片");

            return convertView;
        }

        private class ViewHolder1 {
            TextView tvName;
            TextView tvCount;
        }
    }

    /**
     * Backs the grid: the camera tile at position 0, then the current folder's images, then four
     * blank tiles.
     */
    private class ImageAdapter extends BaseAdapter {

        private AbsListView.LayoutParams itemLp;
        private int imageSize;

        public ImageAdapter() {
            int[] wh = new int[2];
            DeviceUtil.getScreenSize(ImageSelectActivity.this, wh);
            // Splits the screen width into four square cells, leaving three 5 dp gaps; for
            // example, if the width is 1080 px and 5 dp is 15 px, each cell is (1080 - 45) / 4 =
            // 258 px.
            imageSize = (wh[0] - 3 * DensityUtil.dip2px(ImageSelectActivity.this, 5)) / 4;
            itemLp = new AbsListView.LayoutParams(imageSize, imageSize);
        }

        @Override
        public int getCount() {
            // One camera tile plus four blank trailing tiles on top of the images.
            return curImageList.size() + 5;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for the camera tile and the blank tiles, and the image at position - 1
            // otherwise.
            if (position < 1 || position > curImageList.size()) {
                return null;
            }
            return curImageList.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder2 viewHolder2;

            if (convertView == null) {
                viewHolder2 = new ViewHolder2();
                convertView = View.inflate(ImageSelectActivity.this, R.layout.zylib_item_image_for_select, null);
                convertView.setLayoutParams(itemLp);
                viewHolder2.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
                viewHolder2.viewMark = convertView.findViewById(R.id.view_mark);
                convertView.setTag(viewHolder2);

            } else {
                viewHolder2 = (ViewHolder2) convertView.getTag();
            }

            // Views are recycled, so every branch sets both the image and the mark to clear
            // whatever the view showed before.
            if (position == 0) {
                viewHolder2.viewMark.setVisibility(View.GONE);
                LoadImageUtil.loadImage(ImageSelectActivity.this,
                        LoadImageUtil.PREFIX_DRAWABLE + R.drawable.icon_camera_in_select_image,
                        R.drawable.transparent,
                        R.drawable.transparent,
                        viewHolder2.ivImage,
                        false,
                        false);

            } else if (position <= curImageList.size()) {

                IImage image = curImageList.get(position - 1);
                LoadImageUtil.loadImage(ImageSelectActivity.this,
                        image.getDisplayPath(),
                        R.drawable.transparent,
                        R.drawable.transparent,
                        viewHolder2.ivImage,
                        false,
                        false);

                // The tick mark follows the shared selection list, which is how removals made from
                // the strip show up after notifyDataSetChanged.
                if (curSelectedImageList.contains(image)) {
                    viewHolder2.viewMark.setVisibility(View.VISIBLE);

                } else {
                    viewHolder2.viewMark.setVisibility(View.GONE);
                }

            } else {

                // Loads an empty path into blank tiles so a recycled view does not keep an old
                // picture.
                LoadImageUtil.loadImage(ImageSelectActivity.this,
                        "",
                        R.drawable.transparent,
                        R.drawable.transparent,
                        viewHolder2.ivImage,
                        false,
                        false);
                viewHolder2.viewMark.setVisibility(View.GONE);
            }

            return convertView;
        }

        private class ViewHolder2 {
            ImageView ivImage;
            View viewMark;
        }
    }

    @Override
    public void onBackPressed() {

        if (gvImages.getVisibility() == View.VISIBLE && imageFolders.size() > 0) {
            showImageFolderView();
        } else {

            EventBus.getDefault().post(new OnSelectImageCancelEvent(requesterId));
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On any result other than OK the user stays on the picker, except in camera-only mode,
        // where there is nothing else to show and the screen closes.
        if (requestCode == SELECT_PIC_FROM_CAMERA) {

            if (resultCode != Activity.RESULT_OK) {
                if (selectImageFromCameraOnly) {
                    finish();
                }
                return;
            }

            // Asks the system to scan the new file so the photo shows up in MediaStore queries.
            SelectImageUtil.notifySystemScanOneFile(this, curCameraImage);

            if (selectMode == SELECT_MODE_SINGLE) {

                // As with a picked picture, the photo is cropped first and the crop's event ends the
                // screen. Camera-only mode is left out: its resume would open the camera again.
                if (needCrop && !selectImageFromCameraOnly) {
                    cropImageRequesterId = CropImageUtil.cropImage(this, curCameraImage.getAbsolutePath());
                    return;
                }

                EventBus.getDefault().post(new OnSelectImageSingleEvent(requesterId, new LocalImage(curCameraImage.getAbsolutePath())));

            } else {

                // In multiple mode the photo is appended to the current selection and the whole
                // list is sent at once, ending the screen without going back to the grid.
                curSelectedImageList.add(new LocalImage(curCameraImage.getAbsolutePath()));
                EventBus.getDefault().post(new OnSelectImageMultipleEvent(requesterId, curSelectedImageList));
            }
        }

        // Reached after every handled camera result that did not start a crop, so the screen
        // closes once the event has been posted.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCropImageOkEvent(OnCropImageOkEvent event) {

        // Crop events from other requests are also posted on the bus, so only the id saved when
        // this screen started its crop is accepted.
        if (cropImageRequesterId != event.getRequesterId()) {
            return;
        }

        EventBus.getDefault().post(new OnSelectImageSingleEvent(
                requesterId,
                new LocalImage(event.getCropedImage().getAbsolutePath())));

        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending capture file across recreation; onCreate reads it back.
        outState.putSerializable("cur_camera_image", curCameraImage);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    private FileSystemPermissionChecker fileSystemPermissionChecker;
    private FileSystemPermissionDialog fileSystemPermissionDialog;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (fileSystemPermissionChecker != null) {
            fileSystemPermissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        if (cameraPermissionChecker != null) {
            cameraPermissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
