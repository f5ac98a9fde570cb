/*
 * Event carrying the single chosen image and the id that lets a subscriber pick out its own
 * request.
 */
package cn.ixvaren.android.utils.image.select.event;

import cn.ixvaren.android.utils.image.select.IImage;

/**
 * 单选图片完成, requesterId 为 SelectImageUtil 返回的请求id
 */
public class OnSelectImageSingleEvent {
    private long requesterId;
    private IImage image;

    public OnSelectImageSingleEvent(long requesterId, IImage image) {
        this.requesterId = requesterId;
        this.image = image;
    }

    public long getRequesterId() {
        return requesterId;
    }

    public IImage getImage() {
        return image;
    }
}
