/*
 * Runs the home feed screens under Robolectric, with a StubServer whose in-memory store each test
 * seeds and reads directly. setUp resets the store and signs a user in. Each test then opens
 * HomeActivity or a detail screen through WeiboTestSupport, clicks views, and polls with
 * TestSupport.waitFor until background list loads or server writes settle. Assertions check both
 * what the lists and labels show and what rows the store keeps. The static helpers waitLoaded,
 * ids, text and confirm are also imported by WeiboPublishTest.
 */
package com.talnetec.ixvaren.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Comment;
import com.talnetec.ixvaren.model.Topic;
import com.talnetec.ixvaren.model.Weibo;
import com.talnetec.ixvaren.model.WeiboLikedUser;
import com.talnetec.ixvaren.ui.home.action.XXListView;
import com.talnetec.ixvaren.ui.home.app.topic.TopicActivity;
import com.talnetec.ixvaren.ui.home.app.topic.TopicListView;
import com.talnetec.ixvaren.ui.home.app.topic.TopicWeiboActivity;
import com.talnetec.ixvaren.ui.listview.BaseListView;
import com.talnetec.ixvaren.widget.WeiboAttachFilesView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * The feed app (jobs W1-W5) against the stand-in server: the organisation's and the followed users'
 * feeds, a weibo's detail with its forwards, comments and likes, like and unlike, deleting one's own
 * comment and weibo, hot topics and a topic's weibos.
 */
@RunWith(RobolectricTestRunner.class)
public class WeiboFeedTest {

