/*
 * Binds each Weibo in the shared model list to a recycled row, keeping its subviews in a
 * ViewHolder stored under a string-resource key. A row sets the author, time and source, then
 * either the card title with card content or the parsed body. It also sets a picture and video
 * grid, a voice clip whose icons follow its playback status, attached files, and the forwarded
 * original or a deleted notice. Tapping the row or its content calls openWeibo unless a word span
 * took the tap. Any audio status change rebinds the whole list.
 */
package com.talnetec.ixvaren.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.ninegrid.NineGridView;
import cn.ixvaren.android.view.ninegrid.NineGridViewAdapter;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.model.AttachPic;
import com.talnetec.ixvaren.model.AttachVideo;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Weibo;
import com.talnetec.ixvaren.ui.home.app.live.PlayVideoActivity;
import com.talnetec.ixvaren.ui.listview.RotatableImageView;
import com.talnetec.ixvaren.util.CommonOperation;
import com.talnetec.ixvaren.util.audio.ZYAudio;
import com.talnetec.ixvaren.util.audio.ZYAudioPlayer;
import com.talnetec.ixvaren.util.ui.ImageBrowserActivity;
import com.talnetec.ixvaren.util.ui.WeiboContentUtil;
import com.talnetec.ixvaren.widget.AudioPlayingImageView;
import com.talnetec.ixvaren.widget.WeiboAttachFilesView;

import java.util.ArrayList;
import java.util.List;

/**
 * 微博列表（组织、关注的人、话题的微博）：作者、时间、内容、图片和视频、语音、附件、被转发的原微博、
 * 转发评论赞的数目。卡片微博显示其标题。点击打开微博详情（卡片微博打开卡片详情）。
 */
public class HomeAdapter1 extends ZYAdapter {
    /**
     * It has no fields, so one instance can serve every grid in the list, the weibo's own and the
     * forwarded one's; each grid gets its own data through setData.
     */
    private NineGridImageAdapter nineGridImageAdapter = new NineGridImageAdapter();

    public HomeAdapter1(List<BaseModel> baseModelList, Context context) {
        super(baseModelList, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_home_weibo_list, null);
            holder = new ViewHolder();
            holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvTimeAndFrom = (TextView) convertView.findViewById(R.id.tv_time_and_from);
            holder.tvCardTitle = (TextView) convertView.findViewById(R.id.tv_card_title);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_weibo_content);
            holder.nineGridView = (NineGridView) convertView.findViewById(R.id.nine_grid_view);
            holder.voiceView = convertView.findViewById(R.id.voice_view);
            holder.ivStartPlay = (ImageView) convertView.findViewById(R.id.iv_start_play);
            holder.ivLoading = (RotatableImageView) convertView.findViewById(R.id.iv_loading);
            holder.ivPlaying = (AudioPlayingImageView) convertView.findViewById(R.id.iv_audio_playing);
            holder.tvDuration = (TextView) convertView.findViewById(R.id.tv_audio_durantion);
            holder.attachFilesView = (WeiboAttachFilesView) convertView.findViewById(R.id.attach_file_list);
            holder.transpondView = convertView.findViewById(R.id.transpond_weibo_view);
            holder.tvTransContent = (TextView) convertView.findViewById(R.id.tv_trans_weibo_content);
            holder.transNineGridView = (NineGridView) convertView.findViewById(R.id.trans_weibo_image);
            holder.tvTranspondCount = (TextView) convertView.findViewById(R.id.tv_transpond_count);
            holder.tvCommentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
            holder.tvLikeCount = (TextView) convertView.findViewById(R.id.tv_like_count);
            // The holder is keyed by a resource id, and the getTag call below must use the same
            // key for the cast to find it.
            convertView.setTag(R.string.convertview_viewholder_tag, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
        }

