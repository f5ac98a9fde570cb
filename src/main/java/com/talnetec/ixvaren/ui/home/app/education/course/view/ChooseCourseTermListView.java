/*
 * Loads every term of one outline in a single request, with load-more turned off.
 */
package com.talnetec.ixvaren.ui.home.app.education.course.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.home.app.education.biz.ElectiveBiz;
import com.talnetec.ixvaren.ui.home.app.education.model.ElectiveOutLine;
import com.talnetec.ixvaren.ui.listview.BaseListView;

import java.util.List;

/**
 * 选课计划的各学期，一次取全。计划是打开所在界面时带的 "eletive_one_line"。
 */
public class ChooseCourseTermListView extends BaseListView {

    public ChooseCourseTermListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<? extends BaseModel> doRefreshNew() throws BizFailure, ZYException {
        // The outline is read from the hosting activity's intent on every refresh. The view's
        // context must be that Activity, and a missing extra leaves outLine null, which throws a
        // NullPointerException on the next line.
        ElectiveOutLine outLine = (ElectiveOutLine) ((Activity) getContext()).getIntent()
                .getSerializableExtra("eletive_one_line");
        return ElectiveBiz.getTermList(outLine.getCourseCategoryCode());
    }

    @Override
    protected boolean isSupplyLoadMoreEnable() {
        return false;
    }
}
