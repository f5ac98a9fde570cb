/*
 * Static helpers for the timetable screen: lookup tables filled once in a static block, week
 * arithmetic from a term's start time, and conflict tests built on Course's week query. The two
 * background tables map a course id to one of fifteen drawables, normal or collapsed, by the same
 * index, so both backgrounds for one id share that index.
 */
package com.talnetec.ixvaren.ui.home.app.timetable.util;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.home.app.timetable.model.Course;
import com.talnetec.ixvaren.ui.home.app.timetable.model.CourseCell;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeTableUtil {

    public final static long DAY_MILLISECOND = 24L * 3600L * 1000L;
    /**
     * Every week is counted as exactly 604,800,000 ms.
     */
    public final static long WEEK_MILLISECOND = 7L * DAY_MILLISECOND;

    /**
     * Keys 1 to 7 name Monday through Sunday.
     */
    private static final Map<Integer, String> WEEKDAY_NAME_CACHE = new HashMap<Integer, String>();
    /**
     * Both background tables use keys 0 to 14, the remainders left after dividing an id by 15.
     */
    private static final Map<Integer, Integer> COURSE_CELL_BG_NORMAL_CACHE = new HashMap<Integer, Integer>();
    private static final Map<Integer, Integer> COURSE_CELL_BG_COLLEAPSE_CACHE = new HashMap<Integer, Integer>();

    static {
        WEEKDAY_NAME_CACHE.put(1, "周一");
        WEEKDAY_NAME_CACHE.put(2, "周二");
        WEEKDAY_NAME_CACHE.put(3, "周三");
        WEEKDAY_NAME_CACHE.put(4, "周四");
        WEEKDAY_NAME_CACHE.put(5, "周五");
        WEEKDAY_NAME_CACHE.put(6, "周六");
        WEEKDAY_NAME_CACHE.put(7, "周日");

        COURSE_CELL_BG_NORMAL_CACHE.put(0, R.drawable.ic_course_bg_1);
        COURSE_CELL_BG_NORMAL_CACHE.put(1, R.drawable.ic_course_bg_2);
        COURSE_CELL_BG_NORMAL_CACHE.put(2, R.drawable.ic_course_bg_3);
        COURSE_CELL_BG_NORMAL_CACHE.put(3, R.drawable.ic_course_bg_4);
        COURSE_CELL_BG_NORMAL_CACHE.put(4, R.drawable.ic_course_bg_5);
        COURSE_CELL_BG_NORMAL_CACHE.put(5, R.drawable.ic_course_bg_6);
        COURSE_CELL_BG_NORMAL_CACHE.put(6, R.drawable.ic_course_bg_7);
        COURSE_CELL_BG_NORMAL_CACHE.put(7, R.drawable.ic_course_bg_8);
        COURSE_CELL_BG_NORMAL_CACHE.put(8, R.drawable.ic_course_bg_9);
        COURSE_CELL_BG_NORMAL_CACHE.put(9, R.drawable.ic_course_bg_10);
        COURSE_CELL_BG_NORMAL_CACHE.put(10, R.drawable.ic_course_bg_11);
        COURSE_CELL_BG_NORMAL_CACHE.put(11, R.drawable.ic_course_bg_12);
        COURSE_CELL_BG_NORMAL_CACHE.put(12, R.drawable.ic_course_bg_13);
        COURSE_CELL_BG_NORMAL_CACHE.put(13, R.drawable.ic_course_bg_14);
        COURSE_CELL_BG_NORMAL_CACHE.put(14, R.drawable.ic_course_bg_15);

        COURSE_CELL_BG_COLLEAPSE_CACHE.put(0, R.drawable.ic_course_bg_1_collapse);
        COURSE_CELL_BG_COLLEAPSE_CACHE.put(1, R.drawable.ic_course_bg_2_collapse);
        COURSE_CELL_BG_COLLEAPSE_CACHE.put(2, R.drawable.ic_course_bg_3_collapse);
        COURSE_CELL_BG_COLLEAPSE_CACHE.put(3, R.drawable.ic_course_bg_4_collapse);
        COURSE_CELL_BG_COLLEAPSE_CACHE.put(4, R.drawable.ic_course_bg_5_collapse);
        COURSE_CELL_BG_COLLEAPSE_CACHE.put(5, R.drawable.ic_course_bg_6_collapse);
        COURSE_CELL_BG_COLLEAPSE_CACHE.put(6, R.drawable.ic_course_bg_7_collapse);
        COURSE_CELL_BG_COLLEAPSE_CACHE.put(7, R.drawable.ic_course_bg_8_collapse);
        COURSE_CELL_BG_COLLEAPSE_CACHE.put(8, R.drawable.ic_course_bg_9_collapse);
        COURSE_CELL_BG_COLLEAPSE_CACHE.put(9, R.drawable.ic_course_bg_10_collapse);
        COURSE_CELL_BG_COLLEAPSE_CACHE.put(10, R.drawable.ic_course_bg_11_collapse);
        COURSE_CELL_BG_COLLEAPSE_CACHE.put(11, R.drawable.ic_course_bg_12_collapse);
        COURSE_CELL_BG_COLLEAPSE_CACHE.put(12, R.drawable.ic_course_bg_13_collapse);
        COURSE_CELL_BG_COLLEAPSE_CACHE.put(13, R.drawable.ic_course_bg_14_collapse);
        COURSE_CELL_BG_COLLEAPSE_CACHE.put(14, R.drawable.ic_course_bg_15_collapse);
    }

    /**
     * 根据星期几获取对应名称
     */
    public static String getWeekdayName(int weekday) {
        // Returns null for a weekday outside 1 to 7.
        return WEEKDAY_NAME_CACHE.get(weekday);
    }

    public static int getCourseCellNormalBgRes(long lessonId) {
        // The id is cast to int before the remainder is taken: id 37 gives 37 % 15 = 7, the eighth
        // drawable.
        return COURSE_CELL_BG_NORMAL_CACHE.get((int) lessonId % 15);
    }

    public static int getCourseCellColleapseBgRes(long lessonId) {
        return COURSE_CELL_BG_COLLEAPSE_CACHE.get((int) lessonId % 15);
    }

    /**
     * 根据课表开始时间计算出当前周
     *
     * @param startCourseTime 课开始时间
     * @param weeks           学年学期周次数
     * @return 当前周数
     */
    public static int calculateCurrentWeek(long startCourseTime, int weeks) {
        long now = System.currentTimeMillis();

        // Before the start time the result is 1.
        if (now < startCourseTime)
            return 1;//假期默认为1

        int week = 1;
        // Picks the first week whose end has not yet passed: 8 days after the start, week 1 (start
        // + 7 days) fails and week 2 is chosen. The instant a week ends still counts as part of
        // it, and after the last of weeks the default of 1 stays.
        for (int i = 1; i <= weeks; i++) {
            if (now <= startCourseTime + i * WEEK_MILLISECOND) {
                week = i;
                break;
            }
        }

        return week;
    }

    /**
     * 计算课程在表格中的优先级数值，值越大优先级越高, 以便于判断出是否存在冲突属性并重点展开高优先级数值的课
     */
    public static int calculateCoursePriorityValue(Course course, int selectedWeek) {
        //只有该周需要上，则优先级数值更大
        return (course.isNeedLearnAtSelectedWeek(selectedWeek) ? 100
                : -100) + course.getStartLesson() * -10
                + course.getSubType() * -1;
    }

    /**
     * Only the first two courses in the list are examined: a conflict needs both of them to run in
     * the selected week.
     */
    public static boolean isConflictInCell(CourseCell cell, int selectedWeek) {
        List<Course> courseList = cell.getCourseList();
        // A cell holding one course or none never conflicts.
        if (courseList.size() <= 1) {
            return false;
        }

        //如果前两个都不重叠，那么就是无冲突哎
        return courseList.get(0).isNeedLearnAtSelectedWeek(selectedWeek)
                && courseList.get(1).isNeedLearnAtSelectedWeek(selectedWeek);
    }

}
