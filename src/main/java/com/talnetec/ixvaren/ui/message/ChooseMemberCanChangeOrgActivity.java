/*
 * Lets the user pick contacts from one of their organizations, then acts on the selection
 * according to the action code in the launching intent. Code 57 starts a chat, 58 adds members to
 * an existing chat group, 59 shares an app or post, and 60 returns the picks to the caller.
 * onCreate reads the action and organization, then retrieveContacts loads employees on a
 * background task, from the local cache or from the server on refresh or an empty cache. Its
 * success callback prunes them, rebuilds the category-sorted lists the ListView shows, and redraws
 * the letter bar. Taps toggle items into a selection list mirrored by a row of avatar views, and
 * the OK button sends that selection to the handler for the action.
 */
package com.talnetec.ixvaren.ui.message;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.ActivityUtil;
import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.FriendsBiz;
import com.talnetec.ixvaren.api.biz.PersonalLetterBiz;
import com.talnetec.ixvaren.api.biz.WeiboBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.local.data.ContactDao;
import com.talnetec.ixvaren.local.data.FollowedUserDao;
import com.talnetec.ixvaren.local.data.PLMsgDao;
import com.talnetec.ixvaren.local.data.PLMsgGroupDao;
import com.talnetec.ixvaren.model.AppBaseModel;
import com.talnetec.ixvaren.model.Employee;
import com.talnetec.ixvaren.model.OrgStructNode;
import com.talnetec.ixvaren.model.Organization;
import com.talnetec.ixvaren.model.PLMessage;
import com.talnetec.ixvaren.model.PersonalLetter;
import com.talnetec.ixvaren.model.PersonalLetterStruct;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.model.Weibo;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.home.MemberItemForChooseAdapter;
import com.talnetec.ixvaren.ui.message.event.CloseAboutPersonalLetterActivityEvent;
import com.talnetec.ixvaren.ui.message.event.ExtraAction;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdatePlMsgGroupAndPlMsgEvent;
import com.talnetec.ixvaren.ui.message.pl.PersonalLetterListActivity;
import com.talnetec.ixvaren.ui.model.MemberItem;
import com.talnetec.ixvaren.util.ShareCommentDialog;
import com.talnetec.ixvaren.widget.window.ActionItem;
import com.talnetec.ixvaren.widget.window.CommonCategoryWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/*
 * 选择成员（包括创建私信组、添加成员到已有私信组、转发到私信，以及@成员）
 */
public class ChooseMemberCanChangeOrgActivity extends BaseHeaderActivity {

    /**
     * Full list of category headers and members for the current organization, rebuilt on every
     * successful load and used as the source for searches.
     */
    private List<MemberItem> allMemberItemList = new ArrayList<>();
    /**
     * The list the adapter holds itself, so its contents are replaced in place with clear and
     * addAll rather than by assigning a new list; it is either the full list or flat search
     * results.
     */
    private List<MemberItem> curMemberItemList = new ArrayList<>();
    /**
     * Selected items in the order they were picked; entry i matches child i of llSelectedMembers,
     * which deleteSelectedMember relies on. at() passes this list whole as the "members" result
     * extra.
     */
    private ArrayList<MemberItem> curSelectedMemberItemList = new ArrayList<>();

    /**
     * Copied from the current user's organizations in onCreate; positions in the organization
     * popup index straight into it. curOrg is the organization whose contacts are shown.
     */
    private List<Organization> orgList = new ArrayList<>();
    private Organization curOrg;

    private LinearLayout llSelectedMembers;
    private HorizontalScrollView hsSelectedMembers;
    private LinearLayout llPyActionBar;
    private TextView tvPyName;
    private LinearLayout.LayoutParams pyItemLp;
    /**
     * Touch height of the letter bar, screen height minus 158dp; pyItemHeight is that height
     * divided by the number of letters shown.
     */
    private float pyActionBarHeight;
    private float pyItemHeight;

    private EditText edtSearch;
    private ListView lvMemberList;
    private MemberItemForChooseAdapter adapter;

    /**
     * Employees loaded by the contacts task, then stripped of the current user and of existing
     * group members before items are built.
     */
    private List<Employee> allEmps;

