/*
 * Builds a MeetingMessage from the text box or from the picked images and marks it as sending. It
 * records the message as the meeting's last message, queues a PublishMeetingMessageJob and stores
 * the job id on the message. It then posts InsertOrUpdateMeetingAndMeetingMessageEvent so open
 * screens show it. setMeeting and setEdtContent must be called before a new message is published.
 * A non-null message is treated as a resend and is queued unchanged after the user confirms.
 * Without a network, nothing is queued and the picked images are dropped.
 */
package com.talnetec.ixvaren.ui.message.publlish;

import android.content.Context;
import android.widget.EditText;

import cn.ixvaren.android.utils.NetworkDetector;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.image.select.IImage;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.JobManagerHolder;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.AttachPic;
import com.talnetec.ixvaren.model.Meeting;
import com.talnetec.ixvaren.model.MeetingMessage;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateMeetingAndMeetingMessageEvent;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

/**
 * 会议消息发布辅助类：由当前输入（或选中的图片）生成消息，标为发送中并排入发布任务。
 * 非空的消息为重发，用户确认后原样排入。
 */
public class PublishMeetingMessageHelper {
    private Context context;
    private Meeting meeting;
    private EditText edtContent;
    /**
     * Images for the next message. The caller fills it through the getter, and it is cleared after
     * every queued message and on a network failure.
     */
    private ArrayList<IImage> addedTempImagelist = new ArrayList<IImage>();

    public PublishMeetingMessageHelper(Context context) {
        this.context = context;
    }

    public void publish() {
        publish(null);
    }

    public void publish(final MeetingMessage msg) {
        // Checked before the resend prompt, so no prompt appears while offline.
        if (!NetworkDetector.isNetworkAvailable(context)) {
            App.Logger.t(context, R.string.network_not_available);
            addedTempImagelist.clear();
            return;
        }
        if (msg != null) {
            // Cancelling the prompt leaves the failed message as it is.
            new PromptOkCancel(context) {

                @Override
                protected void onOk() {
                    doPublish(msg);
                }
            }.show(R.string.prompt, R.string.confirm_resend_message);
            return;
        }
        doPublish(null);
    }

    private void doPublish(MeetingMessage msg) {
        if (msg == null) {
            String content = edtContent.getText().toString().trim();
            // The empty check applies only to new messages; a resend skips it.
            if (addedTempImagelist.isEmpty() && content.length() == 0) {
                App.Logger.t(context, R.string.please_input_content);
                return;
            }
            msg = new MeetingMessage();
            /** 本地消息id取负数唯一值，缓存id用于之后替换 */
            int uniqueId = StringUtil.genMinusUniqueId();
            msg.setId(uniqueId);
            msg.setCacheId(uniqueId);
            msg.setServingId(meeting.getId());
            User currentUser = App.getCurrentUser();
            msg.setMaker(currentUser.getId());
            msg.setMakerName(currentUser.getUserName());
            msg.setMakerFace(currentUser.getFace());
            msg.setType(MeetingMessage.TYPE_FROM_USER);
            // Seconds since the epoch, not milliseconds.
            msg.setMakeDate(System.currentTimeMillis() / 1000);
            // Images take precedence. The content becomes the picture label, and typed text stays
            // in the box unsent. For example, two images plus "hi" give one message with two
            // pictures, while "hi" remains in the box.
            if (addedTempImagelist.size() > 0) {
                ArrayList<AttachPic> pics = new ArrayList<AttachPic>();
                for (IImage image : addedTempImagelist) {
                    String path = image.getDisplayPath();
                    // The local display path fills all three picture URLs.
                    pics.add(new AttachPic(path, path, path));
                }
                msg.setAttachPics(pics);
                msg.setContent(context.getString(R.string.pic));
            } else {
                msg.setContent(content);
                edtContent.setText("");
            }
        }

        // 发送中
        msg.setSendStatus(2);
        // New messages and resends alike are set back to sending and become the meeting's last
        // message.
        meeting.setLastMessage(msg);

        PublishMeetingMessageJob job = new PublishMeetingMessageJob();
        job.setMsg(msg);
        job.setMeeting(meeting);
        // The job id returned by the job manager is kept on the message.
        msg.setJobId(JobManagerHolder.getInstance().getPublishMeetingMessageJobManager().addJob(job));

        // One event per publish, carrying just this message.
        EventBus.getDefault().post(new InsertOrUpdateMeetingAndMeetingMessageEvent(meeting,
                Collections.singletonList(msg)));
        // Cleared after queueing, so the next message starts with no images.
        addedTempImagelist.clear();
    }

    public void setMeeting(Meeting meeting) {
        this.meeting = meeting;
    }

    public void setEdtContent(EditText edtContent) {
        this.edtContent = edtContent;
    }

    public ArrayList<IImage> getAddedTempImagelist() {
        return addedTempImagelist;
    }
}
