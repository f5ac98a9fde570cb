/*
 * Carries only the request id, so subscribers can tell whose image selection was cancelled.
 */
package cn.ixvaren.android.utils.image.select.event;

/**
 * 用户取消了选图
 */
public class OnSelectImageCancelEvent {
    private long requesterId;

    public OnSelectImageCancelEvent(long requesterId) {
        this.requesterId = requesterId;
    }

    public long getRequesterId() {
        return requesterId;
    }
}