    /**
     * For action 58 the group being extended, read from the intent; after creating or extending a
     * group it is replaced by the group the server returns. appModel and weibo are the share
     * payloads for action 59.
     */
    private PLMessage plGroup;
    private AppBaseModel appModel;
    private Weibo weibo;

    // 表明当前操作是创建私信组、添加成员到私信组、转发，还是@成员
    private int action;

    // 已存在的私信成员，在removePLMsgMemberItemsFromAllMemberItems方法中将它们从allEmps中删除
    private ArrayList<Employee> plExistedEmps;

    private PLMsgDao plMsgDao = PLMsgDao.getInstance();
    private PLMsgGroupDao plMsgGroupDao = PLMsgGroupDao.getInstance();

    /**
     * Kept in fields only so onDestroy can cancel whichever tasks were started.
     */
    private BizDataAsyncTask<PersonalLetterStruct> createPlMessageTask;
    private BizDataAsyncTask<PersonalLetterStruct> addMemberTask;
    private BizDataAsyncTask<PersonalLetterStruct> shareTask;
    private BizDataAsyncTask<List<OrgStructNode>> updateContactsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_member_can_change_org);

        // The header's right text triggers onClickHeaderRight, which reloads contacts from the
        // server.
        setHeaderRightTextRes(R.string.refresh);

        Drawable drawable = getResources().getDrawable(R.drawable.show_category_arrow_selector);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its size
        // first; without this the arrow would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        tvHeaderCenter.setCompoundDrawables(null, null, drawable, null);
        tvHeaderCenter.setOnClickListener(this);

        orgList.addAll(App.getCurrentUser().getOrganizations());

        edtSearch = (EditText) findViewById(R.id.edt_search_member_key);
        llSelectedMembers = (LinearLayout) findViewById(R.id.ll_selected_members);
        hsSelectedMembers = (HorizontalScrollView) findViewById(R.id.hs_selected_members);
        lvMemberList = (ListView) findViewById(R.id.lv_member_list);
        // Listeners need edtSearch and lvMemberList found first; the search listener also uses
        // llPyActionBar, which initPyActionBar sets before any text can be typed.
        registerListeners();

        ((Button) findViewById(R.id.btn_ok)).setOnClickListener(this);

        initPyActionBar();

        Intent intent = getIntent();
        // The default of -1 matches no branch below, so starting without an action code ends in
        // the RuntimeException.
        int action = intent.getIntExtra(AppConfig.ActionCode.ACTION_KEY, -1);
        this.action = action;

        // Adding to a group uses the group's organization and records its current members, so they
        // are hidden from the list and, for a one-to-one chat, sent again; the other actions start
        // in the user's default organization.
        if (action == 58) {
            curOrg = (Organization) intent.getSerializableExtra("organization");
            plGroup = (PLMessage) intent.getSerializableExtra("pl_group");
            ArrayList<User> memberList = plGroup.getMemberList();
            transPLMsgMembersToMemberItems(memberList);
        } else if (action == 57) {
            curOrg = App.getCurrentUser().getDefaultOrganization();
        } else if (action == 59) {
            curOrg = App.getCurrentUser().getDefaultOrganization();
            appModel = (AppBaseModel) intent.getSerializableExtra("key_app_base_model");
            weibo = (Weibo) intent.getSerializableExtra("weibo");

        } else if (action == 60){
            curOrg = App.getCurrentUser().getDefaultOrganization();
        }else {
            throw new RuntimeException("you have not specified action when you start this activity!");
        }
        tvHeaderCenter.setText(curOrg.getShortName());
        init();
    }

    private void init() {
        // Loads from the cache first (forUpdate false); only the header refresh forces a server
        // fetch.
        retrieveContacts(false);
    }

    private void registerListeners() {
        edtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A non-blank query hides the letter bar, because search results contain no
                // category headers to jump to.
                if (s.toString().trim().length() > 0) {
                    llPyActionBar.setVisibility(View.GONE);
                } else {
                    llPyActionBar.setVisibility(View.VISIBLE);
                }
                searchMember(s.toString().trim());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lvMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes curMemberItemList, the same list the adapter shows; taps on
                // category headers are ignored and member taps toggle selection.
                MemberItem item = curMemberItemList.get(position);
                if (!item.isCategory()) {
                    if (item.isSelected()) {
                        deleteSelectedMember(item);
                    } else {
                        addSelectedMember(item);
                    }
                }
            }

        });
    }

    @Override
    protected void onClickHeaderRight() {
        // A refresh is ignored while the loading view reports a running load, so the button cannot
        // start a second contacts task over the first.
        if (getSimpleLoadingView().isLoading()) return;
        retrieveContacts(true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_center:
                getOrgList();
                break;
            case R.id.btn_ok:
                // With nothing selected OK only shows a prompt; every handler below needs at least
                // one selected member.
                if (curSelectedMemberItemList.size() == 0) {
                    App.Logger.t(ChooseMemberCanChangeOrgActivity.this, R.string.please_choose_dialog_members);
                } else {
                    if (this.action == 57)
                        createPlMessage();
                    else if (action == 58) {
                        addMemberToPlMessage();
                    } else if (action == 59) {
                        share();
                    } else if (this.action == 60) {
                        at();
                    }
                }
                break;
        }
    }

    /**
     * Groups allEmps by getCategoryString, sorts the keys by natural String order and emits a
     * header item followed by that category's members in allEmps order. Employees with keys B, A,
     * B give [A header, A member, B header, B member, B member].
     */
    private List<MemberItem> genMemberItemList() {
        List<MemberItem> memberItems = new ArrayList<MemberItem>();

        Map<String, List<MemberItem>> itemListMap = new HashMap<String, List<MemberItem>>();

        // 组装MemberItemList
        for (Employee e : allEmps) {
            String py = e.getCategoryString();
            if (itemListMap.containsKey(py)) {
                itemListMap.get(py).add(new MemberItem(e));
            } else {
                itemListMap.put(py, new ArrayList<MemberItem>());
                itemListMap.get(py).add(new MemberItem(e));
            }
        }

        // 按分类名排序，每个分类前插入一个相应的category，再把该分类的成员添加到memberItems中去
        Object[] keys = itemListMap.keySet().toArray();
        ArrayList<String> keyList = new ArrayList<String>();
        for (Object key : keys) {
            keyList.add((String) key);
        }
        Collections.sort(keyList);
        for (String key : keyList) {
            memberItems.add(new MemberItem(key));
            memberItems.addAll(itemListMap.get(key));
        }

        // 上面新建的MemberItem不带选中状态，这里用已选中的item替换对应项
        // below line will not execute if no item selected
        for (MemberItem item : curSelectedMemberItemList) {
            // indexOf matches through MemberItem.equals, so a selected item replaces the fresh one
            // only when equals matches them; otherwise the fresh one stays unselected. An item
            // missing from this organization is skipped but stays in the selection.
            int index = memberItems.indexOf(item);
            // make sure this member item exist in newest member item list
            if (item.isSelected() && index > -1) {
                memberItems.set(index, item);
            }
        }

        return memberItems;
    }

    /**
     * Drops every employee whose id equals the current user's, so the user cannot pick themselves.
     */
    private void removeMyselfFromAllEmpList() {
        Iterator<Employee> it = allEmps.iterator();
        while (it.hasNext()) {
            Employee e = it.next();
            int uid = App.getCurrentUser().getId();
            if (e.getId() == uid) {
                it.remove();
            }
        }
    }

    private void addSelectedMember(MemberItem item) {
        // Adding is refused once the selection already holds 100 members.
        if (curSelectedMemberItemList.size() >= 100) {
            App.Logger.t(ChooseMemberCanChangeOrgActivity.this, R.string.choose_member_can_not_more_then_100);
        } else {
            item.setSelected(true);
            adapter.notifyDataSetChanged();
            // The selection list and the avatar row grow together here and shrink together in
            // deleteSelectedMember, keeping their indexes aligned.
            curSelectedMemberItemList.add(item);
            View v = View.inflate(this, R.layout.item_selected_member, null);
            ImageView ivAvatar = (ImageView) v.findViewById(R.id.iv_avatar);
            TextView tvName = (TextView) v.findViewById(R.id.tv_name);
            // The default avatar is passed both as placeholder and as error image.
            LoadImageUtil.loadImage(this, item.getEmployee().getUserface(), R.drawable.default_avatar,
                    R.drawable.default_avatar,
                    ivAvatar);
            tvName.setText(item.getEmployee().getName());
            // The tag carries the item to the avatar's click handler, which removes that same item
            // from the selection.
            v.setTag(item);

            // Inserting before the last child keeps one trailing child of the layout at the end;
            // with only that child present the first avatar goes to index 0.
            llSelectedMembers.addView(v, llSelectedMembers.getChildCount() - 1);
            // Scrolling past the current width by 50dp brings the new avatar into view.
            int x = llSelectedMembers.getWidth() + DensityUtil.dip2px(this, 50);
            int y = 0;
            hsSelectedMembers.smoothScrollTo(x, y);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteSelectedMember((MemberItem) v.getTag());
                }
            });
        }
    }

    /**
     * Used both for list taps and avatar taps. The index is read before removal because the avatar
     * at the same index is the one to drop.
     */
    private void deleteSelectedMember(MemberItem item) {
        int idx = curSelectedMemberItemList.indexOf(item);
        curSelectedMemberItemList.remove(item);
        llSelectedMembers.removeViewAt(idx);

        item.setSelected(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes every child except the last one, always taking index 0; with four children the loop
     * runs three times and leaves the trailing child.
     */
    protected void clearSelectedMemberView() {
        if (llSelectedMembers.getChildCount() == 1) {
            return;
        }
        for (int i = 1, length = llSelectedMembers.getChildCount(); i < length; i++) {
            llSelectedMembers.removeViewAt(0);
        }
    }

    private void searchMember(String s) {
        // Before the first load there is no adapter and no list to filter.
        if (adapter == null) {
            return;
        }
        // A blank query restores the full list with headers; any other query keeps only member
        // items whose employee isMatched it, giving a flat list with no headers.
        if (s.trim().equals("")) {
            curMemberItemList.clear();
            curMemberItemList.addAll(allMemberItemList);
            adapter.notifyDataSetChanged();
        } else {
            List<MemberItem> searched = new ArrayList<MemberItem>();
            for (MemberItem item : allMemberItemList) {
                if (!item.isCategory()) {
                    Employee e = item.getEmployee();
                    if (e.isMatched(s)) {
                        searched.add(item);
                    }
                }
            }
            curMemberItemList.clear();
            curMemberItemList.addAll(searched);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds id-only employees; List.remove in removePLMsgMemberItemsFromAllMemberItems drops a
     * loaded employee only when Employee.equals matches such an instance.
     */
    private void transPLMsgMembersToMemberItems(ArrayList<User> members) {
        plExistedEmps = new ArrayList<Employee>();
        for (User u : members) {
            plExistedEmps.add(new Employee(u.getId()));
        }
    }

    private void removePLMsgMemberItemsFromAllMemberItems() {
        List<Employee> existed = plExistedEmps;
        for (Employee e : existed) {
            allEmps.remove(e);
        }
    }

    /**
     * The official organization id reads followed users through FollowedUserDao and FriendsBiz;
     * any other organization reads contacts through ContactDao and WeiboBiz. With forUpdate the
     * server data is written to the cache before reading; otherwise the cache is read and the
     * server is asked only if it returned nothing. The returned node list is null when served from
     * cache, and the success callback ignores it and reads allEmps, assigned here on the
     * background thread.
     */
    private void retrieveContacts(final boolean forUpdate) {
        updateContactsTask = new BizDataAsyncTask<List<OrgStructNode>>(
                getSimpleLoadingView()) {

            @Override
            protected List<OrgStructNode> doExecute() throws ZYException,
                    BizFailure {
                List<OrgStructNode> orgStruct = null;

                // 当本地组织通讯录缓存为空时直接从服务器取
                int uid = App.getCurrentUser().getId();
                int orgId = curOrg.getId();

                FollowedUserDao followedUserDao = FollowedUserDao.getInstance();
                if (orgId == AppConfig.OFFICIAL_ORG_ID) {
                    if (forUpdate) {
                        orgStruct = FriendsBiz.retrieveFollowedUsers(uid, true);
                        followedUserDao.updateFollowedUserCache(orgStruct);
                    }
                    allEmps = followedUserDao.getEmployeeList();
                }

                ContactDao contactDao = ContactDao.getInstance();
                if (forUpdate) {
                    if (orgId == AppConfig.OFFICIAL_ORG_ID) {
                        orgStruct = FriendsBiz.retrieveFollowedUsers(uid, true);
                        followedUserDao.updateFollowedUserCache(orgStruct);
                    } else {
                        orgStruct = WeiboBiz.retrieveContacts(orgId);
                        contactDao.updateContactsCache(orgStruct, uid, orgId);
                    }
                }

                if (orgId == AppConfig.OFFICIAL_ORG_ID) {
                    allEmps = followedUserDao.getEmployeeList();
                } else {
                    allEmps = contactDao.getEmployeeList(uid, orgId);
                }

                // The empty-cache fallback runs only for the non-refresh path, since a refresh has
                // already fetched from the server.
                if (allEmps.size() == 0 && !forUpdate) {
                    if (orgId == AppConfig.OFFICIAL_ORG_ID) {
                        orgStruct = FriendsBiz.retrieveFollowedUsers(uid, true);
                        followedUserDao.updateFollowedUserCache(orgStruct);
                        allEmps = followedUserDao.getEmployeeList();
                    } else {
                        orgStruct = WeiboBiz.retrieveContacts(orgId);
                        contactDao.updateContactsCache(orgStruct, uid, orgId);
                        allEmps = contactDao.getEmployeeList(uid, orgId);
                    }
                }
                return orgStruct;
            }

            @Override
            protected void onExecuteSucceeded(List<OrgStructNode> result) {
                // Pruning must come before genMemberItemList, otherwise the current user and
                // existing group members would get items.
                removeMyselfFromAllEmpList();
                if (plExistedEmps != null) {
                    removePLMsgMemberItemsFromAllMemberItems();
                }
                allMemberItemList.clear();
                allMemberItemList.addAll(genMemberItemList());

                curMemberItemList.clear();
                curMemberItemList.addAll(allMemberItemList);

                // The adapter is created once, bound to curMemberItemList, and afterwards only
                // notified.
                if (adapter == null) {
                    adapter = new MemberItemForChooseAdapter(
                            curMemberItemList, ChooseMemberCanChangeOrgActivity.this);
                    lvMemberList.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                // Runs after curMemberItemList holds the full list, so the letter bar lists every
                // category.
                updatePyActionModule();
            }

            @Override
            protected void onExecuteException(ZYException e) {
                super.onExecuteException(e);
                // On failure the lists are left as they were and the adapter is only redrawn.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }

            @Override
            protected void onExecuteFailure(BizFailure failure) {
                super.onExecuteFailure(failure);
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    private void initPyActionBar() {
        llPyActionBar = (LinearLayout) findViewById(R.id.ll_py_action_bar);
        tvPyName = (TextView) findViewById(R.id.tv_py_name);

        // Zero height with weight 1 makes every letter share the bar's height equally.
        pyItemLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        pyItemLp.gravity = Gravity.CENTER;
        pyItemLp.weight = 1;

        // getHeight of the default display gives the screen height in pixels, and dip2px turns the
        // 158dp offset into pixels.
        pyActionBarHeight = getWindowManager().getDefaultDisplay().getHeight()
                - DensityUtil.dip2px(this, 158);

        llPyActionBar.setVisibility(View.VISIBLE);
        llPyActionBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down shows the large letter overlay and the bar background, move keeps jumping,
                // and up or any other action hides both. Returning true consumes the down event so
                // the move events keep arriving.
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
                        tvPyName.setVisibility(View.GONE);
                        llPyActionBar.setBackgroundResource(R.drawable.transparent_image);
                        break;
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
     * Category names in the order their headers appear in curMemberItemList.
     */
    private List<String> curExistYpList = new ArrayList<String>();

    private void updatePyActionModule() {
        updateCurExistPyList();
        updatePyActionBarView();
        updatepyItemHeight();
    }

    private void updateCurExistPyList() {
        curExistYpList.clear();
        for (MemberItem item : curMemberItemList) {
            if (item.isCategory()) {
                curExistYpList.add(item.getCategoryName());
            }
        }
    }

    private void updatepyItemHeight() {
        // With a 1000px bar and 20 letters each letter covers 50px; updateView divides touch y by
        // this.
        pyItemHeight = pyActionBarHeight / curExistYpList.size();
    }

    private void updatePyActionBarView() {
        // The bar is cleared first so letters from the previous organization do not remain.
        llPyActionBar.removeAllViews();
        for (String py : curExistYpList) {
            TextView tvPy = new TextView(this);
            tvPy.setText(py);
            tvPy.setTextSize(12);
            tvPy.setTextColor(0xff88919d);
            tvPy.setPadding(7, 0, 7, 0);
            tvPy.setGravity(Gravity.CENTER);
            llPyActionBar.addView(tvPy, pyItemLp);
        }
    }

    private void updateView(float y) {
        // Takes the item the touch falls in. With 50px items, y = 120 gives 2.4, which is index 2,
        // and y = 30 gives index 0. A drag above the bar gives a negative index, clamped to 0. A
        // drag below the last letter yields "" and no jump.
        int index = (int) (y / pyItemHeight);
        if (index < 0) {
            index = 0;
        }

        String py = index < curExistYpList.size() ? curExistYpList.get(index) : "";
        if (!py.equals("")) {
            tvPyName.setText(py);
        }

        int targetPos = -1;
        // The loop keeps the position of the last header whose name equals py; an empty py matches
        // nothing and leaves targetPos at -1.
        for (int i = 0, length = curMemberItemList.size(); i < length; i++) {
            MemberItem item = curMemberItemList.get(i);
            if (item.isCategory() && item.getCategoryName().equals(py)) {
                targetPos = i;
            }
        }

        if (targetPos == -1)
            return;

        // setSelection scrolls the list so the category header is at the top.
        lvMemberList.setSelection(targetPos);
    }


    private void getOrgList() {
        showOrgListWindow(tvHeaderCenter);
    }

    private void showOrgListWindow(View anchor) {
        List<ActionItem> actionItemList = new ArrayList<ActionItem>();
        // Items are built in orgList order with the current organization marked, so the popup
        // position maps back to orgList.
        for (Organization org : orgList) {
            ActionItem item = new ActionItem(org.getShortName());
            if (org.getId() == curOrg.getId()) {
                item.setSelected(true);
            }
            actionItemList.add(item);
        }

        CommonCategoryWindow window = new CommonCategoryWindow(ChooseMemberCanChangeOrgActivity.this, actionItemList) {
            @Override
            public void onActionItemClick(int pos) {
                Organization org = orgList.get(pos);
                // Choosing the current organization again does nothing, and neither does a choice
                // made while a load is running. Any other choice reloads the contacts from the cache.
                if (org.equals(curOrg)) {
                    return;
                }
                if (ChooseMemberCanChangeOrgActivity.this.getSimpleLoadingView().isLoading()) return;
                // The selection is kept across the switch; genMemberItemList puts selected items
                // back where the same employees appear in the new organization.
                curOrg = org;
                tvHeaderCenter.setText(org.getShortName());
                init();
            }
        };
        window.show(anchor);
    }

    /**
     * Builds a local message whose id and group cache id both come from
     * StringUtil.genMinusUniqueId. More than one member makes a type 2 group created on the server
     * first; a single member makes a type 1 message that is opened at once without a server call.
     */
    private void createPlMessage() {
        int uniqueId = StringUtil.genMinusUniqueId();
        PLMessage message = new PLMessage(uniqueId);
        message.setGroupCacheId(uniqueId);
        ArrayList<User> memberList = genSelectedUserList();
        message.setMemberList(memberList);
        message.setOrgId(curOrg.getId());
        message.setOrgName(curOrg.getShortName());

        // 群聊，先在服务器创建私信组
        if (memberList.size() > 1) {
            message.setType(2);
            createPlMessageTask = new BizDataAsyncTask<PersonalLetterStruct>(
                    getSimpleLoadingView()) {

                @Override
                protected PersonalLetterStruct doExecute() throws ZYException,
                        BizFailure {
                    // The created group and its first letter are written to the local caches on
                    // the background thread before the screen changes.
                    PersonalLetterStruct struct = PersonalLetterBiz.createForPush(genSelectedUidsStringForCreatePLGroup(), curOrg.getId(), "", "[]", "[]", null);
                    PLMessage group = struct.getPLMessage();
                    PersonalLetter personalLetter = struct.getPersonalLetter();
                    plMsgDao.insertOrUpdatePersonlLetter(personalLetter);
                    plMsgGroupDao.insertOrUpdateOnePlMsgGroup(group);
                    return struct;
                }

                @Override
                protected void onExecuteSucceeded(PersonalLetterStruct struct) {
                    plGroup = struct.getPLMessage();
                    // The event hands the new group and letter to whichever subscribers are
                    // listening, then the chat screen opens with the group the server returned.
                    EventBus.getDefault().post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(struct.getPLMessage(), struct.getPersonalLetter()));

                   Intent it = new Intent(ChooseMemberCanChangeOrgActivity.this, PersonalLetterListActivity.class);
                    it.putExtra("pl_group", plGroup);
                    ActivityUtil.startActivity(ChooseMemberCanChangeOrgActivity.this, it);
                    // Finishing removes the picker so back from the chat does not return here.
                    finish();
                }
            };
            createPlMessageTask.execute();
        }
        // 单聊，直接进入聊天界面
        else {
            message.setType(1);
            Intent it = new Intent(ChooseMemberCanChangeOrgActivity.this, PersonalLetterListActivity.class);
            it.putExtra("pl_group", message);
            ActivityUtil.startActivity(ChooseMemberCanChangeOrgActivity.this, it);
            finish();
        }
    }

    /**
     * Moves each selected item whose employee is in allEmps to the end of allMemberItemList.
     */
    protected void genMemberItemListWithSelectedItems() {
        for (MemberItem item : curSelectedMemberItemList) {
            if (allEmps.contains(item.getEmployee())) {
                allMemberItemList.remove(item);
                allMemberItemList.add(item);
            }
        }
    }

    /**
     * Joins the selected ids with commas and cuts the trailing comma: ids 12 and 34 give "12,34".
     * An empty selection would make substring(0, -1) throw, which the OK check prevents.
     */
    private String genSelectedUidsStringForCreatePLGroup() {
        String uids = "";
        for (MemberItem item : curSelectedMemberItemList) {
            uids += item.getEmployee().getId() + ",";
        }
        return uids.substring(0, uids.length() - 1);
    }

    private void share() {
        // The dialog collects a comment and passes it to doShare only when confirmed.
        new ShareCommentDialog() {
            @Override
            public void onOK(String comment) {
                doShare(comment);
            }
        }.show(this, R.string.share_to_personal_letter);
    }

    private void at() {
        Intent intent = new Intent();
        intent.putExtra("members", curSelectedMemberItemList);
        // Returns the selected items to the calling screen with result code 33 and closes.
        setResult(33, intent );
        finish();
    }

    private void doShare(final String comment) {
        shareTask = new BizDataAsyncTask<PersonalLetterStruct>(
                getSimpleLoadingView()) {

            @Override
            protected PersonalLetterStruct doExecute() throws ZYException,
                    BizFailure {
                PersonalLetterStruct struct = null;
                // The app payload takes precedence; the post is shared only when no app payload
                // was passed.
                if (appModel != null) {
                    struct = PersonalLetterBiz.shareApp(buildShareUids(),
                            comment, appModel);
                } else if (weibo != null) {
                    struct = PersonalLetterBiz.shareWeibo(buildShareUids(),
                            comment, weibo);
                }

                PLMessage group = struct.getPLMessage();
                PersonalLetter letter = struct.getPersonalLetter();
                // 插入分享转发产生的私信
                plMsgGroupDao.insertOrUpdateOnePlMsgGroup(group);
                plMsgDao.insertOrUpdatePersonlLetter(letter);

                return struct;
            }

            @Override
            protected void onExecuteSucceeded(PersonalLetterStruct struct) {
                EventBus.getDefault()
                        .post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(
                                struct.getPLMessage(), struct.getPersonalLetter()));
                App.Logger.t(ChooseMemberCanChangeOrgActivity.this, R.string.share_succeed);
                finish();
            }
        };
        shareTask.execute();
    }

    private String buildShareUids() {
        // Starts with a comma and strips one character from each end: ids 5 and 7 build ",5,7,"
        // and return "5,7".
        String uids = ",";
        for (MemberItem item : curSelectedMemberItemList) {
            uids += item.getEmployee().getId() + ",";
        }
        return uids.substring(1, uids.length() - 1);
    }

    private void addMemberToPlMessage() {
        // The type is read before the task starts because doExecute replaces plGroup with the
        // server's group.
        final int rawType = plGroup.getType();

        addMemberTask = new BizDataAsyncTask<PersonalLetterStruct>(
                getSimpleLoadingView()) {

            @Override
            protected PersonalLetterStruct doExecute() throws ZYException,
                    BizFailure {
                PersonalLetterStruct struct = null;
                String uids = genSelectedUidsForAddMemberToPLGroup(rawType);
                // A group id below zero makes the selection go through createForPush; any other id
                // extends the existing group through addMembersForPush.
                if (plGroup.getGroupId() < 0) {
                    struct = PersonalLetterBiz.createForPush(uids,
                            plGroup.getOrgId(), "", "[]", "[]", null);
                } else {
                    struct = PersonalLetterBiz.addMembersForPush(
                            rawType,
                            plGroup.getOrgId(), plGroup.getGroupId(), uids);
                }
                PersonalLetter personalLetter = struct.getPersonalLetter();
                // plGroup now holds the returned group with its new last message, and the caches
                // are updated before the callback runs.
                plGroup = struct.getPLMessage();
                plGroup.setLastMessage(personalLetter);

                plMsgDao.insertOrUpdatePersonlLetter(personalLetter);
                plMsgGroupDao.insertOrUpdateOnePlMsgGroup(plGroup);

                return struct;
            }

            @Override
            protected void onExecuteSucceeded(PersonalLetterStruct struct) {
                // A one-to-one chat becomes a group: open chat screens are told to close and the
                // new group chat opens above any existing copy via FLAG_ACTIVITY_CLEAR_TOP. An
                // existing group only gets a change-member event.
                if (rawType == 1) {
                    EventBus.getDefault().post(new CloseAboutPersonalLetterActivityEvent());
                    EventBus.getDefault().post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(struct.getPLMessage(), struct.getPersonalLetter()));
                    Intent it = new Intent(ChooseMemberCanChangeOrgActivity.this,
                            PersonalLetterListActivity.class);
                    it.putExtra("pl_group", plGroup);
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(it);
                } else if (rawType == 2) {
                    EventBus.getDefault().post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(struct.getPLMessage(), struct.getPersonalLetter()).setExtraAction(ExtraAction.PL_GROUP_CHANGE_MEMBER));
                }
                // Every successful add ends by closing the picker, whatever the type.
                finish();
            }
        };
        addMemberTask.execute();
    }

    private ArrayList<User> genSelectedUserList() {
        ArrayList<User> selectedUsers = new ArrayList<User>();
        for (MemberItem item : curSelectedMemberItemList) {
            Employee e = item.getEmployee();
            // Each selected employee becomes a User carrying id, name and avatar for the new
            // message's member list.
            selectedUsers.add(new User(e.getId(), e.getName(), e.getUserface()));
        }
        return selectedUsers;
    }

    private String genSelectedUidsForAddMemberToPLGroup(int rawType) {
        String uids = "";
        for (MemberItem item : curSelectedMemberItemList) {
            uids += item.getEmployee().getId() + ",";
        }

        // 单聊转为群聊时，原有成员也要一并提交
        if (rawType == 1) {
            for (Employee e : plExistedEmps) {
                uids += e.getId() + ",";
            }
        }
        return uids.substring(0, uids.length() - 1);
    }

    /**
     * Cancels each task that was started, so none keeps running against this activity after it is
     * gone.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        if (createPlMessageTask != null)  {
            createPlMessageTask.cancel(true);
        }
        if (addMemberTask != null) {
            addMemberTask.cancel(true);
        }
        if (shareTask != null) {
            shareTask.cancel(true);
        }
        if (updateContactsTask != null) {
            updateContactsTask.cancel(true);
        }
    }
}
