/*
 * Loads the user's elective outlines in a single request on each fresh refresh. Load-more is
 * turned off, so there is no page counter and no footer request.
 */
package com.talnetec.ixvaren.ui.home.app.education.course.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.home.app.education.biz.ElectiveBiz;
import com.talnetec.ixvaren.ui.listview.BaseListView;

import java.util.List;

/**
 * 当前用户可参加的选课计划，一次取全
 */
public class ChooseCourseOutlineListView extends BaseListView {

    public ChooseCourseOutlineListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<? extends BaseModel> doRefreshNew() throws BizFailure, ZYException {
        return ElectiveBiz.getOutLineList();
    }

    @Override
    protected boolean isSupplyLoadMoreEnable() {
        return false;
    }
}
