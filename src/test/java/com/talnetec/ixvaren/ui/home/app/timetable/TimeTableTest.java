package com.talnetec.ixvaren.ui.home.app.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.ui.home.AppTabTest;
import com.talnetec.ixvaren.ui.teaching.SearchTeachingActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The timetable (job P3) against the stand-in server: my week with a conflicting cell, paging to the
 * next week, a cell's courses and their teacher's page, and a teacher's timetable.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeTableTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
        TestSupport.signIn("lisi");
    }

    /** The cells of a weekday (1 = Monday) */
    private static ViewGroup day(Activity screen, int weekday) {
        return (ViewGroup) ((ViewGroup) screen.findViewById(R.id.ll_timetable)).getChildAt(weekday);
    }

    private static String cell(Activity screen, int weekday, int index) {
        return ((TextView) day(screen, weekday).getChildAt(index)).getText().toString();
    }

    private static TimeTableActivity load(Class<? extends TimeTableActivity> cls, Intent intent) throws Exception {
        TimeTableActivity screen = Robolectric.buildActivity(cls, intent).setup().get();
        TextView week = (TextView) screen.findViewById(R.id.tv_cur_week);
        TestSupport.waitFor(() -> week.getText().length() > 0);
        return screen;
    }

    @Test
    public void myWeeksCellsAndATeachersTimetable() throws Exception {
        // the user opens 课表 from its category's grid on the App tab
        TimeTableActivity mine = load(TimeTableActivity.class, AppTabTest.openHomeApp(server, "课表"));

        // the term is over, so its first week; on Monday 高等数学 (1-2) and 大学英语 (2-3) share a cell
        assertEquals("第1周", ((TextView) mine.findViewById(R.id.tv_cur_week)).getText().toString());
        assertEquals(1, day(mine, 1).getChildCount());
        assertEquals("高等数学@教一101", cell(mine, 1, 0));
        assertEquals("数据结构@实验楼305", cell(mine, 3, 0));

        day(mine, 1).getChildAt(0).performClick();
        View detail = mine.findViewById(R.id.ll_course_cell_detail);
        assertEquals(View.VISIBLE, ((View) detail.getParent()).getVisibility());
        ViewPager pager = (ViewPager) detail.findViewById(R.id.vp_course_cell_detail);
        assertEquals(2, pager.getAdapter().getCount());
        View first = (View) pager.getAdapter().instantiateItem(pager, 0);
        assertEquals("高等数学", ((TextView) first.findViewById(R.id.tv_course_cell_name)).getText().toString());
        TextView teacher = (TextView) first.findViewById(R.id.tv_teacher_name);
        assertEquals("张三 >", teacher.getText().toString());
        // the teacher's name opens his user page, the server knowing him by the timetable's code
        ((Spanned) teacher.getText()).getSpans(0, teacher.length(), ClickableSpan.class)[0].onClick(teacher);
        TestSupport.waitFor(() -> shadowOf(mine).peekNextStartedActivity() != null);
        assertEquals("张三", shadowOf(mine).getNextStartedActivity().getStringExtra("title"));
        // the course card opens the teaching search for it, signed in to the teaching platform first
        first.findViewById(R.id.ll_course).performClick();
        TestSupport.waitFor(() -> shadowOf(mine).peekNextStartedActivity() != null);
        Intent search = shadowOf(mine).getNextStartedActivity();
        assertEquals(SearchTeachingActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("高等数学", search.getStringExtra("key_string"));
        mine.onBackPressed();
        // hidden once its fade has run
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, ((View) detail.getParent()).getVisibility());

        mine.findViewById(R.id.tv_pre_week).performClick();
        assertEquals("第1周", ((TextView) mine.findViewById(R.id.tv_cur_week)).getText().toString());
        mine.findViewById(R.id.tv_next_week).performClick();
        assertEquals("第2周", ((TextView) mine.findViewById(R.id.tv_cur_week)).getText().toString());
        assertEquals("周一\n9/11", ((TextView) ((ViewGroup) mine.findViewById(R.id.ll_weekdays)).getChildAt(1))
                .getText().toString());

        // the teacher of 高等数学, as a page opens their timetable: their course only, not clickable
        TimeTableActivity other = load(OtherTimeTableActivity.class,
                new Intent().putExtra("staff_code", "T2001"));
        assertEquals("TA的课表", ((TextView) other.findViewById(R.id.header_center)).getText().toString());
        assertEquals("高等数学@教一101", cell(other, 1, 0));
        assertEquals(0, day(other, 3).getChildCount());
        day(other, 1).getChildAt(0).performClick();
        ViewPager otherPager = (ViewPager) other.findViewById(R.id.vp_course_cell_detail);
        View card = (View) otherPager.getAdapter().instantiateItem(otherPager, 0);
        card.findViewById(R.id.ll_course).performClick();
        assertNull(shadowOf(other).getNextStartedActivity());
    }
}
