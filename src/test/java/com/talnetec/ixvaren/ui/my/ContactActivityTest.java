/*
 * Drives the contacts screen. The organisation tree adds one fragment per level, and level(n)
 * returns the n-th fragment's list only when exactly n fragments are added, so each wait covers
 * that count as well as the rows. The test opens the college level, picks one college, checks the
 * staff under it, and backs out of both levels. It then opens the user search fragment and
 * searches a name. names and row read rows straight from the adapter, and names skips rows with no
 * name text.
 */
package com.talnetec.ixvaren.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** C2: the native contacts: a college's staff through the organisation tree, and the user search. */
@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

    private ContactActivity act;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn("zhangsan");
        // The activity is built fresh for each test after signing in.
        act = Robolectric.buildActivity(ContactActivity.class).setup().get();
    }

    @Test
    public void browsesACollegeAndSearchesAUser() throws Exception {
        // the base list's back (no text there) shows its icon
        assertNotNull(act.findViewById(R.id.header_left).getBackground());
        act.findViewById(R.id.item_find_tec_by_college).performClick();
        // Waits for one known college to appear, then checks the full list and its order.
        TestSupport.waitFor(() -> names(level(1)).contains("计算机学院"));
        assertEquals("[计算机学院, 外国语学院]", names(level(1)).toString());
        row(level(1), "计算机学院").performClick();
        // the signed-in user is left out; members come under their initial's heading
        TestSupport.waitFor(() -> level(2) != null && !names(level(2)).isEmpty());
        assertEquals("[李四]", names(level(2)).toString());
        // Adapter position 1 carries the category text; L is the initial of the one member listed.
        assertEquals("L", ((TextView) level(2).getAdapter().getView(1, null, level(2))
                .findViewById(R.id.tv_member_category)).getText().toString());

        act.onBackPressed();
        act.onBackPressed();
        // Two backs pop both levels; the search is opened only once no fragments remain, so get(0)
        // is the search fragment.
        TestSupport.waitFor(() -> act.getSupportFragmentManager().getFragments().isEmpty());
        act.findViewById(R.id.ll_search_user).performClick();
        TestSupport.waitFor(() -> !act.getSupportFragmentManager().getFragments().isEmpty());
        Fragment search = act.getSupportFragmentManager().getFragments().get(0);
        ((EditText) search.getView().findViewById(R.id.edt_search)).setText("wang");
        search.getView().findViewById(R.id.tv_search).performClick();
        ListView result = (ListView) search.getView().findViewById(R.id.lv_member_list);
        // The result adapter is unset until the search returns, hence the null check before the
        // count.
        TestSupport.waitFor(() -> result.getAdapter() != null && result.getAdapter().getCount() == 1);
        assertEquals("[王五]", names(result).toString());
    }

    private ListView level(int n) {
        List<Fragment> fs = act.getSupportFragmentManager().getFragments();
        // Returns null unless exactly n fragments are added, which lets waits poll it safely; the
        // list is the view with id lv in the n-th fragment.
        return fs.size() != n ? null : (ListView) fs.get(n - 1).getView().findViewById(R.id.lv);
    }

    private static List<String> names(ListView lv) {
        List<String> names = new ArrayList<>();
        // A null list stops the loop at once and gives an empty list; rows with no name view, or
        // with empty text, are left out.
        for (int i = 0; lv != null && i < lv.getAdapter().getCount(); i++) {
            TextView tv = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_name);
            if (tv != null && tv.getText().length() > 0) {
                names.add(tv.getText().toString());
            }
        }
        return names;
    }

    private static android.view.View row(ListView lv, String name) {
        // Returns the first row whose name text equals name, built fresh from the adapter, or null
        // when none matches.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            android.view.View v = lv.getAdapter().getView(i, null, lv);
            TextView tv = (TextView) v.findViewById(R.id.tv_name);
            if (tv != null && name.equals(tv.getText().toString())) {
                return v;
            }
        }
        return null;
    }
}