    /**
     * Replaced in every setUp; tests insert or remove rows through its store to arrange a case,
     * then query the store to see what the app sent.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Resetting before signing in means rows added or deleted by one test never reach the
        // next.
        server = WeiboTestSupport.reset();
        TestSupport.signIn("zhangsan");
    }

    @Test
    public void feedShowsOrgAndFollowedWeibosRefreshesAndPagesDown() throws Exception {
        HomeActivity home = WeiboTestSupport.openFeed();
        HomeListView orgList = (HomeListView) home.findViewById(R.id.lv_org_weibo);
        // The seeded organisation feed has weibos 4, 3, 2 and 1, and weibo 4 comes first because
        // it is pinned.
        assertEquals("[4, 3, 2, 1]", ids(orgList.getListData()));
        assertTrue(((Weibo) orgList.getListData().get(0)).isTop());

        // 24 more weibos: a refresh shows the card and the newest 19, paging down the other 9
        for (int i = 0; i < 24; i++) {
            // ctime grows with i, so the row inserted last (i = 23) is the newest and lands right
            // under the pinned weibo after a refresh.
            JsonObject row = new JsonObject();
            row.addProperty("uid", 2);
            row.addProperty("company_id", 1);
            row.addProperty("content", "第" + i + "条");
            row.addProperty("ctime", 1694000000 + i);
            row.addProperty("is_top", 0);
            row.addProperty("forward_of", 0);
            row.addProperty("transpond_id", 0);
            row.add("type_data", new JsonArray());
            server.store.insert("weibos", row);
        }
        // After the refresh the list holds 20 rows: pinned weibo 4 plus the 19 newest of the 24
        // inserted rows.
        orgList.refreshNew();
        waitLoaded(orgList);
        assertEquals(20, orgList.getListData().size());
        assertEquals(4, ((Weibo) orgList.getListData().get(0)).getWeiboId());
        assertEquals("第23条", ((Weibo) orgList.getListData().get(1)).getContent());
        // Paging down adds the 5 remaining inserted rows and seeded weibos 3, 2 and 1: 20 + 8 =
        // 28, with weibo 1, the oldest, last at index 27.
        orgList.refreshFooter();
        // The size check is needed because the loading flag alone could read false before the
        // footer load has begun.
        TestSupport.waitFor(() -> !orgList.isRefreshOrLoading() && orgList.getListData().size() > 20);
        assertEquals(28, orgList.getListData().size());
        assertEquals(1, ((Weibo) orgList.getListData().get(27)).getWeiboId());

        // zhangsan follows lisi: lisi's weibo of the other organisation, not wangwu's forward
        home.findViewById(R.id.tv_tab_follow).performClick();
        // Clicking the follow tab switches to a second HomeListView, and the test waits for that
        // list to load on its own.
        HomeListView followList = (HomeListView) home.findViewById(R.id.lv_follow_weibo);
        waitLoaded(followList);
        String followed = ids(followList.getListData());
        // ids() formats the list as "[a, b, ...]", so the substring checks run against that text.
        assertTrue(followed, followed.contains("5"));
        assertFalse(followed, followed.contains(", 3,"));
    }

    @Test
    public void detailShowsTextPicturesVoiceFilesForwardsCommentsAndLikes() throws Exception {
        WeiboDetailActivity1 detail = WeiboTestSupport.openDetail(WeiboTestSupport.openFeed(), 1);
        assertEquals("大家好，新学期开始了 #开学季#", text(detail, R.id.tv_weibo_content));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.nine_grid_view).getVisibility());
        // The text(View, int) overload reads the duration label from inside the voice view and not
        // from the whole activity.
        assertEquals("5\"", text(detail.findViewById(R.id.voice_view), R.id.tv_audio_durantion));
        WeiboAttachFilesView files = (WeiboAttachFilesView) detail.findViewById(R.id.attach_file_list);
        // The attachment view's first child is a TextView holding the first file's name.
        assertEquals("新生手册.pdf", ((TextView) files.getChildAt(0)).getText().toString());
        assertEquals("转发 1", text(detail, R.id.tv_transpond_tab));

        XXListView comments = (XXListView) detail.findViewById(R.id.lv_comment);
        waitLoaded(comments);
        assertEquals("欢迎！", ((Comment) comments.getListData().get(0)).getContent());

        // The like tab is clicked before its list is read, and waitLoaded then waits for that
        // list's rows.
        detail.findViewById(R.id.tv_like_tab).performClick();
        XXListView likes = (XXListView) detail.findViewById(R.id.lv_like);
        waitLoaded(likes);
        assertEquals("张三", ((WeiboLikedUser) likes.getListData().get(0)).getUserName());
        assertEquals(2, likes.getListData().size());

        detail.findViewById(R.id.tv_transpond_tab).performClick();
        XXListView forwards = (XXListView) detail.findViewById(R.id.lv_transpond);
        waitLoaded(forwards);
        assertEquals("转发一下，欢迎新同学", ((Weibo) forwards.getListData().get(0)).getContent());
    }

    @Test
    public void forwardedOriginalAndCardWeiboOpenFromTheFeed() throws Exception {
        HomeActivity home = WeiboTestSupport.openFeed();
        // Weibo 3 is a forward. Clicking its embedded content starts another detail screen, and
        // the original, weibo 1, travels serialized in the "weibo" extra.
        WeiboDetailActivity1 forward = WeiboTestSupport.openDetail(home, 3);
        forward.findViewById(R.id.tv_trans_weibo_content).performClick();
        Intent original = shadowOf(forward).getNextStartedActivity();
        assertEquals(WeiboDetailActivity1.class.getName(), original.getComponent().getClassName());
        assertEquals(1, ((Weibo) original.getSerializableExtra("weibo")).getWeiboId());

        // Weibo 4 is the pinned card, so it opens CardWeiboDetailActivity1 rather than the normal
        // detail.
        WeiboTestSupport.clickWeibo(home, 4);
        Intent card = shadowOf(home).getNextStartedActivity();
        assertEquals(CardWeiboDetailActivity1.class.getName(), card.getComponent().getClassName());
        // Robolectric records started activities without launching them, so the card screen is
        // built from the captured intent.
        CardWeiboDetailActivity1 cardDetail = Robolectric.buildActivity(CardWeiboDetailActivity1.class, card).setup().get();
        assertEquals("开学典礼通知", text(cardDetail, R.id.tv_title));
        assertEquals("周一上午九点在体育馆举行开学典礼，请同学们准时参加。", text(cardDetail, R.id.tv_content));
    }

    @Test
    public void aMentionWithALongNumberShowsAsText() throws Exception {
        // lisi mentions a teacher with a phone number in brackets, longer than any user id
        JsonObject row = new JsonObject();
        row.addProperty("uid", 2);
        row.addProperty("company_id", 1);
        row.addProperty("content", "有事请联系@王老师(13800138000)");
        row.addProperty("ctime", 1695000000);
        row.addProperty("is_top", 0);
        row.addProperty("forward_of", 0);
        row.addProperty("transpond_id", 0);
        row.add("type_data", new JsonArray());
        // insert returns the stored row with its generated id, which the detail screen is then
        // opened on.
        int weiboId = server.store.insert("weibos", row).get("id").getAsInt();
        WeiboDetailActivity1 detail = WeiboTestSupport.openDetail(WeiboTestSupport.openFeed(), weiboId);
        assertEquals("有事请联系@王老师(13800138000)", text(detail, R.id.tv_weibo_content));
    }

    @Test
    public void likeAndUnlike() throws Exception {
        HomeActivity home = WeiboTestSupport.openFeed();
        WeiboDetailActivity1 detail = WeiboTestSupport.openDetail(home, 2);
        // The like label changes at once on click, and the store count is polled afterwards
        // because the write to the server finishes later.
        detail.findViewById(R.id.ll_wb_action_like).performClick();
        assertEquals("赞 2", text(detail, R.id.tv_like_tab));
        TestSupport.waitFor(() -> likesOf(2) == 2);
        // the feed's row under the detail counts it too
        List<BaseModel> feed = ((HomeListView) home.findViewById(R.id.lv_org_weibo)).getListData();
        // Finds the feed entry equal to the weibo carried by the detail intent, showing that the
        // like count also reaches the feed row behind the detail.
        assertEquals(2, ((Weibo) feed.get(feed.indexOf(detail.getIntent().getSerializableExtra("weibo")))).getLikes());

        detail.findViewById(R.id.ll_wb_action_like).performClick();
        assertEquals("赞 1", text(detail, R.id.tv_like_tab));
        TestSupport.waitFor(() -> likesOf(2) == 1);

        // the weibo is deleted on the server meanwhile: the refused like is taken back
        server.store.remove("weibos", 2);
        // With the row gone the server refuses the like. The label first shows 2, then returns to
        // 1, and the like icon ends up unselected.
        detail.findViewById(R.id.ll_wb_action_like).performClick();
        assertEquals("赞 2", text(detail, R.id.tv_like_tab));
        TestSupport.waitFor(() -> "赞 1".equals(text(detail, R.id.tv_like_tab)));
        assertFalse(detail.findViewById(R.id.iv_like).isSelected());
    }

    @Test
    public void deleteOwnCommentThenOwnWeiboFromMoreOperations() throws Exception {
        WeiboDetailActivity1 detail = WeiboTestSupport.openDetail(WeiboTestSupport.openFeed(), 2);
        XXListView comments = (XXListView) detail.findViewById(R.id.lv_comment);
        waitLoaded(comments);
        // the newest comment is zhangsan's own reply: reply or delete
        assertEquals(2, ((Comment) comments.getListData().get(0)).getCommentId());
        // getView at the header count gives the first data row, and clicking it opens a dialog
        // whose item 1 deletes the comment. confirm() then presses the dialog's positive button.
        comments.getAdapter().getView(comments.getHeaderViewsCount(), null, comments).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        confirm();
        // Waits for both the store row to be gone and the list to shrink to one row, so the delete
        // has happened on the server and in the UI.
        TestSupport.waitFor(() -> server.store.byId("weibo_comments", 2) == null && comments.getListData().size() == 1);

        detail.findViewById(R.id.header_right).performClick();
        AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = more.getListView().getAdapter();
        // For one's own weibo the last item of the more-operations dialog is the delete entry.
        assertEquals("删除", items.getItem(items.getCount() - 1).toString());
        shadowOf(more).clickOnItem(items.getCount() - 1);
        confirm();
        // The detail screen finishes after a successful delete, so the test waits for isFinishing
        // before checking the store.
        TestSupport.waitFor(detail::isFinishing);
        assertNull(server.store.byId("weibos", 2));
    }

    @Test
    public void anAdminOfTheOrganisationDeletesAnothersWeiboAMemberMayNot() throws Exception {
        // zhangsan administers 官方组织: lisi's weibo
        WeiboDetailActivity1 detail = WeiboTestSupport.openDetail(WeiboTestSupport.openFeed(), 1);
        detail.findViewById(R.id.header_right).performClick();
        ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        assertEquals("删除", items.getItem(items.getCount() - 1).toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(items.getCount() - 1);
        confirm();
        TestSupport.waitFor(detail::isFinishing);
        assertNull(server.store.byId("weibos", 1));

        // lisi is a member only: zhangsan's weibo offers her neither transfer nor delete
        TestSupport.signIn("lisi");
        // Signing in as the other user and opening the feed again reloads it for that account.
        WeiboDetailActivity1 other = WeiboTestSupport.openDetail(WeiboTestSupport.openFeed(), 2);
        other.findViewById(R.id.header_right).performClick();
        // A plain member gets three items. The admin's menu above also holds the delete item as
        // its last entry.
        assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
    }

    @Test
    public void hotTopicsAndATopicsWeibos() throws Exception {
        TopicActivity topics = Robolectric.buildActivity(TopicActivity.class).setup().get();
        GridView hot = (GridView) topics.findViewById(R.id.gv_hot_topic);
        // The hot-topic grid fills asynchronously, and two seeded topics are expected.
        TestSupport.waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() == 2);
        TopicListView list = (TopicListView) topics.findViewById(R.id.lv_topics);
        waitLoaded(list);
        assertEquals("开学季", ((Topic) list.getListData().get(0)).getName());
        assertEquals("大家好，新学期开始了 #开学季#", ((Topic) list.getListData().get(0)).getWeiboContent());

        // Clicking hot item 0 starts TopicWeiboActivity, with the topic name wrapped in # marks in
        // the "topic" extra.
        hot.performItemClick(null, 0, 0);
        Intent intent = shadowOf(topics).getNextStartedActivity();
        assertEquals("#开学季#", intent.getStringExtra("topic"));
        TopicWeiboActivity topicWeibos = Robolectric.buildActivity(TopicWeiboActivity.class, intent).setup().get();
        BaseListView weibos = (BaseListView) WeiboTestSupport.findList(topicWeibos.findViewById(R.id.fl_weibo_list));
        waitLoaded(weibos);
        // Only weibo 1 carries that topic.
        assertEquals("[1]", ids(weibos.getListData()));

        // published from the topic page, with its topic filled in: first on it
        topicWeibos.findViewById(R.id.header_right).performClick();
        CreateWeiboActivity create = Robolectric.buildActivity(CreateWeiboActivity.class,
                shadowOf(topicWeibos).getNextStartedActivity()).setup().get();
        EditText content = (EditText) create.findViewById(R.id.edt_weibo_content);
        content.append("我也来了");
        create.findViewById(R.id.header_right).performClick();
        // Waits for a new weibo, with an id above the only earlier one, to reach the top of the
        // topic's list.
        TestSupport.waitFor(() -> ((Weibo) weibos.getListData().get(0)).getWeiboId() > 1);
        assertEquals("#开学季# 我也来了", ((Weibo) weibos.getListData().get(0)).getContent());
        assertEquals(2, weibos.getListData().size());
    }

    /**
     * Scans the whole weibo_likes table and counts the rows whose weibo_id matches. It returns 0
     * if there are none.
     */
    private int likesOf(int weiboId) {
        int count = 0;
        for (Object o : server.store.table("weibo_likes")) {
            if (((JsonObject) o).get("weibo_id").getAsInt() == weiboId) {
                count++;
            }
        }
        return count;
    }

    /**
     * Waits until loading has stopped and at least one row is present. It fits only lists that are
     * expected to hold rows, because an empty list keeps it waiting.
     */
    static void waitLoaded(BaseListView list) throws InterruptedException {
        TestSupport.waitFor(() -> !list.isRefreshOrLoading() && !list.getListData().isEmpty());
    }

    /**
     * Adds the separator only once the builder holds more than "[", so ids 4 and 3 give "[4, 3]"
     * and an empty list gives "[]". Models that are not Weibo fail on the cast.
     */
    static String ids(List<BaseModel> weibos) {
        StringBuilder sb = new StringBuilder("[");
        for (BaseModel m : weibos) {
            sb.append(sb.length() > 1 ? ", " : "").append(((Weibo) m).getWeiboId());
        }
        return sb.append("]").toString();
    }

    /**
     * Looks the id up in the whole activity. The target view must be a TextView, or the cast
     * throws.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Same lookup as above, but limited to the views under parent, for labels inside a nested
     * widget.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Presses the positive button of the most recent dialog of any kind, which must be an
     * AlertDialog. It is used after a menu click has opened a confirmation.
     */
    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
