/*
 * Wraps one file path. The real path is the path itself, and the display path adds the file
 * prefix. Equality and the hash code depend only on the path.
 */
package cn.ixvaren.android.utils.image.select.impl;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.utils.image.select.IImage;

/**
 * 手机中的一张图片。路径相同即为同一张图片, 所以经 Intent 传递后仍能在已选列表中找到。
 */
public class LocalImage implements IImage {
    /**
     * A fixed version id keeps serialized instances readable after the class changes.
     */
    private static final long serialVersionUID = 1L;

    private String path;

    public LocalImage(String path) {
        this.path = path;
    }

    @Override
    public String getRealPath() {
        return path;
    }

    /**
     * 例如 /sdcard/DCIM/Camera/a.jpg 显示地址为 file:///sdcard/DCIM/Camera/a.jpg
     */
    @Override
    public String getDisplayPath() {
        return LoadImageUtil.PREFIX_FILE + path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocalImage)) return false;
        LocalImage that = (LocalImage) o;
        // Two instances with null paths are equal, which matches hashCode returning 0 for null.
        return path == null ? that.path == null : path.equals(that.path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
