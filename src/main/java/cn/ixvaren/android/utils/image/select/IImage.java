package cn.ixvaren.android.utils.image.select;

import java.io.Serializable;

/**
 * 选图结果中的一张图片。可序列化, 以便已选列表通过 Intent 传给 ImageSelectActivity。
 */
public interface IImage extends Serializable {
    /**
     * 图片文件的绝对路径
     */
    String getRealPath();

    /**
     * 交给 LoadImageUtil 显示图片用的地址
     */
    String getDisplayPath();
}
