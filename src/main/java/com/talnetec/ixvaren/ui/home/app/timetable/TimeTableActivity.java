/*
 * Loads the school calendar and then the term's courses in one background task, works out the
 * current week, and draws that week. showWeek rebuilds the header and the grid each time: a column
 * of lesson numbers, then seven FrameLayout day columns. genCourseCells groups each day's
 * overlapping courses and sorts each group by priority for the shown week. genCellView draws the
 * first course in a group, and genCellLayoutParams places the cell by its lesson range. Subclasses
 * change only isOther and loadCourses.
 */
package com.talnetec.ixvaren.ui.home.app.timetable;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.android.view.loadingview.impl.LoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.home.app.timetable.biz.TimeTableBiz;
import com.talnetec.ixvaren.ui.home.app.timetable.model.Course;
import com.talnetec.ixvaren.ui.home.app.timetable.model.CourseCell;
import com.talnetec.ixvaren.ui.home.app.timetable.model.SchoolCalendar;
import com.talnetec.ixvaren.ui.home.app.timetable.util.TimeTableUtil;
import com.talnetec.ixvaren.ui.home.app.timetable.util.view.CourseCellDetailView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 我的课表：按校历算出当前周，一周七天一列，一天里时间重叠的课合为一格（冲突的格子用深色），
 * 点格子看格子里各门课的详情，可前后翻周
 */
public class TimeTableActivity extends BaseHeaderActivity {
    /**
     * Lessons per day, used both for the number column and for each day column's height of
     * LESSON_COUNT * lessonHeight.
     */
    private static final int LESSON_COUNT = 12;

    private TextView tvWeek;
    private LinearLayout llWeekdays;
    private LinearLayout llTimetable;
    private LoadingView loadingView;
    private CourseCellDetailView detailView;
    /**
     * Height in pixels of one lesson row, taken from 56dp; every vertical size and offset in the
     * grid is built from it.
     */
    private int lessonHeight;

