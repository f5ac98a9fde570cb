/*
 * Lists a course's problems and keeps the list current through events. onCreate reads the course
 * from the intent, gives its id to the list view, and binds an adapter over problemList, a list
 * shared with the adapter. The header's right button opens AddProblemActivity with the course id.
 * A ProblemChangeEvent inserts a problem at the top. An AnswerActionEvent replaces the matching
 * problem, which refreshes its answer count, or inserts it at the top if it is not found.
 */
package com.talnetec.ixvaren.ui.teaching.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.teaching.event.AnswerActionEvent;
import com.talnetec.ixvaren.ui.teaching.event.ProblemChangeEvent;
import com.talnetec.ixvaren.ui.teaching.model.TCourse1;
import com.talnetec.ixvaren.ui.teaching.view.TProblemAdapter;
import com.talnetec.ixvaren.ui.teaching.view.TProblemListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 习题练习列表activity
 *
 */
public class TProblemListActivity extends BaseHeaderActivity {
    private TProblemListView lvProblem;
    private TProblemAdapter problemAdapter;
    private List<BaseModel> problemList;
    private TCourse1 tCourse;

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tproblem_list);
        // init must run before initView, which needs tCourse for the list view and the adapter.
        init();
        initView();
    }

    private void init() {
        // The course extra is required; if it is missing, getName on the next line throws.
        tCourse = (TCourse1) getIntent().getSerializableExtra("tcourse");
        setHeaderCenterTextStr(tCourse.getName());
        setHeaderRightTextRes(R.string.theaching_quiz);
    }

    private void initView() {
        problemList = new ArrayList<>();
        lvProblem = (TProblemListView) findViewById(R.id.lv_problem);
        lvProblem.setCourseId(tCourse.getId());
        problemAdapter = new TProblemAdapter(problemList, TProblemListActivity.this);
        problemAdapter.setCourse(tCourse);
        lvProblem.setAdapter(problemAdapter);
    }

    @Override
    protected void onClickHeaderRight() {
        Intent intent = new Intent(TProblemListActivity.this, AddProblemActivity.class);
        intent.putExtra("tcourse_id", tCourse.getId());
        startActivity(intent);
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProblemChangeEvent(ProblemChangeEvent event) {
        // No course id check is made here, so a problem from any event is put at the top of this
        // list.
        problemList.add(0, event.gettProblem());
        problemAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnswerActionEvent(AnswerActionEvent event) {
        // These events are not filtered by course id. The lookup depends on the problem's equals,
        // and a problem that is not found is inserted at index 0.
        int index = problemList.indexOf(event.getQuestion());
        if (index != -1) {
            problemList.set(index, event.getQuestion());
        } else {
            problemList.add(0, event.getQuestion());
        }
        problemAdapter.notifyDataSetChanged();
    }
}
