/*
 * Shows recent users in a list whose rows reuse the generic user item layout, with the category,
 * mobile and origin views hidden. The adapter reads the selected list but never edits it. In
 * selection mode each click hands the matching or a new MemberItem to the host's
 * updateSelectedMember, so any change to the selection comes from the host. The user list is
 * shared with its owner, so the owner's changes appear after notifyDataSetChanged.
 */
package com.talnetec.ixvaren.ui.contacts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.Employee;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.message.pl.CreateMessageActivity;
import com.talnetec.ixvaren.ui.model.MemberItem;
import com.talnetec.ixvaren.util.CommonOperation;

import java.util.List;

/**
 * 通讯录里的最近联系人。给出已选成员时为选人模式（宿主须是 CreateMessageActivity），点一下选中或取消；
 * 否则点一下打开此人的资料。
 */
public class ContactAdapterInTab extends BaseAdapter {
    private Context context;
    private List<User> userList;
    /**
     * null means normal mode. Any non-null list, even an empty one, turns on selection mode.
     */
    private List<MemberItem> selectedMemberList;

    public ContactAdapterInTab(Context context, List<User> userList) {
        this(context, userList, null);
    }

    public ContactAdapterInTab(Context context, List<User> userList, List<MemberItem> selectedMemberList) {
        this.context = context;
        this.userList = userList;
        this.selectedMemberList = selectedMemberList;
    }

    @Override
    public int getCount() {
        // A null user list shows as an empty list.
        return userList == null ? 0 : userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Linear search that compares each MemberItem to the User with equals. Returns null when no
     * entry matches.
     */
    private MemberItem findSelected(User user) {
        for (MemberItem item : selectedMemberList) {
            if (item.equals(user)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_node_user, null);
            // These views are hidden only on inflation. Recycled rows keep that state because
            // nothing here shows them again.
            convertView.findViewById(R.id.tv_member_category).setVisibility(View.GONE);
            convertView.findViewById(R.id.tv_mobile).setVisibility(View.GONE);
            convertView.findViewById(R.id.tv_origin).setVisibility(View.GONE);
        }
        final User user = userList.get(position);
        LoadImageUtil.loadImage(context, user.getFace(), R.drawable.default_avatar, R.drawable.default_avatar,
                (ImageView) convertView.findViewById(R.id.iv_avatar));
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(user.getUserName());
        // The mark is set on every bind because a recycled row may still carry the mark from
        // another user.
        convertView.findViewById(R.id.iv_selected_mark).setVisibility(
                selectedMemberList != null && findSelected(user) != null ? View.VISIBLE : View.GONE);
        // A new listener is set on each bind so a click refers to this position's user, not the
        // one the recycled row showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedMemberList != null) {
                    MemberItem item = findSelected(user);
                    if (item == null) {
                        // An unselected user is wrapped as an Employee with a null second argument
                        // before being passed to the host.
                        item = new MemberItem(new Employee(user, null));
                    }
                    ((CreateMessageActivity) context).updateSelectedMember(item);
                } else {
                    CommonOperation.showUserInfo(context, user.getId());
                }
            }
        });
        return convertView;
    }
}
