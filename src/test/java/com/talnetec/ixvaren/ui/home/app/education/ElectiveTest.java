/*
 * Drives the elective-course screens end to end with Robolectric against a StubServer, signed in
 * as lisi. The test opens the app from the home tab and must tick the clause before it can move
 * on. It then walks the outline, term and course screens by tapping each list's first row and
 * following the intent that row started. Helpers unwrap the header adapter so row indexes count
 * data rows only, and they read course names back in adapter order to check the list after each
 * sort tap and after choosing. A successful choice is written to the edu_choices table, and
 * choosing a full course leaves that table's size unchanged.
 */
package com.talnetec.ixvaren.ui.home.app.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.ui.home.AppTabTest;
import com.talnetec.ixvaren.ui.home.app.education.course.ChooseCourseActivity;
import com.talnetec.ixvaren.ui.home.app.education.course.ChooseCourseClauseActivity;
import com.talnetec.ixvaren.ui.home.app.education.course.ChooseCourseOutlineActivity;
import com.talnetec.ixvaren.ui.home.app.education.course.ChooseCourseTermActivity;
import com.talnetec.ixvaren.ui.home.app.education.model.ElectiveCourse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Elective courses (job P2) against the stand-in server: the notice, the outline, its terms, the
 * courses of a term sorted by credits, choosing one; a full course is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ElectiveTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // reset() hands back the server whose store the test reads and edits, and lisi is then
        // signed in before every test.
        server = TestSupport.reset();
        TestSupport.signIn("lisi");
    }

    /**
     * Takes the intent the previous screen started, checks that it targets cls, and sets up that
     * activity with the same intent. If nothing was started, the intent is null and the
     * getComponent call throws.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for a list and taps its first row */
    private static void tapFirst(Activity screen, int listId) throws Exception {
        ListView lv = (ListView) screen.findViewById(listId);
        // The adapter is set and filled asynchronously, so both conditions are polled before row 0
        // can exist.
        TestSupport.waitFor(() -> lv.getAdapter() != null && rows(lv).getCount() > 0);
        // getView builds a fresh row view and clicks it directly. The next screen starts only if
        // the row view carries its own click listener; otherwise next() finds no intent.
        rows(lv).getView(0, null, lv).performClick();
    }

    /** The list's own rows, without its pull-to-refresh header and footer */
    private static ListAdapter rows(ListView lv) {
        ListAdapter a = lv.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static List<String> courses(ListView lv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows(lv).getCount(); i++) {
            // Each data row is cast to ElectiveCourse, so the list must hold only those; names
            // keep adapter order, which the sort checks compare.
            names.add(((ElectiveCourse) rows(lv).getItem(i)).getName());
        }
        return names;
    }

    private static void choose(ListView lv, int index) {
        // The choose button sits inside the row view, and its click opens a confirmation dialog
        // whose positive button sends the choice.
        rows(lv).getView(index, null, lv).findViewById(R.id.tv_choose).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void readTheNoticeGoThroughOutlineAndTermAndChooseACourse() throws Exception {
        // Flags app row 20 as a default app in the store before the home tab is opened.
        server.store.byId("apps", 20).addProperty("is_default", 1);
        Intent intent = AppTabTest.openHomeApp(server, "选修课");
        ChooseCourseClauseActivity clause = Robolectric.buildActivity(ChooseCourseClauseActivity.class, intent).setup().get();
        TextView title = (TextView) clause.findViewById(R.id.tv_clause_title);
        TestSupport.waitFor(() -> title.getText().length() > 0);
        assertEquals("2023-2024学年第一学期选修课选课通知", title.getText().toString());

        // the clause must be ticked first
        clause.findViewById(R.id.header_right).performClick();
        // With the box unticked, the header button must start nothing.
        assertNull(shadowOf(clause).getNextStartedActivity());
        ((CheckBox) clause.findViewById(R.id.cb_clause)).setChecked(true);
        clause.findViewById(R.id.header_right).performClick();

        // Each next() call consumes one started intent, so the order clause, outline, term, course
        // has to be kept.
        ChooseCourseOutlineActivity outline = next(clause, ChooseCourseOutlineActivity.class);
        tapFirst(outline, R.id.lv_choose_course_outline);
        ChooseCourseTermActivity term = next(outline, ChooseCourseTermActivity.class);
        tapFirst(term, R.id.lv_choose_course_term);
        ChooseCourseActivity choose = next(term, ChooseCourseActivity.class);

        ListView lv = (ListView) choose.findViewById(R.id.lv_choose_course);
        TestSupport.waitFor(() -> lv.getAdapter() != null && rows(lv).getCount() > 0);
        assertEquals("[音乐欣赏, 电影与文学, 创新创业基础]", courses(lv).toString());
        // by credits, high to low, then low to high
        choose.findViewById(R.id.ll_order_credit).performClick();
        assertEquals("[创新创业基础, 音乐欣赏, 电影与文学]", courses(lv).toString());
        choose.findViewById(R.id.ll_order_credit).performClick();
        assertEquals("[电影与文学, 音乐欣赏, 创新创业基础]", courses(lv).toString());

        // The row is looked up by name because the two sort taps moved it; in the current order
        // 音乐欣赏 sits at index 1.
        choose(lv, courses(lv).indexOf("音乐欣赏"));
        // A successful choice drops the course from the choosable list, taking it from 3 rows to
        // 2.
        TestSupport.waitFor(() -> courses(lv).size() == 2);
        assertEquals("选课成功", ShadowToast.getTextOfLatestToast());
        // User id 2 is the signed-in lisi's row in the store.
        assertNotNull(server.store.find("edu_choices", "user_id", 2));
        choose.findViewById(R.id.tv_chose_course).performClick();
        // tv_chose_course switches the same ListView to the chosen courses, which now hold only
        // the course picked above.
        assertEquals("[音乐欣赏]", courses(lv).toString());

        // 创新创业基础 is full: the server's refusal, nothing chosen
        choose.findViewById(R.id.tv_choosable_course).performClick();
        // The tap just before switched back to the choosable list, where the full course is found
        // by name.
        choose(lv, courses(lv).indexOf("创新创业基础"));
        // The toast appears only after the server answers, so it is polled rather than read at
        // once.
        TestSupport.waitFor(() -> "该课程人数已满".equals(ShadowToast.getTextOfLatestToast()));
        // Size minus two must equal one, so the table holds exactly three rows, with the
        // successful choice among them; the refused choice added none.
        assertEquals(1, server.store.table("edu_choices").size() - 2);
    }
}
