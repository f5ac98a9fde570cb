/*
 * Event wrapping one FreshmanProcessor.PushedFreshmanNodeInfo. getNodeInfo returns the same
 * instance given to the constructor, for subscribers to update the node's status.
 */
package com.talnetec.ixvaren.im.event;

import com.talnetec.ixvaren.im.processor.message.FreshmanProcessor;

/**
 * 新生报到环节的状态由推送更新了
 */
public class OnUpdateFreshmanNodeStatusEvent {
    private FreshmanProcessor.PushedFreshmanNodeInfo nodeInfo;

    public OnUpdateFreshmanNodeStatusEvent(FreshmanProcessor.PushedFreshmanNodeInfo nodeInfo) {
        this.nodeInfo = nodeInfo;
    }

    public FreshmanProcessor.PushedFreshmanNodeInfo getNodeInfo() {
        return nodeInfo;
    }
}
