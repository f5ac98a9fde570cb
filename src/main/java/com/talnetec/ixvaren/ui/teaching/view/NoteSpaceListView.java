/*
 * Paged list of the current user's notes in a course, optionally narrowed to one lesson. Both ids
 * go to TeachingBiz1.getNoteList as given, so a lessonId never set is passed as null.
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
 * 当前用户在一门课程（设置了课件id时只在该课件）中的笔记
 */
public class NoteSpaceListView extends BaseListView {
    private String courseId;
    private String lessonId;

    public NoteSpaceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<? extends BaseModel> doRefreshNew() throws BizFailure, ZYException {
        return TeachingBiz1.getNoteList(courseId, lessonId, 1, getPageCount());
    }

    @Override
    protected List<? extends BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // Page after the loaded rows: 10 rows at 10 per page requests page 2.
        return TeachingBiz1.getNoteList(courseId, lessonId, listData.size() / getPageCount() + 1, getPageCount());
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    /**
     * Setting the id does not reload the list; it only affects the next refresh or footer load.
     */
    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }
}
