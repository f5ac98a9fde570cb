/*
 * Shows one level of an org structure as a list of child structures and member rows, plus a side
 * index bar that jumps to category headers. With for_choose_user (default true), tapping a member
 * adds or removes it through the host CreateMessageActivity, which also owns the selected list.
 * Otherwise a tap may open a letter, save the member as the current user's instructor or head
 * teacher depending on contact_mode, or show the member's profile. Structure taps go to an
 * optional onClickStructListener. baseModeList starts empty and is shared with the adapter, and
 * updatePyActionModule must be called after member rows are put in it so the index bar matches the
 * headers.
 */
package com.talnetec.ixvaren.ui.message.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.IntentUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Employee;
import com.talnetec.ixvaren.model.Struct;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.fragment.BaseFilterFragment;
import com.talnetec.ixvaren.ui.message.osr.OrgStructListView;
import com.talnetec.ixvaren.ui.message.pl.CreateMessageActivity;
import com.talnetec.ixvaren.ui.model.MemberItem;
import com.talnetec.ixvaren.util.CommonOperation;

import java.util.ArrayList;
import java.util.List;

public class NodeFragment extends BaseFilterFragment {
    protected OrgStructListView lv;
    protected NodeAdapter adapter;
    /**
     * The adapter draws this same list, so changes show after the adapter is notified.
     */
    protected List<BaseModel> baseModeList;
    protected String type;
    protected Struct struct;
    /**
     * When true, the host must be a CreateMessageActivity, and curSelMemberList is read from it.
     * When false, curSelMemberList stays null, so selectAll, deselectAll and isAllSelected are
     * only usable in choose mode.
     */
    protected boolean forChooseUser;
    /**
     * In browse mode, 1 saves a tapped member as instructor and 2 as head teacher; any other value
     * shows the profile.
     */
    protected int contactMode;
    protected List<MemberItem> curSelMemberList;
    protected onClickStructListener onClickStructListener;
    /**
     * Category header names in list order, one per header; they set both the letters on the index
     * bar and the height of each letter's slot.
     */
    private List<String> curExistYpList = new ArrayList<String>();
    private LinearLayout llPyActionBar;
    private TextView tvPyName;
    private LinearLayout.LayoutParams pyItemLp;
    /**
     * Screen height minus the header height in pixels, taken once; touch y on the bar is mapped
     * against it.
     */
    private float pyActionBarHeight;
    private float pyItemHeight;


    @Override
    protected int getContentViewID() {
        return R.layout.fragment_org_struct;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The protected no-argument overload holds the setup, so subclasses can replace it without
        // touching the lifecycle override.
        onActivityCreated();
    }

    protected void onActivityCreated() {
        Bundle data = getArguments();
        type = data.getString("find_type");
        contactMode = data.getInt("contact_mode", 0);
        struct = (Struct) data.getSerializable("struct");
        forChooseUser = data.getBoolean("for_choose_user", true);
        if(forChooseUser) {
            curSelMemberList = ((CreateMessageActivity) getActivity())
                    .getCurSelectedMemberItemList();
        }

        lv = (OrgStructListView) findViewById(R.id.lv);
        lv.setFragment(this);
        lv.setType(type);
        lv.setOrg(struct == null ? false : struct.isOrg());
        lv.setJid(struct == null ? null : struct.getJid());

        baseModeList = new ArrayList<BaseModel>();
        adapter = new NodeAdapter(baseModeList, getActivity());
        adapter.setContactMode(contactMode);
        // Returns early if the activity is finishing, which leaves the index bar fields unset;
        // updatePyActionBarView checks the same condition.
        initPyActionBar();
        lv.setAdapter(adapter);
    }

    /**
     * Adds each member not yet selected through the host, skipping category headers and members
     * with id 0, which cli2 also refuses.
     */
    public void selectAll() {
        for(BaseModel temp : baseModeList) {
            // The size is checked before every item, so once 499 members are selected nothing more
            // is added and a toast is shown, even partway through this list.
            if(curSelMemberList.size() >= 499){
                App.Logger.t(getActivity(), R.string.out_of_500);
                return;
            }
            final MemberItem item = (MemberItem) temp;
            if(!item.isCategory()) {
                if(item.getEmployee().getId() != 0) {
                    // Membership uses MemberItem equality, the same test getView uses for the
                    // selected mark.
                    final int index = curSelMemberList.indexOf(item);
                    if(index == -1) {
                        ((CreateMessageActivity) getActivity())
                                .updateSelectedMember(item);
                    }
                }
            }
        }
    }

