/*
 * Builds personal-letter messages and queues them for a conversation that is either not yet
 * created (negative group id) or already exists. publish checks the network, then membership for
 * type 2 conversations, then that members are chosen, before sending directly or asking to confirm
 * a resend. doPubllish fills a new letter from staged audio, pictures, a cloud file or the text
 * box and marks it as sending. It then configures a PublishPersonalLetterJob with recipients and a
 * target (1 creates the conversation, 2 sends into it), queues it, and posts an EventBus event.
 * setEdtContent must be called first, because the check paths hide the keyboard through it and
 * every queued send clears it.
 */
package com.talnetec.ixvaren.ui.message.publlish;

import android.content.Context;
import android.widget.EditText;

import cn.ixvaren.android.utils.NetworkDetector;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.android.utils.image.select.IImage;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.JobManagerHolder;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.AttachPic;
import com.talnetec.ixvaren.model.AttachVideo;
import com.talnetec.ixvaren.model.PLMessage;
import com.talnetec.ixvaren.model.PersonalLetter;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdatePlMsgGroupAndPlMsgEvent;
import com.talnetec.ixvaren.util.audio.ZYAudio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 私信各个发布界面辅助类
 */

public class PublishPersonalLetterHelper {
	private Context context;
	private PLMessage plMessage;
	private EditText edtContent;
	/**
	 * Pictures staged for the next letter. They are used only when no audio is staged, and the
	 * list is emptied after each queued send or offline attempt.
	 */
	private ArrayList<IImage> addedTempImagelist = new ArrayList<IImage>();
	private AttachVideo videoFile;
	private ZYAudio audioFile;
    private CloudNode cloudFile;

	public PublishPersonalLetterHelper(Context context, PLMessage plMessage) {
		this.context = context;
		this.plMessage = plMessage;
	}

	public void publish() {
		publish(null);
	}

	public void publish(final PersonalLetter pl) {
		if (!NetworkDetector.isNetworkAvailable(context)) {
			App.Logger.t(context, R.string.network_not_available);
			// 即使发送失败也需要清除数据
			audioFile = null;
			addedTempImagelist.clear();
			cloudFile = null;
			return;
		}

		/** 验证当前用户是否在群组中，以及是否选择了成员 */
		ArrayList<User> selectedUserList = plMessage.getMemberList();
		// indexOf finds the current user through User.equals. Only type 2 conversations require
		// the sender to be a member.
		if (plMessage.getType() == 2 && selectedUserList.indexOf(App.getCurrentUser()) == -1) {
			SoftInputUtil.hideSoftKeyboard(edtContent);
			App.Logger.t(context, R.string.you_are_not_in_this_pl_group);
			return;
		}

		// This check also guarantees that genSelectedUidsString has at least one id whose trailing
		// comma it can strip.
		if (selectedUserList.size() < 1) {
			SoftInputUtil.hideSoftKeyboard(edtContent);
			App.Logger.t(context, R.string.please_choose_dialog_members);
			return;
		}


		if (pl != null) {
			new PromptOkCancel(context) {

				@Override
				protected void onOk() {
					doPubllish(pl);
				}
			}.show(R.string.prompt, R.string.confirm_resend_message);
			return;
		}

        doPubllish(pl);
	}

