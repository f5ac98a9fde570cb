/*
 * Sends chat messages for the one course given at construction. publish checks the network and
 * asks for confirmation before a resend. doPublish then either builds a new TCourseMessage from
 * the input text or reuses the one passed in. It marks the message as sending, makes it the
 * course's latest message, queues a PublishTCourseMessageJob, and posts
 * InsertOrUpdateTcourseOrTCourseMsgEvent.
 */
package com.talnetec.ixvaren.ui.teaching.message;

import android.content.Context;
import android.widget.EditText;

import cn.ixvaren.android.utils.NetworkDetector;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.JobManagerHolder;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.teaching.event.InsertOrUpdateTcourseOrTCourseMsgEvent;
import com.talnetec.ixvaren.ui.teaching.message.job.PublishTCourseMessageJob;
import com.talnetec.ixvaren.ui.teaching.model.TCourse;
import com.talnetec.ixvaren.ui.teaching.model.TCourseMessage;
import com.talnetec.ixvaren.ui.teaching.model.TUser;

import org.greenrobot.eventbus.EventBus;

/**
 * Builds a course message from the text input, marks it as sending and queues a publish job.
 * setTextInputView must be called before publishing, because a new message reads and clears it.
 */
public class PublishTCourseMessageHelper {
    private Context context;
    private TCourse course;
    private EditText edtContent;

    public PublishTCourseMessageHelper(Context context, TCourse course) {
        this.context = context;
        this.course = course;
    }

    public void setTextInputView(EditText edtContent) {
        this.edtContent = edtContent;
    }

    public void publish() {
        publish(null);
    }

    /**
     * A non-null message is a resend; the user confirms first.
     */
    public void publish(final TCourseMessage msg) {
        // Checked before any prompt, so when offline the user only sees a toast, and neither the
        // input nor a resent message is changed.
        if (!NetworkDetector.isNetworkAvailable(context)) {
            App.Logger.t(context, R.string.network_not_available);
            return;
        }
        // The resend path returns at once; doPublish runs later, and only if the user confirms.
        if (msg != null) {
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

    private void doPublish(TCourseMessage msg) {
        if (msg == null) {
            // trim makes input of only whitespace count as empty. The method then returns early
            // and leaves the text box as typed.
            String content = edtContent.getText().toString().trim();
            if (content.length() == 0) {
                App.Logger.t(context, R.string.please_input_content);
                return;
            }
            msg = new TCourseMessage();
            // 本地消息以负数的唯一值作缓存id
            msg.setCacheId(StringUtil.genMinusUniqueId());
            msg.setCourseId(course.getId());
            User currentUser = App.getCurrentUser();
            // The sender is built from the current user's id, true name and face.
            msg.setSender(new TUser(currentUser.getId(), currentUser.getTrueName(), currentUser.getFace()));
            msg.setType(TCourseMessage.TYPE_COMMON);
            msg.setTimestamp(System.currentTimeMillis());
            msg.setContent(content);
            // Cleared only once the message holds the content, so the text is never lost before it
            // is captured.
            edtContent.setText("");
        }
        // 发送中
        msg.setSendStatus(1);
        // Also moves the course's mtime to the message timestamp. For a resend, that is the
        // original timestamp rather than the current time.
        course.setLastestMessage(msg);

        PublishTCourseMessageJob job = new PublishTCourseMessageJob();
        job.setCourse(course);
        job.setCourseMessage(msg);
        // Stores the id returned by addJob on the message, linking the message to its queued job.
        msg.setJobId(JobManagerHolder.getInstance().getPublishTCourseMessageJobManager().addJob(job));

        // Posted after queueing, so the message in the event already carries its job id and
        // sending status.
        EventBus.getDefault().post(new InsertOrUpdateTcourseOrTCourseMsgEvent(course, msg));
    }
}
