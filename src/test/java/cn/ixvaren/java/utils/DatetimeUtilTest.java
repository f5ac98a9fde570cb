/*
 * Unit tests for DatetimeUtil. They check that a stamp in seconds, milliseconds or sixteen-digit
 * form is turned into Java milliseconds by its number of digits, that stamps are shown as short
 * Chinese text relative to the clock, and that weekdays are named. The relative-time tests read
 * System.currentTimeMillis themselves, so each expected text depends on the call running within
 * the span that text covers.
 */
package cn.ixvaren.java.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class DatetimeUtilTest {

    @Test
    public void processTimeToJavaTime_choosesUnitByDigitCount() {
        // A ten-digit seconds value is multiplied by 1000, a thirteen-digit value passes through
        // unchanged, and a sixteen-digit value is divided by 1000. processTimeToPhpTime goes back
        // to seconds, so multiplying its result by 1000 gives the input again.
        assertEquals(1700000000000L, DatetimeUtil.processTimeToJavaTime(1700000000L));
        assertEquals(1700000000000L, DatetimeUtil.processTimeToJavaTime(1700000000000L));
        assertEquals(1700000000000L, DatetimeUtil.processTimeToJavaTime(1700000000000000L));
        assertEquals(1700000000000L, DatetimeUtil.processTimeToPhpTime(1700000000000L) * 1000L);
        long now = System.currentTimeMillis();
        // Zero is not rejected: it yields a time no earlier than the clock reading taken on the
        // line before.
        assertTrue(DatetimeUtil.processTimeToJavaTime(0) >= now);
    }

    @Test(expected = RuntimeException.class)
    public void processTimeToJavaTime_rejectsOtherLengths() {
        DatetimeUtil.processTimeToJavaTime(12345L);
    }

    @Test
    public void convertDateTime_relativeToNow() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", DatetimeUtil.convertDateTime(now - 10 * 1000L));
        assertEquals("5分钟前", DatetimeUtil.convertDateTime(now - 5 * 60 * 1000L - 1000L));
        assertEquals("3小时前", DatetimeUtil.convertDateTime(now - 3 * 60 * 60 * 1000L - 1000L));
        // seconds are taken as a PHP time stamp
        assertEquals("5分钟前", DatetimeUtil.convertDateTime((now - 5 * 60 * 1000L - 1000L) / 1000L));
        // A stamp an hour ahead of now still gets the most recent text, not a negative span.
        assertEquals("刚刚", DatetimeUtil.convertDateTime(now + 60 * 60 * 1000L));
    }

    @Test
    public void convertDateTime_calendarDaysForTodayAndYesterday() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        assertEquals("今天 00:00", DatetimeUtil.convertDateTime(cal.getTimeInMillis(), true));

        cal.add(Calendar.MINUTE, -1);
        assertEquals("昨天 23:59", DatetimeUtil.convertDateTime(cal.getTimeInMillis(), true));
    }

    @Test
    public void getDayOfWeek_startsWithSunday() {
        Calendar cal = Calendar.getInstance();
        cal.set(2024, Calendar.JUNE, 2, 12, 0); // a Sunday
        assertEquals("星期日", DatetimeUtil.getDayOfWeek(cal.getTime()));
        cal.set(2024, Calendar.JUNE, 8, 12, 0);
        assertEquals("星期六", DatetimeUtil.getDayOfWeek(cal.getTime()));
    }
}
