/*
 * Long-press message from a node list. eventId is fixed when the event is built, but the node is
 * attached later with setNode, so getNode returns null until then.
 */
package com.talnetec.ixvaren.ui.home.app.cloud_disk.event;

import com.talnetec.ixvaren.ui.home.app.cloud_disk.model.CloudNode;

/**
 * 长按了云盘列表的某个结点；eventId 区分发出事件的云盘界面
 */
public class OnCloudNodeItemViewLongClickEvent {
    private long eventId;
    private CloudNode node;

    public OnCloudNodeItemViewLongClickEvent(long eventId) {
        this.eventId = eventId;
    }

    public long getEventId() {
        return eventId;
    }

    public CloudNode getNode() {
        return node;
    }

    public void setNode(CloudNode node) {
        this.node = node;
    }
}
