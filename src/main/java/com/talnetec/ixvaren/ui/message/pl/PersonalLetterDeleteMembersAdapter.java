/*
 * Lists a fixed set of users as rows with an avatar and a name, and shows a tick on rows whose
 * user is found in selectedMembers using indexOf, which relies on User.equals. The selection list
 * is held by reference and read on every bind; setSelectedMembers does not itself redraw the rows.
 */
package com.talnetec.ixvaren.ui.message.pl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.User;

import java.util.List;

/**
 * 删除会话成员界面的成员列表，已选要删除的成员带勾
 */
public class PersonalLetterDeleteMembersAdapter extends BaseAdapter {
    private List<User> members;
    private List<User> selectedMembers;
    private Context context;

    public PersonalLetterDeleteMembersAdapter(List<User> members, Context context) {
        this.members = members;
        this.context = context;
    }

    public void setSelectedMembers(List<User> selectedMembers) {
        this.selectedMembers = selectedMembers;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every field below is set again on each bind.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_pl_delete_member, null);
        }
        User user = members.get(position);
        LoadImageUtil.loadImage(context, user.getFace(), R.drawable.default_avatar, R.drawable.default_avatar,
                (ImageView) convertView.findViewById(R.id.iv_avatar));
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(user.getUserName());
        // INVISIBLE rather than GONE keeps the tick's space, so names line up whether or not a row
        // is ticked. A null selection ticks nothing.
        convertView.findViewById(R.id.iv_selected_mark).setVisibility(
                selectedMembers != null && selectedMembers.indexOf(user) != -1 ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
