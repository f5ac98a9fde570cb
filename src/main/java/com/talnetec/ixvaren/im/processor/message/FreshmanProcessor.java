package com.talnetec.ixvaren.im.processor.message;

import com.talnetec.ixvaren.im.event.OnUpdateFreshmanNodeStatusEvent;
import com.talnetec.ixvaren.im.processor.MessageProcessor;
import com.talnetec.ixvaren.im.service.IMService;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送来的新生报到环节状态变化。data: {"node_status": 状态, "message": 说明}
 */
public class FreshmanProcessor implements MessageProcessor {

    @Override
    public void process(IMService service, JSONObject data) throws JSONException {
        PushedFreshmanNodeInfo info = new PushedFreshmanNodeInfo(data.getInt("node_status"), data.optString("message"));
        EventBus.getDefault().post(new OnUpdateFreshmanNodeStatusEvent(info));
    }

    public static class PushedFreshmanNodeInfo {
        private int nodeStatus;
        private String message;

        public PushedFreshmanNodeInfo(int nodeStatus, String message) {
            this.nodeStatus = nodeStatus;
            this.message = message;
        }

        public int getNodeStatus() {
            return nodeStatus;
        }

        public String getMessage() {
            return message;
        }
    }
}
