/*
 * Paged list of one course's comments fetched from TeachingBiz1. The string course id is passed as
 * it is, so setCourseId must run before the first refresh.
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
 * 一门课程的评论，新的在前
 */
public class CourseCommentListView extends BaseListView {
    private String courseId;

    public CourseCommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<? extends BaseModel> doRefreshNew() throws BizFailure, ZYException {
        // A fresh load always starts again at page 1 with a full page.
        return TeachingBiz1.getCourseComments(courseId, 1, getPageCount());
    }

    @Override
    protected List<? extends BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // The next page comes from the rows already loaded: 20 rows at 10 per page requests page
        // 3.
        return TeachingBiz1.getCourseComments(courseId, listData.size() / getPageCount() + 1, getPageCount());
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }
}
