/*
 * Tests the service account list, an account's message screen and its detail screen, checking
 * follows in the server's store kept from setUp. The list is an expandable list whose group 0
 * holds the accounts at children 0 and 1. One test subscribes to child 1, reads its welcome
 * message, and unsubscribes from the detail, checking the serving_follows table after each change.
 * The other checks that child 0's subscribe button is INVISIBLE.
 */
package com.talnetec.ixvaren.ui.message.serving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/** C8: service accounts: subscribe from the list, read the welcome message, unsubscribe in the detail. */
@RunWith(RobolectricTestRunner.class)
public class ServingTest {

    /**
     * The store of the server reset in setUp; follows reads its serving_follows table.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        // reset returns the server, and its store is kept for the follow checks.
        store = TestSupport.reset().store;
        TestSupport.signIn("zhangsan");
    }

    @Test
    public void subscribesReadsAndUnsubscribes() throws Exception {
        ServingListActivity list = Robolectric.buildActivity(ServingListActivity.class).setup().get();
        ExpandableListView lv = (ExpandableListView) list.findViewById(R.id.lv);
        TestSupport.waitFor(() -> lv.getExpandableListAdapter() != null);
        // Two groups of accounts are listed after a reset.
        assertEquals(2, lv.getExpandableListAdapter().getGroupCount());
        // 校园服务: 账单服务 (subscribed, may not unsubscribe), 图书馆
        View library = lv.getExpandableListAdapter().getChildView(0, 1, false, null, lv);
        assertEquals("图书馆", ((TextView) library.findViewById(R.id.tv_serving_name)).getText().toString());
        library.findViewById(R.id.btn_serving_item_state).performClick();
        // The button text turning into the tuiding string from the app's resources marks that the
        // subscribe call finished; a fresh child view is built on each poll, since the old one
        // keeps its old text.
        TestSupport.waitFor(() -> list.getString(R.string.tuiding).equals(((TextView) lv.getExpandableListAdapter()
                .getChildView(0, 1, false, null, lv).findViewById(R.id.btn_serving_item_state)).getText().toString()));
        // Account id 2 is the library account just subscribed.
        assertTrue(follows(2));

        // the subscribed account opens its messages: the welcome message
        lv.getExpandableListAdapter().getChildView(0, 1, false, null, lv).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        ServingMessageActivity1 messages = Robolectric.buildActivity(ServingMessageActivity1.class, intent).setup().get();
        ListView msgs = (ListView) messages.findViewById(R.id.lv_messages);
        TestSupport.waitFor(() -> msgs.getCount() == 1);
        assertEquals("欢迎关注图书馆", ((TextView) msgs.getAdapter().getView(0, null, msgs)
                .findViewById(R.id.tv_content)).getText().toString());

        // the detail unsubscribes
        messages.findViewById(R.id.header_right).performClick();
        ServingDetailActivity detail = Robolectric.buildActivity(ServingDetailActivity.class,
                shadowOf(messages).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.btn_subscribe).performClick();
        TestSupport.waitFor(messages::isFinishing);
        assertFalse(follows(2));
        // After unsubscribing, the detail hides its enter button.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_enter).getVisibility());
    }

    @Test
    public void anAccountThatMayNotBeLeftHidesItsButton() throws Exception {
        ServingListActivity list = Robolectric.buildActivity(ServingListActivity.class).setup().get();
        ExpandableListView lv = (ExpandableListView) list.findViewById(R.id.lv);
        TestSupport.waitFor(() -> lv.getExpandableListAdapter() != null);
        // Child 0 is the bills account, whose state button is made INVISIBLE rather than GONE.
        View bills = lv.getExpandableListAdapter().getChildView(0, 0, false, null, lv);
        assertEquals(View.INVISIBLE, bills.findViewById(R.id.btn_serving_item_state).getVisibility());
    }

    private boolean follows(int servingId) {
        // Holds the store's monitor while iterating its table, and returns true on the first row
        // with this serviceid for uid 1, the signed-in zhangsan.
        synchronized (store) {
            for (JsonElement e : store.table("serving_follows")) {
                if (e.getAsJsonObject().get("serviceid").getAsInt() == servingId && e.getAsJsonObject().get("uid").getAsInt() == 1) {
                    return true;
                }
            }
            return false;
        }
    }
}
