/*
 * Builds a one-step-relation message from what the chat screen has staged (audio, picked pictures,
 * a cloud file, or the text box) and hands it to a background job for sending. setEdtContent must
 * be called before publishing, because a text message reads that field and every queued send
 * clears it. A new message gets a negative local id and is marked as sending (status 2). It is
 * then set as the relation's latest message, queued, and announced on EventBus so the screen can
 * show it at once. A message passed to publish is a resend and is queued only after the user
 * confirms.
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
import com.talnetec.ixvaren.model.AttachVideo;
import com.talnetec.ixvaren.model.OneStepRelation;
import com.talnetec.ixvaren.model.OneStepRelationMessage;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateOneStepRelationAndMessageEvent;
import com.talnetec.ixvaren.util.audio.ZYAudio;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class PublishOneStepRelationMessageHelper {
	private Context context;
	private OneStepRelation msgGroup;
	private EditText edtContent;
	/**
	 * Pictures staged for the next message. They are used only when no audio is staged, and the
	 * list is emptied after each queued send or offline attempt.
	 */
	private ArrayList<IImage> addedTempImagelist = new ArrayList<IImage>();
	private AttachVideo videoFile;
	private ZYAudio audioFile;
    private CloudNode cloudFile;


	public PublishOneStepRelationMessageHelper(Context context, OneStepRelation msgGroup) {
		this.context = context;
		this.msgGroup = msgGroup;
	}
	
	public void publish() {
		publish(null);
	}
	
	/**
	 * A null msg builds a new message from the staged input right away. A non-null msg is a resend
	 * and waits for the confirm dialog's OK.
	 */
	public void publish(final OneStepRelationMessage msg) {
		// Without a network nothing is queued. Pending audio, pictures and cloud file are dropped
		// here, so they do not go out with the next message.
		if (!NetworkDetector.isNetworkAvailable(context)) {
			App.Logger.t(context, R.string.network_not_available);
			// 即使发送失败也需要清除数据
			audioFile = null;
			cloudFile = null;
			addedTempImagelist.clear();
			return;
		}
		
		if (msg != null) {
			new PromptOkCancel(context) {
				
				@Override
				protected void onOk() {
					doPubllish(msg);
				}
			}.show(R.string.prompt, R.string.confirm_resend_message);
			return;
		}

        doPubllish(msg);
	}

    /**
     * Only one kind of content goes into a message, chosen in this order: audio, then pictures,
     * then the cloud file, then plain text. A resent message keeps its stored content; only its
     * status, the relation's latest message and its job id are updated.
     */
    private void doPubllish(OneStepRelationMessage msg) {
        if(msg == null) {
            // If msg does not exist, create a new one
            msg = new OneStepRelationMessage();
            // The same negative id fills both messageId and cacheMessageId, so the job can copy
            // the cache id onto the server's reply and tie it back to this local message.
            int uniqueId = StringUtil.genMinusUniqueId();
            msg.setRelationId(msgGroup.getId());
            /** 本地消息id取负数唯一值 */
            msg.setMessageId(uniqueId);
            /** 缓存字段，为了更新 */
            msg.setCacheMessageId(uniqueId);
            User currentUser = App.getCurrentUser();
            msg.setFromUid(currentUser.getId());
            msg.setFromFace(currentUser.getFace());
            msg.setFromUname(currentUser.getUserName());
            // 将消息设置为下行
            msg.setType(1);
            // Time is in seconds, the unit the job compares against stored message times.
            msg.setMtime(System.currentTimeMillis() / 1000);

            if (audioFile != null) {
                msg.setAudio(audioFile);
                msg.setContent(context.getString(R.string.voice));
            } else if (addedTempImagelist.size() > 0) {
                msg.setAttachPictures(genAttachPics());
                msg.setContent(context.getString(R.string.pic));
            } else if (cloudFile != null) {
                msg.setCloudFile(cloudFile);
                msg.setContent(context.getString(R.string.file));
            } else {
                msg.setContent(edtContent.getText().toString().trim());
            }
        }

        // 发送中
        msg.setSendStatus(2);
        msgGroup.setLatestMessage(msg);

        PublishOneStepRelationMessageJob job = new PublishOneStepRelationMessageJob();
        job.setMsg(msg);
        job.setMsgGroup(msgGroup);

        // The job id returned by the manager is recorded on the message before the event is
        // posted, so listeners receive it.
        msg.setJobId(JobManagerHolder.getInstance().getPublishOneStepRelationMessageJobManager().addJob(job));

        EventBus.getDefault().post(new InsertOrUpdateOneStepRelationAndMessageEvent(msgGroup, msg));

        // Staged input is reset only after the message has captured it, so the next publish starts
        // empty. videoFile is not touched here.
        edtContent.setText("");
        audioFile = null;
        cloudFile = null;
        addedTempImagelist.clear();
    }

	/** 用所选原图路径作为图片的展示、大图、原图路径 */
	private ArrayList<AttachPic> genAttachPics() {
		ArrayList<AttachPic> attachPics = new ArrayList<AttachPic>();
		for (IImage iimage : addedTempImagelist) {
			/** 用原图路径当作大图路径和原图路径缓存到attachPictures */
			String oriPath = iimage.getDisplayPath();
			attachPics.add(new AttachPic(oriPath, oriPath, oriPath));
		}


		return attachPics;
	}
	
	public EditText getEdtContent() {
		return edtContent;
	}
	public void setEdtContent(EditText edtContent) {
		this.edtContent = edtContent;
	}
	/**
	 * Returns the relation this helper publishes into.
	 */
	public OneStepRelation getPlMessage() {
		return msgGroup;
	}
	public void setPlMessage(OneStepRelation msgGroup) {
		this.msgGroup = msgGroup;
	}
	public ArrayList<IImage> getAddedTempImagelist() {
		return addedTempImagelist;
	}
	public void setAddedTempImagelist(ArrayList<IImage> addedTempImagelist) {
		this.addedTempImagelist = addedTempImagelist;
	}

	public AttachVideo getVideoFile() {
		return videoFile;
	}
	public void setVideoFile(AttachVideo videoFile) {
		this.videoFile = videoFile;
	}
	public ZYAudio getAudioFile() {
		return audioFile;
	}

	public void setAudioFile(ZYAudio audioFile) {
		this.audioFile = audioFile;
	}

    public void setCloudFile(CloudNode cloudFile) {
        this.cloudFile = cloudFile;
    }

}
