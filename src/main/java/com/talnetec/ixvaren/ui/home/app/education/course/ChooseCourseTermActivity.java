/*
 * Shows the term list for the current user through a custom list view, with the user name in the
 * header. initViews finds the list view first, and initData then attaches an adapter over an
 * initially empty list. This activity never adds items to that list itself and, unlike the outline
 * screen, triggers no refresh in onResume.
 */
package com.talnetec.ixvaren.ui.home.app.education.course;

import android.os.Bundle;
import android.view.View;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.home.app.education.course.view.ChooseCourseTermAdapter;
import com.talnetec.ixvaren.ui.home.app.education.course.view.ChooseCourseTermListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选修课选课计划学期列表页面
 */
public class ChooseCourseTermActivity extends BaseHeaderActivity {

    private ChooseCourseTermAdapter chooseCourseTermAdapter;
    private List<BaseModel> bms = new ArrayList<BaseModel>();

    private ChooseCourseTermListView lv_cct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_course_term);

        setHeaderCenterTextStr(App.getCurrentUser().getUserName());

        initViews();
        initData();
    }

    private void initViews() {
        lv_cct = (ChooseCourseTermListView) findViewById(R.id.lv_choose_course_term);
    }

    private void initData() {

        chooseCourseTermAdapter = new ChooseCourseTermAdapter(bms, this);
        // Must run after initViews, since lv_cct is null until findViewById has assigned it.
        lv_cct.setAdapter(chooseCourseTermAdapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
