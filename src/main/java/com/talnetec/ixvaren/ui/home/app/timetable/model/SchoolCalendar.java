/*
 * Holds one term's calendar and turns its class start date into a millisecond value that serves as
 * the origin of week one. getClassStartDateValue parses the "yyyy-MM-dd" string in the default
 * time zone, moves the result back to the Monday of its week and caches it. Two calendars are
 * equal when year and term match, and hashCode uses the same two fields.
 */
package com.talnetec.ixvaren.ui.home.app.timetable.model;

import com.talnetec.ixvaren.local.AppLocalCache;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SchoolCalendar implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String year;
    private String term;
    private String yearTerm;
    private String termStartDate;
    private String classStartDate;
    private String termEndDate;
    private int weeks;

    /**
     * Zero means not yet computed or not parseable, so after a failed parse the next call parses
     * again.
     */
    private long classStartDateValue;//课表开始日期时间值

    public String getId() {
        return id;
    }

    public String getYear() {
        return year;
    }

    public String getTerm() {
        return term;
    }

    public String getTermStartDate() {
        return termStartDate;
    }

    public String getClassStartDate() {
        return classStartDate;
    }

    public String getTermEndDate() {
        return termEndDate;
    }

    public int getWeeks() {
        return weeks;
    }

    public long getClassStartDateValue() {
        if (classStartDateValue == 0) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // The parsed value is local midnight of that date.
                classStartDateValue = sdf.parse(classStartDate).getTime();

                //必须是从星期一开始的
                Calendar startDateCalendar = Calendar.getInstance();
                startDateCalendar.setFirstDayOfWeek(Calendar.MONDAY);
                startDateCalendar.setTimeInMillis(classStartDateValue);

                int startDayOfWeek = startDateCalendar.get(Calendar.DAY_OF_WEEK);
                // Setting DAY_OF_WEEK stays within the calendar's current week, which starts on
                // Monday here, so the date moves back to the Monday of its week.
                if (startDayOfWeek != Calendar.MONDAY) {
                    //强制从周一开始
                    startDateCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

                    // For example, a start date on a Wednesday becomes the Monday two days
                    // earlier.
                    classStartDateValue = startDateCalendar.getTimeInMillis();
                }
            } catch (Exception e) {
                //防止日期格式错误
                AppLocalCache.saveSchoolCalendarInfo("");
            }
        }

        return classStartDateValue;
    }

    public String getYearTerm() {
        return yearTerm;
    }

    public void setYearTerm(String yearTerm) {
        this.yearTerm = yearTerm;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        if (o instanceof SchoolCalendar) {
            SchoolCalendar cmp = (SchoolCalendar) o;
            // Id, yearTerm and the dates play no part in equality.
            if (year.equals(cmp.year) && term.equals(cmp.term)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        int result = year != null ? year.hashCode() : 0;
        return 31 * result + (term != null ? term.hashCode() : 0);
    }

}
