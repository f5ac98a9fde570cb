/*
 * Tests CreateMessageActivity's recipient picker from three entry points: the message tab's
 * new-letter button, a shared text and a forwarded letter. Each one ends in a list or letter
 * stored by the stub server. The public pick helper walks the picker's fragment levels by polling
 * the support fragment manager and matching row names. It then backs out to the first level, so it
 * can be called again for the next name; OneStepRelationTest calls it too. Every test resets the
 * server and signs in as zhangsan first.
 */
package com.talnetec.ixvaren.ui.message.pl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.model.PersonalLetter;
import com.talnetec.ixvaren.model.PersonalLetterStruct;
import com.talnetec.ixvaren.ui.MainActivity;
import com.talnetec.ixvaren.ui.message.OtherUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** C5: picking recipients for a new group letter, a share and a forward. */
@RunWith(RobolectricTestRunner.class)
public class CreateMessageActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn("zhangsan");
    }

    @Test
    public void picksTwoMembersFromAnOrganisationForAGroupLetter() throws Exception {
        // the message tab's "new letter" button
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_create_message).performClick();
        CreateMessageActivity act = Robolectric.buildActivity(CreateMessageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        pick(act, "李四");
        pick(act, "王五");
        // With two members picked, the confirm button shows the group_ok string formatted with 2.
        assertEquals(act.getString(R.string.group_ok, 2), ((TextView) act.findViewById(R.id.btn_ok)).getText().toString());
        act.findViewById(R.id.btn_ok).performClick();

        // Confirming may either start another screen or finish the picker; either one ends the
        // wait.
        TestSupport.waitFor(() -> shadowOf(act).getNextStartedActivity() != null || act.isFinishing());
        JsonObject list = TestSupport.server().store.byId("pl_lists", 1);
        // The first list made after the reset has id 1. Type 2 and members 1, 2 and 3 show that
        // the signed-in user and both picks share one group list.
        assertEquals(2, list.get("type").getAsInt());
        assertEquals("[1,2,3]", list.get("members").toString());
    }

    @Test
    public void sharesTextAndForwardsALetter() throws Exception {
        // The shared text travels under key_string, and open adds the action code.
        Intent share = new Intent(RuntimeEnvironment.getApplication(), CreateMessageActivity.class)
                .putExtra("key_string", "http://127.0.0.1:18080/news/1");
        CreateMessageActivity act = open(59, share);
        pick(act, "李四");
        act.findViewById(R.id.btn_ok).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(act::isFinishing);
        assertEquals("http://127.0.0.1:18080/news/1", lastMessage().get("content").getAsString());

        // lisi's letter, forwarded to wangwu
        JsonObject reply = new OtherUser(2).call("create", "to_uids", "1", "content", "开会通知");
        PersonalLetter letter = new PersonalLetterStruct(new JSONObject(reply.toString())).getPersonalLetter();
        Intent forward = new Intent(RuntimeEnvironment.getApplication(), CreateMessageActivity.class)
                .putExtra("personal_letter", letter);
        act = open(61, forward);
        pick(act, "王五");
        act.findViewById(R.id.btn_ok).performClick();
        CreateMessageActivity forwarding = act;
        TestSupport.waitFor(forwarding::isFinishing);
        JsonObject copy = lastMessage();
        assertEquals("开会通知", copy.get("content").getAsString());
        // The forward must land in the list whose min_max is 1_3.
        assertEquals("1_3", TestSupport.server().store.byId("pl_lists", copy.get("list_id").getAsInt())
                .get("min_max").getAsString());
    }

    /**
     * Puts the action code under AppConfig.ActionCode.ACTION_KEY on the caller's intent, which is
     * changed in place, and builds the activity through setup.
     */
    private static CreateMessageActivity open(int action, Intent intent) {
        intent.putExtra(AppConfig.ActionCode.ACTION_KEY, action);
        return Robolectric.buildActivity(CreateMessageActivity.class, intent).setup().get();
    }

    /** Follow and groups, then the official organisation, then the member with this name. */
    public static void pick(CreateMessageActivity act, String name) throws Exception {
        // Opens the follow-and-group picker; each level it shows is pushed as a fragment, which
        // level() counts.
        act.findViewById(R.id.item_find_from_follow_and_group).performClick();
        TestSupport.waitFor(() -> level(act, 1) != null && row(level(act, 1), "官方组织") != null);
        row(level(act, 1), "官方组织").performClick();
        TestSupport.waitFor(() -> level(act, 2) != null && row(level(act, 2), name) != null);
        row(level(act, 2), name).performClick();
        // back to the first level for the next pick
        act.onBackPressed();
        act.onBackPressed();
        TestSupport.waitFor(() -> act.getSupportFragmentManager().getFragments().isEmpty());
    }

    /** The list of the n-th pushed level, or null while it is not there. */
    private static ListView level(CreateMessageActivity act, int n) {
        java.util.List<android.support.v4.app.Fragment> fs = act.getSupportFragmentManager().getFragments();
        // Yields null unless exactly n fragments are present, so a wait on level 2 passes only
        // once the second level has been pushed; otherwise it returns the lv list of the n-th
        // fragment.
        return fs.size() != n ? null : (ListView) fs.get(n - 1).getView().findViewById(R.id.lv);
    }

    /** The row of the list showing this name, or null. */
    private static android.view.View row(ListView lv, String name) {
        // Builds each row view from the adapter and returns the first one whose tv_name equals the
        // name. Rows without a tv_name are skipped, and an empty adapter or no match gives null.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            android.view.View v = lv.getAdapter().getView(i, null, lv);
            TextView tv = (TextView) v.findViewById(R.id.tv_name);
            if (tv != null && name.equals(tv.getText().toString())) {
                return v;
            }
        }
        return null;
    }

    private static JsonObject lastMessage() throws Exception {
        // The last element of pl_messages is taken as the newest letter.
        JsonArray all = TestSupport.server().store.table("pl_messages");
        return all.get(all.size() - 1).getAsJsonObject();
    }
}
