/*
 * Shows the structures passed in as arguments as a tappable list for choosing mass-send targets,
 * and marks each chosen one. Tapping an entry whose user list is not loaded starts a background
 * fetch: org entries go through getOrgMembers, others through getStructs. getStructs either stores
 * the users on the entry or, when the result has child structures, opens a new instance of this
 * fragment for those children through MassSendStuctActivity. Selection state and loaded users live
 * on the shared Struct objects themselves, which the adapter draws and genSelectedStructList later
 * collects, so onActivityCreated must run before any tap.
 */
package com.talnetec.ixvaren.ui.message.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.adapter.ZYAdapter;
import com.talnetec.ixvaren.api.biz.FriendsBiz;
import com.talnetec.ixvaren.api.biz.OrgStructBiz;
import com.talnetec.ixvaren.api.biz.WeiboBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Employee;
import com.talnetec.ixvaren.model.Node;
import com.talnetec.ixvaren.model.OrgStructNode;
import com.talnetec.ixvaren.model.Struct;
import com.talnetec.ixvaren.model.StructUser;
import com.talnetec.ixvaren.model.User;
import com.talnetec.ixvaren.ui.fragment.BaseFilterFragment;
import com.talnetec.ixvaren.ui.message.mass_send.MassSendStuctActivity;
import com.talnetec.ixvaren.ui.message.osr.OrgStructListView;

import java.util.ArrayList;
import java.util.List;

public class MassSendStructFragment extends BaseFilterFragment {
    private SimpleLoadingView waitingView;
    private OrgStructListView lv;
    private NodeAdapter adapter;
    /**
     * Holds the entries from the "struct_list" argument and is the same list the adapter draws;
     * every element is cast to Struct, so it must hold nothing else.
     */
    private ArrayList<BaseModel> baseModeList;
    private String type;
    private Struct struct;
    private BizDataAsyncTask<Node> getStructTask;
    private BizDataAsyncTask<List<OrgStructNode>> getOrgMembersTask;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments bundle is required; getStructs writes these same three keys when it opens
        // the next level.
        Bundle data = getArguments();
        type = data.getString("find_type");
        struct = (Struct) data.getSerializable("struct");
        baseModeList = (ArrayList<BaseModel>) data.getSerializable("struct_list");

        waitingView = (SimpleLoadingView) findViewById(SimpleLoadingView.ID);
        lv = (OrgStructListView) findViewById(R.id.lv);
        lv.setType(type);
        // With no parent struct, as at the top level, the list view gets a non-org flag and a null
        // jid.
        lv.setOrg(struct == null ? false : struct.isOrg());
        lv.setJid(struct == null ? null : struct.getJid());

