/*
 * Checks and sends what the user composed on the publish screen, then closes it. The screen first
 * hands in its views, action, target and attachments through the setters, then calls publish.
 * publish validates the input, writes it into the draft, builds temporary weibos or comments with
 * negative ids from nextCacheId, and queues PublishWeiboJob instances on the shared publish job
 * manager. For a new weibo it queues one job per target organization, and every job carries the
 * same draft.
 */
package com.talnetec.ixvaren.ui.home.publish;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.utils.image.select.IImage;

import com.path.android.jobqueue.JobManager;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.JobManagerHolder;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.AttachPic;
import com.talnetec.ixvaren.model.AttachVideo;
import com.talnetec.ixvaren.model.Comment;
import com.talnetec.ixvaren.model.Organization;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.model.Weibo;
import com.talnetec.ixvaren.model.WeiboDraft;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.model.CloudNode;
import com.talnetec.ixvaren.util.audio.ZYAudio;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布界面（CreateWeiboActivity）的数据与发送：action 为 50 发微博，51 转发，52 评论或回复。
 * 发送时检查内容，生成临时的微博或评论（cacheId 为负，先显示出来），交给 PublishWeiboJob 在后台发出；
 * 发微博时同步到的每个组织各发一条。发送失败的由任务保存为草稿。
 */
public class PublishWeiboHelper {
    /**
     * The last id handed out. It is static, so the falling sequence is shared by every helper in
     * the process.
     */
    private static int lastCacheId;

    private Activity activity;
    private EditText edtContent;
    private ImageView ivMark;
    private WeiboDraft draft;
    private int targetOrgId;
    /**
     * Only 50, 51 and 52 queue a job; any other value passes the checks, queues nothing and still
     * closes the screen.
     */
    private int action;
    // 被转发或评论的微博
    private Weibo weibo;
    private AttachVideo videoFile;
    private ZYAudio audioFile;
    private ArrayList<IImage> addedTempImagelist = new ArrayList<IImage>();
    private ArrayList<Organization> syncToOrgList = new ArrayList<Organization>();
    private ArrayList<CloudNode> addedTempCloudFilelist = new ArrayList<CloudNode>();
    /**
     * Used only for a comment (52); it stays 0 unless setReplyCommentId was called.
     */
    private int replyCommentId;
    /**
     * Set by the screen; when true it blocks publish before any other check runs.
     */
    private boolean textOutRange;

    public PublishWeiboHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 新的临时id：负数，每次都比上一次小
     */
    private static synchronized int nextCacheId() {
        // Example: at 1,234,567,890,123 ms, /100 gives 12,345,678,901, % 1,000,000,000 gives
        // 345,678,901, so the id is -345,678,901.
        int id = (int) -(System.currentTimeMillis() / 100 % 1000000000L);
        // A second call within the same 100 ms, or after the remainder wraps back toward 0, would
        // not be smaller, so it takes lastCacheId - 1, e.g. -345,678,902.
        if (lastCacheId != 0 && id >= lastCacheId) {
            id = lastCacheId - 1;
        }
        lastCacheId = id;
        return id;
    }

