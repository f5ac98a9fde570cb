/*
 * Result of a cloud file pick. Both values are fixed at construction. The list is stored as
 * passed, not copied, so later changes made by the sender show through to subscribers.
 */
package com.talnetec.ixvaren.ui.home.app.cloud_disk.event;

import com.talnetec.ixvaren.ui.home.app.cloud_disk.model.CloudNode;

import java.util.List;

/**
 * 选好了网盘文件：requestId 为发起选择时给出的id，列表为全部已选的文件
 */
public class OnSelectedCloudFileOkEvent {
    private long requestId;
    private List<CloudNode> selectedCloudFileList;

    public OnSelectedCloudFileOkEvent(long requestId, List<CloudNode> selectedCloudFileList) {
        this.requestId = requestId;
        this.selectedCloudFileList = selectedCloudFileList;
    }

    public long getRequestId() {
        return requestId;
    }

    public List<CloudNode> getSelectedCloudFileList() {
        return selectedCloudFileList;
    }
}
