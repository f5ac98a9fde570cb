/*
 * Shows the avatar of each MemberItem in the caller's list in a RecyclerView, and passes a tap to
 * an OnItemClickListener together with the item's current adapter position. What a tap does, and
 * changing the list and notifying the adapter, are left to the caller.
 */
package com.talnetec.ixvaren.ui.message.pl;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.model.MemberItem;

import java.util.List;

/**
 * 选人界面顶部横排的已选成员头像，点一下取消选择
 */
public class SelectedMembersAdapter extends RecyclerView.Adapter<SelectedMembersAdapter.ViewHolder> {
    private Context context;
    /**
     * Held by reference; the count and the avatars are read from it on every layout.
     */
    private List<MemberItem> memberList;
    private OnItemClickListener onItemClickListener;

    public SelectedMembersAdapter(Context context, List<MemberItem> memberList) {
        this.context = context;
        this.memberList = memberList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root drops the layout attributes on the item's root view.
        return new ViewHolder(View.inflate(context, R.layout.item_selected_member, null));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        LoadImageUtil.loadImage(context, memberList.get(position).getEmployee().getUserface(),
                R.drawable.default_avatar, R.drawable.default_avatar, holder.ivAvatar);
        // The listener field is read at tap time, so a listener set after binding still receives
        // taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Uses the live adapter position rather than the bound one, so taps after
                    // removals report the current index. This can be RecyclerView.NO_POSITION
                    // while a removal is pending.
                    onItemClickListener.itemClickLstener(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return memberList.size();
    }

    /**
     * Caches the avatar view so binding skips the lookup.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivAvatar;

        ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
        }
    }

    public interface OnItemClickListener {
        void itemClickLstener(View v, int pos);
    }
}
