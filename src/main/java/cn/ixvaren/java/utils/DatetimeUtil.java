/*
 * Formats timestamps whose unit is inferred from their digit count. processTimeToJavaTime
 * normalizes input to milliseconds, with 0 meaning now. The formatting methods that take a long,
 * except isToday, pass it through first. They then render a fixed pattern, a Chinese weekday name,
 * or a relative label such as today, yesterday, hours ago or minutes ago. processTimeToPhpTime
 * does the same digit-count dispatch toward seconds.
 */
package cn.ixvaren.java.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatetimeUtil {
    public static String toTimeString(long time, String dataFormat) {
        return new SimpleDateFormat(dataFormat, Locale.getDefault()).format(processTimeToJavaTime(time));
    }

    public static String toTimeString(long time) {
        return toTimeString(time, "yyyy-MM-dd HH:mm");
    }

    public static String getDayOfWeek(long time) {
        return getDayOfWeek(new Date(processTimeToJavaTime(time)));
    }

    public static String getDayOfWeek(Date date) {
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives
        // the index into the array, which starts at Sunday.
        int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        if (index < 0) index = 0;

        return weekDays[index];
    }

    public static String convertDateTime(long time, boolean isRelateTime) {
        time = processTimeToJavaTime(time);

        Calendar cal = Calendar.getInstance();
        // The difference is measured from the last millisecond of today, so calendar days rather
        // than elapsed 24-hour spans decide the label. For example, yesterday at 20:00, seen today
        // at 09:00, lies 1 day plus about 4 hours before that point, so day == 1 and the result is
        // "昨天 20:00". Any moment earlier today gives day == 0.
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);

        long timeDiff = cal.getTimeInMillis() - time;
        // A year is counted as 365 days and a month as 30 days. A difference of a full year or
        // more shows the date only; a month or more shows month, day and time.
        long year = timeDiff / (24 * 60 * 60 * 365 * 1000L);

        if (year > 0) return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(time);

        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

        long month = timeDiff / (24 * 60 * 60 * 30 * 1000L);

        if (month > 0) return sdf.format(time);

        long day = timeDiff / (24 * 60 * 60 * 1000L);
        if (day == 1)
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(time);
        else if (day == 0)
            return "今天 " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(time);
        else
            return sdf.format(time);
    }

    public static String convertDateTime(long time) {
        String rs;
        time = processTimeToJavaTime(time);

        long nowtime = Calendar.getInstance().getTime().getTime();
        long midtime = nowtime - time;
        long year = midtime / (24 * 60 * 60 * 365 * 1000L);
        if (year > 0) return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(time);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        // Each unit is taken from the remainder left by the larger units. For example, 90 minutes
        // ago gives moon 0, day 0, hour 1 and "1小时前". 45 minutes ago gives hour 0 and "45分钟前", and
        // under a minute gives "刚刚".
        long moon = midtime % (24 * 60 * 60 * 365 * 1000L) / (24 * 60 * 60 * 30 * 1000L);
        if (moon > 0) return sdf.format(time);
        long day = midtime % (24 * 60 * 60 * 365 * 1000L) % (24 * 60 * 60 * 30 * 1000L) / (24 * 60 * 60 * 1000L);
        if (day > 0) return sdf.format(time);
        long hour = midtime % (24 * 60 * 60 * 1000L) / (60 * 60 * 1000L);

        if (hour > 0)
            rs = hour + "小时前";
        else {
            long mimute = midtime % (24 * 60 * 60 * 1000L) % (60 * 60 * 1000L) / (60 * 1000L);
            if (mimute > 0)
                rs = mimute + "分钟前";
            else
                rs = "刚刚";
        }

        return rs;
    }

    /**
     * Processing all time unit to Java time unit(Millisecond).
     *
     * @param time 时间
     * @return 单位是毫秒的Java时间戳，值为0则返回当前时间戳
     */
    public static long processTimeToJavaTime(long time) {
        if (time == 0) return System.currentTimeMillis();

        // The decimal length picks the scale: 15 or 16 digits are divided by 1000, 12 or 13 are
        // kept, 9 or 10 are multiplied by 1000, and 6 or 7 are multiplied by one million. Any
        // other length throws a RuntimeException, and String.valueOf counts a minus sign toward
        // the length.
        int timeLength = String.valueOf(time).length();
        switch (timeLength) {
            case 16:
            case 15:
                return time / 1000L;
            case 13:
            case 12:
                return time;
            case 10:
            case 9:
                return time * 1000L;
            case 7:
            case 6:
                return time * 1000L * 1000L;
            default:
                throw new RuntimeException("the value of the time(" + time + ") is error! please check the code.");
        }
    }

    /**
     * Processing all time unit to PHP time unit(Second).
     *
     * @param time 时间
     * @return 单位是秒的PHP时间戳，值为0则返回当前时间戳
     */
    public static long processTimeToPhpTime(long time) {
        if (time == 0) return System.currentTimeMillis() / 1000L;

        // Uses the same length dispatch, scaled toward seconds: 15 or 16 digits are divided by one
        // million, 12 or 13 by 1000, 9 or 10 are kept, and 6 or 7 are multiplied by 1000.
        int timeLength = String.valueOf(time).length();
        switch (timeLength) {
            case 16:
            case 15:
                return time / 1000000L;
            case 13:
            case 12:
                return time / 1000L;
            case 10:
            case 9:
                return time;
            case 7:
            case 6:
                return time * 1000L;
            default:
                throw new RuntimeException("the value of the time(" + time + ") is error! please check the code.");
        }
    }


    /**
     * @param targetTime 目标时间
     * @return 目标时间是否是今天
     */
    public static boolean isToday(long targetTime) {
        // targetTime is used directly as milliseconds, without processTimeToJavaTime. Both dates
        // are compared as calendar-day strings in the default time zone.
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        String targetDateString = dayFormat.format(new Date(targetTime));
        String currentDateString = dayFormat.format(new Date(System.currentTimeMillis()));
        if (targetDateString.equals(currentDateString)) return true;
        return false;
    }
}
