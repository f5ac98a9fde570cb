/*
 * Binds course chat messages to list rows in five layouts. getItemViewType picks plain or card,
 * and left, right or center, by comparing each sender with the current user. getView inflates a
 * layout only when the ListView offers no recycled row and caches the child views in a ViewHolder
 * under convertview_viewholder_tag. It then fills the time, text, avatar and send-status views for
 * that type. Each bound row also carries its TCourseMessage under convertview_clicklistener_tag,
 * which the two shared click listeners read back to resend a failed message or open a card.
 */
package com.talnetec.ixvaren.ui.teaching.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.teaching.course.CourseMessageListActivity;
import com.talnetec.ixvaren.ui.teaching.model.TCourseMessage;

import java.util.List;

public class CourseMessageAdapter extends ZYAdapter {

    /**
     * Row types returned by getItemViewType; they must stay within 0 to getViewTypeCount() - 1, so
     * adding a type means raising that count too.
     */
    private static final int ITEM_TYPE_COMMON_LEFT = 0;
    private static final int ITEM_TYPE_COMMON_RIGHT = 1;
    private static final int ITEM_TYPE_COMMON_CARD_CENTER = 2;
    private static final int ITEM_TYPE_COMMON_CARD_LEFT = 3;
    private static final int ITEM_TYPE_COMMON_CARD_RIGHT = 4;

    @Override
    public int getItemViewType(int position) {
        // Only message type 1 that has a card can reach the card layouts; every other message
        // falls through to the plain left/right split by sender. For example, sender id 42 with
        // current user id 42 gives a right row, and sender id 7 gives a left row. Both
        // App.getCurrentUser() and getSender() must be non-null here.
        TCourseMessage courseMessage = (TCourseMessage) baseModelList.get(position);
        // 这里暂时只做了类型为普通文本和普通的card消息
        if (courseMessage.getType() == 1) {
            if (courseMessage.getCommonCard() != null) {
                // A card placed "center" ignores the sender; any other position splits by sender
                // like plain messages. getPosition() must be non-null whenever a card is present.
                if (courseMessage.getCommonCard().getPosition().equals("center")) {
                    return ITEM_TYPE_COMMON_CARD_CENTER;
                } else {
                    long currentUserId = App.getCurrentUser().getId();
                    long senderId = courseMessage.getSender().getId();
                    if (senderId == currentUserId) {
                        return ITEM_TYPE_COMMON_CARD_RIGHT;
                    } else {
                        return ITEM_TYPE_COMMON_CARD_LEFT;
                    }
                }
            } else {
                long currentUserId = App.getCurrentUser().getId();
                long senderId = courseMessage.getSender().getId();
                if (senderId == currentUserId) {
                    return ITEM_TYPE_COMMON_RIGHT;
                } else {
                    return ITEM_TYPE_COMMON_LEFT;
                }
            }
        } else {
            long currentUserId = App.getCurrentUser().getId();
            long senderId = courseMessage.getSender().getId();
            if (senderId == currentUserId) {
                return ITEM_TYPE_COMMON_RIGHT;
            } else {
                return ITEM_TYPE_COMMON_LEFT;
            }
        }
    }

