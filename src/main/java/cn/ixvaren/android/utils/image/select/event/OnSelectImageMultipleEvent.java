/*
 * Event pairing a request id with the selected images. The list is stored and returned as given,
 * so the sender and every subscriber share one ArrayList.
 */
package cn.ixvaren.android.utils.image.select.event;

import cn.ixvaren.android.utils.image.select.IImage;

import java.util.ArrayList;

/**
 * 多选图片完成, imageList 为全部已选图片(含打开选图界面前已选的)
 */
public class OnSelectImageMultipleEvent {
    private long requesterId;
    private ArrayList<IImage> imageList;

    public OnSelectImageMultipleEvent(long requesterId, ArrayList<IImage> imageList) {
        this.requesterId = requesterId;
        this.imageList = imageList;
    }

    public long getRequesterId() {
        return requesterId;
    }

    public ArrayList<IImage> getImageList() {
        return imageList;
    }
}