        // Every item is cast to Weibo, so the list given to this adapter must hold only Weibo
        // objects, even though it is typed as BaseModel.
        final Weibo weibo = (Weibo) baseModelList.get(position);
        LoadImageUtil.loadImage(context, weibo.getUserface(), R.drawable.default_avatar, R.drawable.default_avatar,
                holder.ivAvatar);
        // Listeners are set on every bind, not only on inflate, so a recycled row always acts on
        // the weibo at its current position.
        holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonOperation.showUserInfo(context, weibo.getUid());
            }
        });
        holder.tvName.setText(weibo.getUsername());
        holder.tvTimeAndFrom.setText(DatetimeUtil.convertDateTime(weibo.getTimestamp()) + "  " + weibo.getFromString());

        // A card weibo shows the card's own title, and its content is rendered as message content
        // instead of the weibo body.
        if (weibo.getCardWeibo() != null) {
            holder.tvCardTitle.setVisibility(View.VISIBLE);
            holder.tvCardTitle.setText(weibo.getCardWeibo().getTitle());
            WeiboContentUtil.setMessageContent(context, weibo.getCardWeibo().getContent(), holder.tvContent);
        } else {
            holder.tvCardTitle.setVisibility(View.GONE);
            WeiboContentUtil.setWeiboDetailContent(context, weibo, holder.tvContent, false);
        }

        // The grid is hidden when the weibo has no pictures or videos.
        setNineGridView(holder.nineGridView, weibo);

        ZYAudio audio = weibo.getAudio();
        if (audio == null) {
            holder.voiceView.setVisibility(View.GONE);
        } else {
            holder.voiceView.setVisibility(View.VISIBLE);
            // The duration is followed by a double quote; for example, a duration of 12 shows as
            // 12".
            holder.tvDuration.setText(audio.getDuration() + "\"");
            // The clip travels on the view tag, so the single shared audioClickListener knows
            // which clip was tapped.
            holder.voiceView.setTag(audio);
            holder.voiceView.setOnClickListener(audioClickListener);
            // Every status branch sets all three indicators, because a recycled row may still show
            // the previous row's state.
            if (audio.getStatus() == ZYAudio.AudioStatus.PLAYING) {
                holder.ivStartPlay.setVisibility(View.GONE);
                holder.ivPlaying.show();
                holder.ivLoading.hideFinishAnim();
            } else if (audio.getStatus() == ZYAudio.AudioStatus.LOADING) {
                holder.ivStartPlay.setVisibility(View.GONE);
                holder.ivPlaying.hide();
                holder.ivLoading.showStartAnim();
            } else {
                holder.ivStartPlay.setVisibility(View.VISIBLE);
                holder.ivPlaying.hide();
                holder.ivLoading.hideFinishAnim();
            }
        }

        // Attached files show only on an original weibo; a forwarding weibo hides them even if it
        // has files.
        if (weibo.getTranspond() == null && weibo.getTypeDataListOfDisplayTypeFile().size() > 0) {
            holder.attachFilesView.setVisibility(View.VISIBLE);
            holder.attachFilesView.fillAttachFilesView(weibo.getTypeDataListOfDisplayTypeFile());
        } else {
            holder.attachFilesView.setVisibility(View.GONE);
        }

        final Weibo transWeibo = weibo.getTranspond();
        if (transWeibo != null) {
            holder.transpondView.setVisibility(View.VISIBLE);
            WeiboContentUtil.setWeiboDetailContent(context, transWeibo, holder.tvTransContent, true);
            setNineGridView(holder.transNineGridView, transWeibo);
            holder.transpondView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWeibo(transWeibo);
                }
            });
        } else if (weibo.isTransWbHasDel()) {
            // The box stays visible with a notice, and its listener is cleared so a recycled row
            // cannot open the weibo it showed before.
            holder.transpondView.setVisibility(View.VISIBLE);
            holder.tvTransContent.setText(R.string.original_weibo_has_been_deleted);
            holder.transNineGridView.setVisibility(View.GONE);
            holder.transpondView.setOnClickListener(null);
        } else {
            holder.transpondView.setVisibility(View.GONE);
        }

        // All three counts are rebuilt on each bind from the localized label, a space and the
        // number.
        holder.tvTranspondCount.setText(context.getString(R.string.foward) + " " + weibo.getTranspondCount());
        holder.tvCommentCount.setText(context.getString(R.string.comment) + " " + weibo.getComment());
        holder.tvLikeCount.setText(context.getString(R.string.like) + " " + weibo.getLikes());

        View.OnClickListener openListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check keeps a tap on a clickable word inside the content from also opening
                // the detail screen.
                if (!WeiboContentUtil.MyClickableSpan.isWordClicked) {
                    openWeibo(weibo);
                }
            }
        };
        holder.tvContent.setOnClickListener(openListener);
        // The same listener covers the whole row, so a tap outside the content opens the weibo
        // too.
        convertView.setOnClickListener(openListener);
        return convertView;
    }

    private void setNineGridView(NineGridView nineGridView, Weibo weibo) {
        List<BaseModel> list = weibo.getVideoAndPicList();
        // The list is read without a null check, so getVideoAndPicList must return a list; an
        // empty list hides the grid.
        if (list.size() > 0) {
            nineGridView.setVisibility(View.VISIBLE);
            nineGridView.setAdapter(nineGridImageAdapter);
            nineGridView.setData(list);
        } else {
            nineGridView.setVisibility(View.GONE);
        }
    }

    /**
     * 打开微博详情；发送中的临时微博还没有id，不能打开
     */
    private void openWeibo(Weibo weibo) {
        if (weibo.getWeiboId() <= 0) {
            return;
        }
        Intent intent;
        if (weibo.getCardWeibo() != null) {
            intent = new Intent(context, CardWeiboDetailActivity1.class);
        } else {
            intent = new Intent(context, WeiboDetailActivity1.class);
        }
        // The whole Weibo is passed as an extra, which needs it to be Serializable or Parcelable.
        intent.putExtra("weibo", weibo);
        context.startActivity(intent);
    }

    private View.OnClickListener audioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // manageAudio receives the clip taken from the tag set in getView. On each status
            // change the whole list is rebound, so the indicators of every row match.
            ZYAudioPlayer.getInstance().manageAudio((ZYAudio) v.getTag(), new ZYAudioPlayer.OnAudioStatusChangeListener() {
                @Override
                public void onAudioStatusChange(ZYAudio audio) {
                    notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Holds the row's subviews so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        ImageView ivAvatar;
        TextView tvName;
        TextView tvTimeAndFrom;
        TextView tvCardTitle;
        TextView tvContent;
        NineGridView nineGridView;
        View voiceView;
        ImageView ivStartPlay;
        RotatableImageView ivLoading;
        AudioPlayingImageView ivPlaying;
        TextView tvDuration;
        WeiboAttachFilesView attachFilesView;
        View transpondView;
        TextView tvTransContent;
        NineGridView transNineGridView;
        TextView tvTranspondCount;
        TextView tvCommentCount;
        TextView tvLikeCount;
    }

    /**
     * 九宫格中的图片和视频：点击图片浏览全部图片，点击视频播放
     */
    public static class NineGridImageAdapter extends NineGridViewAdapter<BaseModel> {

        @Override
        protected View genItemView(Context context) {
            View view = View.inflate(context, R.layout.item_nine_grid_image, null);
            return view;
        }

        @Override
        protected void onDisplayItem(Context context, View view, BaseModel item) {
            ImageView ivImage = (ImageView) view.findViewById(R.id.iv_image);
            View ivPlayVideo = view.findViewById(R.id.iv_play_video);
            String url;
            // Anything that is not an AttachVideo is cast to AttachPic, so a grid list may hold
            // only these two types.
            if (item instanceof AttachVideo) {
                url = ((AttachVideo) item).getImageUrl();
                ivPlayVideo.setVisibility(View.VISIBLE);
            } else {
                url = ((AttachPic) item).getThumbMiddleUrl();
                ivPlayVideo.setVisibility(View.GONE);
            }
            LoadImageUtil.loadImage(context, url, R.drawable.default_attach_image, R.drawable.default_attach_image, ivImage);
        }

        @Override
        protected void onItemClick(Context context, View view, int index, List<BaseModel> list) {
            BaseModel item = list.get(index);
            // The final start call casts context to Activity, so the grid must be shown inside an
            // Activity.
            Intent intent;
            if (item instanceof AttachVideo) {
                AttachVideo video = (AttachVideo) item;
                intent = new Intent(context, PlayVideoActivity.class);
                intent.putExtra("url", video.getVideoPlayUrl());
                intent.putExtra("title", video.getName());
            } else {
                // The image browser gets only the pictures, so the index is worked out again among
                // them. For example, tapping picB in [video, picA, picB] at index 2 passes index
                // 1.
                ArrayList<AttachPic> pics = new ArrayList<AttachPic>();
                for (BaseModel model : list) {
                    if (model instanceof AttachPic) {
                        pics.add((AttachPic) model);
                    }
                }
                intent = new Intent(context, ImageBrowserActivity.class);
                intent.putExtra("index", pics.indexOf(item));
                intent.putExtra("pics", pics);
            }
            ((Activity) context).startActivity(intent);
        }
    }
}
