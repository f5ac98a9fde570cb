/*
 * Lets the user pick contacts for one of several private-letter operations, chosen by an integer
 * action code that onCreate reads from the launching intent: starting a conversation, adding
 * people to an existing group, sharing an app, post or text, returning picks to the caller, or
 * forwarding a message. Selections live in curSelectedMemberItemList, which is shared with the
 * horizontal selected-members strip, the recent-contacts adapter and the NodeFragment on top of
 * fragmentCache. Every change to that list is therefore followed by notifying all three and
 * relabelling the OK button. Category header items and the search bar push fragments onto
 * fragmentCache, and back pops them one at a time before the activity finishes. Pressing OK
 * dispatches on the same action code, mostly to a background task that calls PersonalLetterBiz,
 * stores the returned group and letter through the local DAOs, posts an EventBus event and closes
 * the screen.
 */
package com.talnetec.ixvaren.ui.message.pl;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.ActivityUtil;
import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.PersonalLetterBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.api.biz.task.EasyLocalTask;
import com.talnetec.ixvaren.local.data.PLMsgDao;
import com.talnetec.ixvaren.local.data.PLMsgGroupDao;
import com.talnetec.ixvaren.local.data.RecentlyContactDao;
import com.talnetec.ixvaren.model.AppBaseModel;
import com.talnetec.ixvaren.model.Employee;
import com.talnetec.ixvaren.model.OneStepRelationMessage;
import com.talnetec.ixvaren.model.Organization;
import com.talnetec.ixvaren.model.PLMessage;
import com.talnetec.ixvaren.model.PersonalLetter;
import com.talnetec.ixvaren.model.PersonalLetterStruct;
import com.talnetec.ixvaren.model.Struct;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.model.Weibo;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.contacts.ContactAdapterInTab;
import com.talnetec.ixvaren.ui.contacts.model.ContactsSearchCategory;
import com.talnetec.ixvaren.ui.message.event.CloseAboutPersonalLetterActivityEvent;
import com.talnetec.ixvaren.ui.message.event.ExtraAction;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdatePlMsgGroupAndPlMsgEvent;
import com.talnetec.ixvaren.ui.message.fragment.NodeFragment;
import com.talnetec.ixvaren.ui.message.fragment.SearchUserFragment;
import com.talnetec.ixvaren.ui.model.MemberItem;
import com.talnetec.ixvaren.util.CommonOperation;
import com.talnetec.ixvaren.util.ShareCommentDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 创建 私信 的界面
 */
public class CreateMessageActivity extends BaseHeaderActivity {

    /**
     * Horizontal strip that renders curSelectedMemberItemList; tapping an entry in it deselects
     * that member.
     */
    private RecyclerView rvSelectedMembers;
    private TextView tvOk;
    private ListView lvContact;
    /**
     * Its visible text doubles as its state: onClick compares it with the select_all string to
     * decide whether to select or deselect.
     */
    private TextView tvAllSelect;

    private SelectedMembersAdapter selectedMembersAdapter;
    /**
     * Stack of NodeFragments added on top of each other in FRAGMENT_CONTAINER_ID; the last element
     * is the current one and is the only one notified on selection changes, and an empty stack
     * means only the recent-contact list is showing.
     */
    private List<NodeFragment> fragmentCache;
    private static final int FRAGMENT_CONTAINER_ID = R.id.fl_fragemnt_container;

    /**
     * 存储当前选中的成员
     */
    private ArrayList<MemberItem> curSelectedMemberItemList = new ArrayList<>();

    /**
     * Filled by getRecentContact's background load; the adapter below is created only when that
     * load finishes.
     */
    private List<User> recentContactList;
    private ContactAdapterInTab adapter;
    // 判断是否添加至私信 || 创建私信 || 分享 || @ || 转发
    private int action;
    /**
     * 当前私信组包含的用户集合
     */
    private ArrayList<User> plExistedUserList = new ArrayList<>();

    /**
     * Returns the live list itself; it stays empty unless onCreate replaced it with the group's
     * members for action 58.
     */
    public ArrayList<User> getPlExistedUserList() {
        return plExistedUserList;
    }

    /**
     * Both DAOs are written from the background doExecute of the tasks below, before the UI-thread
     * success callbacks run.
     */
    private PLMsgDao plMsgDao = PLMsgDao.getInstance();
    private PLMsgGroupDao plMsgGroupDao = PLMsgGroupDao.getInstance();

