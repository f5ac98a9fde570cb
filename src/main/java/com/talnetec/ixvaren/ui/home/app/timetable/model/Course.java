/*
 * Models one timetable entry whose Gson-annotated fields carry the raw data, including two strings
 * parsed on demand: weeks (comma-separated week numbers) and classNums (a lesson range such as
 * "3-4"). The parsed week list and the start and end lessons are cached in fields without @Expose
 * the first time they are needed, and later calls reuse them. The week test feeds the display
 * helpers that pick the text colour and background, while the lesson range feeds the overlap check
 * between two courses.
 */
package com.talnetec.ixvaren.ui.home.app.timetable.model;

import android.graphics.Color;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.home.app.timetable.util.TimeTableUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Course implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int TYPE_OTHER = 9;

    @Expose
    private long id;
    @Expose
    @SerializedName("courseCode")
    private String code;
    @Expose
    private String name;
    @Expose
    private int weekday;
    @Expose
    private String clazzNames;
    @Expose
    private String roomName;
    @Expose
    private String classNums;
    @Expose
    private String weeks;
    @Expose
    private String contentName;
    @Expose
    private int studentNum;
    @Expose
    private int sectionNum;
    @Expose
    private int type;
    @Expose
    private int subType;
    @Expose
    private String subTypeName;
    @Expose
    @SerializedName("teachers")
    private List<Teacher> teacherList;

    private List<String> weekList;//将逗号分割返回的周次字符串解析为列表对象

    private int startLesson; //课程开始的课程节号
    private int endLesson; //课程结束的课程节号

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWeekday() {
        return weekday;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    public String getClazzNames() {
        return clazzNames;
    }

    public void setClazzNames(String clazzNames) {
        this.clazzNames = clazzNames;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getClassNums() {
        return classNums;
    }

    public void setClassNums(String classNums) {
        this.classNums = classNums;
    }

    /**
     * Returns the weeks re-joined in numeric order rather than the raw string: "3,1,2" sorts to
     * [1,2,3], builds ",1,2,3", and the substring drops the leading comma to give "1,2,3".
     */
    public String getWeeks() {
        genWeekList();
        String str = "";
        for (String w : weekList) {
            str += ("," + w);
        }
        return str.substring(1);
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
    }

    public String getContentName() {
        return contentName;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public int getStudentNum() {
        return studentNum;
    }

    public void setStudentNum(int studentNum) {
        this.studentNum = studentNum;
    }

    public int getSectionNum() {
        return sectionNum;
    }

    public void setSectionNum(int sectionNum) {
        this.sectionNum = sectionNum;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getSubTypeName() {
        return subTypeName;
    }

    public void setSubTypeName(String subTypeName) {
        this.subTypeName = subTypeName;
    }

    public List<Teacher> getTeacherList() {
        return teacherList;
    }

    /**
     * Matching is by string, so week 5 matches only an entry spelled exactly "5"; a split of "1,
     * 5" yields " 5", which would not match.
     */
    public boolean isNeedLearnAtSelectedWeek(int selectedWeek) {
        genWeekList();

        String week = selectedWeek + "";
        int existIdx = weekList.indexOf(week);
        return existIdx != -1;
    }

    /**
     * Parsing runs only while weekList is null, so the first call fixes the list and later calls
     * reuse it.
     */
    private void genWeekList() {
        if (weekList == null) {
            if (weeks.contains(",")) {
                // Arrays.asList gives a fixed-size list over the split array, which can still be
                // sorted in place.
                weekList = Arrays.asList(weeks.split(","));
                Collections.sort(weekList, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        try {
                            // Sorts numerically so "10" follows "9"; a pair that cannot be parsed
                            // compares equal and keeps its relative order.
                            return Integer.valueOf(lhs) - Integer.valueOf(rhs);
                        } catch (Exception e) {
                            return 0;
                        }
                    }
                });
            } else {
                // A single week such as "7" becomes a one-element list.
                weekList = new ArrayList<String>();
                weekList.add(weeks);
            }
        }
    }

    public boolean isNeedlearnAtSelectedLesson(int selectedLesson) {
        // Zero marks the range as not yet parsed; getStartLesson fills both ends.
        if (startLesson == 0) {
            getStartLesson();
        }
        // Inclusive at both ends: for "3-4", lessons 3 and 4 match and 5 does not.
        return selectedLesson >= startLesson && selectedLesson <= endLesson;
    }

    public int getStartLesson() {
        if (startLesson == 0) {
            // Only the first and last parts of a range are kept, so "1-2-3" gives 1 to 3; a single
            // number like "5" sets both ends to 5.
            if (classNums.contains("-")) {
                String[] nums = classNums.split("-");
                startLesson = Integer.parseInt(nums[0]);
                endLesson = Integer.parseInt(nums[nums.length - 1]);
            } else {
                startLesson = endLesson = Integer.parseInt(classNums);
            }
        }
        return startLesson;
    }

    public void setStartLesson(int startLesson) {
        this.startLesson = startLesson;
    }

    public int getEndLesson() {
        // Same parsing as getStartLesson, keyed on endLesson being zero, so either getter fills
        // both fields.
        if (endLesson == 0) {
            if (classNums.contains("-")) {
                String[] nums = classNums.split("-");
                startLesson = Integer.parseInt(nums[0]);
                endLesson = Integer.parseInt(nums[nums.length - 1]);
            } else {
                startLesson = endLesson = Integer.parseInt(classNums);
            }
        }

        return endLesson;
    }

    public void setEndLesson(int endLesson) {
        this.endLesson = endLesson;
    }

    public boolean hasSameLesson(Course course) {
        // Both calls are needed because the checks below read the cached fields directly,
        // including the other course's.
        getStartLesson();
        course.getStartLesson();

        //判断两课程是否在同一时间出现
        int start = course.startLesson;
        // Overlap if the other course starts or ends inside this range, or this course lies inside
        // the other's: 3-4 against 4-5 matches on the first test, 2-2 against 1-3 only on the
        // last.
        if (start >= startLesson && start <= endLesson) {
            return true;
        } else {
            start = course.endLesson;
            if (start >= startLesson && start <= endLesson) {
                return true;
            } else {
                start = startLesson;
                if (start >= course.startLesson && endLesson <= course.endLesson) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getTextColor(int selectedWeek) {
        // Courses that do not run in the selected week get grey text.
        return isNeedLearnAtSelectedWeek(selectedWeek) ? Color.WHITE
                : Color.parseColor("#999999");
    }

    public int getCourseBgRes(int selectedWeek) {
        // Courses that run in the selected week get a background picked from their id through
        // TimeTableUtil, and the rest get the grey one.
        return isNeedLearnAtSelectedWeek(selectedWeek) ? TimeTableUtil.getCourseCellNormalBgRes(getId())
                : R.drawable.ic_course_bg_gray_normal;
    }

}