    /**
     * Null until a load gets the calendar; onClick checks it so the week buttons do nothing before
     * then.
     */
    private SchoolCalendar calendar;
    private List<Course> courseList = new ArrayList<Course>();
    /**
     * One-based week number, which the week buttons keep between 1 and calendar.getWeeks().
     */
    private int curWeek = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_table);
        setHeaderCenterTextRes(isOther() ? R.string.other_timetable : R.string.timetable);

        lessonHeight = DensityUtil.dip2px(this, 56);
        tvWeek = (TextView) findViewById(R.id.tv_cur_week);
        llWeekdays = (LinearLayout) findViewById(R.id.ll_weekdays);
        llTimetable = (LinearLayout) findViewById(R.id.ll_timetable);
        findViewById(R.id.tv_pre_week).setOnClickListener(this);
        findViewById(R.id.tv_next_week).setOnClickListener(this);
        // The detail view is stacked over the grid at full size and starts hidden; back press
        // hides it again with setGone.
        detailView = new CourseCellDetailView(this);
        ((FrameLayout) findViewById(R.id.fl_timetable)).addView(detailView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingView = (LoadingView) findViewById(R.id.prompt_view);
        // A reload repeats the whole load, calendar included.
        loadingView.setOnReloadListener(new OnReloadListener() {
            @Override
            public void onReload() {
                load();
            }
        });
        load();
    }

    /**
     * 查看他人的课表时课程和教师不可点
     */
    protected boolean isOther() {
        return false;
    }

    protected List<Course> loadCourses(String yearTerm) throws BizFailure, ZYException {
        return TimeTableBiz.getMyCourses(yearTerm);
    }

    /**
     * The calendar must be fetched before the courses because the course request needs its
     * year-term, so a failure in either request shows the error view.
     */
    private void load() {
        new BizDataAsyncTask<List<Course>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingView.showForLoading();
            }

            @Override
            protected List<Course> doExecute() throws ZYException, BizFailure {
                // calendar is assigned before the course request, so it can be set even when that
                // request fails; the week buttons then work on an empty list from week 1.
                calendar = TimeTableBiz.getSchoolCalendar();
                return loadCourses(calendar.getYearTerm());
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                if (success) {
                    loadingView.hide();
                } else {
                    loadingView.showForError();
                }
            }

            @Override
            protected void onExecuteSucceeded(List<Course> result) {
                // The list is replaced rather than appended, so a reload does not duplicate
                // courses.
                courseList.clear();
                courseList.addAll(result);
                curWeek = TimeTableUtil.calculateCurrentWeek(calendar.getClassStartDateValue(), calendar.getWeeks());
                showWeek();
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clicks before the calendar exists are ignored, because showWeek reads the calendar.
        if (calendar == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_pre_week:
                // The bounds stop at week 1 and at the term's last week; clicks past either end do
                // nothing.
                if (curWeek > 1) {
                    curWeek--;
                    showWeek();
                }
                break;
            case R.id.tv_next_week:
                if (curWeek < calendar.getWeeks()) {
                    curWeek++;
                    showWeek();
                }
                break;
        }
    }

    private void showWeek() {
        tvWeek.setText(getString(R.string.timetable_week_format, curWeek));

        SimpleDateFormat sdf = new SimpleDateFormat("M/d");
        // Start of the shown week: class start date plus (curWeek - 1) weeks, so week 3 adds 2 *
        // WEEK_MILLISECOND.
        long monday = calendar.getClassStartDateValue() + (curWeek - 1) * TimeTableUtil.WEEK_MILLISECOND;
        // Both rows are cleared first because showWeek runs on every week change and rebuilds
        // everything.
        llWeekdays.removeAllViews();
        llTimetable.removeAllViews();
        // This 24dp blank spacer lines the weekday header up with the 24dp lesson-number column
        // below it.
        llWeekdays.addView(new View(this), new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 24), 1));
        LinearLayout lessons = new LinearLayout(this);
        lessons.setOrientation(LinearLayout.VERTICAL);
        // Labels run from 1 to LESSON_COUNT, each one lesson tall, so they line up with the cell
        // offsets.
        for (int i = 1; i <= LESSON_COUNT; i++) {
            TextView tv = new TextView(this);
            tv.setGravity(Gravity.CENTER);
            tv.setText(String.valueOf(i));
            lessons.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lessonHeight));
        }
        llTimetable.addView(lessons, new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 24),
                ViewGroup.LayoutParams.WRAP_CONTENT));

        for (int weekday = 1; weekday <= 7; weekday++) {
            TextView tvDay = new TextView(this);
            tvDay.setGravity(Gravity.CENTER);
            // Shows the weekday name over its date; for example, day 3 is monday + 2 *
            // DAY_MILLISECOND formatted as M/d.
            tvDay.setText(TimeTableUtil.getWeekdayName(weekday) + "\n"
                    + sdf.format(new Date(monday + (weekday - 1) * TimeTableUtil.DAY_MILLISECOND)));
            // Width 0 with weight 1 splits the width left over after the spacer evenly across
            // seven days, the same way as the grid columns below.
            llWeekdays.addView(tvDay, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            FrameLayout column = new FrameLayout(this);
            for (CourseCell cell : genCourseCells(weekday)) {
                column.addView(genCellView(cell), genCellLayoutParams(cell));
            }
            llTimetable.addView(column, new LinearLayout.LayoutParams(0, lessonHeight * LESSON_COUNT, 1));
        }
    }

    /**
     * 一天的格子，格子里的课按优先级从高到低
     */
    private List<CourseCell> genCourseCells(int weekday) {
        // Each course joins the first cell in which some course overlaps it, or else starts a new
        // cell. Cells are never merged later, so the order of courseList decides grouping when one
        // course bridges two cells.
        List<CourseCell> cells = new ArrayList<CourseCell>();
        for (Course course : courseList) {
            if (course.getWeekday() != weekday) {
                continue;
            }
            CourseCell cell = null;
            for (CourseCell c : cells) {
                if (c.hasSameLesson(course)) {
                    cell = c;
                    break;
                }
            }
            if (cell == null) {
                cell = new CourseCell(weekday);
                cells.add(cell);
            }
            cell.addCourse(course);
        }
        for (CourseCell cell : cells) {
            // Sorts in place, highest priority first for curWeek, because the comparator returns
            // rhs - lhs; values 5 and 2 put 5 first. Cells are rebuilt on every showWeek, so the
            // order follows the shown week.
            Collections.sort(cell.getCourseList(), new Comparator<Course>() {
                @Override
                public int compare(Course lhs, Course rhs) {
                    return TimeTableUtil.calculateCoursePriorityValue(rhs, curWeek)
                            - TimeTableUtil.calculateCoursePriorityValue(lhs, curWeek);
                }
            });
        }
        return cells;
    }

    private View genCellView(final CourseCell cell) {
        // Only the top-priority course is drawn; a cell always holds at least one course because
        // it is created only to receive one.
        Course course = cell.getCourseList().get(0);
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(12);
        tv.setText(course.getName() + "@" + course.getRoomName());
        tv.setTextColor(course.getTextColor(curWeek));
        // A conflict in the shown week selects the collapsed background keyed by the top course's
        // id; otherwise the course's own week-dependent background is used.
        tv.setBackgroundResource(TimeTableUtil.isConflictInCell(cell, curWeek)
                ? TimeTableUtil.getCourseCellColleapseBgRes(course.getId()) : course.getCourseBgRes(curWeek));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the shown week and isOther, so the detail view shows this week's state
                // and disables clicks for another person's timetable.
                detailView.showCellDetailView(cell, curWeek, isOther());
            }
        });
        return tv;
    }

    private FrameLayout.LayoutParams genCellLayoutParams(CourseCell cell) {
        // Height spans all the cell's lessons minus 2px, with a 1px top margin, leaving a 1px gap
        // at each end. With lessonHeight 150, lessons 3 to 4 give height 298 and top margin 301,
        // so the cell covers 301 to 599.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (cell.getEndLesson() - cell.getStartLesson() + 1) * lessonHeight - 2);
        lp.topMargin = (cell.getStartLesson() - 1) * lessonHeight + 1;
        lp.leftMargin = 1;
        lp.rightMargin = 1;
        return lp;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open detail view instead of leaving the screen.
        if (detailView.getVisibility() == View.VISIBLE) {
            detailView.setGone();
        } else {
            super.onBackPressed();
        }
    }
}