    /**
     * Calls the host's updateSelectedMember only for members already in the selected list, the
     * reverse of selectAll.
     */
    public void deselectAll() {
        for(BaseModel temp : baseModeList) {
            final MemberItem item = (MemberItem) temp;
            if(!item.isCategory()) {
                if(item.getEmployee().getId() != 0) {
                    final int index = curSelMemberList.indexOf(item);
                    if(index != -1) {
                        ((CreateMessageActivity) getActivity())
                                .updateSelectedMember(item);
                    }
                }
            }
        }
    }

    /**
     * Gathers the selectable members, skipping headers and id 0, and checks they are all selected;
     * a page with no selectable members counts as all selected.
     */
    public boolean isAllSelected() {
        List<MemberItem> memberItemList = new ArrayList<>();
        for(BaseModel temp : baseModeList) {
            final MemberItem item = (MemberItem) temp;
            if(!item.isCategory()) {
                if(item.getEmployee().getId() != 0) {
                    memberItemList.add(item);
                }
            }
        }
        return curSelMemberList.containsAll(memberItemList);
    }

    public class NodeAdapter extends ZYAdapter {
        private boolean needShowCode;
        private int contactMode;
        private final static int TYPE_STRUCT = 0;
        private final static int TYPE_USER = 1;

        /**
         * Structures and member items get separate layouts; any other model falls through to the
         * base class.
         */
        @Override
        public int getItemViewType(int position) {
            Object obj = baseModeList.get(position);
            if (obj instanceof com.talnetec.ixvaren.model.Struct) {
                return TYPE_STRUCT;
            } else if(obj instanceof com.talnetec.ixvaren.ui.model.MemberItem) {
                return TYPE_USER;
            }
            return super.getItemViewType(position);
        }

        public NodeAdapter(List<BaseModel> data, Context context) {
            super(data, context);
        }

        @Override
        public int getViewTypeCount() {
            // Two types make the ListView recycle rows per layout, so a reused convertView always
            // matches the holder looked up below.
            return 2;
        }

        private class ViewHolder1 {
            private TextView tvName;
        }

        private class ViewHolder2 {
            TextView tvCategoryModule;
            LinearLayout llMemberModule;
            private ImageView ivAvatar;
            private TextView tvName;
            private TextView tvCode;
            private ImageView ivSelectedMark;
            private TextView tvMobile;
            private TextView tvOrigin;
        }

