/*
 * Shows one course's comments in a list and keeps it current from events. onActivityCreated ties a
 * CourseCommentListView to the course id and builds a CourseCommentAdapter over commentList.
 * EventBus then calls onCommentActionEvent on the main thread, which prepends each comment sent
 * for the same course and redraws.
 */
package com.talnetec.ixvaren.ui.teaching.course;

import android.os.Bundle;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.teaching.event.CommentActionEvent;
import com.talnetec.ixvaren.ui.teaching.view.CourseCommentAdapter;
import com.talnetec.ixvaren.ui.teaching.view.CourseCommentListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 课程空间的评论页；新发表的评论放在最前
 */
public class TabFragmentComment extends BaseCourseTabFragment1 {
    /**
     * Starts empty; this fragment only ever inserts into it at index 0.
     */
    private List<BaseModel> commentList = new ArrayList<>();
    private CourseCommentAdapter adapter;

    @Override
    protected int getContentViewID() {
        return R.layout.tab_fragment_comment;
    }

    @Override
    protected boolean needRegisterEventBus() {
        // Opts in to EventBus registration, which the @Subscribe method below needs in order to
        // receive events.
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CourseCommentListView lvComment = (CourseCommentListView) findViewById(R.id.lv_comment);
        lvComment.setCourseId(tCourse.getId());
        adapter = new CourseCommentAdapter(commentList, getActivity());
        lvComment.setAdapter(adapter);
    }

    @Override
    protected void onUpdateCourseData() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentActionEvent(CommentActionEvent event) {
        // Events that arrive before onActivityCreated has built the adapter are dropped, as are
        // comments for any other course.
        if (adapter == null || !event.getCourseId().equals(tCourse.getId())) {
            return;
        }
        // Index 0 keeps the newest first: for example, [c1, c2] plus c3 gives [c3, c1, c2]. The
        // event's action is not read, so every event inserts.
        commentList.add(0, event.getComment());
        adapter.notifyDataSetChanged();
    }
}
