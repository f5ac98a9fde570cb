/*
 * A named folder of images. The list starts empty and is returned directly, so callers add images
 * through getImageList.
 */
package cn.ixvaren.android.utils.model;

import cn.ixvaren.android.utils.image.select.IImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册中的一个图片文件夹
 */
public class ImageFolder {
    private String name;
    private List<IImage> imageList = new ArrayList<>();

    public ImageFolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<IImage> getImageList() {
        return imageList;
    }
}
