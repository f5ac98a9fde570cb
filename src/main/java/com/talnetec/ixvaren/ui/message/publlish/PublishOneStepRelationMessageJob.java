/*
 * Runs as a queued job that stores one relation message and sends it. onRun first writes the
 * relation and the message locally, moving the message time past the newest stored one. It then
 * uploads any local pictures and audio, gets a download key for a cloud file, and posts everything
 * through OneStepRelationBiz. On success the server's message replaces the local one but keeps its
 * cacheMessageId; on any exception the local message is marked failed (status 1). Either way both
 * records are written again and an EventBus event is posted, and setMsg and setMsgGroup must be
 * called before the job is added.
 */
package com.talnetec.ixvaren.ui.message.publlish;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.GsonBuilder;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.api.biz.ApiBiz;
import com.talnetec.ixvaren.api.biz.OneStepRelationBiz;
import com.talnetec.ixvaren.api.biz.WeiboBiz;
import com.talnetec.ixvaren.global.BaseJob;
import com.talnetec.ixvaren.local.data.OneStepRelationDao;
import com.talnetec.ixvaren.local.data.OneStepRelationMessageDao;
import com.talnetec.ixvaren.model.AttachPic;
import com.talnetec.ixvaren.model.OneStepRelation;
import com.talnetec.ixvaren.model.OneStepRelationMessage;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.biz.FileBiz;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.biz.UserBiz;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateOneStepRelationAndMessageEvent;
import com.talnetec.ixvaren.util.audio.ZYAudio;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PublishOneStepRelationMessageJob extends BaseJob {
	private static final long serialVersionUID = 1L;
	private OneStepRelationMessage msg;
	private OneStepRelation msgGroup;
	/**
	 * Both DAO singletons are fetched when the job object is constructed.
	 */
	private OneStepRelationDao groupDao = OneStepRelationDao.getInstance();
	private OneStepRelationMessageDao msgDao = OneStepRelationMessageDao.getInstance();

	public PublishOneStepRelationMessageJob(String id) {
		super(id);
	}
	/**
	 * Every job built with this constructor gets the same id string.
	 */
	public PublishOneStepRelationMessageJob() {
		this("publish_one_step_relation_message_job");
	}
	
	@Override
	public void onAdded() {
		super.onAdded();
	}
	@Override
	public void onRun() throws Throwable {
		String picJson, audioJson, cloudFileJson;
		/** 无论是否发布成功都添加到数据库并发通知 */
        try {
            groupDao.insertOrUpdateOneRelatioon(msgGroup);
            // This read happens before this run writes the message, so for a new message it
            // returns the newest earlier one.
            OneStepRelationMessage theLatestMsg = msgDao.getLatestOneStepRelationMessageByGroupId(msgGroup.getId());

            // Stays 0 when the relation has no stored message, so any positive message time is
            // kept.
            long theLatestMsgTime = 0;
            if (theLatestMsg != null) {
                theLatestMsgTime = theLatestMsg.getMtime();
            }
            // 使消息时间大于消息列表中的当前最新消息时间以确保消息显示时是以消息时间为依据
            /** 消息时间不晚于当前最新消息时间时，设为最新消息时间加5s */
            if (msg.getMtime() <= theLatestMsgTime) {
                // For example, a latest time of 1700 and a message time of 1698 give 1705, while a
                // message time of 1702 is kept as is.
                msg.setMtime(theLatestMsgTime + 5);
            }
            // The message is stored before any network step, so it exists locally even if an
            // upload or the publish call throws.
            msgDao.insertOrUpdateOneStepRelationMessage(msg);

			// Upload failures throw into the catch and mark the message failed. Uploaded picture
			// json and the replaced audio url stay on the message's own objects, so a later resend
			// skips files that were already uploaded.
			picJson = genTargetPicJsonArrayStr(msg.getAttachPictures());
			audioJson = genTargetAudioJsonStr(msg.getAudio());
            cloudFileJson = genCloudFileJson(msg.getCloudFile());
			OneStepRelationMessage msgFromNet = OneStepRelationBiz.publishMessage(msgGroup.getId(), msgGroup.getName(),
					msg.getContent(), audioJson, picJson, cloudFileJson);
			
			// Keeping the local cache id lets the stored row and the posted event be matched to
			// the placeholder the helper created.
			msgFromNet.setCacheMessageId(msg.getCacheMessageId());
			msg = msgFromNet;
			msgGroup.setLatestMessage(msgFromNet);
		} catch (Exception e) {
			// 发送失败
			msg.setSendStatus(1);
			// Any exception ends here, including one raised when the server reply is null at the
			// cache id copy.
			msgGroup.setLatestMessage(msg);
		}
		
		// 更新成功或失败状态
		msgDao.insertOrUpdateOneStepRelationMessage(msg);
		groupDao.insertOrUpdateOneRelatioon(msgGroup);
		
		// The event is posted for both outcomes, so the screen replaces the sending state with the
		// result.
		EventBus.getDefault().post(new InsertOrUpdateOneStepRelationAndMessageEvent(msgGroup, msg));
	}

	
	@Override
	protected void onCancel() {
		super.onCancel();
	}

	
	/**
	 * Joins each picture's upload-result json into a JSON array string, uploading a picture first
	 * when it has no json yet. For example, pictures with json A and B give "[A,B]", and a null or
	 * empty list gives "[]".
	 */
	private String genTargetPicJsonArrayStr(List<AttachPic> attachPictures) 
			throws BizFailure, ZYException {
		if (attachPictures == null || attachPictures.size() == 0) {
			return "[]";
		}
		
		String jsonArrayStr = "[";

		for (AttachPic pic : attachPictures) {
			String picUrl = pic.getPicUrl();
			if (pic.getJsonString() == null) {
				/** 到目前为止还没上传图片，验证是否有本地图片需要上传 */
				if (picUrl.startsWith(LoadImageUtil.PREFIX_FILE)) {
					// The file prefix is stripped so that File receives a plain filesystem path.
					picUrl = picUrl.replace(LoadImageUtil.PREFIX_FILE, "");
				}

				/** 将服务器端返回的上传结果对象的json设置到AttachPicture中 */
				pic.setJsonString(WeiboBiz.uploadPic(new File(picUrl)).getJsonString());
			}

			jsonArrayStr += pic.getJsonString() + ",";
		}

		// Cuts the trailing comma left by the loop.
		if (jsonArrayStr.length() > 1) {
			jsonArrayStr = jsonArrayStr.substring(0, jsonArrayStr.length() - 1);
		}

		jsonArrayStr += "]";

		return jsonArrayStr;
	}
	
	/**
	 * Null audio gives "[]". A local file is uploaded once and its url is replaced with the
	 * server's, so the returned json carries the remote url.
	 */
	private String genTargetAudioJsonStr(ZYAudio audio) throws BizFailure, ZYException {
		if (audio == null) {
			return "[]";
		}
		
		if (audio.getAudioUrl().startsWith(LoadImageUtil.PREFIX_FILE)) {
			/** 上传本地语音，并用服务器端返回的语音地址替换本地路径 */
			audio.setAudioUrl(ApiBiz.uploadVoice(new File(audio.getAudioUrl()
					.replace(LoadImageUtil.PREFIX_FILE, ""))).getAudioUrl());
		}
		
		return audio.toJsonString();
	}

    /**
     * 登录云盘后获取文件的downloadKey
     * @param file  待转发文件实体
     * @return  整理好的转发请求字符串
     */
    private String genCloudFileJson(CloudNode file) throws BizFailure, ZYException {

        // Returns null instead of "[]" when there is no cloud file.
        if(file==null) {
            return null;
        }

        String token = App.getToken();
        // Only the file id is wrapped as the list for the key request; for example, id 42 gives
        // "[42]".
        String fileList = "[" + file.getId() + "]";

        /** 取得downloadKey后为文件添加downloadKey同时挂上url前缀 */
        String downloadKey = FileBiz.getDownloadKey(UserBiz.login(token), fileList, null).get("key");
        // The key comes from logging into the cloud disk with the app token on each call and
        // reading the "key" entry of the reply. It is stored on the node and also appended as the
        // sk parameter of the download url.
        file.setDownloadkey(downloadKey);
        file.setUrl(AppConfig.CLOUD_DISK_DOWNLOAD_SERVER_ROOT_URL + "?" + "sk=" + downloadKey);

        // 将其Json化，为转发需求
        String finalCloudFile = new GsonBuilder().create().toJson(file);

        // The Gson form of the node, now carrying the key and url, is wrapped as a one-element
        // array.
        return "[" + finalCloudFile + "]";
    }

    public void setMsg(OneStepRelationMessage msg) {
		this.msg = msg;
	}

	public void setMsgGroup(OneStepRelation msgGroup) {
		this.msgGroup = msgGroup;
	}

}
