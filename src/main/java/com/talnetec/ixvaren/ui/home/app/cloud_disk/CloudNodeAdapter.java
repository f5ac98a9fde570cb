/*
 * Adapts a list of cloud disk nodes into list rows of two kinds, directory and file, reusing
 * recycled rows through a holder that is stored as a view tag. Each bound row also carries its
 * node as a second tag. Shared click and long-click listeners read that tag, put the node into one
 * reusable event object built from the constructor's event id, and post it on the default
 * EventBus. A row's check mark is selected when its node is in the list given to
 * setSelectedCloudNodeList, so that list has to be set before rows are bound. The mark's
 * visibility and whether directory marks can be used come from the flags held here.
 */
package com.talnetec.ixvaren.ui.home.app.cloud_disk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.utils.FileUtil;
import cn.ixvaren.java.utils.DatetimeUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.event.OnCloudNodeItemViewClickEvent;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.event.OnCloudNodeItemViewLongClickEvent;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.model.CloudNode;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CloudNodeAdapter extends ZYAdapter {
    private static final int ITEM_TYPE_DIR = 0;
    private static final int ITEM_TYPE_FILE = 1;
    private boolean checkButtonVisiable;
    private boolean dirCheckButtonEnable;
    private List<CloudNode> selectedCloudNodeList;
    private OnCloudNodeItemViewClickEvent onCloudNodeItemViewClickEvent;
    private OnCloudNodeItemViewLongClickEvent onCloudNodeItemViewLongClickEvent;
    private long eventId;

    /**
     * One listener serves every row; the same event instance is reused, so each click overwrites
     * the node that the previous click left in it.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CloudNode node = (CloudNode) view.getTag(R.string.convertview_clicklistener_tag);
            onCloudNodeItemViewClickEvent.setNode(node);
            EventBus.getDefault().post(onCloudNodeItemViewClickEvent);
        }
    };

    private View.OnLongClickListener onLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            CloudNode node = (CloudNode) view.getTag(R.string.convertview_clicklistener_tag);
            onCloudNodeItemViewLongClickEvent.setNode(node);
            EventBus.getDefault().post(onCloudNodeItemViewLongClickEvent);
            // Returning true consumes the long press, so Android does not also perform a click
            // when the finger lifts.
            return true;
        }
    };

    public CloudNodeAdapter(List<BaseModel> baseModelList, Context context, long eventId,
                            boolean check, boolean dirCheckButtonEnable) {
        super(baseModelList, context);
        this.checkButtonVisiable = check;
        this.dirCheckButtonEnable = dirCheckButtonEnable;
        onCloudNodeItemViewClickEvent = new OnCloudNodeItemViewClickEvent(eventId);
        onCloudNodeItemViewLongClickEvent = new OnCloudNodeItemViewLongClickEvent(eventId);
    }

    /**
     * Two view types make ListView keep separate recycle pools, so a directory row is never handed
     * back to bind a file, and the cached holder always matches the layout.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Assumes every item in the list is a CloudNode.
        return ((CloudNode) baseModelList.get(position)).isDir() ? ITEM_TYPE_DIR : ITEM_TYPE_FILE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        int itemType = getItemViewType(position);
        if (convertView == null) {
            switch (itemType) {
                case ITEM_TYPE_DIR:
                    convertView = View.inflate(context, R.layout.item_cloud_node_dir, null);
                    break;
                case ITEM_TYPE_FILE:
                    convertView = View.inflate(context, R.layout.item_cloud_node_file, null);
                    break;
            }
            // The holder constructor attaches itself to the row, which is how the else branch
            // below finds it again on reuse.
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
        }


        final CloudNode node = (CloudNode) baseModelList.get(position);

        viewHolder.tvName.setText(node.getName());
        viewHolder.tvTime.setText(DatetimeUtil.convertDateTime(node.getCtime()));
        // The selected state comes from the current selection list on every bind, so a row
        // recycled from a selected node does not keep its mark.
        viewHolder.ivSelectedMark.setSelected(selectedCloudNodeList.contains(node));
        viewHolder.ivSelectedMark.setVisibility(checkButtonVisiable ? View.VISIBLE : View.GONE);

        switch (itemType) {
            case ITEM_TYPE_DIR:
                // Directory marks follow the constructor flag, while file marks are always
                // enabled; directory rows keep the icon from their layout, and file rows get an
                // icon chosen from the node's name.
                viewHolder.ivSelectedMark.setEnabled(dirCheckButtonEnable);
                break;
            case ITEM_TYPE_FILE:
                viewHolder.ivIcon.setImageResource(FileUtil.getFileTypeIcon(node.getName()));
                viewHolder.ivSelectedMark.setEnabled(true);
                break;
        }

        // The node tag is set again on every bind because a recycled row would otherwise still
        // point at its previous node.
        convertView.setTag(R.string.convertview_clicklistener_tag, node);
        convertView.setOnClickListener(onClick);
        convertView.setOnLongClickListener(onLongClick);

        return convertView;
    }

    /**
     * Only the flag changes; rows that are already drawn update the next time they are bound, for
     * example after notifyDataSetChanged.
     */
    public void setCheckButtonVisiable(boolean checkButtonVisiable) {
        this.checkButtonVisiable = checkButtonVisiable;
    }

    /**
     * The list is kept by reference, so changes the owner makes to it show up on the next redraw.
     */
    public void setSelectedCloudNodeList(List<CloudNode> selectedCloudNodeList) {
        this.selectedCloudNodeList = selectedCloudNodeList;
    }

    /**
     * Caches the child views of one row so they are not looked up again when the row is recycled.
     */
    private class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvTime;
        TextView tvSize;
        ImageView ivSelectedMark;


        public ViewHolder(View convertView) {
            ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            tvSize = (TextView) convertView.findViewById(R.id.tv_size);
            ivSelectedMark = (ImageView) convertView.findViewById(R.id.iv_selected_mark);
            convertView.setTag(R.string.convertview_viewholder_tag, this);
        }
    }
}