    public void publish() {
        // The trimmed text drives the emptiness checks and the temporary posts, but initDraft
        // stores the untrimmed text from the field.
        String content = edtContent.getText().toString().trim();
        if (textOutRange) {
            App.Logger.t(activity, R.string.input_content_beyond);
            return;
        }
        // A new weibo needs at least text, an image, a voice clip, a video or a cloud file.
        if (action == 50 && content.isEmpty() && addedTempImagelist.isEmpty() && audioFile == null
                && videoFile == null && addedTempCloudFilelist.isEmpty()) {
            App.Logger.t(activity, R.string.weibo_content_is_empty);
            return;
        }
        // A comment may be voice only; images and video are not considered here.
        if (action == 52 && content.isEmpty() && audioFile == null) {
            App.Logger.t(activity, R.string.comment_content_is_empty);
            return;
        }
        // A transpond may be empty; it then gets the default text, which also becomes the
        // comment's text if the mark is selected.
        if (action == 51 && content.isEmpty()) {
            content = activity.getString(R.string.transpond_weibo_default_content);
        }

        // The draft is filled before any job is queued, so each job holds the input as it is at
        // send time.
        initDraft();
        JobManager jobManager = JobManagerHolder.getInstance().getPublishWeiboJobManager();
        // Read once, so the transpond or comment branch and the draft see the same choice.
        boolean markSelected = ivMark.isSelected();
        switch (action) {
            case 50:
                // The target org comes first and duplicates are skipped. Example: target 3 with
                // sync list [3, 5, 5] gives [3, 5], which queues two jobs.
                List<Integer> orgIds = new ArrayList<Integer>();
                orgIds.add(targetOrgId);
                for (Organization org : syncToOrgList) {
                    if (!orgIds.contains(org.getId())) {
                        orgIds.add(org.getId());
                    }
                }
                // 各组织的临时微博共用附件对象，已上传的附件不会重复上传
                ArrayList<AttachPic> pics = new ArrayList<AttachPic>();
                for (IImage image : addedTempImagelist) {
                    String path = LoadImageUtil.PREFIX_FILE + image.getRealPath();
                    pics.add(new AttachPic(path, path, path));
                }
                // Each organization gets its own temporary weibo and its own cacheId, but all of
                // them share the same draft object.
                for (int orgId : orgIds) {
                    Weibo tempWeibo = genTempWeibo(content, orgId);
                    tempWeibo.setAttachPics(pics);
                    // A fresh video list for each weibo, holding the one shared video object, if
                    // any.
                    ArrayList<AttachVideo> videos = new ArrayList<AttachVideo>();
                    if (videoFile != null) {
                        videos.add(videoFile);
                    }
                    tempWeibo.setAttachVideos(videos);
                    tempWeibo.setAudio(audioFile);
                    // The same cloud file list instance goes to every weibo;
                    // setAddedTempCloudFilelist replaces the field with a new list, so later edits
                    // do not reach weibos already queued.
                    tempWeibo.setAttachCloudFiles(addedTempCloudFilelist);

                    PublishWeiboJob job = new PublishWeiboJob();
                    job.setJobTarget(PublishWeiboJob.JOB_TARGET_PUBLISH);
                    job.setTempWeibo(tempWeibo);
                    job.setDraft(draft);
                    jobManager.addJob(job);
                }
                break;
            case 51:
                PublishWeiboJob transpondJob = new PublishWeiboJob();
                transpondJob.setJobTarget(PublishWeiboJob.JOB_TARGET_TRANSPOND);
                // weibo must be set for 51 and 52, because genTempTranspondWeibo and
                // genTempComment dereference it.
                transpondJob.setOperatedWeibo(weibo);
                transpondJob.setTempWeibo(genTempTranspondWeibo(content));
                // 同时评论给原作者
                if (markSelected) {
                    transpondJob.setTempComment(genTempComment(content, Comment.CommentType.COMMENT_ONLY));
                }
                transpondJob.setDraft(draft);
                jobManager.addJob(transpondJob);
                break;
            case 52:
                PublishWeiboJob commentJob = new PublishWeiboJob();
                commentJob.setJobTarget(PublishWeiboJob.JOB_TARGET_COMMENT);
                commentJob.setOperatedWeibo(weibo);
                // 同时转发到自己的微博（带语音的评论不能转发）
                boolean alsoTranspond = markSelected && audioFile == null;
                // The comment's type records whether it was also transponded, so that choice is
                // sent along with the comment.
                Comment tempComment = genTempComment(content,
                        alsoTranspond ? Comment.CommentType.TRANSPOND_WEIBO : Comment.CommentType.COMMENT_ONLY);
                tempComment.setReplyCommentId(replyCommentId);
                tempComment.setAudio(audioFile);
                commentJob.setTempComment(tempComment);
                if (alsoTranspond) {
                    commentJob.setTempWeibo(genTempTranspondWeibo(content));
                }
                commentJob.setDraft(draft);
                jobManager.addJob(commentJob);
                break;
        }
        // The screen closes as soon as the jobs are queued; sending continues in the job manager.
        activity.finish();
    }

    /**
     * Only the cacheId, author fields, content and organization are set here. The weibo id and
     * attachments are left to the caller.
     */
    private Weibo genTempWeibo(String content, int orgId) {
        User user = App.getCurrentUser();
        Weibo tempWeibo = new Weibo();
        tempWeibo.setCacheId(nextCacheId());
        tempWeibo.setUid(user.getId());
        tempWeibo.setUsername(user.getUserName());
        tempWeibo.setUserface(user.getFace());
        tempWeibo.setContent(content);
        tempWeibo.setCompanyId(orgId);
        return tempWeibo;
    }

