/*
 * Tests the supply and demand list of the home tab with Robolectric and a StubServer, signed in as
 * zhangsan. setUp opens the list and keeps the activity and its list view in fields, so every test
 * starts from a loaded list and reads results back through contents() or the list data. New posts
 * go through the header's popup to the create screen. There a type must come back from the type
 * list as an activity result, and pictures arrive as an EventBus event keyed by the requester id.
 * Results between screens are passed back by hand with receiveResult, and prompts are answered
 * through confirm().
 */
package com.talnetec.ixvaren.ui.home.app.supply_demand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Bitmap;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.select.IImage;
import cn.ixvaren.android.utils.image.select.event.OnSelectImageMultipleEvent;
import cn.ixvaren.android.utils.image.select.impl.LocalImage;

import com.google.gson.JsonObject;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.model.SupplyDemand;
import com.talnetec.ixvaren.ui.home.AppTabTest;
import com.talnetec.ixvaren.ui.home.ChooseErShouTypeActivity;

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
 * Supply and demand (jobs A7-A9) against the stand-in server: the list and its category filter,
 * posting with pictures, the detail with comments, deleting.
 */
@RunWith(RobolectricTestRunner.class)
public class SupplyDemandTest {

    private StubServer server;
    /**
     * Shared with the helpers: moreAction taps this activity's header, and this list receives
     * results from the screens it started.
     */
    private SupplyDemandActivity list;
    /**
     * The list view whose data contents() reads; each test starts from the state of the first load
     * in setUp.
     */
    private SupplyDemandListView lv;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
        TestSupport.signIn("zhangsan");
        // the second-hand goods app: supply
        list = Robolectric.buildActivity(SupplyDemandActivity.class,
                AppTabTest.openHomeApp(server, "二手商品")).setup().get();
        lv = (SupplyDemandListView) list.findViewById(R.id.lv_supply_demand_list);
        // Waits until the first load has finished and has rows, so contents() sees the full list.
        TestSupport.waitFor(() -> !lv.isRefreshOrLoading() && lv.getListData().size() > 0);
    }

    /**
     * Each content is followed by ';' in list order, so an empty list gives "".
     */
    private String contents() {
        StringBuilder sb = new StringBuilder();
        for (Object o : lv.getListData()) {
            sb.append(((SupplyDemand) o).getContent()).append(';');
        }
        return sb.toString();
    }

    /** The header's more button, then the action at that index of its window. */
    private void moreAction(int index) {
        // The header button opens a popup whose content view is a LinearLayout, and index picks
        // its child: 0 opens the create screen, 1 the category filter.
        list.findViewById(R.id.header_right).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((LinearLayout) window.getContentView()).getChildAt(index).performClick();
    }

    /** The OK button of the prompt on top; the dialog hands the click on through the main looper. */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the posted click handler at once, so the action behind the prompt has
        // started before the caller waits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listFiltersByCategory() throws Exception {
        assertEquals("出一台旧笔记本电脑，配置够写代码;出售二手教材《高等数学》上下册，九成新;", contents());

        moreAction(1);
        // 书籍
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The filter reloads from the server, so the list is polled until only the book post
        // remains.
        TestSupport.waitFor(() -> contents().equals("出售二手教材《高等数学》上下册，九成新;"));
        // Item 1 of the category dialog is BOOK, which the remaining post carries.
        assertEquals(SupplyDemand.SupplyDemandCategory.BOOK, ((SupplyDemand) lv.getListData().get(0)).getCategory());
    }

    @Test
    public void postWithTwoPicturesShowsInList() throws Exception {
        CreateSupplyDemandActivity create = openCreate();
        chooseFirstType(create);
        ((TextView) create.findViewById(R.id.edt_content)).setText("出两张演唱会门票");

        create.findViewById(R.id.tv_add_image_from_local).performClick();
        // The picker is never really opened; its requester id is read from the started intent so
        // the event below is addressed to this screen, with 0 as the fallback if the extra is
        // missing.
        long requesterId = shadowOf(create).getNextStartedActivity().getLongExtra("requester_id", 0);
        ArrayList<IImage> images = new ArrayList<>();
        images.add(new LocalImage(picture("a.png").getAbsolutePath()));
        images.add(new LocalImage(picture("b.png").getAbsolutePath()));
        // Posting the event as the picker would delivers both images, and the screen adds one view
        // per image, so the container holds 2 children.
        EventBus.getDefault().post(new OnSelectImageMultipleEvent(requesterId, images));
        assertEquals(2, ((LinearLayout) create.findViewById(R.id.ll_added_pic_container)).getChildCount());

        create.findViewById(R.id.header_right).performClick();
        // The create screen finishes once the server has stored the row.
        TestSupport.waitFor(create::isFinishing);

        JsonObject row = server.store.find("supply_demands", "content", "出两张演唱会门票");
        // Type 1 is stored for this post, and the category is BOOK's numeric value, taken from the
        // chosen type.
        assertEquals(1, row.get("type").getAsInt());
        assertEquals(SupplyDemand.SupplyDemandCategory.BOOK.getVal(), row.get("category").getAsInt());
        // Both pictures end up attached to the stored row.
        assertEquals(2, row.getAsJsonArray("attach_pics").size());
        // the new post is on top of the list
        SupplyDemand first = (SupplyDemand) lv.getListData().get(0);
        assertEquals("出两张演唱会门票", first.getContent());
        assertEquals(2, first.getAttachPics().size());
    }

    @Test
    public void emptyPostIsRefusedAndNothingIsSent() throws Exception {
        CreateSupplyDemandActivity create = openCreate();
        ((TextView) create.findViewById(R.id.edt_content)).setText("有内容");
        // No type has been chosen yet, and the type check fires before the content check.
        create.findViewById(R.id.header_right).performClick();
        assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());

        chooseFirstType(create);
        ((TextView) create.findViewById(R.id.edt_content)).setText("   ");
        // Content of spaces only is refused, so the content is checked after trimming.
        create.findViewById(R.id.header_right).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        // The store still holds three rows, so neither attempt added one.
        assertEquals(3, server.store.table("supply_demands").size());
    }

    @Test
    public void detailCommentDeleteCommentAndDeletePost() throws Exception {
        // zhangsan's own post, opened from its row
        server.store.byId("supply_demands", 2).addProperty("creator", 1);
        // Post 2 now belongs to zhangsan, and the list is reloaded so its row carries the new
        // owner.
        lv.refreshNew();
        TestSupport.waitFor(() -> !lv.isRefreshOrLoading());
        ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(0, null, lv).performClick();
        // Tapping row 0, the laptop post with id 2, starts the detail.
        Intent intent = shadowOf(list).getNextStartedActivity();
        SupplyDemandDetailActivity detail = Robolectric.buildActivity(SupplyDemandDetailActivity.class, intent).setup().get();
        TextView tvContent = (TextView) detail.findViewById(R.id.tv_supply_demand_detail_content);
        TestSupport.waitFor(() -> tvContent.getText().length() > 0);
        assertEquals("出一台旧笔记本电脑，配置够写代码", tvContent.getText().toString());

        detail.findViewById(R.id.ll_action_comment).performClick();
        // The comment screen is started for a result, which has to be fed back to the detail by
        // hand below.
        Intent commentIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        SupplyDemandCommentActivity comment = Robolectric.buildActivity(SupplyDemandCommentActivity.class,
                commentIntent).setup().get();
        ((TextView) comment.findViewById(R.id.edt_comment_content)).setText("还能便宜点吗");
        comment.findViewById(R.id.header_right).performClick();
        TestSupport.waitFor(comment::isFinishing);
        JsonObject stored = server.store.find("app_comments", "comment", "还能便宜点吗");
        // The comment is tied to post 2.
        assertEquals(2, stored.get("app_item_id").getAsInt());

        // Passing the comment screen's result back makes the detail add the new comment at the top
        // of its container.
        shadowOf(detail).receiveResult(commentIntent, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
        LinearLayout comments = (LinearLayout) detail.findViewById(R.id.ll_supply_demand_detail_comment_container);
        assertEquals("还能便宜点吗", ((TextView) comments.getChildAt(0).findViewById(R.id.tv_comment_content)).getText());

        // the own comment: reply or delete
        comments.getChildAt(0).performClick();
        // Tapping one's own comment offers reply and delete; item 1 deletes after confirmation.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        confirm();
        TextView tvCount = (TextView) detail.findViewById(R.id.tv_supply_demand_detail_comment_count);
        // The count label reads 评论 0 once the deletion is back, while the store keeps one comment
        // from elsewhere.
        TestSupport.waitFor(() -> "评论 0".equals(tvCount.getText().toString()));
        assertEquals(1, server.store.table("app_comments").size());

        detail.findViewById(R.id.header_right).performClick();
        // On one's own post the header opens a menu whose item 1 deletes the post.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        confirm();
        TestSupport.waitFor(detail::isFinishing);
        assertNull(server.store.byId("supply_demands", 2));
        // The deleted post also leaves the open list without a reload.
        assertEquals("出售二手教材《高等数学》上下册，九成新;", contents());

        // a comment from another post's detail: back in the list, its row counts it
        ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(0, null, lv).performClick();
        // This time the detail was started for a result, so its return can update the list row.
        intent = shadowOf(list).getNextStartedActivityForResult().intent;
        SupplyDemandDetailActivity other = Robolectric.buildActivity(SupplyDemandDetailActivity.class, intent).setup().get();
        // TextView.length() is the text length, so the wait ends once the detail has loaded.
        TestSupport.waitFor(() -> ((TextView) other.findViewById(R.id.tv_supply_demand_detail_content)).length() > 0);
        other.findViewById(R.id.ll_action_comment).performClick();
        commentIntent = shadowOf(other).getNextStartedActivityForResult().intent;
        comment = Robolectric.buildActivity(SupplyDemandCommentActivity.class, commentIntent).setup().get();
        ((TextView) comment.findViewById(R.id.edt_comment_content)).setText("还在卖吗");
        comment.findViewById(R.id.header_right).performClick();
        TestSupport.waitFor(comment::isFinishing);
        shadowOf(other).receiveResult(commentIntent, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
        other.findViewById(R.id.header_left).performClick();
        // header_left leaves the detail, and its result, handed to the list, updates that row's
        // comment count.
        shadowOf(list).receiveResult(intent, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
        // The remaining post's row now counts 2 comments.
        assertEquals(2, ((SupplyDemand) lv.getListData().get(0)).getCommentCount());
    }

    private CreateSupplyDemandActivity openCreate() {
        // Index 0 of the header popup opens the create screen.
        moreAction(0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(CreateSupplyDemandActivity.class, intent).setup().get();
    }

    /** The type row opens the type list; its first entry (书籍) comes back as the result. */
    private static void chooseFirstType(CreateSupplyDemandActivity create) {
        create.findViewById(R.id.ll_type).performClick();
        Intent intent = shadowOf(create).getNextStartedActivityForResult().intent;
        ChooseErShouTypeActivity choose = Robolectric.buildActivity(ChooseErShouTypeActivity.class, intent).setup().get();
        ((ListView) choose.findViewById(R.id.lv_type)).performItemClick(null, 0, 0);
        // The type screen's result is handed back by hand, since no real activity stack returns
        // it.
        shadowOf(create).receiveResult(intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("书籍", ((TextView) create.findViewById(R.id.tv_type)).getText().toString());
    }

    /**
     * Writes a 40 by 30 PNG into the app's cache directory and returns the file, giving the picker
     * event a real local file; PNG is lossless, so the quality value 100 has no effect.
     */
    private static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
