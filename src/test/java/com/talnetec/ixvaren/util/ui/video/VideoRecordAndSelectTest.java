/*
 * Tests recording a video and picking an existing one under Robolectric. Before each test the
 * shared state is reset, a 1080x1920 screen size is stored on App, and a back and a front camera
 * are registered. The recording test goes from the weibo composer's record choice through
 * VideoRecordActivity: surface creation, a denied and then a granted camera permission, and
 * writing the clip with metadata and a frame. It then stops, confirms, and hands the result back
 * to the composer. The selection test places files and rows in a fake media provider and checks
 * how VideoSelectActivity groups them by folder and returns the chosen clip.
 */
package com.talnetec.ixvaren.util.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.StorageUtil;

import com.squareup.picasso.PicassoProvider;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.ui.home.CreateWeiboActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordAndSelectTest {

    /** The device's media store of videos: the rows the select screen reads. */
    public static class FakeVideoStore extends ContentProvider {
        /**
         * This is static so a test can set rows before the provider is registered, and an empty
         * array yields an empty cursor. Each row must match the projection the screen asks for, in
         * both count and order.
         */
        static Object[][] rows = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor's columns are exactly the caller's projection, and MatrixCursor.addRow
            // throws if a row's length differs from the column count.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Only query matters to the select screen, and the other operations return null or zero,
         * so writes to this provider are dropped.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    /**
     * The application context is used to build intents, grant permissions and resolve the external
     * files directory.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // The screen size is stored on App before any screen is built.
        App.setScreenWidth(1080);
        App.setScreenHeight(1920);
        // Two cameras are registered, back at index 0 with orientation 90 and front at index 1
        // with orientation 270. The record screen's reverse-camera button is expected to be
        // visible with this pair.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    @Test
    public void recordVideo_askPermissionThenRecordToMediaDir() throws Exception {
        // the weibo composer's picture button, "record a video"
        TestSupport.signIn("zhangsan");
        // The composer is opened for a new weibo in the signed-in user's default organization.
        Intent compose = new Intent(app, CreateWeiboActivity.class)
                .putExtra(AppConfig.ActionCode.ACTION_KEY, AppConfig.ActionCode.CREATE_NEW_WEIBO)
                .putExtra("organization_id", App.getCurrentUser().getDefaultOrgId());
        CreateWeiboActivity create = Robolectric.buildActivity(CreateWeiboActivity.class, compose).setup().get();
        create.findViewById(R.id.ll_add_pic).performClick();
        // Item 1 of the add-picture dialog is the record choice, and it starts the record screen
        // for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent record = shadowOf(create).getNextStartedActivityForResult().intent;
        ActivityController<VideoRecordActivity> controller = Robolectric.buildActivity(VideoRecordActivity.class, record).setup();
        VideoRecordActivity activity = controller.get();
        // the device creates the preview surface
        SurfaceView surface = activity.findViewById(R.id.video_view);
        // Robolectric creates no surface by itself, so every callback registered on the fake
        // holder is told the surface exists, as a device would do.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_reverse_camera).getVisibility());

        // no camera permission: the prompt is asked, nothing records; refused, the screen explains
        View startOrStop = activity.findViewById(R.id.iv_start_or_stop);
        // Without camera permission, the first press only requests it and does not record.
        startOrStop.performClick();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial shows an explanatory dialog and leaves the button unselected; the dialog is
        // dismissed before recording is retried.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(startOrStop.isSelected());
        ShadowDialog.getLatestDialog().dismiss();

        // granted: recording into the media dir, counting down
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startOrStop.performClick();
        assertTrue(startOrStop.isSelected());
        // The time label starts at 01:00 and counts down, so any other text shows that recording
        // is running.
        TestSupport.waitFor(() -> !"01:00".equals(((TextView) activity.findViewById(R.id.tv_record_time)).getText().toString()));
        File[] videos = StorageUtil.getMediaCacheDir().listFiles((dir, name) -> name.endsWith(".mp4"));
        // The recording goes to the media cache directory, which must then hold exactly one .mp4
        // file.
        assertEquals(1, videos.length);
        // the camera writes the clip; the device's decoder has a frame of it
        File video = videos[0];
        // The test writes a few bytes into the clip file before stopping, in place of the camera's
        // output.
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // The metadata and one frame are registered under the clip's absolute path, so later
        // lookups must use that same path. The frame time of 1,000,000 is in microseconds, which
        // is one second.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), 18, "64");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), 19, "64");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), 9, "2000");
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 1000000L,
                Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));

        startOrStop.performClick();
        assertFalse(startOrStop.isSelected());
        View ok = activity.findViewById(R.id.iv_ok);
        // After the stop, the play button appears once the clip is ready, and only then is the
        // clip confirmed.
        TestSupport.waitFor(() -> activity.findViewById(R.id.iv_play).getVisibility() == View.VISIBLE);
        ok.performClick();
        TestSupport.waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        VideoInFolder result = (VideoInFolder) shadowOf(activity).getResultIntent().getSerializableExtra("video_in_folder");
        assertEquals(video.getAbsolutePath(), result.getPath());
        assertTrue(new File(result.getThumbImagePathForDisplay().replace("file://", "")).length() > 0);

        // back in the composer, the clip is uploaded and shown
        shadowOf(create).receiveResult(record, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        LinearLayout added = (LinearLayout) create.findViewById(R.id.ll_added_pic_container);
        TestSupport.waitFor(() -> added.getChildCount() == 1);
    }

    @Test
    public void selectVideo_listsExistingVideosRecordedFirst() throws Exception {
        // One clip goes in the app's recording folder and one in a Camera folder under the
        // external files directory.
        File recorded = new File(StorageUtil.getMediaCacheDir(), "2026_01_01_10_00.mp4");
        File camera = new File(app.getExternalFilesDir(null), "DCIM/Camera/c1.mp4");
        camera.getParentFile().mkdirs();
        for (File f : new File[]{recorded, camera}) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Sixteen zero bytes make both files exist and be non-empty.
                out.write(new byte[16]);
            }
        }
        // columns: DISPLAY_NAME, DATA, DURATION, _ID; the last row's file is gone from the device
        FakeVideoStore.rows = new Object[][]{
                {"c1.mp4", camera.getAbsolutePath(), 3000, 1},
                {recorded.getName(), recorded.getAbsolutePath(), 5000, 2},
                {"gone.mp4", camera.getParent() + "/gone.mp4", 1000, 3}};
        // The provider is registered under the MediaStore authority "media", so the screen's media
        // queries land here.
        Robolectric.setupContentProvider(FakeVideoStore.class, "media");
        // the system creates the providers the app's libraries declare (Picasso's context)
        Robolectric.setupContentProvider(PicassoProvider.class);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The screen opens straight into the recorded folder, with its name in the header and its
        // one clip in the grid.
        VideoSelectActivity activity = Robolectric.buildActivity(VideoSelectActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gv_videos);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(StorageUtil.getMediaCacheDir().getName(),
                ((TextView) activity.findViewById(R.id.tv_header_center_text)).getText().toString());
        assertEquals(1, grid.getAdapter().getCount());

        // back to the folders: the recorded folder first, the camera folder without the missing file
        activity.findViewById(R.id.btn_back).performClick();
        android.widget.ListView folders = activity.findViewById(R.id.lv_video_folders);
        // There are two folders, the recorded one first. The gone.mp4 row points into the Camera
        // folder, but its file is absent, so that folder keeps one clip.
        assertEquals(2, folders.getAdapter().getCount());
        // Position 1 is the second folder, which is Camera.
        folders.performItemClick(null, 1, 1);
        assertEquals("Camera", ((TextView) activity.findViewById(R.id.tv_header_center_text)).getText().toString());
        assertEquals(1, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the confirm button posts before the test checks
        // that the screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        // The returned path is the camera file, the only clip left in the Camera folder.
        assertEquals(camera.getAbsolutePath(), ((VideoInFolder) result.getSerializableExtra("video_in_folder")).getPath());
    }
}
