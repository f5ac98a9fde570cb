/*
 * Builds the asset activities with Robolectric against the StubServer, which is reset and signed
 * in as zhangsan before each test. Each step takes the intent the previous activity recorded,
 * checks its target and builds that activity through next, and the outcome is read back from the
 * rows in server.store. The first test goes from list to scan to the create form, with department,
 * integrator, four pictures and a video, then saves, reopens the new asset from the list and edits
 * it. The second test checks that the model is required before the serial number and that neither
 * save stores a row.
 */
package com.talnetec.ixvaren.ui.home.app.asset_manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.select.event.OnSelectImageMultipleEvent;
import cn.ixvaren.android.utils.image.select.IImage;
import cn.ixvaren.android.utils.image.select.impl.LocalImage;

import com.google.gson.JsonObject;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.ui.home.AppTabTest;
import com.talnetec.ixvaren.ui.scan.ZXingScanActivity;
import com.talnetec.ixvaren.util.ui.video.VideoInFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Asset management (job P4) against the stand-in server: search and list, scan an unknown serial
 * number and register the asset with its department, pictures and a video, edit it; a form without a model and an
 * asset without a serial number are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetTest {

    /**
     * Set from TestSupport.reset in setUp; its store is read after each save to check the saved
     * fields.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Reset comes before sign-in so each test starts from the same seeded data; counts such as
        // the three assets depend on it.
        server = TestSupport.reset();
        TestSupport.signIn("zhangsan");
    }

    /**
     * Waits until the activity has started another one, since the start may follow asynchronous
     * work. It then takes that intent, checks its target class and builds that activity.
     * getNextStartedActivity consumes the intent, so each started activity can be taken only once.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Precondition: the latest dialog is an AlertDialog that has a positive button.
     */
    private static void ok() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The list's own rows, without its pull-to-refresh header and footer */
    private static ListAdapter rows(ListView lv) {
        // Unwraps HeaderViewListAdapter so counts and positions cover only data rows; with four
        // assets plus the header and footer, getAdapter reports 6 but this reports 4.
        ListAdapter a = lv.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * Files go to the app's cache dir, and a file with the same name is overwritten. A .png name
     * gets a real 40x30 PNG so image decoding can work on it; any other name gets a few plain
     * bytes.
     */
    private static File file(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (name.endsWith(".png")) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write("stand-in video".getBytes());
            }
        }
        return file;
    }

    /** Opens the app and searches by model (all assets when empty); the list with its total */
    private AssetListActivity search(String model) throws Exception {
        // The search screen is reached through the App tab, just as the user opens it.
        AssetSearchActivity search = Robolectric.buildActivity(AssetSearchActivity.class,
                AppTabTest.openHomeApp(server, "资产管理")).setup().get();
        // The static authority field is filled only after the search screen finishes loading, so
        // the search is not clicked before that.
        TestSupport.waitFor(() -> AssetSearchActivity.authority != null);
        ((TextView) search.findViewById(R.id.edt_model)).setText(model);
        search.findViewById(R.id.tv_search).performClick();
        AssetListActivity list = next(search, AssetListActivity.class);
        TextView total = (TextView) list.findViewById(R.id.tv_total_count);
        // The total text is set only once the first page has loaded, so the returned list already
        // holds its data.
        TestSupport.waitFor(() -> total.getText().length() > 0);
        return list;
    }

    @Test
    public void searchScanCreateWithPictureAndVideoThenEdit() throws Exception {
        // An empty model matches every seeded asset.
        AssetListActivity list = search("");
        assertEquals("共3条记录", ((TextView) list.findViewById(R.id.tv_total_count)).getText().toString());

        // scan a serial number nobody registered: offered to register it
        list.findViewById(R.id.header_right).performClick();
        ZXingScanActivity scan = next(list, ZXingScanActivity.class);
        // Hands the serial number to the scanner as if it had been read from a code.
        scan.onScanResult("SN3001");
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        ok();
        // The confirmed dialog belongs to the list, so the create form is started from the list
        // and not from the scanner.
        AssetCreateActivity create = next(list, AssetCreateActivity.class);
        assertEquals("SN3001", ((TextView) create.findViewById(R.id.edt_sn)).getText().toString());
        ((TextView) create.findViewById(R.id.edt_model)).setText("DELL-P2419");
        ((TextView) create.findViewById(R.id.edt_remark)).setText("显示器");
        // zhangsan has no college: he chooses the department, then its integrator
        create.findViewById(R.id.tv_ssbm).performClick();
        // Department item 0 and then integrator item 1; the stored dept and integrator checked
        // below follow from these two positions.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        create.findViewById(R.id.tv_choose_integrator).performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        // four pictures from the gallery (the shown "+" cell), a video from the video picker
        GridView grid = (GridView) create.findViewById(R.id.gv_image);
        // Before any picture is chosen, the grid holds only the "+" cell.
        TestSupport.waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.iv_pic).performClick();
        // The picker's requester id is sent back in the event so that the selection is matched to
        // this form.
        long requesterId = shadowOf(create).getNextStartedActivity().getLongExtra("requester_id", 0);
        ArrayList<IImage> images = new ArrayList<>();
        for (String name : new String[]{"a.png", "b.png", "c.png", "d.png"}) {
            images.add(new LocalImage(file(name).getAbsolutePath()));
        }
        EventBus.getDefault().post(new OnSelectImageMultipleEvent(requesterId, images));
        // The count of 5 is the four pictures plus the "+" cell. The child count checks that the
        // laid-out grid actually shows the second row.
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 5);
        assertEquals("the second row with the \"+\" cell shows", 5, grid.getChildCount());
        create.findViewById(R.id.iv_video).performClick();
        // Item 1 of the video chooser opens the video picker, whose result is delivered with
        // receiveResult.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(create).getNextStartedActivity();
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("video_in_folder",
                new VideoInFolder(1, file("v.mp4").getAbsolutePath(), 3000, "v.mp4")));
        // 0 is View.VISIBLE; the delete button appears once a video is attached.
        TestSupport.waitFor(() -> create.findViewById(R.id.iv_del_video).getVisibility() == 0);

        create.findViewById(R.id.header_right).performClick();
        // Finishing marks a completed save; only after that is the server row read.
        TestSupport.waitFor(create::isFinishing);
        JsonObject row = server.store.find("assets", "sn", "SN3001");
        assertEquals("显示器", row.get("remark").getAsString());
        assertEquals("信息中心 天元网络", row.get("dept").getAsString() + " " + row.get("integrator").getAsString());
        assertEquals(4, row.getAsJsonArray("attach_pics").size());
        assertEquals(1, row.getAsJsonArray("attach_videos").size());

        // the new asset opens from the list and is edited
        AssetListActivity relisted = next(create, AssetListActivity.class);
        // After saving, the create form starts a fresh list.
        ListView lv = (ListView) relisted.findViewById(R.id.lv);
        // 4 rows are the three seeded assets plus the new one. The new asset is row 0, which the
        // SN3001 check on the detail page confirms.
        TestSupport.waitFor(() -> lv.getAdapter() != null && rows(lv).getCount() == 4);
        rows(lv).getView(0, null, lv).performClick();
        AssetDetailActivity detail = next(relisted, AssetDetailActivity.class);
        assertEquals("SN3001", ((TextView) detail.findViewById(R.id.tv_sn)).getText().toString());
        GridView pics = (GridView) detail.findViewById(R.id.gv_image);
        TestSupport.waitFor(() -> pics.getChildCount() > 0);
        // The detail page shows all four uploaded pictures.
        assertEquals(4, pics.getChildCount());
        detail.findViewById(R.id.header_right).performClick();
        // The detail page's header button opens the same create activity, filled in for editing.
        AssetCreateActivity edit = next(detail, AssetCreateActivity.class);
        ((TextView) edit.findViewById(R.id.edt_alias_remark)).setText("会议室显示器");
        edit.findViewById(R.id.header_right).performClick();
        TestSupport.waitFor(edit::isFinishing);
        assertEquals("会议室显示器", server.store.find("assets", "sn", "SN3001").get("alias_remark").getAsString());
        // Editing only the alias keeps all four pictures.
        assertEquals(4, server.store.find("assets", "sn", "SN3001").getAsJsonArray("attach_pics").size());
    }

    @Test
    public void formWithoutModelOrSerialNumberIsRefused() throws Exception {
        // The model HP matches exactly one seeded asset.
        AssetListActivity list = search("HP");
        assertEquals("共1条记录", ((TextView) list.findViewById(R.id.tv_total_count)).getText().toString());
        // The form is built directly with an empty key_string, so it has no serial number.
        Intent intent = new Intent(list, AssetCreateActivity.class).putExtra("key_string", "");
        AssetCreateActivity create = Robolectric.buildActivity(AssetCreateActivity.class, intent).setup().get();
        ((TextView) create.findViewById(R.id.edt_remark)).setText("显示器");

        create.findViewById(R.id.header_right).performClick();
        // The missing model is reported at once on the click, before the serial number is checked.
        assertEquals("请输入资产型号", ShadowToast.getTextOfLatestToast());
        ((TextView) create.findViewById(R.id.edt_model)).setText("DELL-P2419");
        create.findViewById(R.id.header_right).performClick();
        // The serial-number message may come after asynchronous work, so the test waits for it.
        TestSupport.waitFor(() -> "请填写资产的序列号".equals(ShadowToast.getTextOfLatestToast()));
        // The asset count is still the seeded three, and no activity was started.
        assertEquals(3, server.store.table("assets").size());
        assertNull(shadowOf(create).getNextStartedActivity());
    }
}
