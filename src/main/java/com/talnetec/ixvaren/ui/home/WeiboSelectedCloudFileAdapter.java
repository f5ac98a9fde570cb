/*
 * Lists the cloud-disk files chosen for a new post; each row shows the file name and a delete
 * icon. The adapter never changes its own list. A tap on the icon is reported to
 * OnCloudFileItemClickListener, which must remove the node from the shared list and call
 * notifyDataSetChanged.
 */
package com.talnetec.ixvaren.ui.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.home.app.cloud_disk.model.CloudNode;

import java.util.List;

/**
 * 发布微博时已选的网盘文件，点击一项把它移除
 */
public class WeiboSelectedCloudFileAdapter extends BaseAdapter {
    private Context context;
    private List<CloudNode> cloudNodes;
    /**
     * While this is null, taps on delete icons are ignored.
     */
    private OnCloudFileItemClickListener onCloudFileItemClickListener;

    /**
     * Receives the node whose delete icon was tapped.
     */
    public interface OnCloudFileItemClickListener {
        void onCloudFileClick(CloudNode cloudNode);
    }

    public WeiboSelectedCloudFileAdapter(Context context, List<CloudNode> cloudNodes) {
        this.context = context;
        this.cloudNodes = cloudNodes;
    }

    public void setOnCloudFileItemClickListener(OnCloudFileItemClickListener listener) {
        this.onCloudFileItemClickListener = listener;
    }

    @Override
    public int getCount() {
        return cloudNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return cloudNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_weibo_selected_cloud_file, null);
        }
        final CloudNode cloudNode = cloudNodes.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(cloudNode.getName());
        // Only the icon reacts, not the whole row. Rebinding on every call makes a recycled row
        // report the node it shows now.
        convertView.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCloudFileItemClickListener != null) {
                    onCloudFileItemClickListener.onCloudFileClick(cloudNode);
                }
            }
        });
        return convertView;
    }
}