        adapter = new NodeAdapter(baseModeList, getActivity());
        lv.setAdapter(adapter);

    }

    /**
     * Loads the members of an org entry, then stores them on that entry and marks it selected in
     * one step.
     */
    private void getOrgMembers(final Struct struct) {
        getOrgMembersTask = new BizDataAsyncTask<List<OrgStructNode>>(waitingView) {
            @Override
            protected List<OrgStructNode> doExecute() throws ZYException, BizFailure {
                // The jid is kept as a string but parsed here, so it must be numeric.
                int jid = Integer.valueOf(struct.getJid());
                int currentUserID = App.getCurrentUser().getId();
                // Two special ids from AppConfig pick followed users or followers of the current
                // user; any other id loads that org's contacts.
                if (jid == AppConfig.OFFICIAL_ORG_ID) {
                    return FriendsBiz.retrieveFollowedUsers(currentUserID, true);
                } else if (jid == AppConfig.MY_FOLLOWERS_ORG_ID) {
                    // Followers come back as Employee objects, so each is wrapped as a
                    // non-department node and all three branches return the same type.
                    List<OrgStructNode> followersNode = new ArrayList<>();
                    List<Employee> followers = FriendsBiz.retrieveFollowersOther(App.getCurrentUser().getId());
                    for (Employee user : followers) {
                        OrgStructNode node = new OrgStructNode(false, user);
                        followersNode.add(node);
                    }
                    return followersNode;
                } else {
                    return WeiboBiz.retrieveContacts(jid);
                }
            }

            @Override
            protected void onExecuteSucceeded(List<OrgStructNode> result) {
                // Keeps only people, skipping departments and the current user, and keeps just
                // each person's id. For example, one department plus three employees including the
                // current user gives two users.
                List<StructUser> userList = new ArrayList<>();
                for (OrgStructNode node : result) {
                    if (!node.isDepartment() && node.getEmployee().getId() != App.getCurrentUser().getId()) {
                        StructUser strucutUser = new StructUser();
                        strucutUser.setUser(new User(node.getEmployee().getId()));
                        userList.add(strucutUser);
                    }
                }
                // A non-null user list marks the entry as loaded, so later taps toggle it without
                // fetching again.
                struct.setUserList(userList);
                struct.setSelected(true);
                adapter.notifyDataSetChanged();
            }
        };
        getOrgMembersTask.execute();
    }

    /**
     * Loads one level below the entry: child structures open a deeper page, and otherwise the
     * users are attached to this entry.
     */
    private void getStructs(final Struct struct) {
        getStructTask = new BizDataAsyncTask<Node>(waitingView) {
            @Override
            protected Node doExecute() throws ZYException, BizFailure {
                return OrgStructBiz.find(struct == null ? null : struct.getJid(), type, true);
            }

            @Override
            protected void onExecuteSucceeded(Node result) {
                // When child structures exist, this entry is not selected; the user picks on the
                // next page instead.
                if (result.getStructList().size() > 0) {
                    // The task may finish after the fragment has left its activity, and the cast
                    // below needs a live host.
                    if (getActivity() == null) {
                        return;
                    }
                    ArrayList<BaseModel> structList = new ArrayList<>();
                    structList.addAll(result.getStructList());
                    Bundle data = new Bundle();
                    data.putString("find_type", type);
                    data.putSerializable("struct", struct);
                    data.putSerializable("struct_list", structList);
                    ((MassSendStuctActivity) getActivity()).showNextFragment(data, new MassSendStructFragment());
                } else {
                    // Leaf level: the fetched users become this entry's user list, the entry
                    // counts as selected, and the row redraws.
                    struct.setUserList(result.getUserList());
                    struct.setSelected(true);
                    adapter.notifyDataSetChanged();
                }
            }
        };
        getStructTask.execute();
    }

    /**
     * Stamps the current type on every entry, selected or not, and returns only the selected ones.
     * Their user lists are cleared on the same shared objects, so their count labels vanish on the
     * next redraw and a deselected entry would fetch again when tapped.
     */
    public ArrayList<Struct> genSelectedStructList() {
        ArrayList<Struct> selectStructList = new ArrayList<>();
        for (BaseModel temp : baseModeList) {
            Struct struct = (Struct) temp;
            struct.setType(type);
            if (struct.isSelected()) {
                struct.setUserList(null);
                selectStructList.add(struct);
            }
        }
        return selectStructList;
    }

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_mass_send_struct;
    }

    public class NodeAdapter extends ZYAdapter {
        public NodeAdapter(List<BaseModel> data, Context context) {
            super(data, context);
        }
        private View.OnClickListener cli1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases: a selected entry is deselected; a loaded but unselected one is
                // reselected without a fetch; an unloaded one is fetched, and the fetch selects it
                // on success.
                Struct struct = (Struct) v.getTag(R.id.cli1);
                if (struct.isSelected()) {
                    struct.setSelected(false);
                    adapter.notifyDataSetChanged();
                } else if (struct.getUserList() != null) {
                    struct.setSelected(true);
                    adapter.notifyDataSetChanged();
                } else {
                    if (struct.isOrg()) {
                        getOrgMembers(struct);
                    } else {
                        getStructs(struct);
                    }
                }
            }
        };

        private class ViewHolder1 {
            private TextView tvName;
            private ImageView ivMark;
            private TextView tvInitedCount;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder1 vh;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_mass_send_struct, null);
                vh = new ViewHolder1();
                vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                vh.ivMark = (ImageView) convertView.findViewById(R.id.iv_selected_mark);
                vh.tvInitedCount = (TextView) convertView.findViewById(R.id.tv_inited_count);
                convertView.setTag(R.id.vh1, vh);
            } else {
                vh = (ViewHolder1) convertView.getTag(R.id.vh1);
            }
            // Reads from the fragment's list, the same list given to the constructor.
            Struct struct = (Struct) baseModeList.get(position);
            vh.tvName.setText(struct.getName());
            if (struct.isSelected()) {
                vh.ivMark.setVisibility(View.VISIBLE);
            } else {
                vh.ivMark.setVisibility(View.GONE);
            }
            List<StructUser> structUserList = struct.getUserList();
            // The count shows only once users are loaded; an empty loaded list still shows, with a
            // count of 0.
            if (structUserList == null) {
                vh.tvInitedCount.setVisibility(View.GONE);
            } else {
                vh.tvInitedCount.setVisibility(View.VISIBLE);
                vh.tvInitedCount.setText(context.getString(R.string.login_count, structUserList.size()));
            }
            // One shared listener serves every row, and it finds the row's entry through this tag.
            convertView.setTag(R.id.cli1, struct);
            convertView.setOnClickListener(cli1);
            return convertView;
        }
    }
}
