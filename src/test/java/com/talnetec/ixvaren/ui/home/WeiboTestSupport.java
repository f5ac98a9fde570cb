package com.talnetec.ixvaren.ui.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnetec.ixvaren.JobManagerHolder;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Weibo;
import com.talnetec.ixvaren.ui.listview.BaseListView;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.Robolectric;

import stubserver.StubServer;

/**
 * The feed tests' way into the app: the weibo app opened from the App tab, a weibo opened from a
 * feed; a fresh job queue for each test (its threads belong to the previous test's application).
 */
final class WeiboTestSupport {

    private WeiboTestSupport() {
    }

    static StubServer reset() throws Exception {
        Field f = JobManagerHolder.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        return TestSupport.reset();
    }

    /** The weibo app opened from the App tab's grid, its organisation feed loaded */
    static HomeActivity openFeed() throws Exception {
        Intent intent = AppTabTest.openHomeApp(TestSupport.server(), "学圈");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        BaseListView list = (BaseListView) home.findViewById(R.id.lv_org_weibo);
        TestSupport.waitFor(() -> !list.isRefreshOrLoading() && !list.getListData().isEmpty());
        return home;
    }

    /** Taps the weibo in the shown feed */
    static void clickWeibo(HomeActivity home, int weiboId) {
        BaseListView list = (BaseListView) home.findViewById(R.id.lv_org_weibo);
        List<BaseModel> data = list.getListData();
        for (int i = 0; i < data.size(); i++) {
            if (((Weibo) data.get(i)).getWeiboId() == weiboId) {
                list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list).performClick();
                return;
            }
        }
        throw new AssertionError("weibo " + weiboId + " not in the feed");
    }

    /** The weibo's detail as the feed opens it, loaded from the server */
    static WeiboDetailActivity1 openDetail(HomeActivity home, int weiboId) throws Exception {
        clickWeibo(home, weiboId);
        Intent intent = shadowOf(home).getNextStartedActivity();
        WeiboDetailActivity1 detail = Robolectric.buildActivity(WeiboDetailActivity1.class, intent).setup().get();
        TestSupport.waitFor(() -> detail.findViewById(R.id.tv_weibo_content) != null
                && ((TextView) detail.findViewById(R.id.tv_weibo_content)).getText().length() > 0);
        return detail;
    }

    static View findList(View parent) {
        return ((ViewGroup) parent).getChildAt(0);
    }
}