    public CourseMessageAdapter(List<BaseModel> list, Context context) {
        super(list, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type decides both which layout is inflated and which holder fields are filled. The
        // ListView only hands back a recycled row of the same type, so the cached ViewHolder
        // always matches the layout it came from.
        int type = getItemViewType(position);
        ViewHolder vh;
        if (convertView == null) {
            switch (type) {
                case ITEM_TYPE_COMMON_LEFT:
                    convertView = View.inflate(context,
                            R.layout.item_course_mseeage_common_left, null);
                    break;
                case ITEM_TYPE_COMMON_RIGHT:
                    convertView = View.inflate(context,
                            R.layout.item_course_message_common_right,
                            null);
                    break;
                case ITEM_TYPE_COMMON_CARD_CENTER:
                case ITEM_TYPE_COMMON_CARD_LEFT:
                case ITEM_TYPE_COMMON_CARD_RIGHT:
                    // All three card types share the centered card layout; left and right cards
                    // differ only in the value getItemViewType returns.
                    convertView = View
                            .inflate(context,
                                    R.layout.item_course_message_common_card_center,
                                    null);
                    break;
                default:
                    break;
            }
            // ViewHolder looks up every id in whichever layout was inflated; an id the layout
            // lacks leaves that field null.
            vh = new ViewHolder(convertView);
            convertView.setTag(R.string.convertview_viewholder_tag, vh);
        } else {
            vh = (ViewHolder) convertView
                    .getTag(R.string.convertview_viewholder_tag);
        }
        TCourseMessage m = (TCourseMessage) baseModelList
                .get(position);
        // Set before the type switch, so every layout used here needs a tv_time view.
        vh.tvTime.setText(DatetimeUtil.convertDateTime(m.getTimestamp()));

        switch (type) {
            case ITEM_TYPE_COMMON_LEFT:
                LoadImageUtil.loadImage(context, m.getSender().getMediumAvatar(),
                        R.drawable.default_avatar, R.drawable.default_avatar,
                        vh.ivAvatar);
                vh.tvName.setText(m.getSender().getName());
                vh.tvContent.setText(m.getContent());
                // Left rows are messages from others and get no tap action, while right rows are
                // the user's own and can be resent.
                convertView.setOnClickListener(null);
                break;
            case ITEM_TYPE_COMMON_RIGHT:
                LoadImageUtil.loadImage(context, m.getSender().getMediumAvatar(),
                        R.drawable.default_avatar, R.drawable.default_avatar,
                        vh.ivAvatar);
                vh.tvContent.setText(m.getContent());
                // Right rows never set tvName, so only the avatar and content are filled for the
                // user's own messages.
                convertView.setOnClickListener(clickCommon);
                break;
            case ITEM_TYPE_COMMON_CARD_CENTER:
            case ITEM_TYPE_COMMON_CARD_LEFT:
            case ITEM_TYPE_COMMON_CARD_RIGHT:
                vh.tvCardTitle.setText(m.getCommonCard().getTitle());
                vh.tvCardMessage.setText(m.getContent());
                // Card rows use the card title plus the message content as the card body; avatar
                // and name are not bound.
                convertView.setOnClickListener(clickCommonCard);
                break;
            default:
                break;
        }

        // Rewritten on every bind so that a recycled row reports the message it now shows, not the
        // one it held before.
        convertView.setTag(R.string.convertview_clicklistener_tag, m);

        // Only layouts with a pb_sending view show send status. Status 1 shows the spinner, status
        // 2 shows the failure icon, and any other value hides both. ivSendNg is used whenever
        // pbSending exists.
        if (vh.pbSending != null) {
            int sendStatus = m.getSendStatus();
            // 1: sending, 2: send failed
            if (sendStatus == 1)
                vh.pbSending.setVisibility(View.VISIBLE);
            else
                vh.pbSending.setVisibility(View.INVISIBLE);

            if (sendStatus == 2)
                vh.ivSendNg.setVisibility(View.VISIBLE);
            else
                vh.ivSendNg.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private View.OnClickListener clickCommon = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Works only when the adapter's Context is a CourseMessageListActivity, because it
            // reaches that activity's publishHelper. Taps on messages not in failed status 2 do
            // nothing.
            TCourseMessage cm = (TCourseMessage) v
                    .getTag(R.string.convertview_clicklistener_tag);
            // resend a message whose sending failed
            if (cm.getSendStatus() == 2) {
                ((CourseMessageListActivity) context).publishHelper.publish(cm);
            }
        }
    };

    private View.OnClickListener clickCommonCard = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TCourseMessage cm = (TCourseMessage) v
                    .getTag(R.string.convertview_clicklistener_tag);
            // Card taps pass the adapter's Context and the message's course id to the card itself,
            // which decides what to open.
            if (cm.getCommonCard() != null) {
                cm.getCommonCard().onClickCard(context, cm.getCourseId());
            }
        }
    };

    @Override
    public int getViewTypeCount() {
        // Must equal the number of ITEM_TYPE constants, 0 through 4, or the ListView may recycle a
        // row into a position with a different layout.
        return 5;
    }

    /**
     * Created once per inflated row, so findViewById runs at creation time rather than on every
     * bind.
     */
    private class ViewHolder {
        public ViewHolder(View root) {

            ivAvatar = (ImageView) root.findViewById(R.id.iv_avatar);
            tvName = (TextView) root.findViewById(R.id.tv_name);
            tvContent = (TextView) root.findViewById(R.id.tv_content);
            tvTime = (TextView) root.findViewById(R.id.tv_time);
            pbSending = (ProgressBar) root.findViewById(R.id.pb_sending);
            ivSendNg = (ImageView) root.findViewById(R.id.iv_send_ng);
            tvCardTitle = (TextView) root.findViewById(R.id.tv_card_title);
            tvCardMessage = (TextView) root.findViewById(R.id.tv_card_message);
        }

        ImageView ivAvatar;
        TextView tvName;
        TextView tvContent;
        TextView tvTime;
        ProgressBar pbSending;
        ImageView ivSendNg;
        TextView tvCardTitle;
        TextView tvCardMessage;
    }

}
