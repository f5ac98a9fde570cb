/*
 * Loads a course's questions page by page through TeachingBiz1, using the course id given to
 * setCourseId. A refresh asks for page 1 and the footer asks for the page after the loaded rows.
 */
package com.talnetec.ixvaren.ui.teaching.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.listview.BaseListView;
import com.talnetec.ixvaren.ui.teaching.biz.TeachingBiz1;

import java.util.List;

/**
 * 一门课程中的提问，新的在前
 */
public class TProblemListView extends BaseListView {
    private String courseId;

    public TProblemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<? extends BaseModel> doRefreshNew() throws BizFailure, ZYException {
        return TeachingBiz1.getProblemList(courseId, 1, getPageCount());
    }

    @Override
    protected List<? extends BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // The next page number comes from the rows already loaded: with 20 rows and 10 per page it
        // requests page 3.
        return TeachingBiz1.getProblemList(courseId, listData.size() / getPageCount() + 1, getPageCount());
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }
}
