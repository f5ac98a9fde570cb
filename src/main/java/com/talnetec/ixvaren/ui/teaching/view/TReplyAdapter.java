/*
 * Shows replies in one row layout with the author's name, the reply text and the time. Row taps
 * and long presses go to an OnReplyItemClickListener, and tapping the name opens the author's
 * profile. Each row and its name view carry their reply or user under
 * convertview_clicklistener_tag, so the three shared listeners know what was touched.
 */
package com.talnetec.ixvaren.ui.teaching.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.teaching.model.TReply;
import com.talnetec.ixvaren.ui.teaching.model.TUser1;
import com.talnetec.ixvaren.util.CommonOperation;

import java.util.List;

public class TReplyAdapter extends ZYAdapter {
	/**
	 * Host callbacks for a tapped or long-pressed reply. They must be set through
	 * setOnReplyItemClickListener before any row is touched, because both row listeners call them
	 * without a null check.
	 */
	public interface OnReplyItemClickListener {
		void onReplyItemClick(TReply reply);

		void onReplyItemLongClick(TReply reply);
	}

	private OnReplyItemClickListener onReplyItemClickListener;

	public TReplyAdapter(List<BaseModel> list, Context context) {
		super(list, context);
	}

	public void setOnReplyItemClickListener(
			OnReplyItemClickListener onReplyItemClickListener) {
		this.onReplyItemClickListener = onReplyItemClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_teaching_all_reply, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(R.string.convertview_viewholder_tag, vh);
		} else {
			vh = (ViewHolder) convertView
					.getTag(R.string.convertview_viewholder_tag);
		}
		// The reply user must be non-null, since its name is read and it is stored for the name
		// listener.
		TReply reply = (TReply) baseModelList.get(position);
		String replyUserName = reply.getReplyUser().getName();
		// Appends a full-width colon after the author's name so the reply text reads as that
		// person's words.
		vh.tvReplyUserName.setText(replyUserName + "：");
		vh.tvReplyUserName.setTag(R.string.convertview_clicklistener_tag,
				reply.getReplyUser());
		// The name view has its own listener, so a tap on the name opens the profile instead of
		// reaching the row's reply click.
		vh.tvReplyUserName.setOnClickListener(usernameclick);
		vh.tvReplyContent.setText(reply.getReplyText());
		vh.tvReplyDate.setText(DatetimeUtil.convertDateTime(reply.getAddTime()));
		// Rewritten on each bind so that the row listeners of a recycled view get the reply it now
		// shows.
		convertView.setTag(R.string.convertview_clicklistener_tag, reply);
		convertView.setOnClickListener(replyclick);
		convertView.setOnLongClickListener(replyLongClick);
		return convertView;
	}

	private View.OnClickListener replyclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TReply reply = (TReply) v
					.getTag(R.string.convertview_clicklistener_tag);
			onReplyItemClickListener.onReplyItemClick(reply);
		}
	};

	private View.OnLongClickListener replyLongClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			TReply reply = (TReply) v
					.getTag(R.string.convertview_clicklistener_tag);
			onReplyItemClickListener.onReplyItemLongClick(reply);
			// Returning true consumes the long press, so the row's tap listener does not
			// fire when the finger lifts.
			return true;
		}
	};

	private View.OnClickListener usernameclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the user stored on the name view, not the reply stored on the row.
			TUser1 tUser = (TUser1) v
					.getTag(R.string.convertview_clicklistener_tag);
			// Requires the adapter's Context to be a BaseActivity, since showUserInfo takes one
			// along with the user id.
			CommonOperation.showUserInfo((BaseActivity) context, tUser.getId());
		}
	};

	class ViewHolder {

		public ViewHolder(View convertView) {
			tvReplyUserName = (TextView) convertView
					.findViewById(R.id.tv_reply_user_name);
			tvReplyDate = (TextView) convertView
					.findViewById(R.id.tv_reply_date);
			tvReplyContent = (TextView) convertView
					.findViewById(R.id.tv_reply_content);
		}

		// 评论者姓名
		TextView tvReplyUserName;
		// 评论时间
		TextView tvReplyDate;
		// 评论内容
		TextView tvReplyContent;
	}
}