    /**
     * 转发一条转发的微博时，新微博转发的仍是最初的原微博
     */
    private Weibo genTempTranspondWeibo(String content) {
        // The transpond goes to the organization of the weibo being transponded, not to
        // targetOrgId. Example: transponding B, which itself transponds O, gives a new weibo whose
        // transpond is O.
        Weibo tempWeibo = genTempWeibo(content, weibo.getCompanyId());
        tempWeibo.setTranspond(weibo.getTranspond() != null ? weibo.getTranspond() : weibo);
        return tempWeibo;
    }

    private Comment genTempComment(String content, Comment.CommentType type) {
        User user = App.getCurrentUser();
        Comment comment = new Comment();
        comment.setCacheId(nextCacheId());
        // The temporary comment's commentId is its negative cacheId.
        comment.setCommentId(comment.getCacheId());
        comment.setUid(user.getId());
        comment.setUname(user.getUserName());
        comment.setUserface(user.getFace());
        comment.setContent(content);
        // Links the comment to the operated weibo, so weibo must be non-null here too.
        comment.setWeiboId(weibo.getWeiboId());
        comment.setType(type);
        return comment;
    }

    /**
     * 把当前的输入记入草稿（没有草稿时新建一份）
     */
    public void initDraft() {
        // A draft given through setDraft keeps its id, so sending from an existing draft updates
        // that draft instead of making a new one.
        if (draft == null) {
            draft = new WeiboDraft(nextCacheId());
        }
        draft.setCtime(System.currentTimeMillis());
        draft.setAction(action);
        draft.setTargetOrgId(targetOrgId);
        draft.setContent(edtContent.getText().toString());
        draft.setMarkSelected(ivMark.isSelected());
        draft.setWeibo(weibo);
        draft.setVideo(videoFile);
        draft.setAudio(audioFile);
        // The lists are copied, so later changes to the helper's lists do not alter the draft; the
        // weibo, video and audio objects themselves are shared.
        draft.setAddedImageList(new ArrayList<IImage>(addedTempImagelist));
        draft.setSyncToOrgList(new ArrayList<Organization>(syncToOrgList));
        draft.setAddedCloudFile(new ArrayList<CloudNode>(addedTempCloudFilelist));
    }

    public WeiboDraft getDraft() {
        return draft;
    }

    public void setDraft(WeiboDraft draft) {
        this.draft = draft;
    }

    public EditText getEdtContent() {
        return edtContent;
    }

    public void setEdtContent(EditText edtContent) {
        this.edtContent = edtContent;
    }

    public ImageView getIvMark() {
        return ivMark;
    }

    public void setIvMark(ImageView ivMark) {
        this.ivMark = ivMark;
    }

    public void setTargetOrgId(int targetOrgId) {
        this.targetOrgId = targetOrgId;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setWeibo(Weibo weibo) {
        this.weibo = weibo;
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

    public ArrayList<IImage> getAddedTempImagelist() {
        return addedTempImagelist;
    }

    public void setAddedTempImagelist(List<IImage> imageList) {
        // Copies the caller's list, so the caller's later changes do not reach the helper.
        addedTempImagelist = new ArrayList<IImage>(imageList);
    }

    public ArrayList<Organization> getSyncToOrgList() {
        return syncToOrgList;
    }

    public void setSyncToOrgList(ArrayList<Organization> syncToOrgList) {
        // A null list becomes empty, so the organization loop in publish always has a list to
        // iterate.
        this.syncToOrgList = syncToOrgList == null ? new ArrayList<Organization>() : syncToOrgList;
    }

    public ArrayList<CloudNode> getAddedTempCloudFilelist() {
        return addedTempCloudFilelist;
    }

    public void setAddedTempCloudFilelist(List<CloudNode> cloudFileList) {
        // Copies the caller's list, like the image setter.
        addedTempCloudFilelist = new ArrayList<CloudNode>(cloudFileList);
    }

    public void setReplyCommentId(int replyCommentId) {
        this.replyCommentId = replyCommentId;
    }

    public void setTextOutRange(boolean textOutRange) {
        this.textOutRange = textOutRange;
    }
}
