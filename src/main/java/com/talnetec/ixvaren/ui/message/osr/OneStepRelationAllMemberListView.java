/*
 * Pages through a relation's members from OneStepRelationBiz, passing the relation's id and name,
 * the base class's page size and a 1-based page number. setRelation must be called before any
 * refresh.
 */
package com.talnetec.ixvaren.ui.message.osr;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.api.biz.OneStepRelationBiz;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.OneStepRelation;
import com.talnetec.ixvaren.ui.listview.BaseListView;

import java.util.List;

/**
 * 一步关联的全部成员，分页加载
 */
public class OneStepRelationAllMemberListView extends BaseListView {
    private OneStepRelation relation;

    public OneStepRelationAllMemberListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRelation(OneStepRelation relation) {
        this.relation = relation;
    }

    @Override
    protected List<? extends BaseModel> doRefreshNew() throws BizFailure, ZYException {
        // A refresh for new data always requests page 1.
        return OneStepRelationBiz.getOneStepRelationMembers(relation.getId(), relation.getName(), getPageCount(), 1);
    }

    @Override
    protected List<? extends BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // The next page follows from the rows already loaded: with a page size of 20 and 40 rows
        // loaded, 40 / 20 + 1 asks for page 3.
        return OneStepRelationBiz.getOneStepRelationMembers(relation.getId(), relation.getName(), getPageCount(),
                listData.size() / getPageCount() + 1);
    }
}
