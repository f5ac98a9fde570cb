/*
 * Converts a finished/total ratio to a truncated whole percentage.
 */
package cn.ixvaren.java.utils;

public class MathUtil {
    public static int getPercent(long haveFinishedValue, long totalValue) {
        return (int) (((double) haveFinishedValue / totalValue) * 100);
    }
}
