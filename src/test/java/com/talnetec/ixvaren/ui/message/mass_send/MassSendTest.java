/*
 * Walks the mass-send flow end to end against the server's store. It opens the history screen
 * through app 101's click handler, starts a new send, selects two units and sends a text, then
 * checks the stored send and the letters it produced. It then sends again from the history row,
 * once with text and once with a picture chosen through an EventBus event, and checks that the
 * uploaded picture is served at its thumbnail address. Each screen is built from the intent its
 * predecessor started, and the store is polled because sends finish asynchronously.
 */
package com.talnetec.ixvaren.ui.message.mass_send;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.select.event.OnSelectImageSingleEvent;
import cn.ixvaren.android.utils.image.select.impl.LocalImage;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.model.AttachPic;
import com.talnetec.ixvaren.ui.message.osr.OrgStructListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/** C9: pick two units, mass-send a text to their members, see it in the history, send it again
 * and a picture. */
@RunWith(RobolectricTestRunner.class)
public class MassSendTest {

    /**
     * This is the server's data, reset before each test and read directly to check what the app
     * sent.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        store = TestSupport.reset().store;
        TestSupport.signIn("lisi");
    }

    @Test
    public void sendsToTwoUnitsAndAgainFromTheHistory() throws Exception {
        // the "群发" app of the app grid
        android.app.Activity grid = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // App row 101 is parsed from the store into a ZyApp, and its click handler runs on a bare
        // Activity so that the intent it starts can be caught and used to open the history screen.
        new com.google.gson.Gson().fromJson(store.byId("apps", 101), com.talnetec.ixvaren.model.ZyApp.class).onClickApp(grid);
        MassSendHistoryActivity history = Robolectric.buildActivity(MassSendHistoryActivity.class,
                shadowOf(grid).getNextStartedActivity()).setup().get();
        history.findViewById(R.id.btn_create_new_mass_send).performClick();
        MassSendStuctActivity units = Robolectric.buildActivity(MassSendStuctActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        // The unit list appears only after this click, so the test waits for the view to exist
        // before casting it.
        units.findViewById(R.id.item_find_tec_by_college).performClick();
        TestSupport.waitFor(() -> units.findViewById(R.id.lv) != null);
        OrgStructListView lv = (OrgStructListView) units.findViewById(R.id.lv);
        // The list carries a header, so rows are counted and built through the wrapped adapter;
        // the count of 2 is the two colleges.
        TestSupport.waitFor(() -> wrapped(lv).getCount() == 2);
        // 计算机学院 (张三, 李四) and 外国语学院 (王五): tapping fetches the members and selects
        wrapped(lv).getView(0, null, lv).performClick();
        // Each tap fetches that unit's members asynchronously, and the wait checks both selected
        // marks so that neither fetch is still pending when the send starts.
        wrapped(lv).getView(1, null, lv).performClick();
        TestSupport.waitFor(() -> wrapped(lv).getView(1, null, lv).findViewById(R.id.iv_selected_mark)
                .getVisibility() == View.VISIBLE && wrapped(lv).getView(0, null, lv)
                .findViewById(R.id.iv_selected_mark).getVisibility() == View.VISIBLE);

        // The header's right button moves on to the composer, which is built from the intent it
        // starts.
        units.findViewById(R.id.header_right).performClick();
        send(shadowOf(units).getNextStartedActivity(), "明天下午全体开会");
        TestSupport.waitFor(() -> store.table("mass_sends").size() == 1);
        // Ids start again from 1 after the reset, so the first send is id 1.
        JsonObject sent = store.byId("mass_sends", 1);
        // the sender himself is left out
        assertEquals("1,3", sent.get("to_uids").getAsString());
        // There is one letter for each recipient, uid 1 and uid 3.
        assertEquals(2, letters("明天下午全体开会"));

        // the history screen below gets the new send
        ListView historyList = (ListView) history.findViewById(R.id.lv_history);
        // The history screen built earlier updates asynchronously, so the test polls until the row
        // appears.
        TestSupport.waitFor(() -> historyList.getCount() == 1);
        View row = historyList.getAdapter().getView(0, null, historyList);
        // The unit names are joined with a full-width comma in the order they were selected.
        assertEquals("计算机学院，外国语学院", ((TextView) row.findViewById(R.id.tv_send_to)).getText().toString());
        assertEquals("明天下午全体开会", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());

        // Send-again opens a composer for the same recipients, which the second send's to_uids
        // confirms.
        row.findViewById(R.id.tv_send_again).performClick();
        send(shadowOf(history).getNextStartedActivity(), "补充：地点301");
        // The wait covers both the store and the list, so the next click uses a history that is
        // already refreshed.
        TestSupport.waitFor(() -> store.table("mass_sends").size() == 2 && historyList.getCount() == 2);
        assertEquals("1,3", store.byId("mass_sends", 2).get("to_uids").getAsString());

        // a picture from the composer's "+": uploaded, sent with the letters, served from its address
        row.findViewById(R.id.tv_send_again).performClick();
        // This composer is built inline, not through send, because the picture path needs the
        // activity itself and the intent it starts.
        CreateMassSendActivity create = Robolectric.buildActivity(CreateMassSendActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        // The plus button starts an image picker, and its intent's requester_id is posted back in
        // the selection event below.
        create.findViewById(R.id.btn_send_plus).performClick();
        java.io.File picture = new java.io.File(create.getCacheDir(), "p.png");
        // An 8×8 PNG written to the cache directory serves as the chosen file.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(new OnSelectImageSingleEvent(shadowOf(create)
                .getNextStartedActivity().getLongExtra("requester_id", 0), new LocalImage(picture.getAbsolutePath())));
        TestSupport.waitFor(() -> store.table("mass_sends").size() == 3);
        // Each of the two recipients gets a letter whose content is the picture marker.
        assertEquals(2, letters("[图片]"));
        // typeDataJson holds a JSON array as a string, and its first element describes the
        // uploaded picture.
        JsonObject pic = JsonParser.parseString(store.byId("mass_sends", 3).get("typeDataJson").getAsString())
                .getAsJsonArray().get(0).getAsJsonObject();
        String url = new AttachPic(new org.json.JSONObject(pic.toString())).getThumbMiddleUrl();
        // The bytes served at the thumbnail address are as long as the file written above, which
        // shows the upload came through intact.
        assertEquals(picture.length(), new java.net.URL(url).openStream().readAllBytes().length);
    }

    /**
     * Builds a composer from the given intent, types the text and presses send. It returns without
     * waiting, so callers poll the store afterwards.
     */
    private static void send(Intent intent, String text) {
        CreateMassSendActivity create = Robolectric.buildActivity(CreateMassSendActivity.class, intent).setup().get();
        ((EditText) create.findViewById(R.id.edt_content)).setText(text);
        create.findViewById(R.id.btn_send).performClick();
    }

    /**
     * Counts the letters in pl_messages that have exactly this content. The count holds the
     * store's monitor, so a writer that also synchronizes on the store cannot change the table
     * mid-count.
     */
    private int letters(String content) {
        synchronized (store) {
            int n = 0;
            for (JsonElement e : store.table("pl_messages")) {
                if (content.equals(e.getAsJsonObject().get("content").getAsString())) {
                    n++;
                }
            }
            return n;
        }
    }

    /**
     * Unwraps the header adapter so that positions count from the first data row; this throws
     * ClassCastException if the list's adapter is not a HeaderViewListAdapter.
     */
    private static ListAdapter wrapped(ListView lv) {
        return ((android.widget.HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }
}
