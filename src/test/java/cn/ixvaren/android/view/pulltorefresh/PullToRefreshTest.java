/*
 * Tests pull-to-refresh on a PullToRefreshScrollView that holds one TextView. A pull far enough
 * down calls onPullDownToRefresh and keeps the loading layout in REFRESHING until
 * onRefreshComplete. A short pull, or a pull on content that is already scrolled, leaves it
 * NORMAL. setUp registers a listener that counts pull-down refreshes and idles the main looper
 * before any touch arrives. pull() sends the down, move and up events that the gesture needs. A
 * separate test checks footer visibility for each State.
 */
package cn.ixvaren.android.view.pulltorefresh;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ixvaren.android.view.listview.pulltorefresh.enums.State;
import cn.ixvaren.android.view.listview.pulltorefresh.footerview.AbsFooterView;
import cn.ixvaren.android.view.listview.pulltorefresh.footerview.impl.RollingAnimationFooterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshTest {
    private Activity activity;
    private PullToRefreshScrollView ptr;
    private int refreshCount;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ptr = new PullToRefreshScrollView(activity);
        TextView content = new TextView(activity);
        content.setText("内容");
        // Adding to the wrapper puts the child inside the inner ScrollView, as the first test
        // asserts.
        ptr.addView(content);
        activity.setContentView(ptr);
        ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshCount++;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });
        // Runs pending main-thread work, layout included, so the view is measured before the first
        // pull.
        ShadowLooper.idleMainLooper();
    }

    /** Drags from y=10 down to toY and releases; the header opens by half the finger's travel. */
    private void pull(float toY) {
        long t = SystemClock.uptimeMillis();
        // Every event shares one timestamp; only the y values drive the gesture.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        // The move to y=40 comes first, so two moves arrive before the release at toY.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 40, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, toY, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    @Test
    public void childrenGoIntoScrollViewAndFarPullRefreshesUntilComplete() {
        assertEquals(1, ptr.getRefreshableView().getChildCount());

        pull(200); // 190px of travel opens 95px, past the 60dp suspend height
        assertEquals(1, refreshCount);
        assertEquals(State.REFRESHING, ptr.getLoadingLayoutProxy().getState());

        ptr.setRefreshingFromStart(); // already refreshing: no second load
        assertEquals(1, refreshCount);

        ptr.onRefreshComplete();
        // onRefreshComplete returns the state to NORMAL, so the next programmatic refresh starts a
        // new load.
        assertEquals(State.NORMAL, ptr.getLoadingLayoutProxy().getState());
        ptr.setRefreshingFromStart();
        assertEquals(2, refreshCount);
    }

    @Test
    public void shortPullOrScrolledContentDoesNotRefresh() {
        pull(100); // opens 45px, under the suspend height
        assertEquals(0, refreshCount);
        assertEquals(State.NORMAL, ptr.getLoadingLayoutProxy().getState());

        ((TextView) ptr.getRefreshableView().getChildAt(0)).setHeight(3000);
        ShadowLooper.idleMainLooper();
        // With the ScrollView away from its top, even a 290px pull must not refresh.
        ptr.getRefreshableView().setScrollY(30);
        assertEquals(30, ptr.getRefreshableView().getScrollY());
        pull(300);
        assertEquals(0, refreshCount);
    }

    @Test
    public void footerShowsOnlyWhileRefreshing() {
        // A new footer starts out invisible.
        AbsFooterView footer = new RollingAnimationFooterView(activity);
        assertEquals(View.INVISIBLE, footer.getVisibility());
        footer.setState(State.REFRESHING);
        assertEquals(View.VISIBLE, footer.getVisibility());
        // READY leaves the footer's visibility unchanged, so here it stays visible from the
        // REFRESHING step.
        footer.setState(State.READY); // READY keeps the visibility it had
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.setState(State.NORMAL);
        assertEquals(View.INVISIBLE, footer.getVisibility());
    }
}
