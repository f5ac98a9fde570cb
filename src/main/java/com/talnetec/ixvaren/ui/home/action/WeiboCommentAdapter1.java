/*
 * Binds the rows of a weibo's comment list and handles every tap on them. getView reuses a
 * ViewHolder kept under a tag key. It fills the avatar, name, content, time and reply icon, plus
 * an optional voice clip whose icons follow the clip's status. Each click listener reads its
 * Comment back from a view tag. The comment author, the weibo owner and admins get a reply/delete
 * dialog, and everyone else goes straight to the reply screen. A delete calls the server and
 * lowers the stored comment count in the background, then drops the row and posts an update event.
 * Audio taps go to the shared player, whose status callback redraws the list.
 */
package com.talnetec.ixvaren.ui.home.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.WeiboBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.local.data.WeiboDao;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Comment;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.home.CreateWeiboActivity;
import com.talnetec.ixvaren.ui.home.event.InsertOrUpdateWeiboEvent;
import com.talnetec.ixvaren.ui.listview.RotatableImageView;
import com.talnetec.ixvaren.util.CommonOperation;
import com.talnetec.ixvaren.util.audio.ZYAudio;
import com.talnetec.ixvaren.util.audio.ZYAudioPlayer;
import com.talnetec.ixvaren.util.ui.WeiboContentUtil;
import com.talnetec.ixvaren.widget.AudioPlayingImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WeiboCommentAdapter1 extends WeiboActionContentAdapter {
    /**
     * Holds the most recently started delete task; each delete overwrites it.
     */
    private BizDataAsyncTask<Void> deleteCommentTask;

    public WeiboCommentAdapter1(List<BaseModel> baseModelList, Context context) {
        super(baseModelList, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_comment_list1, null);
            holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_comment_content);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.ivReply = (ImageView) convertView.findViewById(R.id.iv_reply_comment);
            holder.voiceView = convertView.findViewById(R.id.voice_view);
            holder.ivStartPlay = (ImageView) convertView.findViewById(R.id.iv_start_play);
            holder.ivLoading = (RotatableImageView) convertView.findViewById(R.id.iv_loading);
            holder.ivPlaying = (AudioPlayingImageView) convertView.findViewById(R.id.iv_audio_playing);
            holder.tvDuration = (TextView) convertView.findViewById(R.id.tv_audio_durantion);
            // Resource ids are used as tag keys, so the holder and the click model can sit on the
            // same view without overwriting each other.
            convertView.setTag(R.string.convertview_viewholder_tag, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
        }
        // Every item in the list is assumed to be a Comment; any other BaseModel here throws
        // ClassCastException.
        Comment comment = (Comment) baseModelList.get(position);
        // The default avatar is passed for both fallback images while the user's face URL loads.
        LoadImageUtil.loadImage(context, comment.getUserface(), R.drawable.default_avatar, R.drawable.default_avatar, holder.ivAvatar);
        holder.ivAvatar.setTag(R.integer.global_image_tag_one, comment);
        holder.ivAvatar.setOnClickListener(avatarClickListener);
        holder.tvName.setText(comment.getUname());
        WeiboContentUtil.setCommentContet(context, comment, weibo, holder.tvContent);
        holder.tvTime.setText(DatetimeUtil.convertDateTime(comment.getTimestamp()));
        // The current user cannot reply to their own comment, so the reply icon is removed for
        // those rows.
        if (comment.getUid() == App.getCurrentUser().getId()) {
            holder.ivReply.setVisibility(View.GONE);
        } else {
            holder.ivReply.setVisibility(View.VISIBLE);
            holder.ivReply.setTag(R.integer.global_image_tag_two, comment);
            holder.ivReply.setOnClickListener(replyCommentListener);
        }
        // 设置声音视图
        ZYAudio audio = comment.getAudio();
        if (audio == null) {
            holder.voiceView.setVisibility(View.GONE);
        } else {
            holder.voiceView.setVisibility(View.VISIBLE);
            // The audio object rides on the voice view so the shared audioClickList knows which
            // clip was tapped.
            holder.voiceView.setTag(audio);
            holder.voiceView.setOnClickListener(audioClickList);
            // The duration is followed by a double-quote mark, for example 12 becomes 12".
            holder.tvDuration.setText(audio.getDuration() + "\"");
            // Exactly one of the play icon, playing animation or loading spinner is shown, chosen
            // by the clip's current status.
            if (audio.getStatus() == ZYAudio.AudioStatus.IDLE) {
                holder.ivStartPlay.setVisibility(View.VISIBLE);
                holder.ivPlaying.hide();
                holder.ivLoading.hideFinishAnim();
            } else if (audio.getStatus() == ZYAudio.AudioStatus.PLAYING) {
                holder.ivStartPlay.setVisibility(View.GONE);
                holder.ivPlaying.show();
                holder.ivLoading.hideFinishAnim();
            } else if (audio.getStatus() == ZYAudio.AudioStatus.LOADING) {
                holder.ivStartPlay.setVisibility(View.GONE);
                holder.ivPlaying.hide();
                holder.ivLoading.showStartAnim();
            }
        }
        // The content text gets the same tag and listener as the row, so a tap on the text acts
        // like a tap on the row.
        holder.tvContent.setTag(R.string.convertview_clicklistener_tag, comment);
        holder.tvContent.setOnClickListener(convertViewListener);
        convertView.setTag(R.string.convertview_clicklistener_tag, comment);
        convertView.setOnClickListener(convertViewListener);
        return convertView;
    }

    private View.OnClickListener convertViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When the flag says a clickable word in the content was just tapped, the row action
            // is skipped so the two don't both fire.
            if (!WeiboContentUtil.MyClickableSpan.isWordClicked) {
                Comment comment = (Comment) v.getTag(R.string.convertview_clicklistener_tag);
                // Comments with a negative id are not acted on.
                if (comment.getCommentId() < 0) {
                    return;
                }
                // The comment author, an admin or the weibo's own author may choose reply or
                // delete; anyone else can only reply.
                if (comment.getUid() == App.getCurrentUser().getId() || App.getCurrentUser().isAdmin() ||
                        App.getCurrentUser().getId() == weibo.getUid()) {
                    showCommentOperationDialog(comment);
                } else {
                    replyComment(comment);
                }
            }
        }
    };

    private View.OnClickListener replyCommentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is set only when the reply icon is visible, that is, for other users'
            // comments.
            Comment comment = (Comment) v.getTag(R.integer.global_image_tag_two);
            if (comment.getCommentId() < 0) {
                return;
            }
            replyComment(comment);
        }
    };

    private void replyComment(Comment comment) { // 回复评论
        Intent intent = new Intent(context, CreateWeiboActivity.class);
        intent.putExtra(AppConfig.ActionCode.ACTION_KEY, 52);
        intent.putExtra("data", weibo);
        intent.putExtra("commentId", comment.getCommentId());
        // For example, uname "abc" with uid 7 gives the prefix "abc(7): ".
        String replyTo = comment.getUname() + "(" + comment.getUid() + "): ";
        intent.putExtra("username", replyTo);
        ((Activity) context).startActivityForResult(intent, 11);
    }

    private void showCommentOperationDialog(final Comment comment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(R.array.comment_operation, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 of comment_operation replies and index 1 deletes after a confirm prompt;
                // any other index does nothing.
                switch (which) {
                    case 0:
                        replyComment(comment);
                        break;
                    case 1:
                        new PromptOkCancel(context) {
                            @Override
                            protected void onOk() {
                                deleteComment(comment);
                            }
                        }.show(R.string.prompt, R.string.confirm_delete_this_weibo);
                        break;
                    default:
                        break;
                }
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }

    private void deleteComment(final Comment comment) {
        // The loading view is shown before the task runs and hidden when it finishes. Context must
        // be a BaseActivity for both casts.
        deleteCommentTask = new BizDataAsyncTask<Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ((BaseActivity) context).getSimpleLoadingView().show();
            }

            @Override
            protected void onPostExecute(Boolean checkUpdate) {
                super.onPostExecute(checkUpdate);
                ((BaseActivity) context).getSimpleLoadingView().hide();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // If the server delete throws, the count below is never changed.
                WeiboBiz.deleteComment(comment.getCommentId());
                // 成功删除评论后，更新本地数据库中原微博的评论数
                int oldComment = weibo.getComment() - 1;
                int newComment = oldComment < 0 ? 0 : oldComment;
                weibo.setComment(newComment);
                WeiboDao.getInstance().updateOneWeibo(weibo);
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void arg0) {
                // Removal goes by object identity from the shared list. The event carries the
                // updated weibo to other subscribers before the list is redrawn.
                baseModelList.remove(comment);
                EventBus.getDefault().post(new InsertOrUpdateWeiboEvent(weibo));
                notifyDataSetChanged();
            }
        };
        deleteCommentTask.execute();
    }

    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Comment comment = (Comment) v.getTag(R.integer.global_image_tag_one);
            CommonOperation.showUserInfo(context, comment.getUid());
        }
    };

    /**
     * 语音播放点击时的监听
     */
    View.OnClickListener audioClickList = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ZYAudio audio = (ZYAudio) v.getTag();
            // The player decides what to do with the tapped clip and reports each status change
            // through audioStatusChangeLis.
            ZYAudioPlayer.getInstance().manageAudio(audio, audioStatusChangeLis);
        }
    };
    /**
     * 用于更新音频状态的监听器
     */
    private ZYAudioPlayer.OnAudioStatusChangeListener audioStatusChangeLis = new ZYAudioPlayer.OnAudioStatusChangeListener() {

        @Override
        public void onAudioStatusChange(ZYAudio audio) {
            // Redrawing every row lets getView pick the icon set that matches each clip's new
            // status.
            notifyDataSetChanged();
        }
    };

    private class ViewHolder {
        ImageView ivAvatar;
        TextView tvName;
        TextView tvContent;
        TextView tvTime;
        ImageView ivReply;

        View voiceView;
        ImageView ivStartPlay;
        RotatableImageView ivLoading;
        AudioPlayingImageView ivPlaying;

        TextView tvDuration;
    }
}
