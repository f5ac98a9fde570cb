/*
 * Follows one freshman check-in node across two signed-in users and the push channel, in a single
 * Robolectric test against a StubServer. The freshman lisi opens a node from the check-in web page
 * through its JavaScript bridge. The node screen shows a QR code, whose value the test reads
 * straight from the store and feeds to the scanner. The intent the scanner starts opens the
 * self-help screen twice: first as lisi, who is refused, then as zhangsan, who hands out the
 * goods. The push service, started before the scan, updates lisi's still-open node screen; after
 * the service is destroyed, lisi refreshes and confirms.
 */
package com.talnetec.ixvaren.ui.home.app.freshman;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.im.service.IMService;
import com.talnetec.ixvaren.ui.MainActivity;
import com.talnetec.ixvaren.ui.home.app.CampusWebApps;
import com.talnetec.ixvaren.ui.scan.ZXingScanActivity;
import com.talnetec.ixvaren.util.ui.WebAppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Freshman check-in (job P5) against the stand-in server: a freshman opens a node of the check-in
 * page and shows its QR code, the staff scan it (self-help), the freshman's screen follows the pushed
 * status and the freshman confirms the goods.
 */
@RunWith(RobolectricTestRunner.class)
public class FreshmanTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
        TestSupport.signIn("lisi");
    }

    /**
     * Returns the node only once its goods list has rows, so callers get a screen whose first load
     * is done.
     */
    private static FreshmanNodeInfoActivity loaded(FreshmanNodeInfoActivity node) throws Exception {
        ListView goods = (ListView) node.findViewById(R.id.lv_freshman_goods_list);
        TestSupport.waitFor(() -> goods.getAdapter() != null && rows(goods).getCount() > 0);
        return node;
    }

    /** The list's own rows, without its pull-to-refresh header and footer */
    private static ListAdapter rows(ListView lv) {
        ListAdapter a = lv.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static boolean shows(View view, String text) {
        // contentEquals compares against any CharSequence, styled text included. The first
        // TextView with matching text decides the result through isShown(), which also requires
        // every ancestor to be visible.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        // Otherwise the search descends depth first into each child; views that are neither a
        // TextView nor a ViewGroup never match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void nodeWithQrCodeSelfHelpScanAndConfirmGoods() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The push service has to run before the scan so that the later status change reaches the
        // node screen that stays open.
        ServiceController<IMService> im = TestSupport.startPushService();
        WebAppActivity page = CampusWebApps.open(server, 23, "新生报到");
        // link returns the arguments of the page's link with that title, and the first two go to
        // showStepInfo as the bridge call would pass them.
        String[] args = CampusWebApps.link(page, "领取生活用品");
        CampusWebApps.bridge(page).showStepInfo(args[0], args[1]);
        Intent intent = shadowOf(page).getNextStartedActivity();
        FreshmanNodeInfoActivity node = loaded(Robolectric.buildActivity(FreshmanNodeInfoActivity.class, intent).setup().get());
        assertEquals(View.VISIBLE, node.findViewById(R.id.iv_freshman_qr).getVisibility());
        // User id 2 is lisi; the node's code is read from the store rather than from the QR image.
        JsonObject code = server.store.find("freshman_qr_codes", "user_id", 2);

        // a freshman can't scan others: the server refuses
        ZXingScanActivity scan = Robolectric.buildActivity(ZXingScanActivity.class).setup().get();
        // With lisi still signed in, this scan result starts the self-help screen, and the refusal
        // only shows once that screen has loaded.
        scan.onScanResult(code.get("code").getAsString());
        Intent selfHelp = shadowOf(scan).getNextStartedActivity();
        assertEquals(FreshmanSelfHelpNodeInfoActivity.class.getName(), selfHelp.getComponent().getClassName());
        FreshmanSelfHelpNodeInfoActivity refused = Robolectric.buildActivity(FreshmanSelfHelpNodeInfoActivity.class,
                selfHelp).setup().get();
        // The message may sit anywhere in the window, so the whole decor view is searched.
        TestSupport.waitFor(() -> shows(refused.getWindow().getDecorView(), "你没有办理新生报到的权限"));

        // the staff scan the code on the freshman's screen
        TestSupport.signIn("zhangsan");
        // The same intent builds a second screen under zhangsan's session, so only the signed-in
        // user differs from the refused attempt.
        FreshmanSelfHelpNodeInfoActivity staff = Robolectric.buildActivity(FreshmanSelfHelpNodeInfoActivity.class,
                selfHelp).setup().get();
        TextView name = (TextView) staff.findViewById(R.id.tv_name);
        TestSupport.waitFor(() -> name.getText().length() > 0);
        assertEquals("李四", name.getText().toString());
        assertEquals("物品已发放，请核对后确认领取",
                ((TextView) staff.findViewById(R.id.tv_node_status_desc)).getText().toString());

        // the freshman's screen follows the push: no QR code any more, the status shown
        TestSupport.waitFor(() -> node.findViewById(R.id.tv_node_status_desc).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, node.findViewById(R.id.iv_freshman_qr).getVisibility());
        // Destroying the push service stops further updates, so the state checked next comes from
        // the manual refresh.
        im.destroy();

        // the freshman refreshes and confirms the goods
        TestSupport.signIn("lisi");
        node.findViewById(R.id.header_right).performClick();
        TestSupport.waitFor(() -> node.findViewById(R.id.tv_confirm_freshman_goods).getVisibility() == View.VISIBLE);
        node.findViewById(R.id.tv_confirm_freshman_goods).performClick();
        // Confirming closes the node screen, so the toast and the store are checked only once it
        // is finishing.
        TestSupport.waitFor(node::isFinishing);
        assertEquals("已确认领取", ShadowToast.getTextOfLatestToast());
        // A status of 1 in user 2's row is what the confirmation writes.
        assertEquals(1, server.store.find("freshman_node_status", "user_id", 2).get("status").getAsInt());
    }
}
