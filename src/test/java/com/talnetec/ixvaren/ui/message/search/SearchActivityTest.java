/*
 * Exercises the global search screen. A key is typed into the search field and the search button
 * is clicked, and the results are read from the list and grid adapters. One test follows the
 * search from the message tab through a service key, a user key, the users-only "more" screen, and
 * a key matching two users. The other checks that a key with no match shows the empty view.
 * Sections with no results are hidden, so each step checks which container is visible as well as
 * the rows.
 */
package com.talnetec.ixvaren.ui.message.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.ui.MainActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** C14: the global search finds users, service accounts and apps; "more" lists all of one kind. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn("zhangsan");
    }

    @Test
    public void findsUsersServicesAndApps() throws Exception {
        // the message tab's header opens the search
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The left header button of the main screen starts the search, and the search activity is
        // built from the intent recorded on the main screen's shadow.
        main.findViewById(R.id.header_left).performClick();
        SearchActivity act = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        search(act, "服务");
        ListView servings = (ListView) act.findViewById(R.id.lv_serving);
        // The service list gets its adapter only when results arrive, so the wait is on the
        // adapter rather than on a count.
        TestSupport.waitFor(() -> servings.getAdapter() != null);
        assertEquals(1, servings.getCount());
        assertEquals("账单服务", text(servings.getAdapter().getView(0, null, servings), R.id.tv_serving_name));
        GridView apps = (GridView) act.findViewById(R.id.gv_app);
        // The first app cell's name is read from a view the grid's adapter builds for position 0.
        assertEquals("服务号", text(apps.getAdapter().getView(0, null, apps), R.id.tv_app_name));
        // No user matches this key, so the user section is GONE.
        assertEquals(View.GONE, act.findViewById(R.id.ll_user_container).getVisibility());

        search(act, "李四");
        ListView users = (ListView) act.findViewById(R.id.lv_user);
        // The user container was GONE after the first search, so it turning VISIBLE shows that the
        // second search has landed; the service section is then hidden.
        TestSupport.waitFor(() -> act.findViewById(R.id.ll_user_container).getVisibility() == View.VISIBLE);
        assertEquals("李四", text(users.getAdapter().getView(0, null, users), R.id.tv_name));
        assertEquals(View.GONE, act.findViewById(R.id.ll_serving_container).getVisibility());

        // "more" searches users only
        act.findViewById(R.id.tv_search_more_user).performClick();
        SearchUserActivity more = Robolectric.buildActivity(SearchUserActivity.class,
                shadowOf(act).getNextStartedActivity()).setup().get();
        ListView all = (ListView) more.findViewById(R.id.lv);
        // The users-only screen runs its own search; a count of 1 means it matched the same single
        // user.
        TestSupport.waitFor(() -> all.getCount() == 1);

        // all users found show in the scroll view, not only the first row
        search(act, "an");
        // getCount only counts adapter rows; after idling 100 ms so the list can lay out,
        // getChildCount counts the row views actually laid out, which is what shows both users are
        // on screen.
        TestSupport.waitFor(() -> users.getCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, users.getChildCount());
    }

    @Test
    public void nothingFoundShowsTheEmptyView() throws Exception {
        // Built with no intent, since the search needs no extras to start.
        SearchActivity act = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(act, "不存在的东西");
        TestSupport.waitFor(() -> act.findViewById(R.id.ll_empty_view).getVisibility() == View.VISIBLE);
    }

    private static void search(SearchActivity act, String key) {
        ((EditText) act.findViewById(R.id.edt_search)).setText(key);
        // The search runs only on the button click, not while typing.
        act.findViewById(R.id.tv_search).performClick();
    }

    private static String text(View row, int id) {
        // Reads a TextView's text by id from a row view built from an adapter.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
