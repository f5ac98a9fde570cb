/*
 * Binds each entry of the data list to a row showing a member's avatar and name, reusing inflated
 * rows through a holder stored as a view tag. Each row also carries its User under a second tag.
 * One shared click listener reads that tag to open the user's profile, or shows a prompt when the
 * user's id is not positive. Every entry is cast to User, so the list must hold only User objects.
 */
package com.talnetec.ixvaren.ui.message.osr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.util.CommonOperation;

import java.util.List;

/**
 * 一步关系页面查看全部成员的列表的适配器
 * 类名称：OneStepRelationAllMemberAdapter
 */
public class OneStepRelationAllMemberAdapter extends ZYAdapter {

    public OneStepRelationAllMemberAdapter(List<BaseModel> datas, Context context) {
        super(datas, context);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A holder is built only for newly inflated rows; recycled rows get theirs back from the
        // view-holder tag, so the two tag keys must stay distinct.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_course_member, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(R.string.convertview_viewholder_tag, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
        }
        User user = (User) baseModelList.get(position);
        LoadImageUtil.loadImage(context, user.getFace(), R.drawable.default_avatar_in_profile, R.drawable.default_avatar_in_profile, holder.ivCourseMemberIcon);
        holder.tvCourseMemberName.setText(user.getUserName());

        // The user tag is rewritten on every bind, so a recycled row opens the user it shows now,
        // not the one it was first built for.
        convertView.setTag(R.string.convertview_clicklistener_tag, user);
        convertView.setOnClickListener(click);
        return convertView;
    }

    class ViewHolder {
        ImageView ivCourseMemberIcon;
        TextView tvCourseMemberName;

        public ViewHolder(View convertView) {
            ivCourseMemberIcon = (ImageView) convertView.findViewById(R.id.iv_course_member_icon);
            tvCourseMemberName = (TextView) convertView.findViewById(R.id.tv_course_member_name);
        }
    }

    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            User user = (User) v.getTag(R.string.convertview_clicklistener_tag);
            // An id of zero or below counts as an uninitialised user: a message is shown and no
            // profile opens.
            if (user.getId() <= 0) {
                App.Logger.t(context, context.getString(R.string.user_not_inited));
                return;
            }
            CommonOperation.showUserInfo(context, user.getId());
        }
    };

}
