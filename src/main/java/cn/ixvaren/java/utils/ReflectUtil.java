/*
 * Reflection helpers that find a member class by simple name and read a static field past access
 * checks.
 */
package cn.ixvaren.java.utils;

import java.lang.reflect.Field;

public class ReflectUtil {
    /**
     * @return 名为 simpleName 的内部类，找不到时为 null
     */
    public static Class<?> getInnerClass(Class<?> outerClass, String simpleName) {
        // getDeclaredClasses lists only classes declared directly in outerClass, not inherited
        // ones; the first name match wins.
        for (Class<?> inner : outerClass.getDeclaredClasses()) {
            if (inner.getSimpleName().equals(simpleName)) return inner;
        }
        return null;
    }

    /**
     * 读取类的静态字段的值(包括非 public 字段)
     */
    public static Object getFieldValue(Class<?> clazz, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        // A null target works only for static fields; an instance field would throw
        // NullPointerException.
        return field.get(null);
    }
}
