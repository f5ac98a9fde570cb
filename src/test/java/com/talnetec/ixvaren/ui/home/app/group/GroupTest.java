/*
 * Exercises the group screens in four Robolectric tests, each resetting a StubServer and signing
 * in its own user before opening the group app from the home tab. Assertions read both sides: the
 * group list view's data through names(), and the store's users and organizations tables through
 * isMember() and direct lookups. Screens are chained by building the next activity from the intent
 * the current one started. Prompts are answered by confirm(), which also drains the main looper so
 * the deferred click handler runs before the test waits on its result. Member menus are driven by
 * calling the long-click listener directly with a list position.
 */
package com.talnetec.ixvaren.ui.home.app.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.model.Organization;
import com.talnetec.ixvaren.ui.home.AppTabTest;
import com.talnetec.ixvaren.ui.home.HomeActivity;
import com.talnetec.ixvaren.ui.model.MemberItem;
import com.talnetec.ixvaren.ui.my.MyColleagueActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * Groups (jobs A4-A6) against the stand-in server: browse, search and create; join, leave and
 * enter; an admin's member management.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Only the store is reset here; each test signs in its own user, because membership and
        // creator checks depend on who is signed in.
        server = TestSupport.reset();
    }

    /**
     * Opens the group app from the home tab and waits until the first load has ended with at least
     * one group listed; an empty result would make this wait fail.
     */
    private GroupListActivity openGroupList() throws Exception {
        GroupListActivity list = Robolectric.buildActivity(GroupListActivity.class,
                AppTabTest.openHomeApp(server, "群组")).setup().get();
        GroupListView lv = (GroupListView) list.findViewById(R.id.lv_group);
        TestSupport.waitFor(() -> !lv.isRefreshOrLoading() && lv.getListData().size() > 0);
        return list;
    }

    private static GroupListView listView(GroupListActivity list) {
        return (GroupListView) list.findViewById(R.id.lv_group);
    }

    /**
     * Each name is followed by ';' in list order, so an empty list gives "" and a single group
     * gives "name;".
     */
    private static String names(GroupListActivity list) {
        StringBuilder sb = new StringBuilder();
        for (Object o : listView(list).getListData()) {
            sb.append(((Organization) o).getName()).append(';');
        }
        return sb.toString();
    }

    /**
     * Walks the orgs id array of the user's row and returns true as soon as one entry equals
     * orgId; a user row without that array makes the loop throw.
     */
    private static boolean isMember(StubServer server, int uid, int orgId) {
        for (JsonElement e : server.store.byId("users", uid).getAsJsonArray("orgs")) {
            if (e.getAsInt() == orgId) {
                return true;
            }
        }
        return false;
    }

    /** The OK button of the prompt on top; the dialog hands the click on through the main looper. */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without idling, the handler posted by the dialog would not yet have run when the next
        // assertion or wait starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void browseCreateAndSearchGroups() throws Exception {
        TestSupport.signIn("zhangsan");
        GroupListActivity list = openGroupList();
        // every group but the official organisation
        assertEquals("计算机学院;", names(list));

        // The header button opens the create screen; the group is saved when that screen's own
        // header button is pressed.
        list.findViewById(R.id.header_right).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class, intent).setup().get();
        ((TextView) create.findViewById(R.id.edt_group_name)).setText("摄影社");
        ((TextView) create.findViewById(R.id.edt_group_remark)).setText("周末一起拍照");
        create.findViewById(R.id.header_right).performClick();
        // Creating is asynchronous, and the screen finishing marks that the server has answered.
        TestSupport.waitFor(create::isFinishing);

        JsonObject group = server.store.find("organizations", "name", "摄影社");
        // User 1 is zhangsan, the signed-in creator, who must also end up among the group's
        // members.
        assertEquals(1, group.get("creator_id").getAsInt());
        assertTrue(isMember(server, 1, group.get("id").getAsInt()));
        // the new group is on top of the open list, joined
        assertEquals("摄影社;计算机学院;", names(list));
        // State 1 marks a joined group in the list data.
        assertEquals(1, ((Organization) listView(list).getListData().get(0)).getState());

        ((TextView) list.findViewById(R.id.edt_search)).setText("摄影");
        list.findViewById(R.id.tv_search).performClick();
        // The search matches a fragment of the name, so only the new group remains.
        TestSupport.waitFor(() -> names(list).equals("摄影社;"));
    }

    @Test
    public void joinLeaveAndEnterGroup() throws Exception {
        // wangwu is user 3 and starts outside group 2, so the detail offers joining.
        TestSupport.signIn("wangwu");
        GroupListActivity list = openGroupList();
        // the group's row opens its detail
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) listView(list).getAdapter();
        // Position 0 of the wrapped adapter is the first group, past the header, and its row view
        // carries the click that opens the detail.
        adapter.getWrappedAdapter().getView(0, null, listView(list)).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
        TextView headerRight = (TextView) detail.findViewById(R.id.header_right);
        assertEquals("加入群组", headerRight.getText().toString());

        headerRight.performClick();
        // The button label flips only after the server confirms, so the test waits for it.
        TestSupport.waitFor(() -> "退出".equals(headerRight.getText().toString()));
        assertTrue(isMember(server, 3, 2));
        // The open list's row for the group is updated as well, without a reload.
        assertEquals(1, ((Organization) listView(list).getListData().get(0)).getState());

        headerRight.performClick();
        // Leaving asks for confirmation first.
        confirm();
        TestSupport.waitFor(() -> "加入群组".equals(headerRight.getText().toString()));
        assertFalse(isMember(server, 3, 2));

        headerRight.performClick();
        TestSupport.waitFor(() -> "退出".equals(headerRight.getText().toString()));
        // Once the user is a member again, the message entry opens HomeActivity and finishes the
        // detail.
        detail.findViewById(R.id.ll_group_detail_msg).performClick();
        Intent home = shadowOf(detail).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void creatorLeavingDissolvesTheGroup() throws Exception {
        TestSupport.signIn("zhangsan");
        GroupListActivity list = openGroupList();
        Organization org = (Organization) listView(list).getListData().get(0);
        JsonObject row = server.store.byId("organizations", org.getId());
        // Makes zhangsan, user 1, the creator of this group so that leaving dissolves it.
        row.addProperty("creator_id", 1);

        // The detail is built directly from an Organization extra instead of through a list tap.
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
                new Intent().putExtra("organization", org)).setup().get();
        detail.findViewById(R.id.header_right).performClick();
        confirm();
        TestSupport.waitFor(detail::isFinishing);

        // The store row is gone, user 2 no longer lists the group, and the open list is empty
        // because this was its only group.
        assertNull(server.store.byId("organizations", org.getId()));
        assertFalse(isMember(server, 2, org.getId()));
        assertEquals("", names(list));
    }

    @Test
    public void adminMakesMemberAdminThenRemovesThem() throws Exception {
        TestSupport.signIn("zhangsan");
        GroupListActivity list = openGroupList();
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
                new Intent().putExtra("organization", listView(list).getListData().get(0))).setup().get();
        detail.findViewById(R.id.ll_group_detail_member).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        MyColleagueActivity members = Robolectric.buildActivity(MyColleagueActivity.class, intent).setup().get();
        ListView lv = (ListView) members.findViewById(R.id.lv_member_list);
        // Waits until user 2 appears as a member row; the adapter also holds letter category rows.
        TestSupport.waitFor(() -> lv.getAdapter() != null && position(lv, 2) >= 0);
        // the letter heading on top has no menu
        assertTrue(((MemberItem) lv.getAdapter().getItem(0)).isCategory());
        // Position 0 is a category row, so the long-click listener declines it and returns false.
        assertFalse(lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0));

        // Item 1 of the member menu is the admin toggle; item 0 is used later for removal.
        longClick(lv, position(lv, 2));
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("设为管理员", menu.getItems()[1].toString());
        menu.clickOnItem(1);
        // The store now holds two admin ids for group 2.
        TestSupport.waitFor(() -> server.store.byId("organizations", 2).getAsJsonArray("admin_ids").size() == 2);

        // the app takes the member as admin once the server's answer is back
        TestSupport.waitFor(() -> {
            // The menu is rebuilt on each long click, so it is reopened until item 1 reads the
            // opposite label, which shows the app has taken the server's answer.
            longClick(lv, position(lv, 2));
            return "取消管理员".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[1].toString());
        });
        menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Item 0 removes the member after a confirmation; user 2's row then leaves the list and
        // the group leaves that user's orgs.
        menu.clickOnItem(0);
        confirm();
        TestSupport.waitFor(() -> position(lv, 2) == -1);
        assertFalse(isMember(server, 2, 2));
    }

    /** The list position of the member with that user id, or -1. */
    private static int position(ListView lv, int uid) {
        // Scans every adapter position and skips category rows and other item types; the first
        // member whose employee id equals uid wins.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object item = lv.getAdapter().getItem(i);
            if (item instanceof MemberItem && !((MemberItem) item).isCategory()
                    && ((MemberItem) item).getEmployee().getId() == uid) {
                return i;
            }
        }
        return -1;
    }

    private static void longClick(ListView lv, int position) {
        // Calls the listener with a null view and the position as the id, which works only as long
        // as the listener ignores the view.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, position);
    }
}
