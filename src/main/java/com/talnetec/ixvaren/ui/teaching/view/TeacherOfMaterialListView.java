/*
 * Pages a teacher's material files from TeachingBiz.getTeacherFiles by the id from setTeacherId,
 * which should be set before the first refresh.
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
 * 教师的资料文件
 */
public class TeacherOfMaterialListView extends BaseListView {
    private long teacherId;

    public TeacherOfMaterialListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<? extends BaseModel> doRefreshNew() throws BizFailure, ZYException {
        return TeachingBiz.getTeacherFiles(teacherId, 1, getPageCount());
    }

    @Override
    protected List<? extends BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // The next page follows the loaded rows: 10 rows at 10 per page requests page 2.
        return TeachingBiz.getTeacherFiles(teacherId, listData.size() / getPageCount() + 1, getPageCount());
    }

    public void setTeacherId(long teacherId) {
        this.teacherId = teacherId;
    }
}