    private void doPubllish(PersonalLetter pl) {
        // A negative group id marks a conversation that the job still has to create, as the
        // jobTarget choice below shows.
        int plGroupId = plMessage.getGroupId();
        int plType = plMessage.getType();

        // 新建的类型1、3对话用下划线分隔的成员id字符串作为成员标识
        if (plGroupId < 0) {
            if (plType == 1 || plType == 3) {
                // Member ids are recomputed on every send into an uncreated type 1 or type 3
                // conversation, resends included.
                plMessage.setMemberIds(genMemberIdsByUnderlineForDualGroup(plMessage));
            }
        }

        if (pl == null) {
            pl = new PersonalLetter();
            // The same negative id fills both messageId and cacheMessageId.
            int uniqueId = StringUtil.genMinusUniqueId();
            /** listId取当前对话的groupId */
            pl.setListId(plGroupId);
            pl.setMessageId(uniqueId);
            /** 缓存字段，为了更新 */
            pl.setCacheMessageId(uniqueId);
            User currentUser = App.getCurrentUser();
            pl.setFromUid(currentUser.getId());
            pl.setFromFace(currentUser.getFace());
            pl.setFromUname(currentUser.getUserName());
            // 将消息设置为下行
            pl.setType(1);
            pl.setMtime(System.currentTimeMillis() / 1000);
            /** 类型3的对话发消息时指定发信平台 */
            if(plMessage.getType() == 3) {
                pl.setTerminal(2);
            }

            // Only one kind of content goes into a letter, chosen in this order: audio, then
            // pictures, then the cloud file, then plain text.
            if (audioFile != null) {
                pl.setAudio(audioFile);
                pl.setContent(context.getString(R.string.voice));
            } else if (addedTempImagelist.size() > 0) {
                pl.setAttachPictures(genAttachPics());
                pl.setContent(context.getString(R.string.pic));
            } else if(cloudFile!=null) {
                pl.setCloudFile(cloudFile);
                pl.setContent(context.getString(R.string.file));
            } else {
                pl.setContent(edtContent.getText().toString().trim());
            }
        }
        // 发送中
        pl.setSendStatus(2);
        // A resend passes through here too. It keeps its stored content but is marked as sending
        // again and becomes the conversation's last message.
        plMessage.setLastMessage(pl);

        PublishPersonalLetterJob job = new PublishPersonalLetterJob();
        job.setOrgId(plMessage.getOrgId());
        // Recipients are the member ids joined with commas in list order.
        job.setToUids(genSelectedUidsString());
        job.setMemberList(plMessage.getMemberList());
        job.setPl(pl);
        job.setPlGroup(plMessage);

        if (plGroupId < 0) {
            // 仅修改新会话时间
            plMessage.setModifyTime(System.currentTimeMillis() / 1000);
            // 任务执行目标类别一：建立新会话
            job.setJobTarget(1);
        } else {
            // 任务执行目标类别二：在原有会话中发消息
            job.setJobTarget(2);
        }

        // The job id returned by the manager is recorded on the letter before the event is posted.
        pl.setJobId(JobManagerHolder.getInstance().getPublishPersonalLetterJobManager().addJob(job));

        EventBus.getDefault().post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(plMessage, pl));

        // Staged input is reset only after the letter has captured it. videoFile is not touched
        // here.
        edtContent.setText("");
        audioFile = null;
        addedTempImagelist.clear();
        cloudFile = null;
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

	/**
	 * Type 3 conversations use only the current user's id. Otherwise the members plus the current
	 * user are sorted by ascending id and joined with underscores; for example, members 9 and 4
	 * with current user 6 give "4_6_9". Sorting a copy leaves the PLMessage's own member list
	 * unchanged. The list is never empty here because the current user is always added, so
	 * substring(1) can drop the leading underscore.
	 */
	public static String genMemberIdsByUnderlineForDualGroup(PLMessage plMessage) {
        if(plMessage.getType() == 3) {
            return String.valueOf(App.getCurrentUser().getId());
        }

		List<User> members = new ArrayList<User>();
		members.addAll(plMessage.getMemberList());
		members.add(App.getCurrentUser());

		Collections.sort(members, new Comparator<User>() {

			@Override
			public int compare(User user, User otherUser) {
				// Ids are boxed as Long so they are ordered numerically.
				return Long.valueOf(user.getId()).compareTo(Long.valueOf(otherUser.getId()));
			}
		});

		String underlineSeparatedMemberIds = "";
		for (User user : members) {
			underlineSeparatedMemberIds += "_" + user.getId();
		}
		return underlineSeparatedMemberIds.substring(1);
	}
	
	/**
	 * Joins member ids with commas, so ids 7 and 3 give "7,3". Cutting the last character needs a
	 * non-empty list, which publish checks before this runs.
	 */
	private String genSelectedUidsString() {
		String toUids = "";
		ArrayList<User> selectedUserList = plMessage.getMemberList();
		for (User user : selectedUserList) {
			toUids += user.getId() + ",";
		}
		return toUids.substring(0, toUids.length()-1);
	}

	public EditText getEdtContent() {
		return edtContent;
	}

	public void setEdtContent(EditText edtContent) {
		this.edtContent = edtContent;
	}

	/**
	 * Returns the conversation this helper publishes into.
	 */
	public PLMessage getPlMessage() {
		return plMessage;
	}

	public void setPlMessage(PLMessage plMessage) {
		this.plMessage = plMessage;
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
