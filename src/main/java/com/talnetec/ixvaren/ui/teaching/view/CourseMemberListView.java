/*
 * Paged list of a course's members from TeachingBiz, keyed by a numeric course id. The id stays 0
 * until setCourseId is called.
 */
package com.talnetec.ixvaren.ui.teaching.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.listview.BaseListView;
import com.talnetec.ixvaren.ui.teaching.biz.TeachingBiz;

import java.util.List;

/**
 * 一门课程的全部成员
 */
public class CourseMemberListView extends BaseListView {
    private long courseId;

    public CourseMemberListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<? extends BaseModel> doRefreshNew() throws BizFailure, ZYException {
        return TeachingBiz.getCourseMembers(courseId, 1, getPageCount());
    }

    @Override
    protected List<? extends BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // Next page number: 20 loaded rows at 10 per page gives 20 / 10 + 1 = 3.
        return TeachingBiz.getCourseMembers(courseId, listData.size() / getPageCount() + 1, getPageCount());
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }
}
