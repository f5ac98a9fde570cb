/*
 * Builds a list of quick actions, three common ones plus role-specific ones, shows them as a grid
 * in a drop-down PopupWindow under the anchor, and dispatches a tap by the action's name resource.
 * Scanning, messaging, group creation and student sign-in start their screens directly. The two
 * teacher roll-call actions first load the teacher's courses in the background and let the teacher
 * pick one from a dialog. They then start the chosen roll-call screen with that course.
 */
package com.talnetec.ixvaren.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.CtrBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.model.Course;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.home.app.group.CreateGroupActivity;
import com.talnetec.ixvaren.ui.message.pl.CreateMessageActivity;
import com.talnetec.ixvaren.ui.nativeapp.ctr.AutoCtrActivity1;
import com.talnetec.ixvaren.ui.nativeapp.ctr.NfcCtrActivity;
import com.talnetec.ixvaren.ui.nativeapp.ctr.SignActivity1;
import com.talnetec.ixvaren.ui.scan.ZXingScanActivity;
import com.talnetec.ixvaren.widget.window.ActionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏上的快捷操作（扫一扫、发私信、创建群组；学生签到，教师自动点名、刷卡点名），以宫格样式弹出在锚点下方
 */
public class ShowQuickActionWindowUtil {

    public static void showQuickActionWindowGridStyle(final Activity activity, View anchor) {
        final List<ActionItem> actions = new ArrayList<ActionItem>();
        actions.add(new ActionItem(R.drawable.quick_action_scan, R.string.quick_action_scan));
        actions.add(new ActionItem(R.drawable.quick_action_send_msg, R.string.quick_action_send_msg));
        actions.add(new ActionItem(R.drawable.quick_action_create_group, R.string.quick_action_create_group));
        // The current user's role is read directly, so a logged-in user is expected here. A user
        // who is neither student nor teacher sees only the three common actions.
        User user = App.getCurrentUser();
        if (user.isStudent()) {
            actions.add(new ActionItem(R.drawable.quick_action_sign, R.string.sign_in));
        } else if (user.isTeacher()) {
            actions.add(new ActionItem(R.drawable.quick_action_auto_ctr, R.string.auto_ctr));
            actions.add(new ActionItem(R.drawable.quick_action_nfc_ctr, R.string.nfc_ctr));
        }

        View windowView = View.inflate(activity, R.layout.quick_action_window_grid, null);
        // A focusable window takes touch and key input, so the back key can close it.
        final PopupWindow window = new PopupWindow(windowView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // A background drawable together with outside-touchable lets a tap outside the window
        // close it.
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
                // The window is closed before acting, so it is gone when the next screen or dialog
                // appears.
                window.dismiss();
                // Dispatch keys on the label's string id, so each action needs its own name
                // resource; two items sharing an id would run the same branch.
                switch (actions.get(position).getNameId()) {
                    case R.string.quick_action_scan:
                        ZXingScanActivity.start(activity);
                        break;
                    case R.string.quick_action_send_msg:
                        Intent intent = new Intent(activity, CreateMessageActivity.class);
                        // Passes the CHOOSE_MEMBERS_FOR_CREATE action code under ACTION_KEY so the
                        // message screen knows how it was opened.
                        intent.putExtra(AppConfig.ActionCode.ACTION_KEY, AppConfig.ActionCode.CHOOSE_MEMBERS_FOR_CREATE);
                        activity.startActivity(intent);
                        break;
                    case R.string.quick_action_create_group:
                        activity.startActivity(new Intent(activity, CreateGroupActivity.class));
                        break;
                    case R.string.sign_in:
                        activity.startActivity(new Intent(activity, SignActivity1.class));
                        break;
                    case R.string.auto_ctr:
                        // Teacher roll calls go through the course picker first; titleId labels
                        // the dialog and the class is the screen to launch.
                        chooseCourseToCtr(activity, R.string.auto_ctr, AutoCtrActivity1.class);
                        break;
                    case R.string.nfc_ctr:
                        chooseCourseToCtr(activity, R.string.nfc_ctr, NfcCtrActivity.class);
                        break;
                    default:
                        break;
                }
            }
        });
        window.showAsDropDown(anchor);
    }

    /**
     * 教师从自己的课程中选一门，开始点名
     */
    private static void chooseCourseToCtr(final Activity activity, final int titleId, final Class<?> ctrActivity) {
        new BizDataAsyncTask<List<Course>>() {
            @Override
            protected List<Course> doExecute() throws ZYException, BizFailure {
                // Fetches the roll-call courses off the UI thread through CtrBiz.
                return CtrBiz.retrieveCtrCourses();
            }

            @Override
            protected void onExecuteSucceeded(final List<Course> courses) {
                // The names array matches courses index for index, so the dialog's which maps
                // straight back to the chosen course. An empty list gives a dialog with only a
                // title.
                String[] names = new String[courses.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = courses.get(i).getName();
                }
                new AlertDialog.Builder(activity).setTitle(titleId).setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The picked course goes to the roll-call screen as the "course" extra.
                        activity.startActivity(new Intent(activity, ctrActivity).putExtra("course", courses.get(which)));
                    }
                }).show();
            }
        }.execute();
    }
}
