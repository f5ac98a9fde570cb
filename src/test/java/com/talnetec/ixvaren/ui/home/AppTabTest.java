/*
 * Checks the App tab of MainActivity against the local server: the home grid, one section per
 * category, headlines, opening an app, editing home shortcuts, app search, and the refresh on
 * return to the foreground. setUp and openHomeApp both go through startMain. startMain stores an
 * OP access token issued by the server before MainActivity is built, so OP apps load with the
 * rest. openAppTab taps the tab and waits for the grid, and clickApp and tapCell then tap only
 * cells laid out on screen. openHomeApp lets other test classes reuse this path to open one app.
 */
package com.talnetec.ixvaren.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.centerplatform.model.OPAuthInfo;
import cn.ixvaren.centerplatform.utils.OPCacheUtil;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.api.biz.BaseBiz;
import com.talnetec.ixvaren.event.OnAppBackToFrontEvent;
import com.talnetec.ixvaren.local.data.ZyAppDao;
import com.talnetec.ixvaren.model.ZyApp;
import com.talnetec.ixvaren.ui.MainActivity;
import com.talnetec.ixvaren.ui.app.edit.EditCommonAppActivity;
import com.talnetec.ixvaren.ui.home.app.group.GroupListActivity;
import com.talnetec.ixvaren.ui.home.app.supply_demand.SupplyDemandActivity;
import com.talnetec.ixvaren.ui.message.search.SearchAppActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The App tab (jobs A1-A3) against the stand-in server: the grid of home apps with the headlines,
 * opening an app, editing the home shortcuts, searching apps.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTabTest {

    /**
     * The server from TestSupport.reset; the refresh test changes its store directly.
     */
    private StubServer server;
    /**
     * Set by startMain; tab below is set only once openAppTab has run.
     */
    private MainActivity main;
    private View tab;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
        TestSupport.signIn("zhangsan");
        startMain();
    }

    private void startMain() {
        // signed in on the OP platform too: its apps join the server's
        OPCacheUtil.saveAuthInfo(new Gson().fromJson("{\"access_token\":\"" + server.store.issueToken(1) + "\"}",
                OPAuthInfo.class));
        // MainActivity is built after the OP token is saved, so its first load already sees the OP
        // sign-in.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * For the tests of the apps: the signed-in user opens the App tab and taps that app, in the
     * home grid or else in its category's grid; the intent it starts.
     */
    public static Intent openHomeApp(StubServer server, String name) throws Exception {
        // A new instance of this class acts as the user, so other test classes can reach an app
        // without running this class's setUp.
        AppTabTest user = new AppTabTest();
        user.server = server;
        user.startMain();
        GridView grid = user.openAppTab();
        LinearLayout sections = (LinearLayout) user.tab.findViewById(R.id.ll_app_container);
        // If the name is not in the home grid, the loop moves through the category sections and
        // stops at the first grid that contains it; if none does, clickApp fails with "no app".
        for (int i = 0; !homeAppNames(grid).contains(name) && i < sections.getChildCount(); i++) {
            grid = (GridView) sections.getChildAt(i).findViewById(R.id.gv_app);
        }
        clickApp(grid, name);
        // The tap starts the app's screen from the main activity, and that intent is returned to
        // the caller.
        return shadowOf(user.main).getNextStartedActivity();
    }

    /** Opens the App tab as the user does and waits for its apps. */
    private GridView openAppTab() throws Exception {
        // Tab index 1 is the App tab.
        main.getTabManager().getItemAt(1).performClick();
        // The fragment and its view are created asynchronously, so both are waited for.
        TestSupport.waitFor(() -> homeFragment() != null && homeFragment().getView() != null);
        tab = homeFragment().getView();
        final GridView grid = (GridView) tab.findViewById(R.id.gv_app);
        // The grid counts as ready once it has an adapter with at least one app.
        TestSupport.waitFor(() -> grid.getAdapter() != null && !homeAppNames(grid).isEmpty());
        return grid;
    }

    /**
     * Looks HomeFragment up among the activity's support fragments; returns null until it has been
     * added.
     */
    private HomeFragment homeFragment() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return (HomeFragment) f;
            }
        }
        return null;
    }

    /**
     * Null items are skipped, so cells without an app, such as the "+" cell, stay out of the
     * names.
     */
    private static List<String> homeAppNames(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object app = grid.getAdapter().getItem(i);
            if (app != null) {
                names.add(((ZyApp) app).getName());
            }
        }
        return names;
    }

    private static void clickApp(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object app = grid.getAdapter().getItem(i);
            // The first app with that exact name is tapped; a name found nowhere fails the test.
            if (app != null && ((ZyApp) app).getName().equals(name)) {
                tapCell(grid, i);
                return;
            }
        }
        throw new AssertionError("no app " + name);
    }

    /** Taps the cell at that position, as shown on screen. */
    private static void tapCell(GridView grid, int position) {
        // performItemClick gets the real cell view, as a tap would; the position is also passed as
        // the id.
        grid.performItemClick(shownCell(grid, position), position, position);
    }

    /** The cell at that position, which has to be on screen: laid out within the grid. */
    private static View shownCell(GridView grid, int position) {
        // A GridView's children are only its laid-out cells, so the child index is position minus
        // first visible position; for example position 6 with first visible 0 is child 6.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        // A missing cell, or one reaching below the grid's height, fails the test, so an app cut
        // off by a grid too short is caught.
        assertTrue("cell " + position + " not shown", cell != null && cell.getBottom() <= grid.getHeight());
        return cell;
    }

    @Test
    public void appTabShowsServerAppsAndHeadlinesAndOpensAnApp() throws Exception {
        GridView grid = openAppTab();

        // the apps the server marks for the home grid on a first load, locked weibo first
        assertEquals("[学圈, 群组, 二手商品, 云盘]", homeAppNames(grid).toString());
        // every app in one section per category, the OP platform's category first
        LinearLayout sections = (LinearLayout) tab.findViewById(R.id.ll_app_container);
        // Four category sections are expected, the first being 校园服务 with the OP platform's two
        // apps.
        assertEquals(4, sections.getChildCount());
        assertEquals("校园服务", ((TextView) sections.getChildAt(0).findViewById(R.id.tv_category_name)).getText());
        assertEquals("[教务系统, 图书馆]", homeAppNames((GridView) sections.getChildAt(0).findViewById(R.id.gv_app)).toString());
        assertEquals("社区", ((TextView) sections.getChildAt(1).findViewById(R.id.tv_category_name)).getText());
        // the grids in the scroll view show all their rows (校园生活: seven apps, two rows)
        assertEquals(7, ((GridView) sections.getChildAt(2).findViewById(R.id.gv_app)).getCount());
        // The last cell of each section must be shown, which checks that each grid is tall enough
        // for all its rows inside the scroll view.
        for (int i = 0; i < sections.getChildCount(); i++) {
            GridView section = (GridView) sections.getChildAt(i).findViewById(R.id.gv_app);
            shownCell(section, section.getCount() - 1);
        }
        // the headlines, newest first
        TestSupport.waitFor(() -> ((LinearLayout) tab.findViewById(R.id.ll_headline_container)).getChildCount() == 2);
        // The first headline view must be the newest headline's title.
        assertEquals("图书馆开放时间调整通知",
                ((TextView) ((LinearLayout) tab.findViewById(R.id.ll_headline_container)).getChildAt(0)).getText());

        // Tapping 群组 starts GroupListActivity with app_id "2" and also sets BaseBiz.CURRENT_APP_ID
        // to that id.
        clickApp(grid, "群组");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("2", started.getStringExtra("app_id"));
        assertEquals("2", BaseBiz.CURRENT_APP_ID);
    }

    @Test
    public void editShortcutsAddsAndRemovesHomeApps() throws Exception {
        GridView grid = openAppTab();
        // the last cell, "+" on the second row, opens the editor
        tapCell(grid, grid.getAdapter().getCount() - 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EditCommonAppActivity.class.getName(), intent.getComponent().getClassName());

        EditCommonAppActivity edit = Robolectric.buildActivity(EditCommonAppActivity.class, intent).setup().get();
        final RecyclerView rv = (RecyclerView) edit.findViewById(R.id.rv_app_list);
        // The editor's list loads asynchronously.
        TestSupport.waitFor(() -> rv.getAdapter() != null);
        // 需求 is added and 群组 removed; header_right saves, and the editor finishes once the change
        // is stored.
        toggle(rv, "需求");
        toggle(rv, "群组");
        edit.findViewById(R.id.header_right).performClick();
        TestSupport.waitFor(edit::isFinishing);

        // The home grid drops 群组 and places 需求 before 云盘, and ZyAppDao stores the same order, so
        // the change is not only on screen.
        assertEquals("[学圈, 二手商品, 需求, 云盘]", homeAppNames(grid).toString());
        List<String> stored = new ArrayList<>();
        for (ZyApp app : ZyAppDao.getInstance().getAddedApps()) {
            stored.add(app.getName());
        }
        assertEquals("[学圈, 二手商品, 需求, 云盘]", stored.toString());
    }

    /** Taps the add/remove button of the app's row. */
    private static void toggle(RecyclerView rv, String name) {
        // tall enough for every row
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        // A RecyclerView binds holders only for laid-out rows, so it is laid out 1080 by 100000
        // pixels; otherwise findViewHolderForAdapterPosition would return null for rows off
        // screen.
        rv.layout(0, 0, 1080, 100000);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
            TextView tvName = holder.itemView.findViewById(R.id.tv_app_name);
            // contentEquals compares the name with the TextView's CharSequence as it is; rows
            // without tv_app_name are skipped.
            if (tvName != null && name.contentEquals(tvName.getText())) {
                holder.itemView.findViewById(R.id.iv_add_or_remove).performClick();
                return;
            }
        }
        throw new AssertionError("no app " + name);
    }

    @Test
    public void searchFindsAppsByNameAndOpensOne() throws Exception {
        openAppTab();
        // The search bar in the tab's header opens SearchAppActivity from the main activity.
        tab.findViewById(R.id.ll_header_search).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchAppActivity.class.getName(), intent.getComponent().getClassName());

        SearchAppActivity search = Robolectric.buildActivity(SearchAppActivity.class, intent).setup().get();
        ((TextView) search.findViewById(R.id.edt_search)).setText("需");
        search.findViewById(R.id.tv_search).performClick();
        final GridView result = (GridView) search.findViewById(R.id.gv_app);
        // Results arrive asynchronously; after the first non-empty result, exactly one app must
        // match "需".
        TestSupport.waitFor(() -> result.getAdapter().getCount() > 0);
        assertEquals(1, result.getAdapter().getCount());

        // Clicking position 0 with no view opens the matched app, SupplyDemandActivity, with the
        // extra from set to 3.
        result.performItemClick(null, 0, 0);
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(SupplyDemandActivity.class.getName(), started.getComponent().getClassName());
        // The default 0 keeps a missing extra from passing the check.
        assertEquals(3, started.getIntExtra("from", 0));

        // a name no app has: the empty prompt
        ((TextView) search.findViewById(R.id.edt_search)).setText("不存在");
        search.findViewById(R.id.tv_search).performClick();
        // A name no app has leaves the adapter empty and makes tv_empty visible, which is waited
        // for.
        TestSupport.waitFor(() -> search.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, result.getAdapter().getCount());
    }

    @Test
    public void refreshOnReturnDropsDeletedAppsAndAddsNewDefaultOnes() throws Exception {
        GridView grid = openAppTab();
        // the server drops 云盘 and adds a new app for the home grid
        server.store.remove("apps", 6);
        // The new app copies app 5's row and its other fields; a new name and code and is_default
        // 1 mark it for the home grid.
        JsonObject app = server.store.byId("apps", 5).deepCopy();
        app.addProperty("name", "失物招领");
        app.addProperty("code", "lost");
        app.addProperty("is_default", 1);
        server.store.insert("apps", app);

        // Posting OnAppBackToFrontEvent makes the tab reload its apps from the server, as
        // returning to the foreground would.
        EventBus.getDefault().post(new OnAppBackToFrontEvent());
        TestSupport.waitFor(() -> homeAppNames(grid).contains("失物招领"));
        // 云盘 is gone and 失物招领 takes its place at the end, while 需求 is still not added to the grid.
        assertEquals("[学圈, 群组, 二手商品, 失物招领]", homeAppNames(grid).toString());
        assertFalse(homeAppNames(grid).contains("需求"));
    }
}
