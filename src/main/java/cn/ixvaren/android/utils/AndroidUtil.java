package cn.ixvaren.android.utils;

public class AndroidUtil {
    /**
     * 按名称查找资源 id，如 getResId("icon", R.drawable.class)
     *
     * @return 资源 id，找不到时为 -1
     */
    public static int getResId(String resName, Class<?> resClass) {
        try {
            return resClass.getField(resName).getInt(null);
        } catch (Exception e) {
            return -1;
        }
    }
}
