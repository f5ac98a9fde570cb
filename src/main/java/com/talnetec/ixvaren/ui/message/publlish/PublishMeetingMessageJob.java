/*
 * Saves a meeting message locally, uploads any of its pictures that have no server description
 * yet, sends it to the server, and stores whichever copy results. The caller must set msg and
 * meeting before the job runs; onRun reads both and replaces msg with the server's copy on
 * success. On success or failure the message becomes the meeting's last message, both are saved,
 * and one InsertOrUpdateMeetingAndMeetingMessageEvent is posted.
 */
package com.talnetec.ixvaren.ui.message.publlish;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.ixvaren.api.biz.MeetingBiz;
import com.talnetec.ixvaren.api.biz.WeiboBiz;
import com.talnetec.ixvaren.global.BaseJob;
import com.talnetec.ixvaren.local.data.MeetingDao;
import com.talnetec.ixvaren.local.data.MeetingMessageDao;
import com.talnetec.ixvaren.model.AttachPic;
import com.talnetec.ixvaren.model.Meeting;
import com.talnetec.ixvaren.model.MeetingMessage;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateMeetingAndMeetingMessageEvent;

import java.io.File;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

/**
 * 先把消息存到本地，再上传图片、发布，并保存结果。无论成功失败都发出更新事件。
 */
public class PublishMeetingMessageJob extends BaseJob {
    private static final long serialVersionUID = 1L;
    /**
     * Set through setMsg before the job runs; onRun replaces it with the server copy once sending
     * succeeds.
     */
    private MeetingMessage msg;
    /**
     * Set through setMeeting before the job runs; its id keys the stored message, and it is saved
     * again with the new last message.
     */
    private Meeting meeting;

    public PublishMeetingMessageJob() {
        super("publish_meeting_message_job");
    }

    @Override
    public void onRun() throws Throwable {
        MeetingMessageDao msgDao = MeetingMessageDao.getInstance();
        try {
            // The pending copy is stored before any network call, so a local record exists even if
            // uploading or sending throws.
            msgDao.insertOrUpdateServingMessage(msg, meeting.getId());

            // A message with no pictures is sent with an empty JSON array.
            String picJson = "[]";
            if (!msg.getAttachPics().isEmpty()) {
                StringBuilder pics = new StringBuilder("[");
                for (AttachPic pic : msg.getAttachPics()) {
                    // 已上传过的图片（重发时）不再上传
                    if (pic.getJsonString() == null) {
                        // The local file path is picUrl with the LoadImageUtil.PREFIX_FILE marker
                        // removed.
                        String path = pic.getPicUrl().replace(LoadImageUtil.PREFIX_FILE, "");
                        // The server description is stored on the picture itself, so the null
                        // check above skips it on a later run.
                        pic.setJsonString(WeiboBiz.uploadPic(new File(path)).getJsonString());
                    }
                    // A comma goes before every entry except the first, since only "[" is in the
                    // builder at that point. Two pictures A and B give "[" then "[A" then "[A,B",
                    // and the line below closes it as "[A,B]".
                    pics.append(pics.length() > 1 ? "," : "").append(pic.getJsonString());
                }
                picJson = pics.append("]").toString();
            }
            MeetingMessage msgFromNet = MeetingBiz.sendMessage(meeting.getId(), msg.getContent(), picJson);
            // The server copy takes over the local cache id, so the record saved below keeps the
            // same cache id as the pending one.
            msgFromNet.setCacheId(msg.getCacheId());
            msg = msgFromNet;
        } catch (Exception e) {
            // 发送失败
            msg.setSendStatus(1);
        }
        // Reached after success and after failure, so the meeting's last message is either the
        // server copy or the local copy marked as failed.
        meeting.setLastMessage(msg);
        msgDao.insertOrUpdateServingMessage(msg, meeting.getId());
        MeetingDao.getInstance().insertOrUpdateServing(meeting);

        EventBus.getDefault().post(new InsertOrUpdateMeetingAndMeetingMessageEvent(meeting,
                Collections.singletonList(msg)));
    }

    public void setMsg(MeetingMessage msg) {
        this.msg = msg;
    }

    public void setMeeting(Meeting meeting) {
        this.meeting = meeting;
    }
}
