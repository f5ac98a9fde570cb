/*
 * Fills the home app grid from appList plus one extra trailing cell. getCount is always one more
 * than the list size, and getItem returns null for that last position. App cells load their icon
 * through HomeAppAdapter1.setAppIcon, and all cells hand taps on their delete button to one
 * listener set from outside. The new-message badge sums comment, @-me and like counts taken from
 * PollHelper when the cell is bound.
 */
package com.talnetec.ixvaren.ui.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.NewMessageCount;
import com.talnetec.ixvaren.model.ZyApp;
import com.talnetec.ixvaren.util.poll.PollHelper;

import java.util.List;

/**
 * 首页常用应用的宫格：每个应用一格，最后一格为“添加”（其 item 为 null）。
 * 可编辑的应用显示删除按钮，按钮的 tag（R.string.convertview_clicklistener_tag）为位置；
 * 学圈应用显示新消息数。
 */
public class HomeAppAdapter extends BaseAdapter {
    private Context context;
    private List<ZyApp> appList;
    /**
     * One listener is shared by all delete buttons, and it finds the app from the position tag. If
     * it is never set, the buttons get a null listener.
     */
    private View.OnClickListener onDeleteAppListener;

    public HomeAppAdapter(Context context, List<ZyApp> appList) {
        this.context = context;
        this.appList = appList;
    }

    public void setOnDeleteAppListener(View.OnClickListener onDeleteAppListener) {
        this.onDeleteAppListener = onDeleteAppListener;
    }

    @Override
    public int getCount() {
        // For example, 3 apps give 4 cells: positions 0 to 2 are apps and position 3 is the add
        // cell.
        return appList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position < appList.size() ? appList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_home_app_grid, null);
        }
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_app_name);
        ImageView ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
        ImageView ivLocked = (ImageView) convertView.findViewById(R.id.iv_locked);
        TextView tvNewCount = (TextView) convertView.findViewById(R.id.tv_new_count);

        // Returns early so the add cell never reads appList. A recycled app view has its delete,
        // lock and badge views hidden here.
        if (position == appList.size()) {
            ivIcon.setImageResource(R.drawable.add_app_shortcut);
            tvName.setText(R.string.add);
            ivDelete.setVisibility(View.GONE);
            ivLocked.setVisibility(View.GONE);
            tvNewCount.setVisibility(View.GONE);
            return convertView;
        }

        ZyApp app = appList.get(position);
        HomeAppAdapter1.setAppIcon(context, app, ivIcon);
        tvName.setText(app.getName());
        ivDelete.setVisibility(app.isEditable() && !app.isLocked() ? View.VISIBLE : View.GONE);
        // The tag is refreshed on every bind, even when the button is hidden, because views are
        // recycled across positions.
        ivDelete.setTag(R.string.convertview_clicklistener_tag, position);
        ivDelete.setOnClickListener(onDeleteAppListener);
        // The lock icon needs both flags. A locked app never shows the delete button, whatever its
        // editable flag.
        ivLocked.setVisibility(app.isNeedShowLockedIcon() && app.isLocked() ? View.VISIBLE : View.GONE);

        // Starts at zero, so only the app equal to the weibo native instance can show a badge.
        int newMsgCount = 0;
        if (app.equals(ZyApp.getWeiboNativeAppInstance())) {
            NewMessageCount count = PollHelper.getInstance().getNewMessageCount();
            newMsgCount = count.getCountByType(NewMessageCount.CountType.COMMENT)
                    + count.getCountByType(NewMessageCount.CountType.ATME)
                    + count.getCountByType(NewMessageCount.CountType.LIKE);
        }
        if (newMsgCount > 0) {
            tvNewCount.setVisibility(View.VISIBLE);
            // A large total is capped by the helper's Max99 formatting instead of showing the raw
            // number.
            tvNewCount.setText(StringUtil.genNewMsgCountStringMax99(newMsgCount));
        } else {
            tvNewCount.setVisibility(View.GONE);
        }
        return convertView;
    }
}
