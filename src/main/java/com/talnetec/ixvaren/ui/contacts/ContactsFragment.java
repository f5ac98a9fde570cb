/*
 * Builds a header with the search categories and a search entry above a list of recent contacts.
 * As the user drills down, child NodeFragments stack in a container. fragmentCache mirrors that
 * stack: showNextFragment adds to both the container and the list, and doBack removes the top from
 * both. The left header text reads Back only while the stack is not empty. Recent contacts load
 * from the local DAO in a task and reload whenever an InsertOrUpdateRecentlyContactEvent arrives.
 */
package com.talnetec.ixvaren.ui.contacts;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.EasyLocalTask;
import com.talnetec.ixvaren.local.data.RecentlyContactDao;
import com.talnetec.ixvaren.model.Struct;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.contacts.model.ContactsSearchCategory;
import com.talnetec.ixvaren.ui.main.BaseMainTabFragment;
import com.talnetec.ixvaren.ui.message.event.InsertOrUpdateRecentlyContactEvent;
import com.talnetec.ixvaren.ui.message.fragment.NodeFragment;
import com.talnetec.ixvaren.ui.message.fragment.SearchUserFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 原生通讯录标签页：查找类别、找人和最近联系人；点类别逐级进入组织结构（NodeFragment），
 * 返回键逐级退回。
 */
public class ContactsFragment extends BaseMainTabFragment implements View.OnClickListener {

    /**
     * Child fragments in the order they were added. The last entry is on top and is the next one
     * doBack removes.
     */
    private List<NodeFragment> fragmentCache = new ArrayList<NodeFragment>();
    /**
     * The same list instance is given to the adapter, so loadRecentContacts refills it in place
     * instead of replacing it.
     */
    private List<User> recentContactList = new ArrayList<User>();
    private ContactAdapterInTab adapter;
    private TextView tvHeaderLeft;

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_contacts;
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tvHeaderLeft = (TextView) findViewById(R.id.header_left);
        tvHeaderLeft.setOnClickListener(this);
        findViewById(R.id.tv_sign_or_ctr).setVisibility(View.GONE);
        ListView lvContact = (ListView) findViewById(R.id.lv_contact);

        LinearLayout headerView = (LinearLayout) View.inflate(getActivity(), R.layout.contacts_fragment_list_view_header, null);
        LinearLayout llCategoryContainer = (LinearLayout) headerView.findViewById(R.id.ll_category_container);
        List<List<ContactsSearchCategory>> groupList = ContactsSearchCategory.getCategoryListGroup();
        // A spacer view goes between groups, none before the first; for example, three groups get
        // two spacers.
        for (int i = 0; i < groupList.size(); i++) {
            if (i != 0) {
                llCategoryContainer.addView(View.inflate(getActivity(), R.layout.contacts_fragment_list_view_header_item_space, null));
            }
            for (ContactsSearchCategory category : groupList.get(i)) {
                View item = View.inflate(getActivity(), R.layout.contacts_fragment_list_view_header_item, null);
                item.setBackgroundResource(category.getItemBgId());
                // Each category view gets both its id and its tag. onClick matches the
                // follow-and-group id first and falls back to the tag for every other category.
                item.setId(category.getItemViewId());
                item.setTag(category);
                ((ImageView) item.findViewById(R.id.iv_item_icon)).setImageResource(category.getIconId());
                ((TextView) item.findViewById(R.id.tv_item_name)).setText(category.getNameId());
                // 15 dp horizontal and 5 dp vertical padding, converted to pixels for this device.
                int hPadding = DensityUtil.dip2px(getActivity(), 15);
                int vPadding = DensityUtil.dip2px(getActivity(), 5);
                item.setPadding(hPadding, vPadding, hPadding, vPadding);
                item.setOnClickListener(this);
                llCategoryContainer.addView(item);
            }
        }
        ((TextView) headerView.findViewById(R.id.tv_search_user)).setHint(R.string.search_user);
        headerView.findViewById(R.id.ll_search_user).setOnClickListener(this);
        // The header is added before setAdapter, which older ListView versions require.
        lvContact.addHeaderView(headerView);
        adapter = new ContactAdapterInTab(getActivity(), recentContactList);
        lvContact.setAdapter(adapter);
        loadRecentContacts();
    }

    private void loadRecentContacts() {
        new EasyLocalTask<Void, List<User>>() {
            @Override
            protected List<User> doInBackground(Void... params) {
                // The DAO query runs in doInBackground; the shared list is refilled only in
                // onPostExecute.
                return RecentlyContactDao.getInstance().getContactList();
            }

            @Override
            protected void onPostExecute(List<User> result) {
                // Clearing and refilling the list, then notifying, keeps the adapter on the same
                // list object.
                recentContactList.clear();
                recentContactList.addAll(result);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInsertOrUpdateRecentlyContactEvent(InsertOrUpdateRecentlyContactEvent event) {
        loadRecentContacts();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_left) {
            doBack();
        } else if (v.getId() == R.id.ll_search_user) {
            showNextFragment(new Bundle(), new SearchUserFragment());
        } else if (v.getId() == R.id.item_find_from_follow_and_group) {
            Bundle bundle = new Bundle();
            // The follow-and-group category starts from a Struct built from two nulls and true,
            // with no find_type.
            bundle.putSerializable("struct", new Struct(null, null, true));
            showNextFragment(bundle, new NodeFragment());
        } else if (v.getTag() instanceof ContactsSearchCategory) {
            Bundle bundle = new Bundle();
            // Every other category passes only its key as find_type, with no starting Struct.
            bundle.putString("find_type", ((ContactsSearchCategory) v.getTag()).getKey());
            showNextFragment(bundle, new NodeFragment());
        }
    }

    private void showNextFragment(Bundle bundle, NodeFragment fragment) {
        // Every fragment shown from this tab is told it is browsing, not choosing users.
        bundle.putBoolean("for_choose_user", false);
        fragment.setArguments(bundle);
        // Each child gets a listener that opens the next level with the clicked struct and its
        // find type, so drilling down recurses through this method.
        fragment.setOnClickStructListener(new NodeFragment.onClickStructListener() {
            @Override
            public void onClickStruct(Struct struct, String findType) {
                Bundle bundle = new Bundle();
                bundle.putString("find_type", findType);
                bundle.putSerializable("struct", struct);
                showNextFragment(bundle, new NodeFragment());
            }
        });
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // add, not replace, keeps the earlier levels in the container underneath, so doBack only
        // has to remove the top one.
        ft.add(R.id.fl_fragemnt_container, fragment);
        ft.commit();
        // Kept in step with the transaction so doBack can find the top fragment.
        fragmentCache.add(fragment);
        tvHeaderLeft.setText(R.string.back);
    }

    private void doBack() {
        // At the first level there is nothing to pop, and the left header is already blank.
        if (fragmentCache.isEmpty()) {
            return;
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.remove(fragmentCache.remove(fragmentCache.size() - 1));
        ft.commit();
        // The text stays Back while levels remain; for example, after going from two levels to one
        // it still reads Back, and at zero it becomes empty.
        tvHeaderLeft.setText(fragmentCache.isEmpty() ? "" : getString(R.string.back));
    }

    /**
     * 再次点击通讯录标签回到第一级
     */
    @Override
    public void autoRefresh() {
        // Pops one level per doBack until the stack is empty, and each pop commits its own
        // transaction.
        while (!fragmentCache.isEmpty()) {
            doBack();
        }
    }
}