    /**
     * Set only for action 58; addMemberToPlMessage replaces it with the group returned by the
     * server.
     */
    private PLMessage plGroup;

    /**
     * Each task is kept in a field, while the forwarding tasks are created and started without
     * being stored.
     */
    private BizDataAsyncTask<PersonalLetterStruct> createPlMessageTask;
    private BizDataAsyncTask<PersonalLetterStruct> addMemberTask;
    private BizDataAsyncTask<PersonalLetterStruct> shareTask;
    private AppBaseModel appModel;  // 当把某app分享给某人时
    /**
     * At most one of these is expected to matter: doShare checks appModel, then weibo, then
     * sharedContent, and uses the first that is non-null.
     */
    private Weibo weibo;
    private String sharedContent;
    private PersonalLetter personalLetter;
    private OneStepRelationMessage oneStepRelationMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_message);
        setHeaderRightTextRes(R.string.cancel);
        // 获取当前操作意向码 用于决定这次selectMember的目的地
        Intent extra = getIntent();
        // A missing action key gives -1, which matches no branch here or in onClick, so the title
        // keeps its default and OK does nothing after a selection.
        int actionCode = extra.getIntExtra(AppConfig.ActionCode.ACTION_KEY, -1);
        action = actionCode;
        // 从私信中加人
        if (actionCode == 58) {
            // 保存当前的私信组信息
            plGroup = (PLMessage) extra.getSerializableExtra("pl_group");
            // 保存当前私信组现有的用户
            plExistedUserList = plGroup.getMemberList();
            // For action 58 the existing members were just loaded so getRecentContact can hide
            // them from the recent list.
            setHeaderCenterTextRes(R.string.add_members);
        } else if (actionCode == 57) {
            // 新建私信
            setHeaderCenterTextRes(R.string.quick_action_send_msg);
        } else if (actionCode == 59) {
            setHeaderCenterTextRes(R.string.share);
            // 几种要分享的对象
            appModel = (AppBaseModel) extra.getSerializableExtra("key_app_base_model");
            weibo = (Weibo) extra.getSerializableExtra("weibo");
            sharedContent = extra.getStringExtra("key_string");
        } else if (actionCode == 60) {
            setHeaderCenterTextRes(R.string.add_at);
            // @好友
        } else if (actionCode == 61) {
            // Forwarding (61 and 62) sets no centre title and only keeps the message to forward.
            personalLetter = (PersonalLetter) extra.getSerializableExtra("personal_letter");
        } else if (actionCode == 62) {
            oneStepRelationMessage = (OneStepRelationMessage) extra.getSerializableExtra("one_step_relation");
        }
        // 总之 action 标记了当前创建私信的目的

        init();
    }

    /**
     * 标题条的右侧文字，“取消”退出
     */
    @Override
    protected void onClickHeaderRight() {
        // Header "cancel" closes the screen directly, without unwinding the fragment stack as
        // doBack does.
        finish();
    }

    /**
     * 创建了不同类别的按钮，设置了“确认”及“全选”的点击响应
     */
    private void init() {
        rvSelectedMembers = (RecyclerView) findViewById(R.id.rv_selected_members);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvSelectedMembers.setLayoutManager(linearLayoutManager);
        selectedMembersAdapter = new SelectedMembersAdapter(this, curSelectedMemberItemList);
        rvSelectedMembers.setAdapter(selectedMembersAdapter);
        // Removing by position clears the removed item's selected flag, so the recent list and the
        // current fragment render it unchecked after they are notified; unlike
        // deleteSelectedMember this does not scroll the strip.
        selectedMembersAdapter.setOnItemClickListener(new SelectedMembersAdapter.OnItemClickListener() {
            @Override
            public void itemClickLstener(View v, int pos) {
                // 选取列表中删除的同时，对应的fragement_node头像列表也要删除，要及时读取 curSelectedMemberItemList
                curSelectedMemberItemList.remove(pos).setSelected(false);
                selectedMembersAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();

                // 更新当前的 node 列表
                if (fragmentCache.size() > 0) {
                    // Only the top fragment is refreshed; when the stack is empty only the recent
                    // list needs it.
                    fragmentCache.get(fragmentCache.size() - 1).getAdapter().notifyDataSetChanged();
                }

                // 更新确认按钮的文字
                if (curSelectedMemberItemList.size() == 0) {
                    tvOk.setText(R.string.ok);
                } else {
                    // The OK label carries the count, for example three selected members give
                    // group_ok formatted with 3.
                    tvOk.setText(getString(R.string.group_ok, curSelectedMemberItemList.size()));
                }
            }
        });

        // 初始化“确认”按钮
        tvOk = (TextView)findViewById(R.id.btn_ok);
        // The activity is the shared click listener; onClick tells the sources apart by view id.
        tvOk.setOnClickListener(this);

        // 初始化联系人列表
        lvContact = (ListView)findViewById(R.id.lv_contact);
        // 初始化“全选”按钮
        tvAllSelect = (TextView)findViewById(R.id.tv_all);
        tvAllSelect.setOnClickListener(this);

        // fragment列表缓存初始化
        fragmentCache = new ArrayList<NodeFragment>();
        // The header must be added before getRecentContact sets the adapter, since older ListView
        // versions reject headers added after setAdapter.
        setHeaderView();
        getRecentContact();
    }

    /**
     * 联系人 ListView 的头部
     */
    private void setHeaderView() {
        // Builds the category rows: for example two groups of three categories give three items,
        // one spacer, then three items.
        LinearLayout headerView = (LinearLayout) View.inflate(this, R.layout.contacts_fragment_list_view_header, null);
        LinearLayout llCategoryContainer = (LinearLayout)headerView.findViewById(R.id.ll_category_container);
        List<List<ContactsSearchCategory>> groupList = ContactsSearchCategory.getCategoryListGroup();

        for (int i = 0; i < groupList.size(); i++) {
            List<ContactsSearchCategory> list = groupList.get(i);
            // Spacers go only between groups, never before the first.
            if (i != 0) {
                View space = View.inflate(this, R.layout.contacts_fragment_list_view_header_item_space, null);
                llCategoryContainer.addView(space);
            }
            for (int j = 0; j < list.size(); j++) {
                ContactsSearchCategory contacts = list.get(j);
                View view = genHeaderViewItem(contacts);
                llCategoryContainer.addView(view);
            }
        }

        ((TextView)headerView.findViewById(R.id.tv_search_user)).setHint(R.string.search_user);
        headerView.findViewById(R.id.ll_search_user).setOnClickListener(this);
        lvContact.addHeaderView(headerView);
    }

    /**
     * The view id taken from the category is what onClick's switch matches, and the tag carries
     * the category so onClick can read its key.
     */
    private View genHeaderViewItem(ContactsSearchCategory category) {
        View item = View.inflate(this, R.layout.contacts_fragment_list_view_header_item, null);
        item.setBackgroundResource(category.getItemBgId());
        item.setId(category.getItemViewId());
        item.setTag(category);
        ((ImageView)item.findViewById(R.id.iv_item_icon)).setImageResource(category.getIconId());
        ((TextView)item.findViewById(R.id.tv_item_name)).setText(category.getNameId());
        item.setOnClickListener(this);
        // 15 dp horizontal and 5 dp vertical padding, converted to pixels for the current screen
        // density.
        int hPadding = DensityUtil.dip2px(this, 15);
        int vPadding = DensityUtil.dip2px(this, 5);
        item.setPadding(hPadding, vPadding, hPadding, vPadding);
        return item;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // The empty check matters because every id-string builder below strips a trailing
                // comma and would hit an index of -1 on an empty list.
                if (curSelectedMemberItemList.size() == 0) {
                    App.Logger.t(this, R.string.please_choose_dialog_members);
                } else {
                    if (action == 57) {
                        createPlMessage();
                    } else if (action == 58) {
                        addMemberToPlMessage();
                    } else if (action == 59) {
                        share();
                    } else if (action == 60) {
                        at();
                    } else if (action == 61) {
                        transpondPersonalLetter();
                    } else if (action == 62) {
                        transpondOneStepRelationMessage();
                    }
                }
                break;
            /**
             * 标签条中右侧的“全选”按钮
             */
            case R.id.tv_all:
                // Acts on the top NodeFragment only; the button toggles between select-all and
                // deselect-all for that level.
                if (getString(R.string.select_all).equals(tvAllSelect.getText().toString())) {
                    fragmentCache.get(fragmentCache.size() - 1).selectAll();
                    tvAllSelect.setText(R.string.deselect_all);
                } else {
                    fragmentCache.get(fragmentCache.size() - 1).deselectAll();
                    tvAllSelect.setText(R.string.select_all);
                }
                break;
            /**
             * 最上面的返回按钮
             */
            case R.id.header_left:
                // Header back behaves like the system back key: pop one fragment, or finish when
                // none is left.
                doBack();
                break;
            /**
             * 标题栏右侧的取消关闭键
             */
            case R.id.header_right:
                finish();
                break;
            /**
             * 在下面分组列表中的跳转逻辑
             * node_fragment的出现
             */
            case R.id.item_find_from_follow_and_group:
                Bundle bundle = new Bundle();
                // The follow-and-group entry starts from a Struct built with two nulls and true,
                // passed under "struct" instead of a find_type string.
                Struct struct = new Struct(null, null, true);
                bundle.putSerializable("struct", struct);
                NodeFragment nFragment = new NodeFragment();
                showNextFragment(bundle, nFragment);
                break;
            case R.id.item_find_tec_by_college:
            case R.id.item_find_stu_by_course:
            case R.id.item_find_from_my_colleague:
            case R.id.item_find_tec_by_dept:
            case R.id.item_find_stu_by_class:
            case R.id.item_find_from_same_class:
            case R.id.item_find_from_my_fellows:
            case R.id.item_find_from_my_teacher:
            case R.id.item_find_from_my_roommates:
                // The category stored as the tag in genHeaderViewItem supplies the find_type key
                // that the new NodeFragment receives.
                ContactsSearchCategory category = (ContactsSearchCategory) v.getTag();
                String findType = category.getKey();
                bundle = new Bundle();
                bundle.putString("find_type", findType);
                //在这创建了新的 fragment 用于跳转
                nFragment = new NodeFragment();
                showNextFragment(bundle, nFragment);
                break;
            case R.id.ll_search_user:
               // The search fragment is pushed with null arguments, sharing the same stack and
               // back handling.
               showNextFragment(null, new SearchUserFragment());
                break;
        }
    }

    /**
     * 动态读取数据库中的最近联系人群，这个不会太大，就直接取出全部了
     */
    private void getRecentContact() {
        // Reads every recent contact on a worker thread; onPostExecute then runs on the UI thread,
        // where the list view can be touched.
        new EasyLocalTask<Void, List<User>>() {
            @Override
            protected List<User> doInBackground(Void... params) {
                // 读取当前最近联系人
                List<User> recentContactList = RecentlyContactDao.getInstance().getContactList();
                return recentContactList;
            }

            @Override
            protected void onPostExecute(List<User> result) {
                // 去除掉现在位于群组中的用户
                for (User user : plExistedUserList) {
                    // Removal relies on User.equals and drops the first match only; for action 58
                    // this keeps people already in the group from being picked again.
                    result.remove(user);
                }
                recentContactList = result;
                //设置adapter
                adapter = new ContactAdapterInTab(CreateMessageActivity.this, recentContactList, curSelectedMemberItemList);
                lvContact.setAdapter(adapter);
            }
        }.execute();
    }

    /**
     * The @ flow makes no server call: it hands the selected MemberItems back under "members" with
     * result code 33 and closes.
     */
    private void at() {
        Intent intent = new Intent();
        intent.putExtra("members", curSelectedMemberItemList);
        setResult(33, intent);
        finish();
    }

    /**
     * 群中的转发功能
     */
    private void transpondPersonalLetter() {
        // Ids are joined with a trailing comma that is then removed, so members 12 and 34 give
        // "12,34".
        final int messageId = personalLetter.getMessageId();
        StringBuffer idsBuffer = new StringBuffer();
        for (MemberItem item : curSelectedMemberItemList) {
            idsBuffer.append(item.getEmployee().getId() + ",");
        }
        idsBuffer.deleteCharAt(idsBuffer.length() - 1);
        final String userIds = idsBuffer.toString();
        System.out.println(idsBuffer);
        // On success a toast is shown and the screen closes; failures are left to
        // BizDataAsyncTask's own handling.
        new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // 第三个参数用于区分是否是一步朋友圈的转发
                PersonalLetterBiz.forwardMessage(messageId, userIds, "");
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void data) {
                App.Logger.t(CreateMessageActivity.this, "转发成功");
                finish();
            }
        }.execute();
    }

    /**
     * Same flow as transpondPersonalLetter, except the message id is narrowed to int and the third
     * argument "oneStepRelation" marks the forwarded message's source.
     */
    private void transpondOneStepRelationMessage() {
        final int messageId = (int) oneStepRelationMessage.getMessageId();
        StringBuffer idsBuffer = new StringBuffer();
        for (MemberItem item : curSelectedMemberItemList) {
            idsBuffer.append(item.getEmployee().getId() + ",");
        }
        idsBuffer.deleteCharAt(idsBuffer.length() - 1);
        final String userIds = idsBuffer.toString();
        System.out.println(idsBuffer);
        new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                PersonalLetterBiz.forwardMessage(messageId, userIds, "oneStepRelation");
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void data) {
                App.Logger.t(CreateMessageActivity.this, "转发成功");
                finish();
            }
        }.execute();
    }

    /**
     * 显示 node_fragment，是最核心的
     * @param bundle
     * @param fragment
     */
    public void showNextFragment(Bundle bundle, NodeFragment fragment) {
        // Arguments may be null, as in the search case; each fragment reads its own find_type and
        // struct.
        fragment.setArguments(bundle);
        // Tapping a struct inside a fragment pushes a deeper NodeFragment through this same
        // method, so browsing depth grows one fragment per tap.
        fragment.setOnClickStructListener(new NodeFragment.onClickStructListener() {
            @Override
            public void onClickStruct(Struct struct, String findType) {
                Bundle bundle = new Bundle();
                bundle.putString("find_type", findType);
                bundle.putSerializable("struct", struct);
                NodeFragment fragment = new NodeFragment();
                showNextFragment(bundle, fragment);
            }
        });
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        // Enter and exit animations are the same pair used in doBack, so pushing and popping slide
        // in opposite directions.
        ft.setCustomAnimations(R.anim.right_to_left, R.anim.left_to_right,
                R.anim.right_to_left, R.anim.left_to_right);
        ft.add(FRAGMENT_CONTAINER_ID, fragment);
        // 首次显示 fragment 时，把左上角改为返回按钮
        if (fragmentCache.size() == 0) {

            // Only the first push turns the header-left view into a labelled back button; doBack
            // restores the plain icon when the stack empties again.
            tvHeaderLeft.setText(R.string.back);
            Drawable drawable = this.getResources()
                    .getDrawable(R.drawable.btn_return_white_selector);
            // setCompoundDrawables draws nothing unless the drawable has bounds, hence sizing it
            // to its minimum width and height first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            tvHeaderLeft.setCompoundDrawables(drawable, null, null, null);
            tvHeaderLeft.setBackgroundDrawable(null);
        }

        // 缓存栈中 add 当前 node_fragment
        fragmentCache.add(fragment);
        // The cache is updated before commit, so the new fragment is already the "top" that
        // selection changes notify.
        ft.commit();
    }

    /**
     * 返回上一级 fragment，没有 fragment 时关闭界面
     */
    private void doBack() {
        // With no fragment pushed, back leaves the screen entirely.
        if (fragmentCache.size() == 0) {  // 表明从最外层 node 返回，只 finish
            finish();
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        ft.setCustomAnimations(R.anim.right_to_left, R.anim.left_to_right,
                R.anim.right_to_left, R.anim.left_to_right);
        // 移除最后一个 node
        NodeFragment nodeFragment = fragmentCache.get(fragmentCache.size() - 1);
        // The fragment transaction and the cache pop must stay paired so the last cache entry
        // always matches the fragment visible on top.
        ft.remove(nodeFragment);
        fragmentCache.remove(fragmentCache.size() - 1);
        // 到最外层返回，就把左上角 text 的 上一级、图标什么的干除去
        if (fragmentCache.size() == 0) {
            tvHeaderLeft.setText("");
            tvHeaderLeft.setCompoundDrawables(null, null, null, null);
            tvHeaderLeft.setBackgroundResource(R.drawable.btn_return_white_1_selector);
        }
        ft.commit();
        // Any pop hides select-all; it stays hidden until showAllSelectView is called again.
        tvAllSelect.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Routing system back through doBack makes it unwind fragments before finishing the
        // activity.
        doBack();
    }

    /**
     * Returns the live selection list, not a copy, so callers see and share the same state as the
     * adapters.
     */
    public ArrayList<MemberItem> getCurSelectedMemberItemList() {
        return curSelectedMemberItemList;
    }

    /**
     * 切换成员的选中状态
     *
     * @param memberItem
     */
    public void updateSelectedMember(MemberItem memberItem) {
        // 如果这个成员已经存在，说明原来是选中的，再点击一次就删除
        if (curSelectedMemberItemList.indexOf(memberItem) != -1) {
            // indexOf uses MemberItem.equals, so a different instance equal to a selected one also
            // counts as selected and is removed.
            deleteSelectedMember(memberItem);

        // 这里不存在，就尝试加入选择成员
        } else {
            addSelectedMember(memberItem);
            // 新建私信且不能创建多人会话时，直接进入会话
            if (action == 57 &&
                    !CommonOperation.canCreateMultimpleConversation()) {
                // When multi-person conversations are not allowed, the first pick for a new letter
                // opens a single chat immediately.
                createPlMessage();
            }
        }
    }

    private void addSelectedMember(MemberItem memberItem) {
        // Caps the selection at 499 entries: with 499 already chosen, the next pick is refused
        // with the out_of_500 message and nothing changes.
        if (curSelectedMemberItemList.size() >= 499) {
            App.Logger.t(this, R.string.out_of_500);
            return;
        }
        // setSelected 是 MemberItem 的一个属性，标识是否选择成员
        memberItem.setSelected(true);
        curSelectedMemberItemList.add(memberItem);
        selectedMembersAdapter.notifyDataSetChanged();
        // 添加后列表移动到最后一个
        rvSelectedMembers.scrollToPosition(selectedMembersAdapter.getItemCount() - 1);
        if (fragmentCache.size() > 0) {
            // 渲染当前的选择
            fragmentCache.get(fragmentCache.size() - 1).getAdapter().notifyDataSetChanged();
        }
        // 又要渲染获取的最近联系人列表
        adapter.notifyDataSetChanged();
        if (curSelectedMemberItemList.size() == 0) {
            tvOk.setText(R.string.ok);
        } else {
            tvOk.setText(getString(R.string.group_ok, curSelectedMemberItemList.size()));
        }
    }

    /**
     * 取消选中成员
     */
    private void deleteSelectedMember(MemberItem memberItem) {
        // 参数的 equals 方法决定的
        curSelectedMemberItemList.remove(memberItem);
        // Removal uses MemberItem.equals, as in updateSelectedMember.
        selectedMembersAdapter.notifyDataSetChanged();
        rvSelectedMembers.scrollToPosition(selectedMembersAdapter.getItemCount() - 1);
        // Clearing the flag after removal is what makes the contact lists draw the item unchecked
        // once they are notified.
        memberItem.setSelected(false);
        if (fragmentCache.size() > 0) {
            // 删除当前（最后一个）界面的选择
            fragmentCache.get(fragmentCache.size() - 1).getAdapter().notifyDataSetChanged();
        }
        adapter.notifyDataSetChanged();
        if (curSelectedMemberItemList.size() == 0) {
            tvOk.setText(R.string.ok);
        } else {
            tvOk.setText(getString(R.string.group_ok, curSelectedMemberItemList.size()));
        }
    }

    /**
     * A negative id from genMinusUniqueId marks a group that exists only locally; one member gives
     * a type 1 chat opened without a server call, while two or more give a type 2 group created on
     * the server.
     */
    private void createPlMessage() {
        // 本地临时 id 为负数
        int cacheId = StringUtil.genMinusUniqueId();
        PLMessage plGroup = new PLMessage(cacheId);
        plGroup.setGroupCacheId(cacheId);
        final ArrayList<User> memberList = genSelectedUserList();
        plGroup.setMemberList(memberList);
        // The group belongs to the current user's default organization.
        final Organization curOrg = App.getCurrentUser().getDefaultOrg();
        plGroup.setOrgId(curOrg.getId());
        plGroup.setOrgName(curOrg.getShortName());

        // 向多人讨论组远程发送请求
        if (memberList.size() > 1) {
            plGroup.setType(2);
            // doExecute runs off the UI thread: it creates the group on the server, then stores
            // the returned letter and group locally before onExecuteSucceeded runs.
            createPlMessageTask = new BizDataAsyncTask<PersonalLetterStruct>(getSimpleLoadingView()) {
                @Override
                protected PersonalLetterStruct doExecute() throws ZYException, BizFailure {
                    // 向服务器请求，返回一个 PLstruct，用于更新本地 PLM 数据库
                    PersonalLetterStruct struct = PersonalLetterBiz.createForPush(genSelectedUidsStringForCreatePLGroup(),
                            curOrg.getId(), "", "[]", "[]", null);
                    PLMessage pGroup = struct.getPLMessage();
                    PersonalLetter pLetter = struct.getPersonalLetter();
                    plMsgDao.insertOrUpdatePersonlLetter(pLetter);
                    plMsgGroupDao.insertOrUpdateOnePlMsgGroup(pGroup);
                    return struct;
                }

                @Override
                protected void onExecuteSucceeded(PersonalLetterStruct struct) {
                    PLMessage pGroup = struct.getPLMessage();
                    // Other screens are told about the new group, then the conversation opens with
                    // the server's group rather than the local placeholder.
                    EventBus.getDefault().post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(pGroup));
                    // 继续转向 conversation 界面
                    Intent intent = new Intent(CreateMessageActivity.this, PersonalLetterListActivity.class);
                    intent.putExtra("pl_group", pGroup);
                    ActivityUtil.startActivity(CreateMessageActivity.this, intent);
                    finish();
                }
            };
            createPlMessageTask.execute();
        } else {
            // 向single群进行跳转，完成创建私信
            plGroup.setType(1);
            // The single chat opens with the negative-id local group; addMemberToPlMessage later
            // treats a negative group id as "not yet on the server".
            Intent intent = new Intent(this, PersonalLetterListActivity.class);
            intent.putExtra("pl_group", plGroup);
            ActivityUtil.startActivity(this, intent);
            finish();
        }
    }

    /**
     * Builds fresh User objects from each selected employee's id, name and userface, in selection
     * order.
     */
    private ArrayList<User> genSelectedUserList() {
        ArrayList<User> userList = new ArrayList<>();
        for (MemberItem item : curSelectedMemberItemList) {
            Employee employee = item.getEmployee();
            User user = new User(employee.getId(), employee.getName(), employee.getUserface());
            userList.add(user);
        }
        return userList;
    }

    /**
     * Selected ids 5 and 9 become "5,9".
     */
    private String genSelectedUidsStringForCreatePLGroup() {
        String uids = "";
        for (MemberItem item : curSelectedMemberItemList) {
            uids += item.getEmployee().getId() + ",";
        }
        uids = uids.substring(0, uids.length() - 1);
        return uids;
    }

    /**
     * 从私信中加人
     */
    private void addMemberToPlMessage() {
        // The original type is captured before doExecute replaces plGroup, because both doExecute
        // and onExecuteSucceeded branch on it.
        final int rawType = plGroup.getType();
        addMemberTask = new BizDataAsyncTask<PersonalLetterStruct>(getSimpleLoadingView()) {
            @Override
            protected PersonalLetterStruct doExecute() throws ZYException, BizFailure {
                PersonalLetterStruct struct = null;
                String uids = genSelectedUidsForAddMemberToPLGroup(rawType);
                // A negative id means the group was never created on the server, so it is created
                // now with the full id list instead of extended.
                if (plGroup.getGroupId() < 0) {
                    struct = PersonalLetterBiz.createForPush(uids, plGroup.getOrgId(), "", "[]", "[]", null);
                } else {
                    struct = PersonalLetterBiz.addMembersForPush(rawType, plGroup.getOrgId(), plGroup.getGroupId(), uids);
                }
                PersonalLetter personalLetter = struct.getPersonalLetter();
                // The server's group replaces the local one and gets the returned letter as its
                // last message before both are stored.
                plGroup = struct.getPLMessage();
                plGroup.setLastMessage(personalLetter);
                plMsgDao.insertOrUpdatePersonlLetter(personalLetter);
                plMsgGroupDao.insertOrUpdateOnePlMsgGroup(plGroup);
                return struct;
            }

            @Override
            protected void onExecuteSucceeded(PersonalLetterStruct struct) {
                // A type 1 chat that gained members is reopened as a new conversation with
                // CLEAR_TOP after related screens are told to close; a type 2 group only gets a
                // member-change event.
                if (rawType == 1) {
                    EventBus.getDefault().post(new CloseAboutPersonalLetterActivityEvent());
                    EventBus.getDefault().post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(struct.getPLMessage(),
                            struct.getPersonalLetter()));
                    Intent intent = new Intent(CreateMessageActivity.this, PersonalLetterListActivity.class);
                    intent.putExtra("pl_group", plGroup);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (rawType == 2) {
                    EventBus.getDefault().post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(struct.getPLMessage(),
                            struct.getPersonalLetter()).setExtraAction(ExtraAction.PL_GROUP_CHANGE_MEMBER));
                }
                finish();
            }
        };
        addMemberTask.execute();
    }

    /**
     * A comment dialog comes first; the share request starts only when the user confirms it.
     */
    private void share() {
        new ShareCommentDialog() {
            @Override
            public void onOK(String shareComment) {
                doShare(shareComment);
            }
        }.show(this, R.string.share_to_personal_letter);
    }

    private void doShare(final String shareComment) {
        shareTask = new BizDataAsyncTask<PersonalLetterStruct>(getSimpleLoadingView()) {

            @Override
            protected PersonalLetterStruct doExecute() throws ZYException, BizFailure {
                PersonalLetterStruct struct = null;
                // For plain text the content is appended directly after the user's comment in one
                // string.
                if (appModel != null) {
                    struct = PersonalLetterBiz.shareApp(buildShareUids(), shareComment, appModel);
                } else if (weibo != null) {
                    struct = PersonalLetterBiz.shareWeibo(buildShareUids(), shareComment, weibo);
                } else if (sharedContent != null) {
                    struct = PersonalLetterBiz.share(buildShareUids(), shareComment + sharedContent);
                }

                // 更新本地私信
                PLMessage pLMessage = struct.getPLMessage();
                PersonalLetter personalLetter = struct.getPersonalLetter();
                pLMessage.setLastMessage(personalLetter);
                plMsgGroupDao.insertOrUpdateOnePlMsgGroup(pLMessage);
                plMsgDao.insertOrUpdatePersonlLetter(personalLetter);

                return struct;
            }

            @Override
            protected void onExecuteSucceeded(PersonalLetterStruct plStruct) {
                // 在更新本地数据库后用 EventBus 通知界面更新
                EventBus.getDefault().post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(
                        plStruct.getPLMessage(), plStruct.getPersonalLetter()));
                App.Logger.t(CreateMessageActivity.this, R.string.share_succeed);
                finish();
            }
        };
        shareTask.execute();
    }

    private String buildShareUids() {
        // Starting with a comma and stripping one character from each end gives the same result as
        // the other builders: ids 3 and 4 become ",3,4," and then "3,4".
        String uids = ",";
        for (MemberItem item : curSelectedMemberItemList) {
            uids += String.valueOf(item.getEmployee().getId()) + ",";
        }
        uids = uids.substring(1, uids.length() - 1);
        return uids;
    }

    /**
     * 要加的组员id+原有组成员id
     */
    private String genSelectedUidsForAddMemberToPLGroup(int rawType) {
        // New ids come first, and for a type 1 chat the existing members are appended: selecting 7
        // with existing members 2 and 5 gives "7,2,5", while type 2 sends only the new ids.
        String uids = "";
        for (MemberItem item : curSelectedMemberItemList) {
            uids += item.getEmployee().getId() + ",";
        }
        if (rawType == 1) {
            for (User user : plExistedUserList) {
                uids += user.getId() + ",";
            }
        }
        uids = uids.substring(0, uids.length() - 1);
        return uids;
    }

    /**
     * Select-all is offered only for new letters (action 57), and its label mirrors whether the
     * top fragment is already fully selected.
     */
    public void showAllSelectView() {
        if (action == 57) {
            tvAllSelect.setVisibility(View.VISIBLE);
            if (fragmentCache.get(fragmentCache.size() - 1).isAllSelected()) {
                tvAllSelect.setText(R.string.deselect_all);
            } else {
                tvAllSelect.setText(R.string.select_all);
            }
        }
    }

    @Override
    protected int getHeaderViewRes() {
        // Supplies this screen's own header layout to BaseHeaderActivity.
        return R.layout.create_message_header;
    }
}
