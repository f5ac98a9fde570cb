/*
 * Drives a group letter's settings screen end to end under Robolectric. A group with members 2 and
 * 3 is built and written to the local letter and group tables. The chat for it is then opened, and
 * its header leads to the settings screen. Each later screen is built from the intent the screen
 * before it started, acted on, and checked against both the views and the server's row read by
 * list(). The steps share one group and one grid, so their order matters: the counts 4 then 5 and
 * the lists [1,2] then [1,2,3] assume the removal runs before the re-add, and leaving must come
 * last because it finishes both the settings screen and the chat.
 */
package com.talnetec.ixvaren.ui.message.pl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.api.biz.PersonalLetterBiz;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.local.data.PLMsgDao;
import com.talnetec.ixvaren.local.data.PLMsgGroupDao;
import com.talnetec.ixvaren.model.PLMessage;
import com.talnetec.ixvaren.model.PersonalLetterStruct;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

/** C6: a group letter's settings: remove and add a member, rename, mute, clear, leave. */
@RunWith(RobolectricTestRunner.class)
public class PlMessageMembersActivityTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from a reset state, signed in as zhangsan; the member lists checked
        // below hold id 1 besides the ids passed at creation.
        TestSupport.reset();
        TestSupport.signIn("zhangsan");
    }

    @Test
    public void managesTheGroupItCreated() throws Exception {
        // pictures are decoded as on a device: data that is no image gives none
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The members string "2,3" names the other members; the letter and group are stored in
        // both DAOs before the chat is built, so the chat finds the group locally.
        PersonalLetterStruct struct = PersonalLetterBiz.createForPush("2,3", 1, "", "[]", "[]", null);
        PLMessage group = struct.getPLMessage();
        PLMsgDao.getInstance().insertOrUpdatePersonlLetter(struct.getPersonalLetter());
        PLMsgGroupDao.getInstance().insertOrUpdateOnePlMsgGroup(group);
        // the chat's header opens the group's settings
        PersonalLetterListActivity chat = Robolectric.buildActivity(PersonalLetterListActivity.class,
                new Intent().putExtra("pl_group", group)).setup().get();
        // Robolectric only records the started intent, so the settings activity is built from the
        // intent taken off the chat's shadow.
        chat.findViewById(R.id.header_right).performClick();
        PlMessageMembersActivity act = Robolectric.buildActivity(PlMessageMembersActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        GridView gv = (GridView) act.findViewById(R.id.gv_members);

        // after the three members, the add and remove cells show their own pictures
        ImageView addCell = avatar(gv, 3);
        // With three members, cells 0 to 2 are members, 3 is the add cell and 4 the remove cell;
        // avatar digs the picture out of each cell's layout.
        ImageView removeCell = avatar(gv, 4);
        // The wait polls until both special cells show their own drawables, because the image
        // loader fills them later.
        TestSupport.waitFor(() -> drawnFrom(addCell) == R.drawable.pl_add_member
                && drawnFrom(removeCell) == R.drawable.pl_delete_member);

        // remove wangwu: the cell after the add cell opens the remove screen
        gv.performItemClick(null, 4, 4);
        PersonalLetterDeleteMembersActivity del = Robolectric.buildActivity(PersonalLetterDeleteMembersActivity.class,
                shadowOf(act).getNextStartedActivity()).setup().get();
        // Row 1 of the delete list is wangwu; the header's right button sends the removal, and the
        // screen finishing marks that the call has returned.
        ListView lv = (ListView) del.findViewById(R.id.lv_pl_delete_members);
        lv.performItemClick(null, 1, 1);
        del.findViewById(R.id.header_right).performClick();
        TestSupport.waitFor(del::isFinishing);
        // With member 3 gone, the server list reads [1,2] and the grid drops to 4 cells: two
        // members plus the add and remove cells.
        assertEquals("[1,2]", list().get("members").toString());
        TestSupport.waitFor(() -> gv.getAdapter().getCount() == 4);

        // add him again: the cell after the members
        gv.performItemClick(null, 2, 2);
        // With two members left, the add cell is now position 2 rather than 3; pick is the
        // create-message test's helper that selects a contact by its display name.
        CreateMessageActivity add = Robolectric.buildActivity(CreateMessageActivity.class,
                shadowOf(act).getNextStartedActivity()).setup().get();
        CreateMessageActivityTest.pick(add, "王五");
        add.findViewById(R.id.btn_ok).performClick();
        // Both conditions must hold, because the grid is refilled only after the add call
        // finishes.
        TestSupport.waitFor(() -> add.isFinishing() && gv.getAdapter().getCount() == 5);
        assertEquals("[1,2,3]", list().get("members").toString());

        // rename
        act.findViewById(R.id.ll_chatroom_name).performClick();
        PlMessageTitleModifyActivity rename = Robolectric.buildActivity(PlMessageTitleModifyActivity.class,
                shadowOf(act).getNextStartedActivity()).setup().get();
        ((EditText) rename.findViewById(R.id.edt_pl_group_title)).setText("项目组");
        // The title is saved on the header click; the server row and the settings label are
        // checked only after the rename screen finishes.
        rename.findViewById(R.id.header_right).performClick();
        TestSupport.waitFor(rename::isFinishing);
        assertEquals("项目组", list().get("title").getAsString());
        assertEquals("项目组", ((TextView) act.findViewById(R.id.tv_chatroom_name)).getText().toString());

        // mute
        act.findViewById(R.id.switch_new_pl_notice).performClick();
        // The switch writes the per-group notify flag to the local cache during the click, so no
        // wait is needed before reading it.
        assertFalse(AppLocalCache.getPlMessageIfNotify(group.getGroupId()));

        // clear the history (kept on this device only)
        act.findViewById(R.id.tv_clean_chat_log).performClick();
        // ok presses the confirm button of the dialog this click opened; the letters are then
        // checked locally rather than on the server.
        ok();
        TestSupport.waitFor(() -> PLMsgDao.getInstance().getPersonalLetters(group.getGroupId()).isEmpty());

        // leave
        act.findViewById(R.id.btn_del_and_exit).performClick();
        ok();
        // Leaving finishes both the settings screen and the chat; the server list loses id 1 and
        // the local group table ends up empty.
        TestSupport.waitFor(() -> act.isFinishing() && chat.isFinishing());
        assertEquals("[2,3]", list().get("members").toString());
        assertTrue(PLMsgGroupDao.getInstance().getAllPlGroups().isEmpty());
    }

    private static ImageView avatar(GridView gv, int position) {
        // Builds the cell fresh from the adapter with no recycled view; the picture is the first
        // child of the cell's first child, so these casts break if the cell layout changes.
        return (ImageView) ((ViewGroup) ((ViewGroup) gv.getAdapter().getView(position, null, gv)).getChildAt(0)).getChildAt(0);
    }

    /** The drawable resource the cell's picture was decoded from (the image loader batches its results). */
    private static int drawnFrom(ImageView image) {
        // Each call idles the main looper for 100 ms so the loader's batch can be delivered. It
        // then reads the resource id the bitmap was decoded from; no drawable, or one that is not
        // a BitmapDrawable, gives 0, and the wait keeps polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Drawable d = image.getDrawable();
        return d instanceof BitmapDrawable ? shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromResId() : 0;
    }

    private static void ok() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static JsonObject list() throws Exception {
        // Reads row 1 of the server's pl_lists table, which the checks above treat as this group's
        // list, with its members and title fields.
        return TestSupport.server().store.byId("pl_lists", 1);
    }
}
