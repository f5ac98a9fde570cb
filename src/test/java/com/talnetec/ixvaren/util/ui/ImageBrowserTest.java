/*
 * Checks the full-screen image browser from end to end under Robolectric. Before the test the stub
 * server is reset and a user is signed in. The test stores a weibo with two uploaded pictures,
 * opens the home feed, taps the weibo's second picture, and builds ImageBrowserActivity from the
 * intent that tap records. It then checks the page indicator, refuses the image permission prompt,
 * long-presses the loaded picture and saves it through the only dialog option. Two helpers build
 * upload records and poll a condition while moving the main looper's clock.
 */
package com.talnetec.ixvaren.util.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.view.ninegrid.NineGridView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.model.Weibo;
import com.talnetec.ixvaren.ui.home.AppTabTest;
import com.talnetec.ixvaren.ui.home.HomeActivity;
import com.talnetec.ixvaren.ui.listview.BaseListView;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A weibo's pictures full screen (job C13): opened from the feed, paged through, one saved. */
@RunWith(RobolectricTestRunner.class)
public class ImageBrowserTest {

    /**
     * This is the handle returned by reset, and its store is where the test plants uploads and
     * weibos before the feed loads.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
        TestSupport.signIn("zhangsan");
    }

    @Test
    public void weiboPicturesPagedThroughAndOneSaved() throws Exception {
        // a weibo of lisi's with two uploaded pictures
        server.store.insert("uploads", upload("pic/a.png"));
        server.store.insert("uploads", upload("pic/b.png"));
        // The type_data array has one entry per picture, in the order a then b, so grid child 1 is
        // the second picture and the indicator starts at 2/2.
        JsonObject weibo = JsonParser.parseString("{\"uid\": 2, \"company_id\": 1, \"content\": \"两张照片\", "
                + "\"ctime\": 1693700000, \"from\": \"\", \"is_top\": 0, \"forward_of\": 0, \"transpond_id\": 0, "
                + "\"type_data\": [{\"type\": \"image\", \"attach_id\": \"a\", \"picurl\": \"pic/a.png\", \"thumbmiddleurl\": \"pic/a.png\"},"
                + "{\"type\": \"image\", \"attach_id\": \"b\", \"picurl\": \"pic/b.png\", \"thumbmiddleurl\": \"pic/b.png\"}]}")
                .getAsJsonObject();
        // The store assigns the id on insert, and the test keeps it to find this weibo among the
        // rest of the feed.
        int weiboId = server.store.insert("weibos", weibo).get("id").getAsInt();

        // the feed of the weibo app: its second picture tapped
        Intent open = AppTabTest.openHomeApp(server, "学圈");
        // setup() runs create, start and resume, which lets the feed list begin its load.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, open).setup().get();
        BaseListView list = (BaseListView) home.findViewById(R.id.lv_org_weibo);
        // This waits for the load to finish with at least one item; the search below assumes the
        // weibo is listed and would run off the end otherwise.
        TestSupport.waitFor(() -> !list.isRefreshOrLoading() && !list.getListData().isEmpty());
        int row = 0;
        while (((Weibo) list.getListData().get(row)).getWeiboId() != weiboId) {
            row++;
        }
        // Adapter positions count header views first, so the data index is shifted by the header
        // count; with one header, row 0 is position 1.
        View item = list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
        ((NineGridView) item.findViewById(R.id.nine_grid_view)).getChildAt(1).performClick();
        // The click only records the intent, and the browser activity is built from that intent by
        // hand.
        Intent browse = shadowOf(home).getNextStartedActivity();

        // full screen on the second of two; paged back to the first
        ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class, browse).setup().get();
        // The indicator shows current/total with a 1-based current page, so index 1 of 2 reads 2/2
        // and index 0 reads 1/2.
        TextView indicator = (TextView) browser.findViewById(R.id.tv_num_indicator);
        assertEquals("2/2", indicator.getText().toString());
        ((ViewPager) browser.findViewById(R.id.viewpager)).setCurrentItem(0);
        assertEquals("1/2", indicator.getText().toString());

        // the storage prompt refused: the screen says saving needs it
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(browser).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, request.requestedPermissions[0]);
        browser.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Refusing only shows a toast naming the permission; saving below still goes through.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("权限"));

        // a long press on the loaded picture, "保存图片": into the gallery
        ImageView photo = (ImageView) ((ViewPager) browser.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.photo_view);
        // Per the helper's note, the picture loads through Picasso's delayed messages, so the long
        // press is sent only after its tag appears.
        until(() -> photo.getTag(R.string.convertview_clicklistener_tag) != null);
        // Only a DOWN event is sent, with no UP, so the press is held and the long-press timeout
        // passes as until() advances the main looper.
        long t = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        until(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Exactly one option is offered, and clicking item 0 is the save.
        assertEquals(1, options.getListView().getAdapter().getCount());
        shadowOf(options).clickOnItem(0);
        // Saving finishes asynchronously, so the wait ends on the success toast.
        until(() -> browser.getString(R.string.save_image_succeeded).equals(ShadowToast.getTextOfLatestToast()));
        // The first insert into the content resolver is the gallery entry, and it is recorded as
        // JPEG even though the upload was PNG.
        ContentValues saved = shadowOf(browser.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("image/jpeg", saved.getAsString(MediaStore.Images.Media.MIME_TYPE));
    }

    /** A picture as the server keeps an upload */
    private static JsonObject upload(String name) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 64x64 bitmap is encoded as PNG; PNG is lossless, so the quality of 100 has no
        // effect.
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        JsonObject file = new JsonObject();
        file.addProperty("name", name);
        file.addProperty("content_type", "image/png");
        // The bytes are stored as Base64 text because the upload record is JSON.
        file.addProperty("data", Base64.getEncoder().encodeToString(png.toByteArray()));
        return file;
    }

    /** Moves the clock as well: Picasso hands its results over on delayed messages */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds of wall-clock time, after which the assertion fails the test
        // with its message.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met within 10 s", System.currentTimeMillis() < end);
            // Each round moves the main looper's clock by 100 ms so that delayed messages run,
            // then sleeps 20 ms of real time so background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
