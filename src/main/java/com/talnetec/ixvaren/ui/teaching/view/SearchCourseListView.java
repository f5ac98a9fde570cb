/*
 * Course search list with three modes chosen on each refresh. Topic columns load when there is no
 * keyword. A preview loads when the view is tagged overview. Otherwise all matches are paged.
 * Load-more is offered only in the paged mode.
 */
package com.talnetec.ixvaren.ui.teaching.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.listview.BaseListView;
import com.talnetec.ixvaren.ui.teaching.biz.TeachingBiz;
import com.talnetec.ixvaren.ui.teaching.biz.TeachingBiz1;
import com.talnetec.ixvaren.ui.teaching.model.TColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索课程。没有关键字时列出专题栏目。标记为 overview（android:tag）的列表是搜索首页：
 * 只列出前几门课程和前几位教师，还有更多时各跟一个“更多”栏目；否则按页列出全部课程。
 */
public class SearchCourseListView extends BaseListView {
    private static final String TAG_OVERVIEW = "overview";
    /**
     * Preview size for each section. One extra item is fetched to learn whether more exist.
     */
    private static final int OVERVIEW_COUNT = 3;
    private String keyword;

    public SearchCourseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isOverview() {
        // Reads the view tag, set by android:tag or setTag. Only the exact string overview selects
        // the preview.
        return TAG_OVERVIEW.equals(getTag());
    }

    @Override
    protected List<? extends BaseModel> doRefreshNew() throws BizFailure, ZYException {
        if (StringUtil.isEmpty(keyword)) {
            // Columns arrive in a single load; isSupplyLoadMoreEnable turns paging off in this
            // mode.
            return TeachingBiz1.getTopicColumns();
        }
        if (!isOverview()) {
            return TeachingBiz1.searchCourses(keyword, 1, getPageCount());
        }
        List<BaseModel> result = new ArrayList<>();
        // Asks for 4 courses. If 4 come back, the first 3 are shown plus a more-courses column;
        // with 3 or fewer they are all shown and no column is added.
        addOverview(result, TeachingBiz1.searchCourses(keyword, 1, OVERVIEW_COUNT + 1),
                new TColumn(TColumn.TYPE_MORE_COURSE, keyword, getContext().getString(R.string.more_course)));
        // Teachers come from TeachingBiz and courses from TeachingBiz1. Courses are added first,
        // so they always precede teachers in the result.
        addOverview(result, TeachingBiz.searchTeachers(keyword, 1, OVERVIEW_COUNT + 1),
                new TColumn(TColumn.TYPE_MORE_TEACHER, keyword, getContext().getString(R.string.more_teacher)));
        return result;
    }

    private void addOverview(List<BaseModel> result, List<? extends BaseModel> found, TColumn more) {
        // Math.min keeps short results valid: with 2 found, this copies items 0 to 1 instead of
        // failing on subList(0, 3).
        result.addAll(found.subList(0, Math.min(OVERVIEW_COUNT, found.size())));
        if (found.size() > OVERVIEW_COUNT) {
            result.add(more);
        }
    }

    @Override
    protected List<? extends BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // Used only in paged keyword mode: 20 loaded rows at 10 per page requests page 3.
        return TeachingBiz1.searchCourses(keyword, listData.size() / getPageCount() + 1, getPageCount());
    }

    @Override
    protected boolean isSupplyLoadMoreEnable() {
        // Must agree with doRefreshNew. Only the full keyword search continues through
        // doRefreshFooter; the column list and the preview are single loads.
        return !StringUtil.isEmpty(keyword) && !isOverview();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
