/*
 * Runs ImageSelectActivity end to end under Robolectric against a fake media store that returns
 * six fixed paths. setUp registers each test instance on the default EventBus, so the single and
 * multiple selection events the activity posts collect in events in arrival order; tearDown
 * unregisters it. The tests cover folder grouping, the count limit in multiple mode, the crop step
 * in single mode, the camera cell with its permission prompt, a photo sent to crop, and a camera
 * result delivered after recreation. Intent extras are passed by their string keys.
 */
package cn.ixvaren.android.utils.image.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.R;
import cn.ixvaren.android.utils.image.crop.CropImageActivity;
import cn.ixvaren.android.utils.image.crop.event.OnCropImageOkEvent;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageMultipleEvent;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageSingleEvent;
import cn.ixvaren.android.utils.image.select.impl.LocalImage;
import cn.ixvaren.android.utils.model.ImageFolder;
import cn.ixvaren.config.storage.StorageConfiguration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageSelectActivityTest {

    /** The device's media store: newest first, as the activity asks. */
    public static class FakeMediaProvider extends ContentProvider {
        /**
         * Six paths in four directories. Camera holds c1, c2 and c3, and Screenshots, .thumbnail
         * and thumbnail hold one image each. The folder test expects the plain thumbnail directory
         * to be left out.
         */
        static final String[] PATHS = {
                "/sdcard/Pictures/Screenshots/s1.png",
                "/sdcard/DCIM/Camera/c1.jpg",
                "/sdcard/DCIM/Camera/c2.jpg",
                "/sdcard/DCIM/.thumbnail/x.jpg",
                "/sdcard/DCIM/Camera/c3.jpg",
                "/sdcard/DCIM/thumbnail/t1.jpg"};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // MatrixCursor.addRow needs exactly one value per column, so the activity's projection
            // must have two columns, an id then a path, or the query throws. Ids run from 1 to 6
            // in PATHS order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < PATHS.length; i++) {
                cursor.addRow(new Object[]{i + 1, PATHS[i]});
            }
            return cursor;
        }

        /**
         * The remaining provider methods are stubs that store nothing and return empty values.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    public final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onSingle(OnSelectImageSingleEvent e) {
        events.add(e);
    }

    @Subscribe
    public void onMultiple(OnSelectImageMultipleEvent e) {
        events.add(e);
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage configuration and the storage permissions are set up before any activity is
        // built. The fake provider is then registered under the MediaStore authority, so the
        // activity's image query reaches it.
        cn.ixvaren.config.Config.init(app).initStorageConfiguration(new StorageConfiguration.Builder("test").build());
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        // Registered per test so that events starts empty each time. Unregistering in tearDown
        // stops this instance from receiving later tests' events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private ImageSelectActivity start(Intent intent) {
        // setup() drives the activity through create, start, resume and visible, so the grid is
        // filled before a test taps it.
        return Robolectric.buildActivity(ImageSelectActivity.class, intent).setup().get();
    }

    /** Taps grid cell position (0 is the camera cell, images start at 1). */
    private void tap(ImageSelectActivity activity, int position) {
        GridView grid = (GridView) activity.findViewById(R.id.gv_images);
        // The cell view is built from the adapter and clicked through performItemClick, which
        // calls the grid's item click listener with the given position and id.
        View cell = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(cell, position, position);
    }

    @Test
    public void foldersGroupByDirectoryWithCameraFirstAndThumbnailsLeftOut() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageSelectActivity.class);
        ImageSelectActivity activity = start(intent);

        List<ImageFolder> folders = activity.getImageFolders();
        // Three folders are expected, not four, because the plain thumbnail directory is dropped
        // while .thumbnail is kept.
        assertEquals(3, folders.size());
        // Camera comes first even though the Screenshots image is first in the provider's order,
        // and its folder holds all three camera images.
        assertEquals("Camera", folders.get(0).getName());
        assertEquals(3, folders.get(0).getImageList().size());
        assertEquals("Screenshots", folders.get(1).getName());
        assertEquals(".thumbnail", folders.get(2).getName());

        // the camera roll opens first; back shows the folder list
        assertEquals("Camera", ((TextView) activity.findViewById(R.id.tv_header_center_text)).getText().toString());
        // The left header button leaves the open folder and shows the folder list.
        activity.findViewById(R.id.tv_header_left).performClick();
        ListView folderList = (ListView) activity.findViewById(R.id.lv_image_folders);
        assertEquals(View.VISIBLE, folderList.getVisibility());
        View row = folderList.getAdapter().getView(0, null, folderList);
        // The first row's count text reflects Camera's three images.
        assertEquals("3张图片", ((TextView) row.findViewById(R.id.tv_image_count)).getText().toString());
    }

    @Test
    public void multipleSelectionStopsAtMaxCountAndReturnsAllSelected() {
        // c1 is passed in as already selected, so the counter starts at 1 of the limit of 2.
        ArrayList<IImage> added = new ArrayList<>();
        added.add(new LocalImage("/sdcard/DCIM/Camera/c1.jpg"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageSelectActivity.class)
                .putExtra("requester_id", 7L)
                .putExtra("select_image_mode", ImageSelectActivity.SELECT_MODE_MULTIPLE)
                .putExtra("select_image_added_image_list", added)
                .putExtra("select_image_max_count", 2);
        ImageSelectActivity activity = start(intent);
        TextView count = (TextView) activity.findViewById(R.id.tv_image_count);
        assertEquals("1/2", count.getText().toString());

        tap(activity, 2); // c2
        tap(activity, 3); // c3: over the limit, refused
        // The count is still 2/2, held by c1 and c2.
        assertEquals("2/2", count.getText().toString());

        tap(activity, 1); // c1 was passed in as selected: tapping deselects it
        tap(activity, 3);
        // With c1 removed there is a free slot, so c3 is accepted and the count is back at 2/2
        // with c2 and c3.
        assertEquals("2/2", count.getText().toString());

        // OK posts one multiple-selection event and finishes the activity.
        activity.findViewById(R.id.ll_ok).performClick();
        OnSelectImageMultipleEvent event = (OnSelectImageMultipleEvent) events.get(0);
        // The requester id given in the intent travels back in the event.
        assertEquals(7L, event.getRequesterId());
        assertEquals(2, event.getImageList().size());
        assertEquals("/sdcard/DCIM/Camera/c2.jpg", event.getImageList().get(0).getRealPath());
        assertEquals("file:///sdcard/DCIM/Camera/c3.jpg", event.getImageList().get(1).getDisplayPath());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void singleSelectionWithCropWaitsForItsOwnCrop() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageSelectActivity.class)
                .putExtra("requester_id", 9L)
                .putExtra("select_image_mode", ImageSelectActivity.SELECT_MODE_SINGLE)
                .putExtra("select_image_need_crop", true);
        ImageSelectActivity activity = start(intent);

        tap(activity, 1);
        // In single mode with crop asked, a tap opens the crop screen for the chosen path instead
        // of posting a result.
        Intent crop = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/Camera/c1.jpg", crop.getStringExtra("image_path"));

        // A crop result whose requester id is one higher than the crop intent's must be ignored,
        // leaving events empty.
        EventBus.getDefault().post(new OnCropImageOkEvent(crop.getLongExtra("requester_id", 0) + 1, new File("/tmp/x.jpg")));
        assertTrue(events.isEmpty());

        // the crop screen on the picture (here a copy the test can write): its square is handed on
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "c1.jpg");
        // An 80 x 60 JPEG is written to app storage and its path put into the crop intent, because
        // the media store paths are only strings from the fake provider.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        crop.putExtra("image_path", picture.getAbsolutePath());
        // The crop screen is built from that same intent, so it carries the requester id the
        // selecting screen expects. Its right header button confirms the crop.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        cropper.findViewById(R.id.tv_header_right).performClick();
        OnSelectImageSingleEvent event = (OnSelectImageSingleEvent) events.get(0);
        assertEquals(9L, event.getRequesterId());
        // The delivered image must name an existing file with content.
        assertTrue(new File(event.getImage().getRealPath()).length() > 0);
        // Once its own crop result arrives, the selecting screen finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraCellTakesAPhotoOnceTheCameraIsAllowed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageSelectActivity.class)
                .putExtra("requester_id", 5L)
                .putExtra("select_image_mode", ImageSelectActivity.SELECT_MODE_SINGLE);
        ImageSelectActivity activity = start(intent);

        // the camera prompt refused: no camera opens
        tap(activity, 0);
        // Camera permission is not among those granted in setUp, so tapping the camera cell
        // requests it instead of starting the camera.
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // The permission prompt is also recorded as a started activity. It is taken off the queue
        // here, so the null check below sees only what follows the denial.
        Shadows.shadowOf(activity).getNextStartedActivityForResult(); // the system's prompt
        // Denial is fed in by calling the result callback directly with the recorded request code
        // and permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denied prompt must leave no capture intent started.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivityForResult());

        // allowed: the camera writes into the file it was given, which is handed on
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant, the capture intent is started for a result, and its EXTRA_OUTPUT uri
        // names the file the camera is to write.
        Intent capture = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // An OK result with an empty intent is enough, because the delivered path is the
        // EXTRA_OUTPUT path the activity chose, not anything from the returned data.
        Shadows.shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
        OnSelectImageSingleEvent event = (OnSelectImageSingleEvent) events.get(0);
        // The event carries requester id 5 from the intent.
        assertEquals(5L, event.getRequesterId());
        assertEquals(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), event.getImage().getRealPath());
    }

    @Test
    public void cameraPhotoIsCroppedWhenCropIsAsked() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageSelectActivity.class)
                .putExtra("requester_id", 8L)
                .putExtra("select_image_mode", ImageSelectActivity.SELECT_MODE_SINGLE)
                .putExtra("select_image_need_crop", true);
        // Camera is granted before the activity starts, so tapping cell 0 goes straight to the
        // capture intent.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ImageSelectActivity activity = start(intent);
        tap(activity, 0);
        Intent capture = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());

        // the photo goes to the crop screen first, as a picked picture does
        assertTrue(events.isEmpty());
        Intent crop = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The photo's EXTRA_OUTPUT path becomes the crop screen's image path.
        assertEquals(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), crop.getStringExtra("image_path"));
        // This crop result carries the crop intent's own requester id, so its file becomes the
        // delivered image.
        EventBus.getDefault().post(new OnCropImageOkEvent(crop.getLongExtra("requester_id", 0), new File("/tmp/x.jpg")));
        assertEquals("/tmp/x.jpg", ((OnSelectImageSingleEvent) events.get(0)).getImage().getRealPath());
        // After the matching crop result, the selecting screen finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraPhotoArrivesAfterTheScreenWasRecreated() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageSelectActivity.class)
                .putExtra("requester_id", 6L)
                .putExtra("select_image_mode", ImageSelectActivity.SELECT_MODE_SINGLE);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The controller is kept so that the same activity can be recreated later in the test.
        ActivityController<ImageSelectActivity> controller = Robolectric.buildActivity(ImageSelectActivity.class, intent).setup();
        tap(controller.get(), 0);
        Intent capture = Shadows.shadowOf(controller.get()).getNextStartedActivityForResult().intent;

        // the app was stopped while the camera was in front and is back on its result
        controller.recreate();
        // After recreate, the result is delivered by hand with the activity's camera request code
        // to the new instance.
        controller.get().onActivityResult(ImageSelectActivity.SELECT_PIC_FROM_CAMERA, Activity.RESULT_OK, new Intent());
        OnSelectImageSingleEvent event = (OnSelectImageSingleEvent) events.get(0);
        // The event still names the EXTRA_OUTPUT file, so the chosen photo path must survive the
        // recreation.
        assertEquals(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), event.getImage().getRealPath());
    }
}
