/*
 * Hosts the custom outline list view for the current user, with the user name shown in the header.
 * The adapter is built over an initially empty list and attached in initData, which must run after
 * initViews has found the list view. onResume calls refreshNew on the list view each time the
 * screen becomes visible, including right after onCreate, so returning from another screen reloads
 * the list.
 */
package com.talnetec.ixvaren.ui.home.app.education.course;

import android.os.Bundle;
import android.view.View;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.home.app.education.course.view.ChooseCourseOutlineAdapter;
import com.talnetec.ixvaren.ui.home.app.education.course.view.ChooseCourseOutlineListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选修课选课计划列表页面
 */
public class ChooseCourseOutlineActivity extends BaseHeaderActivity {

    private ChooseCourseOutlineAdapter chooseCourseOutlineAdapter;
    /**
     * Empty when handed to the adapter; this activity never adds items to it itself.
     */
    private List<BaseModel> bms = new ArrayList<BaseModel>();

    private ChooseCourseOutlineListView lv_cco;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_course_outline);

        setHeaderCenterTextStr(App.getCurrentUser().getUserName());

        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        lv_cco.refreshNew();
    }

    private void initViews() {
        lv_cco = (ChooseCourseOutlineListView) findViewById(R.id.lv_choose_course_outline);
    }

    private void initData() {

        chooseCourseOutlineAdapter = new ChooseCourseOutlineAdapter(bms,this);
        lv_cco.setAdapter(chooseCourseOutlineAdapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
