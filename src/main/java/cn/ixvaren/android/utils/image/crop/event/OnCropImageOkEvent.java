/*
 * Event posted on the default EventBus once a crop is saved. It pairs the caller's request id with
 * the JPEG file that was written.
 */
package cn.ixvaren.android.utils.image.crop.event;

import java.io.File;

/**
 * 裁剪图片完成, requesterId 为 CropImageUtil.cropImage 返回的请求id
 */
public class OnCropImageOkEvent {
    private long requesterId;
    private File cropedImage;

    public OnCropImageOkEvent(long requesterId, File cropedImage) {
        this.requesterId = requesterId;
        this.cropedImage = cropedImage;
    }

    public long getRequesterId() {
        return requesterId;
    }

    public File getCropedImage() {
        return cropedImage;
    }
}
