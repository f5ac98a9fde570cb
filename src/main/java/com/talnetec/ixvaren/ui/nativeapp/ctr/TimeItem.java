/*
 * Models one countdown choice as a count and a unit, with a selected flag for the picker. The unit
 * carries its length in seconds, and getSecond multiplies that by the count. genCommonTimeItemList
 * returns the preset choices in ascending order.
 */
package com.talnetec.ixvaren.ui.nativeapp.ctr;

import com.talnetec.ixvaren.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动点名的一个倒计时选项，如“30秒”“2分钟”
 */
public class TimeItem {

    public enum TimeUnit {
        SECOND(1, R.string.time_unit_second),
        MINUTE(60, R.string.time_unit_minute);

        /**
         * Length of one unit in seconds, the multiplier used by getSecond.
         */
        private final int seconds;
        private final int nameRes;

        TimeUnit(int seconds, int nameRes) {
            this.seconds = seconds;
            this.nameRes = nameRes;
        }

        public int getNameRes() {
            return nameRes;
        }
    }

    private final int value;
    private final TimeUnit timeUnit;
    private boolean selected;

    public TimeItem(int value, TimeUnit timeUnit) {
        this.value = value;
        this.timeUnit = timeUnit;
    }

    /**
     * 常用的倒计时选项，都未选中
     */
    public static List<TimeItem> genCommonTimeItemList() {
        List<TimeItem> items = new ArrayList<>();
        // In seconds the list is 15, 30, 60, 120, 180, 300.
        items.add(new TimeItem(15, TimeUnit.SECOND));
        items.add(new TimeItem(30, TimeUnit.SECOND));
        items.add(new TimeItem(1, TimeUnit.MINUTE));
        items.add(new TimeItem(2, TimeUnit.MINUTE));
        items.add(new TimeItem(3, TimeUnit.MINUTE));
        items.add(new TimeItem(5, TimeUnit.MINUTE));
        return items;
    }

    public int getValue() {
        return value;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    /**
     * 倒计时的秒数
     */
    public int getSecond() {
        // E.g. 2 MINUTE gives 2 * 60 = 120, and 15 SECOND gives 15.
        return value * timeUnit.seconds;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
