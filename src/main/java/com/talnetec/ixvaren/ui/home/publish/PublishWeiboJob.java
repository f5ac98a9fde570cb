/*
 * Runs one background send of a post, a forward, a comment or a multi-circle share, chosen by
 * jobTarget, which the setters must fill in before onRun. It first posts the local weibo and
 * comment over EventBus so the UI shows them at once. It then turns local audio, pictures, videos
 * and cloud files into uploaded JSON strings and calls WeiboBiz. After that it swaps in the server
 * copies under the same cacheId. On success it persists, bumps counters on operatedWeibo, removes
 * the draft and toasts. Any exception instead saves the draft, flags the placeholders deleted and
 * toasts a failure.
 */
package com.talnetec.ixvaren.ui.home.publish;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.GsonBuilder;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.ApiBiz;
import com.talnetec.ixvaren.api.biz.WeiboBiz;
import com.talnetec.ixvaren.global.BaseJob;
import com.talnetec.ixvaren.local.data.WeiboDao;
import com.talnetec.ixvaren.local.data.WeiboDraftDao;
import com.talnetec.ixvaren.model.AttachPic;
import com.talnetec.ixvaren.model.AttachVideo;
import com.talnetec.ixvaren.model.CTResult;
import com.talnetec.ixvaren.model.Comment;
import com.talnetec.ixvaren.model.Weibo;
import com.talnetec.ixvaren.model.WeiboDraft;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.biz.FileBiz;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.biz.UserBiz;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.ixvaren.ui.home.event.InsertOrUpdateCommentEvent;
import com.talnetec.ixvaren.ui.home.event.InsertOrUpdateWeiboEvent;
import com.talnetec.ixvaren.ui.home.event.OnUpdateOneWeiboDraftEvent;
import com.talnetec.ixvaren.ui.home.event.ToastEvent;
import com.talnetec.ixvaren.ui.message.event.ExtraAction;
import com.talnetec.ixvaren.util.audio.ZYAudio;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PublishWeiboJob extends BaseJob {

    private static final long serialVersionUID = 1L;

    public final static int JOB_TARGET_PUBLISH = 1; // 发布新微博
    public final static int JOB_TARGET_TRANSPOND = 2; // 转发微博并评论
    public final static int JOB_TARGET_COMMENT = 3; // 评论微博
    /**
     * Shares the content and attachments to every circle in syncOrdIds; the call's result is not
     * read, so tempWeibo keeps its local values.
     */
    public final static int JOB_TARGET_PUBLISH_SYNC_ORGS = 4;

    /**
     * Selects the server call made in onRun and the success and failure toast strings; the success
     * tail also branches on it.
     */
    private int jobTarget;
    /**
     * Locally built weibo shown before the server confirms; a successful call may replace it with
     * the server's copy carrying the same cacheId.
     */
    private Weibo tempWeibo;
    private Weibo operatedWeibo; // 被转发或评论的微博
    private Comment tempComment;
    private WeiboDraft draft; // 若发送时失败，则需要将其保存为草稿
    private String syncOrdIds; // 同时发布的工作圈

    /**
     * Both DAOs come from their singletons when the job object is created.
     */
    private WeiboDao weiboDao = WeiboDao.getInstance();
    private WeiboDraftDao weiboDraftDao = WeiboDraftDao.getInstance();

    /**
     * The id is handed to BaseJob unchanged; the no-argument form below always passes the same
     * fixed string.
     */
    public PublishWeiboJob(String currGroupId) {
        super(currGroupId);
    }

    public PublishWeiboJob() {
        super("publish_weibo_job");
    }

    /**
     * Nothing is done on enqueue; the optimistic UI update happens only when onRun starts.
     */
    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        // This stays 0 if jobTarget matches none of the four cases.
        int toastMsg = 0;
        try {
            // 先把相应的记录插入内存，给用户该记录已经成功的感觉
            if (tempWeibo != null) {
                // The publish flag is true only for JOB_TARGET_PUBLISH, so forwards posted here
                // are not marked as newly published.
                EventBus.getDefault().post(new InsertOrUpdateWeiboEvent(tempWeibo).setPublishNewWeiboOperate(jobTarget == JOB_TARGET_PUBLISH));
            }
            if (tempComment != null) {
                EventBus.getDefault().post(new InsertOrUpdateCommentEvent(tempComment));
            }
            switch (jobTarget) {
                case JOB_TARGET_PUBLISH:
                    toastMsg = R.string.publish_success;
                    // 发布新微博
                    String audioJsonStr = genTargetAudioJsonStr(tempWeibo.getAudio());
                    // Audio, pictures, videos and files are uploaded in this order before
                    // publishing, so a failed upload throws into the catch block and nothing is
                    // published.
                    String picJsonArrayStr = genTargetPicJsonArrayStr(tempWeibo.getAttachPics());
                    String videoJsonStr = genTargetVideoJsonStr(tempWeibo.getAttachVideos());
                    String fileJsonArrayStr = genTargetCloudFileJsonArrayStr(tempWeibo.getAttachCloudFiles());
                    // The two "[]" literals fill parameters this job never has content for.
                    Weibo newWeibo = WeiboBiz.publishWeibo(tempWeibo.getCompanyId(), tempWeibo.getContent(),
                            picJsonArrayStr, "[]", audioJsonStr, "[]", videoJsonStr, fileJsonArrayStr);
                    // Copying the local cacheId links the server copy to the placeholder posted at
                    // the start of onRun.
                    newWeibo.setCacheId(tempWeibo.getCacheId());
                    tempWeibo = newWeibo; // 可能还会增加新的属性值
                    break;
                case JOB_TARGET_TRANSPOND:
                    toastMsg = R.string.transpond_success;
                    // 转发微博
                    CTResult result = WeiboBiz.forward(operatedWeibo.getCompanyId(), operatedWeibo.getWeiboId(), tempWeibo, tempComment != null);
                    Weibo newTranspondedWeibo = result.getWeibo();
                    newTranspondedWeibo.setCacheId(tempWeibo.getCacheId());
                    tempWeibo = newTranspondedWeibo;

                    if (tempComment != null) {
                        Comment newComment = result.getComment();
                        // Inside this branch tempComment is only replaced when the server returned
                        // a comment; otherwise the local one is kept with its cacheId.
                        if (newComment != null) { // 不为空才去更新，否则将tempComment更新为了null！！！
                            newComment.setCacheId(tempComment.getCacheId());
                            tempComment = newComment;
                        }
                    }
                    break;
                case JOB_TARGET_COMMENT:
                    toastMsg = R.string.comment_success;
                    // 评论微博，本地语音需先上传
                    genTargetAudioJsonStr(tempComment.getAudio());
                    CTResult commentResult = WeiboBiz.comment(operatedWeibo.getCompanyId(), tempComment);
                    Comment newComment = commentResult.getComment();

                    newComment.setCacheId(tempComment.getCacheId());
                    tempComment = newComment;

                    if (tempWeibo != null) { // 说明是转发并评论
                        Weibo resultWeibo = commentResult.getWeibo();
                        if (resultWeibo != null) {
                            resultWeibo.setCacheId(tempWeibo.getCacheId());
                            tempWeibo = resultWeibo;
                        }
                    }
                    break;
                case JOB_TARGET_PUBLISH_SYNC_ORGS:
                    toastMsg = R.string.publish_success;
                    // 同时发布到所选的各工作圈
                    WeiboBiz.shareWeiboToOrgs(syncOrdIds, tempWeibo.getContent(), genTargetPicJsonArrayStr(tempWeibo.getAttachPics()),
                            "[]", genTargetAudioJsonStr(tempWeibo.getAudio()), "[]", genTargetVideoJsonStr(tempWeibo.getAttachVideos()),
                            genTargetCloudFileJsonArrayStr(tempWeibo.getAttachCloudFiles()));
                    break;
            }

            // 这2个变量是前面新赋的值，所以需要再判断一次
            if (tempWeibo != null) {
                // Only a new publish is written to weiboDao here; for the other targets only
                // operatedWeibo and its transpond are updated below.
                if (jobTarget == JOB_TARGET_PUBLISH) {
                    // 本地需要更新
                    weiboDao.insertOrUpdateOneWeibo(tempWeibo);
                }
                EventBus.getDefault().post(
                        new InsertOrUpdateWeiboEvent(tempWeibo)
                                .setPublishNewWeiboOperate(jobTarget == JOB_TARGET_PUBLISH));

            }

            if (tempComment != null) {
                EventBus.getDefault().post(new InsertOrUpdateCommentEvent(tempComment));
            }

            // 增加指定微博的相关统计值，转发数、评论数
            if (jobTarget != JOB_TARGET_PUBLISH && jobTarget != JOB_TARGET_PUBLISH_SYNC_ORGS) {
                if (tempComment != null) {
                    // 评论数++
                    operatedWeibo.setComment(operatedWeibo.getComment() + 1);
                }

                if (tempWeibo != null) {
                    // 转发数++
                    if (operatedWeibo.getTranspond() == null) { // 被转发的微博是原微博
                        operatedWeibo.setTranspondCount(operatedWeibo.getTranspondCount() + 1);
                    } else {
                        // 被转发的微博依然是转发的微博，说明转发的又是一条转发微博，则原微博和中间微博都需要被更新状态
                        Weibo transpond = operatedWeibo.getTranspond();
                        // Forwarding B, which itself forwards A, adds one to both A and B. A is
                        // stored and announced here; B is stored and announced after this block.
                        transpond.setTranspondCount(transpond.getTranspondCount() + 1);
                        operatedWeibo.setTranspondCount(operatedWeibo.getTranspondCount() + 1);
                        // 原微博不需要额外处理
                        weiboDao.updateOneWeibo(transpond);
                        EventBus.getDefault().post(new InsertOrUpdateWeiboEvent(transpond));
                    }

                }

                weiboDao.updateOneWeibo(operatedWeibo); // 这个微博可能一开始就记录在本地，可能是后来才添加本地的
                EventBus.getDefault().post(new InsertOrUpdateWeiboEvent(operatedWeibo));
            }


            // 发送成功，如果该微博是之前发送失败，制作成草稿的，则将其删除
            weiboDraftDao.deleteOnDraft(draft.getId());

            EventBus.getDefault().post(new OnUpdateOneWeiboDraftEvent(draft).setExtraAction(ExtraAction.DELETE_WEIBO_DRAFT));
            EventBus.getDefault().post(new ToastEvent(toastMsg));
        } catch (Exception e) {
            // Any Exception lands here, including upload failures, and the draft is stored so the
            // user can resend it later.
            weiboDraftDao.insertOrUpdateOneDraft(draft);
            EventBus.getDefault().post(new OnUpdateOneWeiboDraftEvent(draft));

            if (tempWeibo != null) {
                // The placeholders shown at the start are flagged deleted and re-posted, so
                // listeners receive them as removed.
                tempWeibo.setDel(true);
                EventBus.getDefault().post(new InsertOrUpdateWeiboEvent(tempWeibo));
            }

            if (tempComment != null) {
                tempComment.setHasDel(true);
                EventBus.getDefault().post(new InsertOrUpdateCommentEvent(tempComment));
            }

            switch (jobTarget) {
                case JOB_TARGET_PUBLISH:
                case JOB_TARGET_PUBLISH_SYNC_ORGS:
                    toastMsg = R.string.send_weibo_ng_and_save_to_draft;
                    break;
                case JOB_TARGET_TRANSPOND:
                    toastMsg = R.string.transpond_failure;
                    break;
                case JOB_TARGET_COMMENT:
                    toastMsg = R.string.comment_failure;
                    break;
            }

            // A BizFailure carrying a message shows the server's text; every other failure, or one
            // without a message, falls back to the string chosen above.
            if (e instanceof BizFailure && e.getMessage() != null) {
                EventBus.getDefault().post(new ToastEvent(e.getMessage()));
            } else {
                EventBus.getDefault().post(new ToastEvent(toastMsg));
            }
        }
    }

    /**
     * A null list gives "[]". Pictures without a JSON string have their file prefix stripped, are
     * uploaded, and the returned JSON is stored on the AttachPic, so a later call skips them. For
     * two pictures with JSON a and b, the loop builds "[a,b,", then the trailing comma is cut,
     * giving "[a,b]". An empty list leaves "[" of length 1, so nothing is cut and the result is
     * "[]".
     */
    private String genTargetPicJsonArrayStr(List<AttachPic> pics) throws BizFailure, ZYException {
        if (pics == null) {
            return "[]";
        }

        String jsonArray = "[";
        for (AttachPic pic : pics) {
            String url = pic.getPicUrl();
            if (pic.getJsonString() == null) {
                if (url.startsWith(LoadImageUtil.PREFIX_FILE)) {
                    url = url.replace(LoadImageUtil.PREFIX_FILE, "");
                }
                File imageFile = new File(url);
                AttachPic netAttachPic = WeiboBiz.uploadPic(imageFile);
                pic.setJsonString(netAttachPic.getJsonString());
            }
            jsonArray = jsonArray + pic.getJsonString() + ",";
        }

        return (jsonArray.length() > 1 ? jsonArray.substring(0, jsonArray.length() - 1) : jsonArray) + "]";
    }

    /**
     * Returns toJsonString of the single audio object rather than an array, except "[]" for null.
     * It uploads only when the URL starts with the file prefix and then rewrites the URL in place,
     * so a second call does not upload again.
     */
    private String genTargetAudioJsonStr(ZYAudio ZYAudio) throws BizFailure, ZYException {
        if (ZYAudio == null) {
            return "[]";
        }

        if (ZYAudio.getAudioUrl().startsWith(LoadImageUtil.PREFIX_FILE)) {
            File audio = new File(ZYAudio.getAudioUrl().replace(LoadImageUtil.PREFIX_FILE, ""));
            ZYAudio newAudio = ApiBiz.uploadVoice(audio);
            ZYAudio.setAudioUrl(newAudio.getAudioUrl());
        }

        return ZYAudio.toJsonString();
    }

    /**
     * Same joining and trimming as the picture method, but the uploaded JSON is appended directly
     * and not stored on the AttachVideo, so every call uploads such videos again. Local paths come
     * from getTempLocalPath, not a picture-style URL.
     */
    private String genTargetVideoJsonStr(List<AttachVideo> videos) throws BizFailure, ZYException {
        if (videos == null) {
            return "[]";
        }

        String jsonArray = "[";
        for (AttachVideo video : videos) {
            String url = video.getTempLocalPath();
            if (video.getJsonString() == null) {
                if (url.startsWith(LoadImageUtil.PREFIX_FILE)) {
                    url = url.replace(LoadImageUtil.PREFIX_FILE, "");
                }
                File videoFile = new File(url);
                AttachVideo netAttachVideo = WeiboBiz.uploadVideo(videoFile);
                jsonArray = jsonArray + netAttachVideo.getJsonString() + ",";
            } else {
                jsonArray = jsonArray + video.getJsonString() + ",";
            }
        }
        return (jsonArray.length() > 1 ? jsonArray.substring(0, jsonArray.length() - 1) : jsonArray) + "]";
    }

    /**
     * Null or empty gives "[]". A node without a download key gets one by logging in with the app
     * token and asking for a key for a one-id array, e.g. id 42 becomes "[42]". Every node then
     * gets a URL built from the server root plus "?sk=" and the key. The whole node is serialized
     * with Gson and joined like the picture array.
     */
    private String genTargetCloudFileJsonArrayStr(List<CloudNode> nodes) throws BizFailure, ZYException {
        if (nodes != null && nodes.size() != 0) {
            String jsonArray = "[";
            for (CloudNode node : nodes) {
                if (node.getDownloadkey() == null) {
                    //如果还不曾创建文件下载所需的密钥，那么，需要创建。否则不需要再重复创建
                    Map map = FileBiz.getDownloadKey(UserBiz.login(App.getToken()), "[" + node.getId() + "]", null);
                    node.setDownloadkey((String) map.get("key"));
                }
                node.setUrl(AppConfig.CLOUD_DISK_DOWNLOAD_SERVER_ROOT_URL + "?sk=" + node.getDownloadkey());

                String nodeJson = new GsonBuilder().create().toJson(node);
                jsonArray = jsonArray + nodeJson + ",";
            }
            return (jsonArray.length() > 1 ? jsonArray.substring(0, jsonArray.length() - 1) : jsonArray) + "]";
        } else {
            return "[]";
        }
    }

    public int getJobTarget() {
        return jobTarget;
    }

    public void setJobTarget(int jobTarget) {
        this.jobTarget = jobTarget;
    }

    public void setOperatedWeibo(Weibo operatedWeibo) {
        this.operatedWeibo = operatedWeibo;
    }

    /**
     * A null argument is ignored and leaves any earlier weibo in place; otherwise the weibo is
     * stamped with the current time.
     */
    public void setTempWeibo(Weibo tempWeibo) {
        if (tempWeibo == null) {
            return;
        }
        this.tempWeibo = tempWeibo;
        this.tempWeibo.setTimestamp(System.currentTimeMillis());
    }

    /**
     * Same rule as setTempWeibo: null is ignored, and a real comment is stamped with the current
     * time.
     */
    public void setTempComment(Comment tempComment) {
        if (tempComment == null) {
            return;
        }
        this.tempComment = tempComment;
        this.tempComment.setTimestamp(System.currentTimeMillis());
    }


    /**
     * The success path of onRun calls draft.getId(), so a draft is expected to be set before the
     * job runs.
     */
    public void setDraft(WeiboDraft draft) {
        this.draft = draft;
    }

    /**
     * The circle ids are passed as given to shareWeiboToOrgs and used only by
     * JOB_TARGET_PUBLISH_SYNC_ORGS.
     */
    public void setSyncOrdIds(String syncOrdIds) {
        this.syncOrdIds = syncOrdIds;
    }
}
