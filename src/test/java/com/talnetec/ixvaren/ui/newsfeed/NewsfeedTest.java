/*
 * Drives the Newsfeed tab of MainActivity under Robolectric against a StubServer that is reset and
 * signed in before each test. The helpers click the tab manager's third item and poll with
 * TestSupport.waitFor until the NewsfeedFragment and its channel TabLayout exist. A channel's
 * NewsfeedListFragment page is then found among that fragment's child fragments by its channel
 * argument. Each test checks both the views (tab titles, adapter view types, comment counts) and
 * the rows in server.store, so one assertion pair covers what is shown and what was stored.
 * mainController is replaced by every openNewsfeedTab call, and articleList reads the activity
 * from it.
 */
package com.talnetec.ixvaren.ui.newsfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvaren.android.view.banner.FlyBanner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.ui.MainActivity;
import com.talnetec.ixvaren.ui.newsfeed.model.NewsfeedChannel;
import com.talnetec.ixvaren.util.ui.WebNewsfeedActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * The Newsfeed tab (jobs N1, N2) against the stand-in server: channels shown, edited, reordered
 * and kept; a channel's articles in their styles; an article commented on; its comment list.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsfeedTest {

    /**
     * Returned by TestSupport.reset in setUp; the tests read its store tables to see what the app
     * sent to the server.
     */
    private StubServer server;
    /**
     * Set by openNewsfeedTab; articleList takes the current activity from it, so it can only be
     * used after the tab has been opened.
     */
    private ActivityController<MainActivity> mainController;

    @Before
    public void setUp() throws Exception {
        // The server is obtained first and the sign-in made after it, so each test starts from
        // that server's state with a signed-in user.
        server = TestSupport.reset();
        TestSupport.signIn("zhangsan");
    }

    /** Starts the main screen, opens the Newsfeed tab and waits for its channel tabs. */
    private View openNewsfeedTab() throws Exception {
        // setup() runs create, start and resume, so the activity is fully started before its tab
        // item is clicked.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        // Clicking the tab manager's item at index 2 is what brings up NewsfeedFragment; nothing
        // else attaches it here.
        main.getTabManager().getItemAt(2).performClick();
        // The wait checks the fragment before its view, and the && stops at the first failure, so
        // getView is never called on a null fragment; getView stays null until the fragment has
        // created its view.
        TestSupport.waitFor(() -> newsfeedFragment(main) != null && newsfeedFragment(main).getView() != null);
        View tab = newsfeedFragment(main).getView();
        TabLayout tabs = (TabLayout) tab.findViewById(R.id.tablayout_newsfeed);
        // Tabs appear only once the channels have been filled in, so a count above zero is the
        // readiness signal the tests depend on.
        TestSupport.waitFor(() -> tabs.getTabCount() > 0);
        return tab;
    }

    /**
     * Walks the activity's fragments in order and returns the first NewsfeedFragment, or null
     * while none is attached; callers poll on that null.
     */
    private static NewsfeedFragment newsfeedFragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsfeedFragment) {
                return (NewsfeedFragment) f;
            }
        }
        return null;
    }

    /** The article list of the channel's page, once its first page has loaded. */
    private NewsfeedListView articleList(int channelId) throws Exception {
        NewsfeedFragment newsfeed = newsfeedFragment(mainController.get());
        // A one-element array lets the polling lambda hand the found view out, because a lambda
        // may only capture effectively final locals.
        NewsfeedListView[] list = new NewsfeedListView[1];
        TestSupport.waitFor(() -> {
            // Every poll rescans the child fragments; the page whose serialized channel argument
            // has the requested id is kept, and its root view is the NewsfeedListView itself.
            for (Fragment f : newsfeed.getChildFragmentManager().getFragments()) {
                if (f instanceof NewsfeedListFragment && f.getView() != null
                        && ((NewsfeedChannel) f.getArguments().getSerializable("channel")).getId() == channelId) {
                    list[0] = (NewsfeedListView) f.getView();
                }
            }
            // Ready means no refresh or load in progress and at least one article, so a channel
            // with no articles would never satisfy this wait.
            return list[0] != null && !list[0].isRefreshOrLoading() && !list[0].getListData().isEmpty();
        });
        return list[0];
    }

    /**
     * Joins the tab texts with List.toString, giving strings like "[推荐, 校园, 科技]" as compared in
     * the tests; String.valueOf turns a tab without text into "null" instead of throwing.
     */
    private static String tabTitles(View tab) {
        TabLayout tabs = (TabLayout) tab.findViewById(R.id.tablayout_newsfeed);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles.toString();
    }

    /**
     * Searches only the direct children of the given channel layout for an exact title match; a
     * missing channel throws an AssertionError naming it, so the test fails at the lookup rather
     * than on a null.
     */
    private static View channelView(View tab, int layoutId, String title) {
        ViewGroup layout = (ViewGroup) tab.findViewById(layoutId);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View item = layout.getChildAt(i);
            if (title.equals(((TextView) item.findViewById(R.id.tv_channel_title)).getText().toString())) {
                return item;
            }
        }
        throw new AssertionError("no channel " + title);
    }

    /**
     * Builds one motion event at the centre of at, from its left/top/right/bottom (coordinates
     * within its parent), and dispatches it to view; a child from left 0 to right 100 and top 40
     * to bottom 80 is touched at (50, 60).
     */
    private static void touch(View view, int action, View at) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action,
                (at.getLeft() + at.getRight()) / 2f, (at.getTop() + at.getBottom()) / 2f, 0);
        view.dispatchTouchEvent(event);
        // The event came from the pool through obtain, so it is recycled once dispatched.
        event.recycle();
    }

    @Test
    public void channelsAreShownEditedAndTheirOrderKeptAfterARestart() throws Exception {
        View tab = openNewsfeedTab();
        // first run: the locked channel and those the server shows at first
        assertEquals("[推荐, 校园, 科技]", tabTitles(tab));

        // The edit icon opens the channel edit panel, whose visibility is checked before anything
        // is edited.
        tab.findViewById(R.id.iv_edit_channel).performClick();
        View editView = tab.findViewById(R.id.edit_channel);
        assertEquals(View.VISIBLE, editView.getVisibility());
        // The drag below needs real positions, so the added channels must have been laid out,
        // shown by a non-zero width.
        TestSupport.waitFor(() -> channelView(tab, R.id.dfl_added_channels, "科技").getWidth() > 0);// laid out

        // add 体育, drag 科技 before 校园, remove 校园 in the edit state
        channelView(tab, R.id.fl_other_channels, "体育").performClick();
        View added = tab.findViewById(R.id.dfl_added_channels);
        // The long click starts the drag; the move over 校园 and the release over 科技's spot are what
        // change the order before 校园 is clicked away.
        channelView(tab, R.id.dfl_added_channels, "科技").performLongClick();
        touch(added, MotionEvent.ACTION_MOVE, channelView(tab, R.id.dfl_added_channels, "校园"));
        touch(added, MotionEvent.ACTION_UP, channelView(tab, R.id.dfl_added_channels, "科技"));
        // In the edit state a plain click on an added channel removes it; the click on 推荐 below
        // must leave it in place.
        channelView(tab, R.id.dfl_added_channels, "校园").performClick();
        // the locked channel can't be removed
        channelView(tab, R.id.dfl_added_channels, "推荐").performClick();
        // Closing the panel hides it and applies the edited channels to the tabs, as the two
        // assertions after it check.
        tab.findViewById(R.id.iv_close).performClick();

        assertEquals(View.GONE, editView.getVisibility());
        assertEquals("[推荐, 科技, 体育]", tabTitles(tab));

        // a restart keeps the channels and their order
        mainController.pause().stop().destroy();
        assertEquals("[推荐, 科技, 体育]", tabTitles(openNewsfeedTab()));
    }

    @Test
    public void articlesInTheirStylesAreCommentedOnAndTheCommentsListed() throws Exception {
        openNewsfeedTab();
        NewsfeedListView list = articleList(1);
        // The list wraps its adapter in a HeaderViewListAdapter for its header and footer; the
        // wrapped NewsfeedAdapter1 holds the articles and gives their view types.
        NewsfeedAdapter1 adapter = (NewsfeedAdapter1) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // the banner of headlines, the pinned cover, then newest first: the two multiple-thumbnail
        // layouts (by id), a single thumbnail
        List<Integer> types = new ArrayList<>();
        // The view type of every position is collected in order, so one assertion checks which
        // layout each article got.
        for (int i = 0; i < adapter.getCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        assertEquals("[0, 1, 3, 4, 2]", types.toString());
        // the banner's pages are the channel's two headlines
        FlyBanner banner = (FlyBanner) list.findViewById(R.id.fb_headerline);
        // The banner's first child is its ViewPager, and the pager adapter's page count is what is
        // compared.
        assertEquals(4, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());

        // open the pinned cover article (校运会报名开始, no comments yet)
        View cover = adapter.getView(1, null, list);
        assertEquals("0评论", ((TextView) cover.findViewById(R.id.tv_comment_count)).getText().toString());
        cover.performClick();
        // The click only records an intent in Robolectric; the article screen is then built by
        // hand from that intent.
        Intent open = shadowOf(mainController.get()).getNextStartedActivity();
        assertEquals(WebNewsfeedActivity.class.getName(), open.getComponent().getClassName());
        WebNewsfeedActivity article = Robolectric.buildActivity(WebNewsfeedActivity.class, open).setup().get();

        ((EditText) article.findViewById(R.id.et_write_comment)).setText("报名了！");
        article.findViewById(R.id.tv_send_comment).performClick();
        TextView count = (TextView) article.findViewById(R.id.tv_comment_count);
        // Sending goes through the server asynchronously; the count label turning to "1评论" marks
        // the reply as handled.
        TestSupport.waitFor(() -> "1评论".equals(count.getText().toString()));
        JsonObject stored = null;
        // Scans the whole comment table and keeps the last row for article 3, the pinned cover
        // article opened above.
        for (JsonElement e : server.store.table("newsfeed_comments")) {
            if (e.getAsJsonObject().get("article_id").getAsInt() == 3) {
                stored = e.getAsJsonObject();
            }
        }
        assertNotNull(stored);
        assertEquals("报名了！", stored.get("content").getAsString());
        // the channel's list shows the new count too
        assertEquals("1评论", ((TextView) adapter.getView(1, null, list).findViewById(R.id.tv_comment_count))
                .getText().toString());

        // Tapping the count starts the comment list; its intent is taken from the article
        // activity's shadow.
        count.performClick();
        Intent comments = shadowOf(article).getNextStartedActivity();
        NewsfeedCommentListActivity commentList = Robolectric.buildActivity(NewsfeedCommentListActivity.class, comments)
                .setup().get();
        ListView commentView = (ListView) commentList.findViewById(R.id.lv_comments);
        NewsfeedCommentListView lv = (NewsfeedCommentListView) commentView;
        TestSupport.waitFor(() -> !lv.isRefreshOrLoading() && lv.getListData().size() == 1);
        // Passing the header count as the position skips the header rows, so the first comment row
        // is drawn.
        View row = commentView.getAdapter().getView(commentView.getHeaderViewsCount(), null, commentView);
        assertEquals("报名了！", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());

        // a comment sent from the list is stored, the box cleared and the list refreshed
        EditText box = (EditText) commentList.findViewById(R.id.et_write_comment);
        box.setText("我也报名");
        commentList.findViewById(R.id.tv_send_comment).performClick();
        TestSupport.waitFor(() -> !lv.isRefreshOrLoading() && lv.getListData().size() == 2);
        assertEquals("", box.getText().toString());
        // find looks the second comment up by its content and checks it is tied to article 3.
        assertEquals(3, server.store.find("newsfeed_comments", "content", "我也报名").get("article_id").getAsInt());

        // the next page of a longer channel comes when the list reaches its end
        NewsfeedListView campus = articleList(2);
        // The longer channel's first page holds 20 articles; refreshFooter asks for the next page,
        // which brings the list to 22.
        assertEquals(20, campus.getListData().size());
        campus.refreshFooter();
        TestSupport.waitFor(() -> campus.getListData().size() == 22);
    }

    @Test
    public void bannerIndicatorRowStaysAtTheBottomWithThePointsOnTheRight() {
        // The banner is built directly with indicatorPointPosition set to right; its second child
        // is the indicator row, which must keep ALIGN_PARENT_BOTTOM.
        FlyBanner banner = new FlyBanner(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.indicatorPointPosition, "right").build());
        RelativeLayout.LayoutParams row = (RelativeLayout.LayoutParams) banner.getChildAt(1).getLayoutParams();
        assertEquals(RelativeLayout.TRUE, row.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
    }
}
