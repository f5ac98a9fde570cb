/*
 * Shows the members of one course. The course arrives in the intent as a JSON string and is parsed
 * with Gson. Its id is handed to the member list view, which is bound to an adapter over a list
 * this activity creates.
 */
package com.talnetec.ixvaren.ui.teaching.course;

import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.teaching.model.TCourse;
import com.talnetec.ixvaren.ui.teaching.view.CourseMemberAdapter;
import com.talnetec.ixvaren.ui.teaching.view.CourseMemberListView;

import java.util.ArrayList;
import java.util.List;

public class CourseMemberActivity extends BaseHeaderActivity {
    private CourseMemberListView lvCourseMember;
    private TCourse course;
    private List<BaseModel> courseMembers;
    private CourseMemberAdapter courseMemberAdapter;

    /**
     * 课程参加人员列表界面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_member);
        init();
    }

    private void init() {
        // Here the "tcourse" extra is JSON, not the serialized object the detail screen uses. A
        // missing extra makes fromJson return null, and getId then throws.
        String jsonObject = getIntent().getStringExtra("tcourse");
        Gson gson = new GsonBuilder().create();
        course = gson.fromJson(jsonObject, TCourse.class);
        setHeaderCenterTextRes(R.string.course_all_member);
        lvCourseMember = (CourseMemberListView) findViewById(R.id.lv_course_member);
        lvCourseMember.setCourseId(course.getId());

        // The list starts empty, and nothing in this activity adds to it.
        courseMembers = new ArrayList<>();
        courseMemberAdapter = new CourseMemberAdapter(courseMembers, this);
        lvCourseMember.setAdapter(courseMemberAdapter);

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

}
