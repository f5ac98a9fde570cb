/*
 * Lets the user pick one video from the device's media store, browsing it folder by folder. On
 * each resume where file-system permission is held, next() calls genVideoFolderList(), which
 * queries the video collection, drops unusable files and groups the rest by parent directory name;
 * next() then chooses a folder to show in the grid. The screen switches between the folder list
 * and the video grid through showImageListView() and showImageFolderView(), and both back paths go
 * from grid to list before finishing. Tapping a cell confirms with a dialog and returns the video
 * as the "video_in_folder" result extra, while its play icon opens PlayVideoActivity. Both
 * adapters read videoFolders and curVideoList directly, so those fields must be updated before a
 * redraw.
 */
package com.talnetec.ixvaren.util.ui.video;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.utils.permission.checker.BasePermissionChecker;
import cn.ixvaren.android.utils.permission.checker.FileSystemPermissionChecker;
import cn.ixvaren.android.utils.permission.prompt.dialog.BasePermissionDialog;
import cn.ixvaren.android.utils.permission.prompt.dialog.FileSystemPermissionDialog;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.home.app.live.PlayVideoActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoSelectActivity extends BaseActivity {
    /**
     * Size cap for listed videos: 500 MiB, or 524,288,000 bytes. This is computed in int
     * arithmetic and fits, since it is below 2^31. Larger files are skipped during the scan.
     */
    public static final long MAX_VIDEO_SIZE = 500 * 1024 * 1024;

    private GridView gvVideos;
    private ListView lvVideoFloders;
    private Button btnBackToVideoFolder;
    private TextView tvHeaderText;
    private VideoAdapter videoAdapter;

    /**
     * Receives videos that the scan finds in createViewSelectedVideoList, after they have been
     * marked selected.
     */
    private ArrayList<VideoInFolder> curSelectedVideoList = new ArrayList<>();
    private List<VideoFolder> videoFolders = new ArrayList<>();
    /**
     * Backing list of the grid: a copy of the open folder's videos, cleared and refilled by
     * showImageListView(). The grid adapter and the grid click handler both index into it.
     */
    private List<VideoInFolder> curVideoList = new ArrayList<>();
    /**
     * Folder shown in the grid. genVideoFolderList() may also set it to the cache folder, and
     * next() reads that result.
     */
    private VideoFolder curVideoFolder;

    /**
     * When non-empty, each scanned video equal to an entry here (matched by indexOf, so by equals)
     * is marked selected, copied to curSelectedVideoList and removed from here, so it is matched
     * at most once.
     */
    private ArrayList<VideoInFolder> createViewSelectedVideoList;

    /**
     * Both are created lazily on the first resume and reused on later resumes.
     */
    private FileSystemPermissionChecker fileSystemPermissionChecker;
    private FileSystemPermissionDialog fileSystemPermissionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_select);

        init();
    }

    private void init() {
        btnBackToVideoFolder = (Button) findViewById(R.id.btn_back);
        btnBackToVideoFolder.setOnClickListener(this);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        tvHeaderText = (TextView) findViewById(R.id.tv_header_center_text);

        lvVideoFloders = (ListView) findViewById(R.id.lv_video_folders);
        gvVideos = (GridView) findViewById(R.id.gv_videos);

        videoAdapter = new VideoAdapter();
        gvVideos.setAdapter(videoAdapter);
        lvVideoFloders.setAdapter(new VideoFolderAdapter());
        lvVideoFloders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a click on a row beyond the current folder list.
                if (position >= videoFolders.size()) {
                    return;
                }

                showImageListView(videoFolders.get(position));
            }
        });
        gvVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= curVideoList.size()) {
                    return;
                }
                // Declared final so the anonymous dialog below can capture it.
                final VideoInFolder video = curVideoList.get(position);

                new PromptOkCancel(VideoSelectActivity.this) {
                    @Override
                    protected void onOk() {
                        Intent resultIntent = new Intent();
                        // Because putExtra accepts it, VideoInFolder must be Serializable or
                        // Parcelable.
                        resultIntent.putExtra("video_in_folder", video);
                        VideoSelectActivity.this.setResult(RESULT_OK, resultIntent);
                        VideoSelectActivity.this.finish();
                    }
                }.show(R.string.prompt, R.string.confirm_select_this_video);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If the permission prompt is already on screen, this resume does nothing, so a second
        // check and prompt are not stacked on top of it.
        if (fileSystemPermissionDialog != null && fileSystemPermissionDialog.isShowing()) {
            return;
        }

        // 动态权限的检查
        if (fileSystemPermissionChecker == null) {
            // When permission is granted later, the scan runs through this callback. A denial
            // leaves the screen as it is.
            fileSystemPermissionChecker = new FileSystemPermissionChecker(this);
            fileSystemPermissionChecker.setCallback(new BasePermissionChecker.PermissionCallback() {
                @Override
                public void onPermissionGranted() { next(); }
                @Override
                public void onPermissionDenied() {}
            });

            if (fileSystemPermissionDialog == null) {
                fileSystemPermissionDialog = new FileSystemPermissionDialog(this);
                fileSystemPermissionDialog.setCallback(new BasePermissionDialog.Callback() {
                    @Override
                    public void onCancel() {
                        // Cancelling the permission prompt closes the picker, since nothing can be
                        // listed without access.
                        finish();
                    }
                });
                fileSystemPermissionChecker.setCustomDialog(fileSystemPermissionDialog);
            }
        }

        // When permission is already held, the scan runs right away; otherwise the result arrives
        // through the callback above.
        boolean hasPermission = fileSystemPermissionChecker.check();
        if (hasPermission) {
            next();
        }
    }

    private void next() {
        // This rescans on every resume where permission is held, including the return from
        // PlayVideoActivity. A folder opened earlier is found again by name in the new scan;
        // otherwise a cache folder found by this scan is the one shown.
        String prevFolderName = curVideoFolder != null ? curVideoFolder.getFolderName() : null;
        // Cleared so that a cache folder found by the scan below can be told apart from a folder
        // left over from an earlier scan.
        curVideoFolder = null;
        videoFolders = genVideoFolderList();
        // Folder objects are rebuilt on every scan, so the earlier folder can only be matched by
        // name.
        if (prevFolderName != null) {
            for (VideoFolder folder : videoFolders) {
                if (prevFolderName.equals(folder.getFolderName())) {
                    showImageListView(folder);
                    return;
                }
            }
        }
        // At this point curVideoFolder is non-null only when the scan found a cache folder.
        // Otherwise the first folder is shown, which holds the most recently modified video,
        // because folders are created in cursor order.
        if (curVideoFolder == null) {
            // With no videos at all, only the back button is hidden and the views are otherwise
            // left unchanged.
            if (videoFolders.size() == 0) {
                findViewById(R.id.btn_back).setVisibility(View.GONE);
                return;
            }

            showImageListView(videoFolders.get(0));
        } else {
            showImageListView(curVideoFolder);
        }
    }

    private List<VideoFolder> genVideoFolderList() {
        // 扫描视频
        Uri mImageUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = getContentResolver();
        // Asks for name, file path, duration and id of every external video, with no filter,
        // sorted by modification date descending.
        Cursor cursor = mContentResolver.query(mImageUri, new String[]{
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media._ID
                },
                null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " desc");
        List<VideoInFolder> allVideoList = new ArrayList<>();
        // A null cursor simply yields an empty folder list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // 获取视频的路径
                String path = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Video.Media.DATA));


                String videoName = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));

                int id = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Video.Media._ID));

                long duration = cursor.getLong(cursor
                        .getColumnIndex(MediaStore.Video.Media.DURATION));

                // At least two path segments are needed so that getFolderNameFromFullPath() can
                // index length − 2. For example, "/sdcard/Movies/a.mp4" splits into "", "sdcard",
                // "Movies", "a.mp4" and yields "Movies", while "a.mp4" gives one segment and is
                // skipped.
                boolean pathValid = path != null && path.split("/").length >= 2;
                if (!pathValid)
                    continue;

                File file = new File(path);
                // Drops entries whose file is missing, is not a regular file, or exceeds
                // MAX_VIDEO_SIZE.
                if (!file.exists() || !file.isFile() || file.length() > MAX_VIDEO_SIZE)
                    continue;

                VideoInFolder video = new VideoInFolder(id, path, duration, videoName);
                allVideoList.add(video);
            }

            cursor.close();
        }

        List<VideoFolder> videoFolders = new ArrayList<>();
        // Keyed only by the last directory name, so /a/Camera and /b/Camera merge into one
        // "Camera" folder.
        Map<String, VideoFolder> videoMapTemp = new HashMap<>();
        for (VideoInFolder video : allVideoList) {
            String parentFolderName = getFolderNameFromFullPath(video.getPath());
            VideoFolder videoFolder = null;
            if (videoMapTemp.containsKey(parentFolderName)) {
                videoFolder = videoMapTemp.get(parentFolderName);
            } else {
                videoFolder = new VideoFolder(parentFolderName);
                videoMapTemp.put(parentFolderName, videoFolder);
                // Checked only when a folder is first created, using that folder's first video. A
                // folder under the media cache directory goes to the front and becomes
                // curVideoFolder; if several qualify, the last one created ends up first.
                if (video.getPath().startsWith(StorageUtil.getMediaCacheDir().getAbsolutePath())) {
                    curVideoFolder = videoFolder;
                    videoFolders.add(0, videoFolder);
                } else {
                    videoFolders.add(videoFolder);
                }
            }

            // Videos are appended in cursor order, so each folder lists its newest-modified video
            // first.
            videoFolder.getVideoList().add(video);

            // 已经选中的视频需要重新做标记
            if (createViewSelectedVideoList != null && createViewSelectedVideoList.size() > 0
                    && createViewSelectedVideoList.indexOf(video) != -1) {
                video.setSelected(true);
                curSelectedVideoList.add(video);
                createViewSelectedVideoList.remove(video);
            }
        }
        return videoFolders;
    }

    /**
     * Looks up the media store's thumbnail file path for a video id. It returns the DATA column of
     * the first matching row, or null when the query fails or finds no row; the finally block
     * closes the cursor even on the early return inside the loop.
     */
    protected String getThumbPath(int videoId) {
        App.Logger.e("VideoSelect", "videoId= " + videoId);
        ContentResolver contentResolver = getContentResolver();
        String[] projection = { MediaStore.Video.Thumbnails.DATA };
        String selection = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
        String[] selectionArgs = { videoId + "" };
        Cursor cursor = contentResolver.query(
                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null);

        try {
            if (cursor == null) {
                App.Logger.e("VideoSelect", "查询缩略图失败");
                return null;
            }

            while (cursor.moveToNext()) {
                App.Logger.e("VideoSelect", "查询到了数据！");
                return cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return null;
    }

    /**
     * Switches to the grid for the given folder. It copies the folder's videos into curVideoList
     * rather than sharing the list, then notifies the grid adapter.
     */
    private void showImageListView(VideoFolder videoFolder) {
        curVideoFolder = videoFolder;
        tvHeaderText.setText(videoFolder.getFolderName());

        lvVideoFloders.setVisibility(View.GONE);
        curVideoList.clear();
        curVideoList.addAll(videoFolder.getVideoList());
        videoAdapter.notifyDataSetChanged();
        gvVideos.setVisibility(View.VISIBLE);
        btnBackToVideoFolder.setVisibility(View.VISIBLE);
    }

    /**
     * Returns to the folder list; the grid keeps its items, which are replaced on the next
     * showImageListView().
     */
    private void showImageFolderView() {
        btnBackToVideoFolder.setVisibility(View.GONE);
        tvHeaderText.setText(R.string.video_folder);
        gvVideos.setVisibility(View.GONE);
        lvVideoFloders.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the second-to-last path segment, which is the name of the file's parent directory.
     * Callers must pass a path that splits into at least two parts.
     */
    private String getFolderNameFromFullPath(String fullPath) {
        String[] pathAttrList = fullPath.split("/");
        return pathAttrList[pathAttrList.length - 2];
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // From the grid this goes back to the folder list; from the folder list it closes
                // the picker.
                if (gvVideos.getVisibility() == View.VISIBLE)
                    showImageFolderView();
                else
                    finish();
                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.ll_ok:
                finish();
                break;

        }

    }

    @Override
    public void onBackPressed() {
        // Mirrors the back button: from the grid, back returns to the folder list instead of
        // leaving.
        if (gvVideos.getVisibility() == View.VISIBLE)
            showImageFolderView();
        else
            super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 权限检查结果回调
        if (fileSystemPermissionChecker != null) {
            // Hands the system's permission result to the checker, which owns the request.
            fileSystemPermissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private class VideoAdapter extends BaseAdapter {
        /**
         * Cell side for three columns: screen width minus twice 5dp, divided by 3. For example, if
         * 5dp is 15px on a 1080px-wide screen, each cell is (1080 − 30) / 3 = 350px.
         */
        private int videoSize = (App.getScreenWidth() - DensityUtil.dip2px(VideoSelectActivity.this, 5) * 2) / 3;
        /**
         * One LayoutParams instance is shared by every cell, so all cells are square at videoSize.
         */
        private AbsListView.LayoutParams itemLp = new AbsListView.LayoutParams(videoSize, videoSize);

        @Override
        public int getCount() {
            return curVideoList.size();
        }

        @Override
        public Object getItem(int position) {
            return curVideoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            VideoViewHolder holder = null;
            // Standard view-holder reuse: new cells are inflated once and tagged with their
            // holder, and recycled cells read it back.
            if (convertView == null) {
                holder = new VideoViewHolder();
                convertView = View.inflate(VideoSelectActivity.this, R.layout.item_video_for_select, null);
                convertView.setLayoutParams(itemLp);
                holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.ivPlay = (ImageView) convertView.findViewById(R.id.iv_play);
                convertView.setTag(holder);
            } else {
                holder = (VideoViewHolder) convertView.getTag();
            }

            // getCount() equals curVideoList's size, so the else branch, which shows a gray add
            // icon without a play button, is used only for a position past the list.
            if( position < curVideoList.size() ) {

                final VideoInFolder video = curVideoList.get(position);

                holder.ivPlay.setVisibility(View.VISIBLE);
                // Stores the video on the play icon itself so that the single shared onClickPlay
                // listener can tell which cell was tapped.
                holder.ivPlay.setTag(R.integer.global_image_tag_one, video);
                holder.ivPlay.setOnClickListener(onClickPlay);


                // A video file can't be decoded as an image: the media store's thumbnail of it is
                // shown, which Picasso fetches only for a request with a size.
                Picasso.get().load(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video.getId()))
                        .resize(videoSize, videoSize).centerCrop().placeholder(R.drawable.default_video_icon).error(R.drawable.default_video_icon).into(holder.ivImage);
            } else {
                LoadImageUtil.loadImage(VideoSelectActivity.this, LoadImageUtil.PREFIX_DRAWABLE + R.drawable.item_global_btn_add_gray,
                        R.drawable.default_video_icon, R.drawable.default_video_icon, holder.ivImage, false, true);
                holder.ivPlay.setVisibility(View.GONE);
            }

            return convertView;
        }

        private class VideoViewHolder {
            ImageView ivImage;
            ImageView ivPlay;
        }

        /**
         * Opens the player with the video's name as the title and its local path as the URL. The
         * picker is not finished, so it stays underneath the player.
         */
        private View.OnClickListener onClickPlay = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoInFolder video = (VideoInFolder) view.getTag(R.integer.global_image_tag_one);

                Intent intent  = new Intent(VideoSelectActivity.this, PlayVideoActivity.class);
                intent.putExtra("title", video.getName());
                intent.putExtra("url", video.getPath());
                startActivity(intent);
            }
        };
    }

    /**
     * Folder list adapter that reads videoFolders at draw time. Each row shows the folder name and
     * its video count.
     */
    private class VideoFolderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return videoFolders.size();
        }

        @Override
        public Object getItem(int position) {
            return videoFolders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FolderViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(VideoSelectActivity.this, R.layout.item_image_folder_list, null);
                holder = new FolderViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvCount = (TextView) convertView.findViewById(R.id.tv_image_count);
                convertView.setTag(holder);
            } else {
                holder = (FolderViewHolder) convertView.getTag();
            }

            VideoFolder imageFolder = videoFolders.get(position);
            holder.tvName.setText(imageFolder.getFolderName());
            // Count label, for example "3个视频" for a folder holding three videos.
            holder.tvCount.setText(imageFolder.getVideoList().size() + "个视频");

            return convertView;
        }

        private class FolderViewHolder {
            TextView tvName, tvCount;
        }
    }
}
