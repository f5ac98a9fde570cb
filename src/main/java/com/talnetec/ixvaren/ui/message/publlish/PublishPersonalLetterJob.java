/*
 * Sends one personal letter in the background, either starting a conversation or replying in an
 * existing one. The job is set up through its setters: the letter, its group and the target are
 * always needed, and the recipient ids are needed for a non-terminal create. onRun first stores
 * the group and the pending letter locally, then uploads any pictures, audio and cloud file the
 * letter holds, then sends it through PersonalLetterBiz. On success the server-returned letter and
 * group replace the job's fields, keeping the local cache ids. On any exception the letter is
 * marked with send status 1, and in both cases both objects are written again and an event is
 * posted.
 */
package com.talnetec.ixvaren.ui.message.publlish;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.GsonBuilder;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.api.biz.ApiBiz;
import com.talnetec.ixvaren.api.biz.PersonalLetterBiz;
import com.talnetec.ixvaren.api.biz.WeiboBiz;
import com.talnetec.ixvaren.global.BaseJob;
import com.talnetec.ixvaren.local.data.PLMsgDao;
import com.talnetec.ixvaren.local.data.PLMsgGroupDao;
import com.talnetec.ixvaren.local.data.RecentlyContactDao;
import com.talnetec.ixvaren.model.AttachPic;
import com.talnetec.ixvaren.model.PLMessage;
import com.talnetec.ixvaren.model.PersonalLetter;
import com.talnetec.ixvaren.model.PersonalLetterStruct;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.biz.FileBiz;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.biz.UserBiz;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdatePlMsgGroupAndPlMsgEvent;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateRecentlyContactEvent;
import com.talnetec.ixvaren.util.audio.ZYAudio;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PublishPersonalLetterJob extends BaseJob {
    public static final int JOB_TARGET_CREATE = 1;
    public static final int JOB_TARGET_REPLY = 2;
    private static final long serialVersionUID = 1L;
    /**
     * The letter being sent. After a successful send it is replaced by the server's letter.
     */
    private PersonalLetter pl;
    private int jobTarget;
    /**
     * The conversation group the letter belongs to. On a successful create it is replaced by the
     * server's group, and in every path it is given the final letter as its last message.
     */
    private PLMessage plGroup;
    private int orgId;
    private String toUids;
    private List<User> memberList;

    /**
     * Both DAOs are fetched from their singletons when the job object is built, not when it runs.
     */
    private PLMsgDao plMsgDao = PLMsgDao.getInstance();
    private PLMsgGroupDao plMsgGroupDao = PLMsgGroupDao.getInstance();

    public PublishPersonalLetterJob() {
        this("publish_personalletter_job");
    }

    public PublishPersonalLetterJob(String jobGroup) {
        super(jobGroup);
    }

    @Override
    public void onAdded() {
        super.onAdded();
    }

    @Override
    public void onRun() throws Throwable {
        String prompt = null;
        try {
            // The group and the pending letter are both stored before any upload or network call.
            plMsgGroupDao.insertOrUpdateOnePlMsgGroup(plGroup);
            PersonalLetter latestPlInDB = plMsgDao.getLatestPersonalLetterByGroupId(plGroup.getGroupId());
            long latestTime = 0;
            if (latestPlInDB != null) {
                latestTime = latestPlInDB.getMtime();
            }
            // The letter's time is pushed past the newest stored letter of the group, so it sorts
            // last. For example, if the latest stored time is 1000 and this letter has 990 or
            // 1000, it becomes 1005. A group with no stored letter uses 0, so any positive time is
            // kept.
            if (pl.getMtime() <= latestTime) {
                pl.setMtime(latestTime + 5);
            }
            plMsgDao.insertOrUpdatePersonlLetter(pl);
            // These three builders can upload files. Any exception they throw skips the send and
            // lands in the catch below.
            String attachPicArray = genTargetPicJsonArrayStr(pl.getAttachPictures());
            String audio = genTargetAudioJsonStr(pl.getAudio());
            String cloudFile = genCloudFileJson(pl.getCloudFile());
            // A target other than the two constants matches no case, so the letter is stored again
            // without being sent and without a failure status.
            switch (jobTarget) {
                case JOB_TARGET_CREATE:
                    PersonalLetterStruct struct;

                    // Terminal 2 uses the terminal call, which takes no recipients. Any other
                    // terminal pushes to toUids.
                    if (pl.getTerminal() == 2) {
                        struct = PersonalLetterBiz.createForTerminal(
                                pl.getContent(), attachPicArray, audio, cloudFile);
                    } else {
                        struct = PersonalLetterBiz.createForPush(
                                toUids, 1, pl.getContent(), attachPicArray, audio, cloudFile);
                    }

                    // The locally assigned cache ids are copied onto the server-returned letter
                    // and group before those objects replace the job's fields.
                    struct.getPersonalLetter().setCacheMessageId(pl.getCacheMessageId());
                    pl = struct.getPersonalLetter();
                    struct.getPLMessage().setGroupCacheId(plGroup.getGroupCacheId());
                    plGroup = struct.getPLMessage();
                    plGroup.setLastMessage(pl);

                    // A recent contact is recorded only for a type 1 group with exactly one member
                    // who is not the current user.
                    if (plGroup.getMemberList().size() == 1
                            && plGroup.getType() == 1
                            && plGroup.getMemberList().get(0).getId() != App.getCurrentUser().getId()) {
                        RecentlyContactDao.getInstance().insertOrUpdate(plGroup.getMemberList().get(0));
                        EventBus.getDefault().post(new InsertOrUpdateRecentlyContactEvent());
                    }

                    break;
                case JOB_TARGET_REPLY:
                    PersonalLetter newPl = PersonalLetterBiz.replyForPush(pl.getListId(),
                            pl.getContent(), attachPicArray, audio,
                            cloudFile);
                    newPl.setCacheMessageId(pl.getCacheMessageId());
                    pl = newPl;
                    plGroup.setLastMessage(pl);

                    // A reply checks only that the first member is not the current user. There is
                    // no size or type test here.
                    if (plGroup.getMemberList().get(0).getId() != App.getCurrentUser().getId()) {
                        RecentlyContactDao.getInstance().insertOrUpdate(plGroup.getMemberList().get(0));
                        EventBus.getDefault().post(new InsertOrUpdateRecentlyContactEvent());
                    }

                    break;
            }
        } catch (Exception ex) {
            // Only a BizFailure supplies a prompt. Any other exception leaves the prompt null but
            // still marks the letter as failed.
            if (ex instanceof BizFailure) {
                prompt = ex.getMessage();
            }

            pl.setSendStatus(1);
            plGroup.setLastMessage(pl);
        }

        // This runs after both success and failure, so the stored letter and group always match
        // what the event carries.
        plMsgDao.insertOrUpdatePersonlLetter(pl);
        plMsgGroupDao.insertOrUpdateOnePlMsgGroup(plGroup);

        EventBus.getDefault().post(
                new InsertOrUpdatePlMsgGroupAndPlMsgEvent(plGroup, pl).setPromptMessage(prompt));
    }

    @Override
    protected void onCancel() {
        super.onCancel();
    }

    /**
     * 构建云盘json
     *
     * @throws BizFailure
     * @throws ZYException
     */
    private String genCloudFileJson(CloudNode cloudNode) throws BizFailure, ZYException {
        // A missing cloud file gives null, while empty pictures and audio give "[]".
        if (cloudNode == null) return null;
        // The flow logs into the cloud disk with the app token and asks for a download key for
        // this one node, whose id is wrapped as "[id]". The key and a download URL built from it
        // are then set on the node before it is serialized.
        String loginToken = UserBiz.login(App.getToken());
        String key = FileBiz.getDownloadKey(loginToken, "[" + cloudNode.getId() + "]", null).get("key");
        cloudNode.setDownloadkey(key);
        cloudNode.setUrl(AppConfig.CLOUD_DISK_DOWNLOAD_SERVER_ROOT_URL + "?sk=" + key);
        String cloudFileJson = new GsonBuilder().create().toJson(cloudNode);
        // Gson produces a single object, which is wrapped as a one-element array, for example
        // "[{...}]".
        cloudFileJson = "[" + cloudFileJson + "]";
        return cloudFileJson;
    }

    private String genTargetPicJsonArrayStr(List<AttachPic> attachPictures) throws BizFailure, ZYException {
        if (attachPictures == null || attachPictures.size() == 0) {
            return "[]";
        }

        String attachPicArray = "[";

        for (AttachPic attachPic : attachPictures) {
            String photoPath = attachPic.getPicUrl();
            // A picture that already has JSON is not uploaded again, and its JSON is cached on the
            // picture. A rerun after a partial failure therefore uploads only the pictures still
            // missing.
            if (attachPic.getJsonString() == null) {
                // The file-scheme prefix is stripped so the rest can be opened as a plain path.
                if (photoPath.startsWith(LoadImageUtil.PREFIX_FILE)) {
                    photoPath = photoPath.replace(LoadImageUtil.PREFIX_FILE, "");
                }
                File photoFile = new File(photoPath);
                attachPic.setJsonString(WeiboBiz.uploadPic(photoFile).getJsonString());
            }

            attachPicArray += attachPic.getJsonString() + ",";
        }

        // Every picture appends a trailing comma, which is removed here. For pictures A and B,
        // "[A,B," becomes "[A,B" and then "[A,B]".
        if (attachPicArray.length() > 1) {
            attachPicArray = attachPicArray.substring(0, attachPicArray.length() - 1);
        }

        attachPicArray += "]";
        return attachPicArray;
    }

    private String genTargetAudioJsonStr(ZYAudio audio) throws BizFailure, ZYException {
        if (audio == null) {
            return "[]";
        } else {
            // Only an audio URL with the file prefix is uploaded and replaced by the server URL.
            // Any other URL is serialized unchanged.
            if (audio.getAudioUrl().startsWith(LoadImageUtil.PREFIX_FILE)) {
                File file = new File(audio.getAudioUrl().replace(LoadImageUtil.PREFIX_FILE, ""));
                audio.setAudioUrl(ApiBiz.uploadVoice(file).getAudioUrl());
            }

            return audio.toJsonString();
        }
    }

    public void setJobTarget(int jobTarget) {
        this.jobTarget = jobTarget;
    }

    public void setToUids(String toUids) {
        this.toUids = toUids;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public void setPl(PersonalLetter pl) {
        this.pl = pl;
    }

    public void setPlGroup(PLMessage plGroup) {
        this.plGroup = plGroup;
    }

    public void setMemberList(List<User> memberList) {
        this.memberList = memberList;
    }

}
