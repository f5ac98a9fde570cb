/*
 * Tests the loading views on a Robolectric activity. For SimpleLoadingView it covers visibility
 * and whether a click reloads, across the loading and error states. For CommonLoadingView it
 * covers two children, an indicator at index 0 and a message TextView at index 1, as the view
 * switches between loading and error. reloadCount counts calls to the reload listener, so a test
 * can tell whether a click reached it.
 */
package cn.ixvaren.android.view.loadingview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import cn.ixvaren.android.view.loadingview.impl.CommonLoadingView;
import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadingViewTest {
    private Activity activity;
    private int reloadCount;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void waitViewReloadsOnlyFromErrorState() {
        SimpleLoadingView view = new SimpleLoadingView(activity);
        // Attaching the view as content lets findViewById reach it by SimpleLoadingView.ID.
        activity.setContentView(view);
        // the screens find it by its id and use it as a CommonLoadingView
        CommonLoadingView found = (CommonLoadingView) activity.findViewById(SimpleLoadingView.ID);
        found.setOnReloadListener(new OnReloadListener() {
            @Override
            public void onReload() {
                reloadCount++;
            }
        });
        // The view stays gone until show() is called.
        assertEquals(View.GONE, view.getVisibility());

        view.show();
        assertTrue(view.isLoading());
        assertEquals(View.VISIBLE, view.getVisibility());
        // A click while the view is loading must not reload.
        view.performClick();
        assertEquals(0, reloadCount);

        view.showForError();
        assertFalse(view.isLoading());
        // After showForError, the same click reaches the listener exactly once.
        view.performClick();
        assertEquals(1, reloadCount);

        view.hide();
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void errorStateShowsGivenOrDefaultMessage() {
        CommonLoadingView view = new CommonLoadingView(activity);
        view.showForError("网络不可用");
        // Index 1 holds the message; index 0 is the indicator, which is made invisible rather than
        // gone while the error shows.
        TextView message = (TextView) view.getChildAt(1);
        assertEquals(View.INVISIBLE, view.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("网络不可用", message.getText().toString());

        view.showForLoading();
        assertEquals(View.VISIBLE, view.getChildAt(0).getVisibility());
        assertEquals(View.INVISIBLE, message.getVisibility());

        // Called without an argument, showForError replaces the earlier custom text with the
        // default retry message.
        view.showForError();
        assertEquals("加载失败，点击重试", message.getText().toString());
    }
}