        /**
         * Structure taps do nothing unless a listener has been set, and they pass the current find
         * type along.
         */
        private View.OnClickListener cli1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Struct struct = (Struct) v.getTag(R.id.cli1);
                if(onClickStructListener != null) {
                    onClickStructListener.onClickStruct(struct, type);
                }
            }
        };

        private View.OnClickListener cli2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Header rows carry this listener too, but both modes ignore taps on them; members
                // with id 0 get a not-initialised toast.
                MemberItem item = (MemberItem) v.getTag(R.id.cli2);
                if(forChooseUser) {
                    if(!item.isCategory()) {
                        if(item.getEmployee().getId() == 0) {
                            App.Logger.t(context, R.string.user_not_inited);
                        } else {
                            ((CreateMessageActivity) getActivity())
                                    .updateSelectedMember(item);
                        }
                    }
                } else {
                    if(!item.isCategory()) {
                        if(item.getEmployee().getId() == 0) {
                            App.Logger.t(context, R.string.user_not_inited);
                        } else if(item.getEmployee().getId() == -10000) {
                            User user = new User();
                            Employee employee = item.getEmployee();
                            user.setId(employee.getId());
                            user.setUserName(employee.getName());
                            CommonOperation.sendPersonalLetter(context, user);
                        } else if(contactMode == 1) {
                            User user = App.getCurrentUser();
                            user.setInstructorCode(item.getEmployee().getCode());
                            user.setInstructorName(item.getEmployee().getName());
                            CommonOperation.modifyUserInfo(context, user, ((BaseActivity)getActivity()).getSimpleLoadingView(), new CommonOperation.OnModifyUserInfoSucceededListener() {
                                @Override
                                public void onModifySucceeded() {
                                    getActivity().finish();
                                }
                            });
                        } else if(contactMode == 2) {
                            User user = App.getCurrentUser();
                            user.setHeadTeacherCode(item.getEmployee().getCode());
                            user.setHeadTeacherName(item.getEmployee().getName());
                            CommonOperation.modifyUserInfo(context, user, ((BaseActivity)getActivity()).getSimpleLoadingView(), new CommonOperation.OnModifyUserInfoSucceededListener() {
                                @Override
                                public void onModifySucceeded() {
                                    getActivity().finish();
                                }
                            });
                        } else {
                            CommonOperation.showUserInfo(getActivity(), item.getEmployee().getId());
                        }
                    }
                }
            }
        };

        private View.OnClickListener clickMobile = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                IntentUtil.ToDial(getActivity(), (String)v.getTag());
            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            ViewHolder1 vh1 = null;
            ViewHolder2 vh2 = null;
            // Each type inflates its own layout and keeps its holder under its own tag key, so the
            // two holders never mix.
            if (convertView == null) {
                switch (viewType) {
                    case TYPE_STRUCT:
                        convertView = View.inflate(context,
                                R.layout.item_node_org_struct, null);
                        vh1 = new ViewHolder1();
                        vh1.tvName = (TextView) convertView
                                .findViewById(R.id.tv_name);
                        convertView.setTag(R.id.vh1, vh1);
                        break;
                    case TYPE_USER:
                        convertView = View.inflate(context,
                                R.layout.item_node_user, null);
                        vh2 = new ViewHolder2();
                        vh2.tvCategoryModule = (TextView) convertView.findViewById(R.id.tv_member_category);
                        vh2.llMemberModule = (LinearLayout) convertView.findViewById(R.id.ll_member_module);
                        vh2.ivAvatar = (ImageView) convertView
                                .findViewById(R.id.iv_avatar);
                        vh2.tvName = (TextView) convertView
                                .findViewById(R.id.tv_name);
                        vh2.tvCode = (TextView) convertView.findViewById(R.id.tv_code);
                        vh2.ivSelectedMark = (ImageView) convertView
                                .findViewById(R.id.iv_selected_mark);
                        vh2.tvMobile = (TextView) convertView
                                .findViewById(R.id.tv_mobile);
                        vh2.tvOrigin = (TextView) convertView.findViewById(R.id.tv_origin);
                        convertView.setTag(R.id.vh2, vh2);
                        break;
                }
            } else {
                switch (viewType) {
                    case TYPE_STRUCT:
                        vh1 = (ViewHolder1) convertView.getTag(R.id.vh1);
                        break;
                    case TYPE_USER:
                        vh2 = (ViewHolder2) convertView.getTag(R.id.vh2);
                        break;
                }
            }
            switch (viewType) {
                case TYPE_STRUCT:
                    Struct struct = (Struct) baseModeList.get(position);
                    vh1.tvName.setText(struct.getName());
                    convertView.setTag(R.id.cli1, struct);
                    convertView.setOnClickListener(cli1);
                    break;
                case TYPE_USER:
                    MemberItem item = (MemberItem) baseModeList.get(position);
                    // Headers show only their title and lose the pressed background, so they don't
                    // look tappable.
                    if(item.isCategory()) {
                        vh2.tvCategoryModule.setVisibility(View.VISIBLE);
                        vh2.llMemberModule.setVisibility(View.GONE);
                        // One fixed category name is shown with a longer fixed label. The raw name
                        // is still what the index bar lists and what updateView matches.
                        if(item.getCategoryName().equals("\u672a")) {
                            vh2.tvCategoryModule.setText("\u672a\u767b\u5f55");
                        } else {
                            vh2.tvCategoryModule.setText(item.getCategoryName());
                        }
                        convertView.setBackgroundResource(0);
                    } else {
                        vh2.tvCode.setText(item.getEmployee().getCode());
                        vh2.tvCategoryModule.setVisibility(View.GONE);
                        vh2.llMemberModule.setVisibility(View.VISIBLE);
                        LoadImageUtil.loadImage(context, item
                                        .getEmployee().getUserface(),
                                R.drawable.default_avatar,
                                R.drawable.default_avatar,
                                vh2.ivAvatar);
                        vh2.tvName.setText(item.getEmployee().getName());
                        // The selected mark reflects presence in the host's list, so it updates on
                        // the next redraw after each toggle.
                        if(forChooseUser) {
                            final int selIndex = curSelMemberList
                                    .indexOf(item);
                            if (selIndex != -1) {
                                vh2.ivSelectedMark.setVisibility(View.VISIBLE);
                            } else {
                                vh2.ivSelectedMark.setVisibility(View.GONE);
                            }
                        } else {
                            vh2.ivSelectedMark.setVisibility(View.GONE);
                        }
                        // Mobile and origin fields are always hidden in this list.
                        vh2.tvMobile.setVisibility(View.GONE);
                        vh2.tvOrigin.setVisibility(View.GONE);
                        convertView.setBackgroundResource(R.drawable.topic_item_selector);
                    }
                    convertView.setTag(R.id.cli2, item);
                    convertView.setOnClickListener(cli2);
                    break;
            }
            return convertView;
        }

        public void setNeedShowCode(boolean value) {
            needShowCode = value;
        }

        public void setContactMode(int contactMode) {
            this.contactMode = contactMode;
        }
    }

    public interface onClickStructListener {
        public void onClickStruct(Struct struct, String type);
    }

    public NodeAdapter getAdapter() {
        return adapter;
    }
    public void setOnClickStructListener(onClickStructListener listener) {
        onClickStructListener = listener;
    }
    /**
     * Finds the index bar and prepares shared layout params: zero height with weight 1, so the
     * letters split the bar height equally.
     */
    public void initPyActionBar(){
        if(getActivity() == null || getActivity().isFinishing()){
            return;
        }
        llPyActionBar = (LinearLayout) findViewById(R.id.ll_py_action_bar);
        tvPyName = (TextView) findViewById(R.id.tv_py_name);
        pyItemLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        pyItemLp.gravity = Gravity.CENTER;
        pyItemLp.weight = 1;

        // Assumes the bar spans the screen below the header; updateView divides touch y by the
        // slot height taken from this value.
        pyActionBarHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight()-getResources().getDimensionPixelSize(R.dimen.header_height);

        llPyActionBar.setVisibility(View.VISIBLE);
        llPyActionBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Down shows the letter preview and jumps; move keeps jumping; up hides it.
                // Returning true keeps move and up events coming to the bar.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        updateView(motionEvent.getY());
                        tvPyName.setVisibility(View.VISIBLE);
                        llPyActionBar
                                .setBackgroundResource(R.drawable.py_action_bar_bg);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        updateView(motionEvent.getY());
                        break;
                    case MotionEvent.ACTION_UP:
                        tvPyName.setVisibility(View.GONE);
                        llPyActionBar
                                .setBackgroundResource(R.drawable.transparent_image);
                        break;
                    // Any other action, such as a cancel, hides the preview like an up.
                    default:
                        tvPyName.setVisibility(View.GONE);
                        llPyActionBar
                                .setBackgroundResource(R.drawable.transparent_image);
                }
                return true;
            }
        });
    }

    /**
     * Order matters: the header list must be rebuilt before the bar's views and before the slot
     * height, which divides by its size.
     */
    public void updatePyActionModule() {
        updateCurExistPyList();
        updatePyActionBarView();
        updatepyItemHeight();
    }

    /**
     * Casts every row to MemberItem, so it may run only when the list holds no Struct rows.
     */
    private void updateCurExistPyList() {
        curExistYpList.clear();
        for(BaseModel bm:baseModeList){
            MemberItem item = (MemberItem) bm;
            if(item.isCategory()){
                curExistYpList.add(item.getCategoryName());
            }
        }
    }

    private void updatepyItemHeight() {
        // Float division. A 1480 px bar with 20 headers gives 74 px per letter. With no headers
        // the result is infinite, so updateView always gets index 0, finds no name and does
        // nothing.
        pyItemHeight = pyActionBarHeight / curExistYpList.size();
    }

    private void updatePyActionBarView(){
        if(getActivity() == null || getActivity().isFinishing()){
            return;
        }
        // Rebuilds the bar from scratch, so letters from an earlier list never linger.
        llPyActionBar.removeAllViews();
        for (String py : curExistYpList) {
            TextView tvPy = new TextView(getActivity());
            tvPy.setText(py);
            tvPy.setTextSize(12);
            tvPy.setTextColor(0xff88919d);
            // Padding is in raw pixels, not dp.
            tvPy.setPadding(7, 0, 7, 0);
            tvPy.setGravity(Gravity.CENTER);
            llPyActionBar.addView(tvPy, pyItemLp);
        }
    }

    private void updateView(float y) {
        // Truncates to the slot under the touch. With 74 px per letter, y = 130 gives about
        // 1.76, so index 1. Strongly negative y yields a negative index, which is clamped to 0.
        int curExistYpIndex = (int) (y / pyItemHeight);
        if(curExistYpIndex < 0) {
            curExistYpIndex = 0;
        }
        // A touch below the last slot gives an empty name, which leaves the preview text unchanged
        // and matches no header.
        String curExistYpName = curExistYpIndex < curExistYpList.size()? curExistYpList.get(curExistYpIndex):"";
        if(!curExistYpName.equals("")) {
            tvPyName.setText(curExistYpName);
        }
        // The loop does not break, so if two headers share a name the last one wins.
        int r = -1;
        for(int i=0;i<baseModeList.size();i++){
            MemberItem pyItem = (MemberItem) baseModeList.get(i);
            if(pyItem.isCategory() && pyItem.getCategoryName().equals(curExistYpName)){
                r = i;
            }
        }
        if(r == -1){
            return;
        }
        // Scrolls so the matching header row is at the top of the list.
        lv.setSelection(r);
    }
}
