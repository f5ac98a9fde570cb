package com.talnetec.ixvaren.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.home.app.group.CreateGroupActivity;
import com.talnetec.ixvaren.ui.message.pl.CreateMessageActivity;
import com.talnetec.ixvaren.ui.scan.ZXingScanActivity;
import com.talnetec.ixvaren.widget.window.ActionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏上的快捷操作（扫一扫、发私信、创建群组），以宫格样式弹出在锚点下方
 */
public class ShowQuickActionWindowUtil {

    public static void showQuickActionWindowGridStyle(final Activity activity, View anchor) {
        final List<ActionItem> actions = new ArrayList<ActionItem>();
        actions.add(new ActionItem(R.drawable.quick_action_scan, R.string.quick_action_scan));
        actions.add(new ActionItem(R.drawable.quick_action_send_msg, R.string.quick_action_send_msg));
        actions.add(new ActionItem(R.drawable.quick_action_create_group, R.string.quick_action_create_group));

        View windowView = View.inflate(activity, R.layout.quick_action_window_grid, null);
        final PopupWindow window = new PopupWindow(windowView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.transparent_image));
        window.setOutsideTouchable(true);

        GridView gvAction = (GridView) windowView.findViewById(R.id.gv_quick_action);
        gvAction.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return actions.size();
            }

            @Override
            public Object getItem(int position) {
                return actions.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = View.inflate(activity, R.layout.item_quick_action, null);
                }
                ActionItem item = actions.get(position);
                ((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(item.getIconId());
                ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getNameId());
                return convertView;
            }
        });
        gvAction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                window.dismiss();
                switch (position) {
                    case 0:
                        ZXingScanActivity.start(activity);
                        break;
                    case 1:
                        Intent intent = new Intent(activity, CreateMessageActivity.class);
                        intent.putExtra(AppConfig.ActionCode.ACTION_KEY, AppConfig.ActionCode.CHOOSE_MEMBERS_FOR_CREATE);
                        activity.startActivity(intent);
                        break;
                    case 2:
                        activity.startActivity(new Intent(activity, CreateGroupActivity.class));
                        break;
                    default:
                        break;
                }
            }
        });
        window.showAsDropDown(anchor);
    }
}
