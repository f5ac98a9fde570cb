/*
 * Groups courses of one weekday that overlap in time and tracks the lesson span that covers all of
 * them. Callers test hasSameLesson before calling addCourse, and addCourse widens the span.
 */
package com.talnetec.ixvaren.ui.home.app.timetable.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 课表中的一格：某一天里时间有重叠的课放在同一格，格子占这些课的全部节次
 */
public class CourseCell implements Serializable {
    private static final long serialVersionUID = 1L;

    private int weekday;
    private int startLesson;
    private int endLesson;
    /**
     * getCourseList returns this list directly, so a caller's sort reorders it in place.
     */
    private List<Course> courseList = new ArrayList<Course>();

    public CourseCell(int weekday) {
        this.weekday = weekday;
    }

    public int getWeekday() {
        return weekday;
    }

    public int getStartLesson() {
        return startLesson;
    }

    public int getEndLesson() {
        return endLesson;
    }

    public List<Course> getCourseList() {
        return courseList;
    }

    /**
     * 与格子中的某门课时间重叠
     */
    public boolean hasSameLesson(Course course) {
        for (Course c : courseList) {
            if (c.hasSameLesson(course)) {
                return true;
            }
        }
        return false;
    }

    public void addCourse(Course course) {
        // The first course sets both bounds, because the 0 defaults would otherwise win the
        // minimum test. Later courses only widen the span; for example, 3-4 followed by 4-6 gives
        // 3-6.
        if (courseList.isEmpty() || course.getStartLesson() < startLesson) {
            startLesson = course.getStartLesson();
        }
        if (courseList.isEmpty() || course.getEndLesson() > endLesson) {
            endLesson = course.getEndLesson();
        }
        courseList.add(course);
    }
}
