/*
 * Renders notice-center messages as left-side cards and opens a card's target page on tap. getView
 * reuses rows through a ViewHolder kept as a view tag, fills the logo, title and card parts from
 * the message's NoticeMessageLeftCard, and calls setTimeView, which compares the message with the
 * previous item in baseModelList. Each row also carries its message as a second tag, which the
 * single shared onItemClick listener reads to open the URL. Both paths cast list items to
 * NoticeCenterMessage without checking, so the list must hold only that type.
 */
package com.talnetec.ixvaren.ui.message.notice_center;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.java.utils.DatetimeUtil;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.NoticeCenterMessage;
import com.talnetec.ixvaren.model.NoticeMessageLeftCard;
import com.talnetec.ixvaren.ui.web.SCWebUtil;
import com.talnetec.ixvaren.util.DangJianUtils;

import java.util.List;

public class NoticeCenterMessageAdapter extends ZYAdapter {
    public NoticeCenterMessageAdapter(List<BaseModel> modelList, Context context) {
        super(modelList, context);
    }

    /**
     * A null convertView is inflated and gets a new ViewHolder, which tags itself onto the view; a
     * recycled view gets its holder back from that tag. Visibility is set in both branches of each
     * check below, so a recycled row keeps nothing of that kind from its previous message.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.notice_center_message_item_left_card, null);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
        }

        NoticeCenterMessage ncm = (NoticeCenterMessage) baseModelList.get(position);
        setTimeView(viewHolder, position);
        // 设置logo
        LoadImageUtil.loadImage(context, ncm.getLogo(), R.drawable.default_notice_center_logo,
                R.drawable.default_notice_center_logo, viewHolder.ivAvatar);
        // 设置标题
        viewHolder.tvTitle.setText(ncm.getTitle());
        NoticeMessageLeftCard leftCard = ncm.getLeftCard();
        // 设置卡片标题
        viewHolder.tvCardTitle.setBackgroundResource(leftCard.getCardTitleBgRes());
        viewHolder.tvCardTitle.setText(leftCard.getTitle());
        // 设置卡片消息
        viewHolder.tvCardMsg.setText(leftCard.getMessage());
        //设置查看详情的颜色
        viewHolder.tvShowDetail.setTextColor(ContextCompat.getColor(context,leftCard.getShowDetailTextColorRes()));
        // 设置卡片内容
        Spanned cardContentSpanned = leftCard.getFormItemString();
        if (cardContentSpanned == null) {
            viewHolder.tvCardContent.setVisibility(View.GONE);
        } else {
            viewHolder.tvCardContent.setVisibility(View.VISIBLE);
            viewHolder.tvCardContent.setText(cardContentSpanned);
        }

        // 设置卡片额外内容
        Spanned cardExtraContentSpanned = leftCard.getExtraItemString();
        if (cardExtraContentSpanned == null) {
            viewHolder.tvCardExtraContent.setVisibility(View.GONE);
        } else {
            viewHolder.tvCardExtraContent.setVisibility(View.VISIBLE);
            viewHolder.tvCardExtraContent.setText(cardExtraContentSpanned);
        }
        // 设置卡片背景
        int paddingLeft = viewHolder.content.getPaddingLeft();
        int paddingTop = viewHolder.content.getPaddingTop();
        int paddingRight = viewHolder.content.getPaddingRight();
        int paddingBottom = viewHolder.content.getPaddingBottom();
        viewHolder.content.setBackgroundResource(leftCard.getCardBgRes());
        viewHolder.content.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        // An empty target URL means there is nothing to open, so the content shows in full and the
        // show-detail link is hidden; otherwise the content is cut to five lines with an ellipsis.
        if (StringUtil.isEmpty(leftCard.getTargetUrl())) {
            viewHolder.tvCardContent.setMaxLines(Integer.MAX_VALUE);
            viewHolder.tvShowDetail.setVisibility(View.GONE);
        } else {
            viewHolder.tvCardContent.setMaxLines(5);
            viewHolder.tvCardContent.setEllipsize(TextUtils.TruncateAt.END);
            viewHolder.tvShowDetail.setVisibility(View.VISIBLE);
        }

        // Lets onItemClick find which message the tapped row shows.
        convertView.setTag(R.string.convertview_clicklistener_tag, ncm);
        convertView.setOnClickListener(onItemClick);
        return convertView;
    }

    /**
     * Shows the time only when this message's ctime is at least 100 (20 * 5) past the previous
     * item's; the first item compares against 0. For example, ctimes of 1000 then 1050 give a
     * split of 50, so the second row hides its time. The text is set either way.
     */
    private void setTimeView(ViewHolder holder, int position) {
        int pos = position - 1;
        long ncmMessTime = 0l;
        if (pos >= 0) {
            NoticeCenterMessage ncm = (NoticeCenterMessage) baseModelList.get(pos);
            ncmMessTime = ncm.getCtime();
        }

        NoticeCenterMessage ncm = (NoticeCenterMessage) baseModelList.get(position);
        long curMessTime = ncm.getCtime();
        long split = curMessTime - ncmMessTime;
        // 与上一条消息的时间间隔足够大时显示时间
        if (split >= (20 * 5)) {
            holder.tvTime.setVisibility(View.VISIBLE);
        } else {
            holder.tvTime.setVisibility(View.GONE);
        }

        holder.tvTime.setText(DatetimeUtil.convertDateTime(curMessTime));
    }

    /**
     * One listener serves every row. It acts only when the left card exists and has a non-empty
     * target URL, the same test that shows the detail link. For messages whose getFrom contains
     * "党建", the URL is passed through DangJianUtils.processUrl first.
     */
    private View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NoticeCenterMessage ncm = (NoticeCenterMessage) v.getTag(R.string.convertview_clicklistener_tag);
            if (ncm.getLeftCard() != null && !StringUtil.isEmpty(ncm.getLeftCard().getTargetUrl())) {
                String url = ncm.getLeftCard().getTargetUrl();
                if (ncm.getFrom().contains("党建")) {
                    url = DangJianUtils.processUrl(url);
                }
				SCWebUtil.openWeb(context, url, ncm.getLeftCard().getTitle());
            }
        }
    };

    /**
     * The constructor stores the holder as the row's tag, which getView reads back for recycled
     * rows.
     */
    private class ViewHolder {
        ImageView ivAvatar;
        TextView tvTitle;
        TextView tvTime;
        TextView tvCardTitle;
        TextView tvCardMsg;
        TextView tvCardContent;
        TextView tvCardExtraContent;
        TextView tvShowDetail;
        View content;

        public ViewHolder(View convertView) {
            ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            tvCardTitle = (TextView) convertView.findViewById(R.id.tv_card_title);
            tvCardMsg = (TextView) convertView.findViewById(R.id.tv_card_msg);
            tvCardContent = (TextView) convertView.findViewById(R.id.tv_card_content);
            tvCardExtraContent = (TextView) convertView.findViewById(R.id.tv_card_extra_content);
            tvShowDetail = (TextView) convertView.findViewById(R.id.tv_show_detail);
            content = convertView.findViewById(R.id.content);
            convertView.setTag(R.string.convertview_viewholder_tag, this);
        }
    }
}
