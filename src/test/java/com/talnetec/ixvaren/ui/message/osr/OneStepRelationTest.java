/*
 * Tests the one-step-relation chat from the consulting user's side, signed in as zhangsan. One
 * test sends a message and opens the members grid; the other receives a message from user 2 and
 * forwards it as a personal letter through CreateMessageActivity. Each test resets the stub server
 * and keeps its Store, whose tables the assertions read to see what reached the server. The chat
 * is opened with an intent carrying a hand-built OneStepRelation, and screens it starts are built
 * from the intent the shadow recorded.
 */
package com.talnetec.ixvaren.ui.message.osr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.model.OneStepRelation;
import com.talnetec.ixvaren.ui.message.OtherUser;
import com.talnetec.ixvaren.ui.message.pl.CreateMessageActivity;
import com.talnetec.ixvaren.ui.message.pl.CreateMessageActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/**
 * C10: a web page's "consult" opens a one-step-relation chat; a message is sent; its members are listed;
 * a message is forwarded as a letter.
 */
@RunWith(RobolectricTestRunner.class)
public class OneStepRelationTest {

    /**
     * Stub-server data from the reset in setUp; tables come back as JSON arrays, and rows can be
     * fetched by id.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        store = TestSupport.reset().store;
        TestSupport.signIn("zhangsan");
    }

    @Test
    public void sendsAMessageAndListsTheMembers() throws Exception {
        // what WebActivity's consultOnline does for {"consultType": "one_step_relation"}
        OneStepRelation osr = new OneStepRelation();
        osr.setId("repair_desk");
        osr.setName("报修服务台");
        // The chat reads the relation from the extra named one_step_relation; only its id and name
        // are set here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OneStepRelationMessageListActivity.class)
                .putExtra("one_step_relation", osr);
        OneStepRelationMessageListActivity chat = Robolectric.buildActivity(OneStepRelationMessageListActivity.class,
                intent).setup().get();
        ListView lv = (ListView) chat.findViewById(R.id.lv_messages);

        ((EditText) chat.findViewById(R.id.edt_content)).setText("宿舍空调坏了");
        chat.findViewById(R.id.btn_send).performClick();
        // A send counts as done once the server table has one row, the chat shows one row, and
        // that row's send status is GONE.
        TestSupport.waitFor(() -> store.table("osr_messages").size() == 1 && lv.getCount() == 1
                && lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_send_status).getVisibility() == View.GONE);
        // As the first row of a freshly reset table, the message is fetched by id 1.
        JsonObject sent = store.byId("osr_messages", 1);
        assertEquals("宿舍空调坏了", sent.get("content").getAsString());
        assertEquals("repair_desk", sent.get("one_step_relation_id").getAsString());

        chat.findViewById(R.id.header_right).performClick();
        OneStepRelationMembersActivity members = Robolectric.buildActivity(OneStepRelationMembersActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        GridView gv = (GridView) members.findViewById(R.id.gv_one_step_members);
        // The grid gets its adapter only once the members have loaded, so rows are read only after
        // that.
        TestSupport.waitFor(() -> gv.getAdapter() != null);
        // the desk's staff, then the user who wrote
        assertEquals("李四", ((TextView) gv.getAdapter().getView(0, null, gv).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("张三", ((TextView) gv.getAdapter().getView(1, null, gv).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void forwardsAMessageAsALetter() throws Exception {
        // User 2 writes to the desk first, so the chat opens with exactly one message to forward.
        new OtherUser(2).callApi("OneStepRelation", "send", "one_step_relation_id", "repair_desk",
                "one_step_relation_name", "报修服务台", "content", "空调已修好");
        OneStepRelation osr = new OneStepRelation();
        osr.setId("repair_desk");
        osr.setName("报修服务台");
        OneStepRelationMessageListActivity chat = Robolectric.buildActivity(OneStepRelationMessageListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OneStepRelationMessageListActivity.class)
                        .putExtra("one_step_relation", osr)).setup().get();
        ListView lv = (ListView) chat.findViewById(R.id.lv_messages);
        TestSupport.waitFor(() -> lv.getCount() == 1);

        // A long click on the message row starts CreateMessageActivity, which is then built from
        // the recorded intent.
        lv.getAdapter().getView(0, null, lv).performLongClick();
        CreateMessageActivity act = Robolectric.buildActivity(CreateMessageActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        // Reuses the picker helper of CreateMessageActivityTest to choose the recipient.
        CreateMessageActivityTest.pick(act, "王五");
        act.findViewById(R.id.btn_ok).performClick();
        TestSupport.waitFor(act::isFinishing);
        JsonArray letters = store.table("pl_messages");
        // The forwarded copy is the last row of pl_messages; its list_id must point at a pl_lists
        // row whose min_max is 1_3.
        JsonObject copy = letters.get(letters.size() - 1).getAsJsonObject();
        assertEquals("空调已修好", copy.get("content").getAsString());
        assertEquals("1_3", store.byId("pl_lists", copy.get("list_id").getAsInt()).get("min_max").getAsString());
    }
}
