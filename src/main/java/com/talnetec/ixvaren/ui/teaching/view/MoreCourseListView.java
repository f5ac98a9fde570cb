/*
 * Paged list of the courses in one topic column, fetched from TeachingBiz1 by the key given
 * through setKey.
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
 * 一个专题栏目的课程
 */
public class MoreCourseListView extends BaseListView {
    private String key;

    public MoreCourseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<? extends BaseModel> doRefreshNew() throws BizFailure, ZYException {
        // A refresh restarts at page 1 with a full page size.
        return TeachingBiz1.getTopicCourses(key, 1, getPageCount());
    }

    @Override
    protected List<? extends BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // Page after the loaded rows: 30 rows at 10 per page requests page 4.
        return TeachingBiz1.getTopicCourses(key, listData.size() / getPageCount() + 1, getPageCount());
    }

    public void setKey(String key) {
        this.key = key;
    }
}
