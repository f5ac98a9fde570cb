/*
 * Paged teacher search by keyword through TeachingBiz. The keyword is passed as given, so
 * setKeyword must be called before the first refresh.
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
 * 按关键字搜到的教师
 */
public class SearchTeacherListView extends BaseListView {
    private String keyword;

    public SearchTeacherListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<? extends BaseModel> doRefreshNew() throws BizFailure, ZYException {
        return TeachingBiz.searchTeachers(keyword, 1, getPageCount());
    }

    @Override
    protected List<? extends BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // Next page from the loaded rows: 20 rows at 10 per page requests page 3.
        return TeachingBiz.searchTeachers(keyword, listData.size() / getPageCount() + 1, getPageCount());
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
