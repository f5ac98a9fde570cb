/*
 * Loads one level of an organisation structure through OrgStructBiz.find, using the jid, type and
 * isOrg values set through the setters, so those must be set before a refresh runs. If the level
 * has child structs, those are returned, each tagged with this view's type. Otherwise every user
 * except the current one becomes an Employee, sorted by category string, with a header MemberItem
 * before each run of equal categories. After a successful refresh whose first item is a
 * MemberItem, the attached NodeFragment is asked to rebuild its pinyin index. There is no footer
 * page and no load-more.
 */
package com.talnetec.ixvaren.ui.message.osr;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.api.biz.OrgStructBiz;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Employee;
import com.talnetec.ixvaren.model.Node;
import com.talnetec.ixvaren.model.StructUser;
import com.talnetec.ixvaren.ui.listview.BaseListView;
import com.talnetec.ixvaren.ui.message.fragment.NodeFragment;
import com.talnetec.ixvaren.ui.model.MemberItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 组织结构的一级：有下级节点时列出节点（Struct），否则列出成员（MemberItem），
 * 成员按拼音首字母分组，每组前加一个分类行，交给 NodeFragment 建立字母索引。
 */
public class OrgStructListView extends BaseListView {
    private NodeFragment fragment;
    private String type;
    private boolean isOrg;
    private String jid;

    public OrgStructListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<? extends BaseModel> doRefreshNew() throws BizFailure, ZYException {
        // Uses whatever jid, type and isOrg hold at this moment; a refresh before the setters run
        // queries with null and false.
        Node node = OrgStructBiz.find(jid, type, isOrg);
        // Child structs win: when the node has any, its users are not listed at all.
        if (node.getStructList().size() > 0) {
            for (com.talnetec.ixvaren.model.Struct struct : node.getStructList()) {
                // Each struct gets this view's type before the node's own list is returned.
                struct.setType(type);
            }
            return node.getStructList();
        }
        List<Employee> employees = new ArrayList<Employee>();
        if (node.getUserList() != null) {
            // The current user is left out by comparing ids.
            int uid = App.getCurrentUser().getId();
            for (StructUser su : node.getUserList()) {
                if (su.getUser().getId() != uid) {
                    employees.add(new Employee(su.getUser(), null));
                }
            }
        }
        // Sorting by category string puts equal categories next to each other, which the grouping
        // loop below needs to emit one header per category.
        Collections.sort(employees, new Comparator<Employee>() {
            @Override
            public int compare(Employee e1, Employee e2) {
                return e1.getCategoryString().compareTo(e2.getCategoryString());
            }
        });
        List<BaseModel> items = new ArrayList<BaseModel>();
        // Starts as null so the first employee always opens a header. For example, categories A,
        // A, B give: header A, employee, employee, header B, employee, which is five items.
        String category = null;
        for (Employee e : employees) {
            if (!e.getCategoryString().equals(category)) {
                category = e.getCategoryString();
                items.add(new MemberItem(category));
            }
            items.add(new MemberItem(e));
        }
        return items;
    }

    @Override
    protected List<? extends BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // With load-more disabled there is never a footer page.
        return null;
    }

    @Override
    protected boolean isSupplyLoadMoreEnable() {
        return false;
    }

    @Override
    protected void onRefreshSucceed(List<? extends BaseModel> dataList, int actionType) {
        super.onRefreshSucceed(dataList, actionType);
        // Only a member list starts with a MemberItem, because a header is added first. Struct
        // lists and empty results leave the index alone.
        if (fragment != null && !dataList.isEmpty() && dataList.get(0) instanceof MemberItem) {
            fragment.updatePyActionModule();
        }
    }

    public void setFragment(NodeFragment fragment) {
        this.fragment = fragment;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOrg(boolean isOrg) {
        this.isOrg = isOrg;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }
}
