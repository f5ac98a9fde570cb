/*
 * Pages a teacher's talks from TeachingBiz.getTalkList by the teacher id given to setTeacherId;
 * the id stays 0 until it is set.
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
 * 教师空间中的讨论和提问
 */
public class TeacherOfDiscussListView extends BaseListView {
    private long teacherId;

    public TeacherOfDiscussListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<? extends BaseModel> doRefreshNew() throws BizFailure, ZYException {
        return TeachingBiz.getTalkList(teacherId, 1, getPageCount());
    }

    @Override
    protected List<? extends BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // The page after those already loaded: 30 rows at 15 per page requests page 3.
        return TeachingBiz.getTalkList(teacherId, listData.size() / getPageCount() + 1, getPageCount());
    }

    public void setTeacherId(long teacherId) {
        this.teacherId = teacherId;
    }
}
