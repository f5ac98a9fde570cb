/*
 * Lists a meeting's serving members by sign-in status, lets the user sign a member in or out or
 * phone them, and offers a side index bar that jumps to category headers. getServingMembers loads
 * every member into allEmps, updateCurTypeEmployeeList keeps those whose status equals curType in
 * curEmployees, and genMemberItemList turns them into curMemberItemList, which both the adapter
 * and the index bar read. Whenever curEmployees changes, the rows are rebuilt,
 * updatePyActionModule runs and the adapter is notified, so the list and the bar stay in step.
 * Tapping the title switches curType, and the header's right button reloads.
 */
package com.talnetec.ixvaren.ui.message.meeting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.MeetingBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.model.Employee;
import com.talnetec.ixvaren.model.Meeting;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.model.MemberItem;
import com.talnetec.ixvaren.widget.window.ActionItem;
import com.talnetec.ixvaren.widget.window.CommonCategoryWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeetingSignStaticsActivity extends BaseHeaderActivity {

    /**
     * Status codes compared with Employee.getSignStatus(), passed to MeetingBiz.modifySignStatus
     * and used as curType values.
     */
    public static final int TYPE_UNATTENDED = 0;
    public static final int TYPE_ATTENDED = 1;
    /**
     * Starts as unattended to match the title text that init sets.
     */
    private int curType = TYPE_UNATTENDED;
    private Meeting serving;
    private ListView lvMemberList;
    private SignStaticsMemberItemAdapter adapter;
    /**
     * Replaced by reference on each load; a member whose status changes stays here with the new
     * status, while curEmployees is edited in place.
     */
    private List<Employee> allEmps = new ArrayList<Employee>();
    private List<Employee> curEmployees = new ArrayList<Employee>();
    /**
     * Rows shown by the adapter: each category's header item followed by that category's members.
     */
    private List<MemberItem> curMemberItemList = new ArrayList<MemberItem>();
    /**
     * Header names in row order, one per label in the index bar.
     */
    private List<String> curExistYpList = new ArrayList<String>();
    private LinearLayout llPyActionBar;
    private LinearLayout.LayoutParams pyItemLp;
    /**
     * Height in pixels of one index label: pyActionBarHeight divided by the label count, used to
     * map a touch y to a label.
     */
    private float pyItemHeight;
    private float pyActionBarHeight;
    private TextView tvPyName;
    private TextView tvSignInfo;
    /**
     * Set during a load so that a refresh tap cannot start a second, overlapping load.
     */
    private boolean isLoadingData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_sign_statics);
        // The meeting must arrive in the "meeting" extra; every request uses serving.getId().
        serving = (Meeting) getIntent().getSerializableExtra("meeting");
        setHeaderRightTextRes(R.string.refresh);
        // The arrow beside the title hints that it opens the status window; setCompoundDrawables
        // draws with the bounds as given, so they are set to the drawable's own size first.
        Drawable arrow = getResources().getDrawable(
                R.drawable.show_category_arrow_selector);
        arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
        tvHeaderCenter.setCompoundDrawables(null, null, arrow, null);
        tvHeaderCenter.setOnClickListener(this);
        // Sets up llPyActionBar and pyItemLp, which the load callback started from init relies on.
        initPyActionBar();
        init();
    }

    private void init() {
        lvMemberList = (ListView) findViewById(R.id.lv_member_list);
        tvSignInfo = (TextView) findViewById(R.id.tv_sign_info);
        tvHeaderCenter.setText(R.string.type_unattended);
        lvMemberList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The list has no header views, so position indexes curMemberItemList
                        // directly; header rows ignore taps.
                        MemberItem memberItem = curMemberItemList.get(position);
                        if (memberItem.isCategory()) {
                            return;
                        }
                        Employee employee = memberItem.getEmployee();

                        // The member's own status picks which menu appears, so a signed member is
                        // offered cancellation and any other is offered signing.
                        if (employee.getSignStatus() == TYPE_ATTENDED) {
                            processAttendedServingMember(employee);
                        } else {
                            processUnAttenedMember(employee);
                        }
                    }
                });
        getServingMembers();
    }


    private void processUnAttenedMember(final Employee emp) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(R.array.process_serving_unattened_member,
                new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item order follows the array resource: 0 signs the member in, 1 places a
                        // call.
                        switch (which) {
                            case 0:
                                sign(emp);
                                break;
                            case 1: {
                                // ACTION_CALL dials at once rather than opening the dialer, which
                                // on Android needs the CALL_PHONE permission.
                                Intent intent = new Intent(Intent.ACTION_CALL,
                                        Uri.parse("tel:" + emp.getMobile()));
                                startActivity(intent);
                            }
                            break;
                            default:
                                break;
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Asks for confirmation before the request is sent; doSign runs only on OK.
     */
    private void sign(final Employee emp) {
        new PromptOkCancel(this) {
            @Override
            protected void onOk() {
                doSign(emp);
            }
        }.show(R.string.prompt, R.string.serving_sign_prompt);
    }

    private void doSign(final Employee emp) {
        // Runs the status change with a loading view and updates local state only in
        // onExecuteSucceeded, so a failed request leaves the list unchanged.
        new BizDataAsyncTask<Boolean>(getSimpleLoadingView()) {
            @Override
            protected Boolean doExecute() throws ZYException, BizFailure {
                MeetingBiz.modifySignStatus(serving.getId(), emp.getId(), TYPE_ATTENDED);
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Boolean result) {
                // The member now has the other status, so it leaves the current list. The rows
                // and the index bar are rebuilt so an emptied category loses its header.
                emp.setSignStatus(TYPE_ATTENDED);
                curEmployees.remove(emp);
                curMemberItemList.clear();
                curMemberItemList.addAll(genMemberItemList(curEmployees));
                updatePyActionModule();
                adapter.notifyDataSetChanged();
                // The counts come from allEmps size minus the current list, so only curEmployees
                // needs the removal. Example: 10 members viewing unattended with 4; after signing
                // one, curCount is 3, giving 7 signed and 3 unsigned.
                updateSignInfo();
            }
        }.execute();
    }


    private void processAttendedServingMember(final Employee emp) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(R.array.process_serving_attened_member,
                new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same item order as the unattended menu: 0 cancels the sign-in, 1 calls.
                        switch (which) {
                            case 0:
                                cancelSign(emp);
                                break;
                            case 1: {
                                Intent intent = new Intent(Intent.ACTION_CALL,
                                        Uri.parse("tel:" + emp.getMobile()));
                                startActivity(intent);
                            }
                            break;
                            default:
                                break;
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Confirmation step before doCancelSign sends the request.
     */
    private void cancelSign(final Employee emp) {
        new PromptOkCancel(this) {
            @Override
            protected void onOk() {
                doCancelSign(emp);
            }
        }.show(R.string.prompt, R.string.serving_cancel_sign_prompt);
    }

    private void doCancelSign(final Employee emp) {
        new BizDataAsyncTask<Boolean>(getSimpleLoadingView()) {
            @Override
            protected Boolean doExecute() throws ZYException, BizFailure {
                return MeetingBiz.modifySignStatus(serving.getId(), emp.getId(), TYPE_UNATTENDED);
            }

            @Override
            protected void onExecuteSucceeded(Boolean result) {
                // Mirrors doSign: the member's status flips and it leaves the attended list, then
                // rows, index bar, adapter and counts are refreshed in that order.
                emp.setSignStatus(TYPE_UNATTENDED);
                curEmployees.remove(emp);
                curMemberItemList.clear();
                curMemberItemList.addAll(genMemberItemList(curEmployees));
                updatePyActionModule();
                adapter.notifyDataSetChanged();
                updateSignInfo();
            }
        }.execute();
    }

    @Override
    protected void onClickHeaderRight() {
        // Reloads from MeetingBiz; ignored while a load is already running.
        getServingMembers();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.header_center) {
            showCategoryWindow(v);
        }
    }

    /**
     * Builds a two-entry window, marks the entry matching curType as selected and stores each
     * status in the item's int value, which later becomes curType.
     */
    private void showCategoryWindow(View anchor) {
        final List<ActionItem> actions = new ArrayList<ActionItem>();

        ActionItem unsignedActionItem = new ActionItem(R.string.type_unattended);
        unsignedActionItem.setIntValue(TYPE_UNATTENDED);
        if (curType == TYPE_UNATTENDED) {
            unsignedActionItem.setSelected(true);
        }
        actions.add(unsignedActionItem);

        ActionItem signedActionItem = new ActionItem(R.string.type_attended);
        signedActionItem.setIntValue(TYPE_ATTENDED);
        if (curType == TYPE_ATTENDED) {
            signedActionItem.setSelected(true);
        }
        actions.add(signedActionItem);

        new CommonCategoryWindow(MeetingSignStaticsActivity.this, actions) {
            @Override
            public void onActionItemClick(int position) {
                int type = actions.get(position).getIntValue();
                if (curType == type) {
                    // 点击同样的分类时什么都不做
                    return;
                }
                // The new type, title and list change together, so the title always names the
                // status being shown.
                curType = type;
                tvHeaderCenter.setText(actions.get(position).getNameId());
                onTypeChanged();
            }
        }.show(anchor);
    }

    /**
     * Called from the status window; the null check covers a switch made before the first load has
     * created the adapter.
     */
    private void onTypeChanged() {
        updateCurTypeEmployeeList();
        curMemberItemList.clear();
        curMemberItemList.addAll(genMemberItemList(curEmployees));
        updatePyActionModule();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The early return drops refresh taps made while a request is in flight.
     */
    private void getServingMembers() {
        if (isLoadingData) {
            return;
        }

        new BizDataAsyncTask<List<Employee>>(getSimpleLoadingView()) {

            @Override
            protected List<Employee> doExecute() throws ZYException,
                    BizFailure {
                // Set when the background work starts and cleared in onPostExecute.
                isLoadingData = true;
                return MeetingBiz.getServingMembersWithStatus(serving.getId());
            }

            @Override
            protected void onExecuteSucceeded(List<Employee> employees) {
                // Order matters: filter first, then counts and rows, all derived from the new
                // allEmps.
                allEmps = employees;
                updateCurTypeEmployeeList();
                updateSignInfo();

                curMemberItemList.clear();
                curMemberItemList.addAll(genMemberItemList(curEmployees));
                // The first load creates and attaches the adapter; later loads only notify it.
                if (adapter == null) {
                    adapter = new SignStaticsMemberItemAdapter();
                    lvMemberList.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // Runs after curMemberItemList is rebuilt because the index bar reads its header
                // items.
                updatePyActionModule();
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                isLoadingData = false;
            }
        }.execute();
    }


    /**
     * Keeps the loaded order within the chosen status.
     */
    private void updateCurTypeEmployeeList() {
        curEmployees.clear();
        for (Employee e : allEmps) {
            if (e.getSignStatus() == curType) {
                curEmployees.add(e);
            }
        }
    }


    /**
     * Only the current list is counted; the other status is total minus it. Example: 12 members
     * viewing attended with 5 gives 5 signed and 7 unsigned. A member with neither status value
     * falls into the derived count.
     */
    private void updateSignInfo() {
        int total = allEmps.size();
        int signCount = 0;
        int unSignCount = 0;
        int curCount = curEmployees.size();
        if (curType == TYPE_UNATTENDED) {
            unSignCount = curCount;
            signCount = total - unSignCount;

        } else {
            signCount = curCount;
            unSignCount = total - signCount;
        }
        tvSignInfo.setText(getString(R.string.sign_info, total, signCount, unSignCount));
    }


    /**
     * Groups members by getCategoryString, sorts the category names and emits each header followed
     * by its members. Example: inputs x(B), y(A), z(B) give [A, y, B, x, z]. Members keep their
     * input order inside a category; empty input yields an empty list.
     */
    private List<MemberItem> genMemberItemList(List<Employee> employees) {
        List<MemberItem> memberItems = new ArrayList<MemberItem>();
        Map<String, List<MemberItem>> categoryItemsMap = new HashMap<String, List<MemberItem>>();

        for (Employee m : employees) {
            String categoryName = m.getCategoryString();
            // The first member of a category creates its bucket, and later ones append to it.
            if (categoryItemsMap.containsKey(categoryName)) {
                categoryItemsMap.get(categoryName).add(new MemberItem(m));
            } else {
                // 首次添加该分类
                categoryItemsMap.put(categoryName, new ArrayList<MemberItem>());
                categoryItemsMap.get(categoryName).add(new MemberItem(m));
            }
        }

        // HashMap iteration order is unspecified, so the keys are copied out and sorted with
        // String's natural order to fix header order.
        Object[] keys = categoryItemsMap.keySet().toArray();
        ArrayList<String> categoryNameList = new ArrayList<String>();
        for (Object key : keys) {
            categoryNameList.add((String) key);
        }
        Collections.sort(categoryNameList);

        for (String categoryName : categoryNameList) {
            memberItems.add(new MemberItem(categoryName));
            memberItems.addAll(categoryItemsMap.get(categoryName));
        }
        return memberItems;
    }

    /**
     * Reads curMemberItemList at call time, so every change to that list needs
     * notifyDataSetChanged before the ListView redraws.
     */
    private class SignStaticsMemberItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return curMemberItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return curMemberItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift whenever rows are rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MemberItemViewHolder holder = null;
            // A new row is inflated only when no view is recycled; its child lookups are cached in
            // the tag and reused.
            if (convertView == null) {
                convertView = View.inflate(MeetingSignStaticsActivity.this,
                        R.layout.item_meeting_contact, null);
                holder = new MemberItemViewHolder();
                holder.tvCategoryModule = (TextView) convertView
                        .findViewById(R.id.tv_member_category);
                holder.llMemberModule = (LinearLayout) convertView
                        .findViewById(R.id.ll_member_module);
                holder.ivAvatar = (ImageView) convertView
                        .findViewById(R.id.iv_avatar);
                holder.tvName = (TextView) convertView
                        .findViewById(R.id.tv_name);
                holder.ivSex = (ImageView) convertView.findViewById(R.id.iv_sex);
                holder.ivSelectedMark = (ImageView) convertView
                        .findViewById(R.id.iv_selected_mark);
                holder.tvMobile = (TextView) convertView.findViewById(R.id.tv_mobile);
                convertView.setTag(holder);
            } else {
                holder = (MemberItemViewHolder) convertView.getTag();
            }

            MemberItem memberItem = curMemberItemList.get(position);
            // One layout serves both row kinds, so each branch sets both modules' visibility and
            // the background, since a recycled view may last have shown the other kind.
            if (memberItem.isCategory()) {
                holder.tvCategoryModule.setVisibility(View.VISIBLE);
                holder.llMemberModule.setVisibility(View.GONE);
                holder.tvCategoryModule.setText(memberItem.getCategoryName());
                convertView.setBackgroundResource(0);
            } else {
                holder.tvCategoryModule.setVisibility(View.GONE);
                holder.llMemberModule.setVisibility(View.VISIBLE);

                // Loads the member's avatar into the row, with default_avatar passed for both
                // fallback images.
                LoadImageUtil.loadImage(MeetingSignStaticsActivity.this,
                        memberItem.getEmployee().getUserface(),
                        R.drawable.default_avatar, R.drawable.default_avatar,
                        holder.ivAvatar);
                holder.tvName.setText(memberItem.getEmployee().getName());
                holder.tvMobile.setText(getString(R.string.contact_mobile, memberItem.getEmployee().getMobile()));


                // The sex icon is hidden on every member row here.
                holder.ivSex.setVisibility(View.GONE);

                // Both branches set the mark's visibility so a recycled row does not keep an old
                // mark.
                if (memberItem.isSelected()) {
                    holder.ivSelectedMark.setVisibility(View.VISIBLE);
                } else {
                    holder.ivSelectedMark.setVisibility(View.GONE);
                }

                convertView.setBackgroundResource(R.drawable.topic_item_selector);
            }

            return convertView;
        }

        /**
         * Cached child views of one row, stored as the row's tag.
         */
        private class MemberItemViewHolder {
            TextView tvCategoryModule;
            LinearLayout llMemberModule;
            ImageView ivAvatar;
            TextView tvName;
            ImageView ivSex;
            ImageView ivSelectedMark;
            TextView tvMobile;
        }
    }

    /**
     * Builds the index bar: each label gets zero height and weight 1, so the labels split the
     * bar's height evenly.
     */
    private void initPyActionBar() {
        llPyActionBar = (LinearLayout) findViewById(R.id.ll_py_action_bar);
        tvPyName = (TextView) findViewById(R.id.tv_py_name);
        pyItemLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        pyItemLp.gravity = Gravity.CENTER;
        pyItemLp.weight = 1;
        // The bar height is taken as screen height minus 98dp. Example: a 1920px screen at density
        // 3 gives 1920 - 294 = 1626px, so 6 labels are 271px each.
        pyActionBarHeight = getWindowManager().getDefaultDisplay().getHeight()
                - DensityUtil.dip2px(this, 98);
        llPyActionBar.setVisibility(View.VISIBLE);
        // Down shows the large label overlay and bar background, move keeps tracking, and up or
        // any other action, cancel included, hides them. Returning true consumes the gesture so
        // move events keep coming.
        llPyActionBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        updateView(event.getY());
                        tvPyName.setVisibility(View.VISIBLE);
                        llPyActionBar.setBackgroundResource(R.drawable.py_action_bar_bg);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        updateView(event.getY());
                        break;

                    case MotionEvent.ACTION_UP:
                    default:
                        tvPyName.setVisibility(View.GONE);
                        llPyActionBar.setBackgroundResource(R.drawable.transparent_image);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * The label list is rebuilt first because both the label views and the label height read it.
     */
    private void updatePyActionModule() {
        updateCurExistPyList();
        updatePyActionBarView();
        updatepyItemHeight();
    }

    private void updateCurExistPyList() {
        curExistYpList.clear();
        for (MemberItem mi : curMemberItemList) {
            if (mi.isCategory()) {
                curExistYpList.add(mi.getCategoryName());
            }
        }
    }

    private void updatepyItemHeight() {
        // Float division: with no categories the size is 0 and this gives Infinity rather than
        // throwing, so updateView maps every touch to index 0, finds no label and returns.
        pyItemHeight = pyActionBarHeight / curExistYpList.size();
    }

    private void updatePyActionBarView() {
        // Old labels are removed so the bar shows only categories present in the current rows.
        llPyActionBar.removeAllViews();
        for (String text : curExistYpList) {
            TextView tv = new TextView(this);
            tv.setText(text);
            tv.setTextSize(12);
            // ARGB value, fully opaque.
            tv.setTextColor(0xff88919d);
            tv.setPadding(7, 0, 7, 0);
            tv.setGravity(Gravity.CENTER);
            llPyActionBar.addView(tv, pyItemLp);
        }
    }

    private void updateView(float y) {
        // Truncates y / pyItemHeight to the touched label's index. Example: with pyItemHeight 50,
        // y = 80 gives 1.6, which truncates to 1. A negative y is clamped to 0.
        int index = (int) (y / pyItemHeight);
        if (index < 0) {
            index = 0;
        }
        // A touch past the last label leaves target empty, so the overlay keeps its previous text
        // and the list does not scroll.
        String target = "";
        if (index < curExistYpList.size()) {
            target = curExistYpList.get(index);
        }
        if (!target.equals("")) {
            tvPyName.setText(target);
        }

        // Header names come from map keys, so at most one header matches.
        int selectIndex = -1;
        for (int i = 0; i < curMemberItemList.size(); i++) {
            MemberItem mi = curMemberItemList.get(i);
            if (mi.isCategory() && mi.getCategoryName().equals(target)) {
                selectIndex = i;
            }
        }
        if (selectIndex == -1) {
            return;
        }
        // Scrolls so the matching category header becomes the first visible row.
        lvMemberList.setSelection(selectIndex);
    }

}
