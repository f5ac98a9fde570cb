/*
 * Shows the teacher's materials in a list that is given the teacher id and an adapter over an
 * initially empty list, with pull-to-refresh turned off.
 */
package com.talnetec.ixvaren.ui.teaching.teacher;

import android.os.Bundle;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.teaching.view.TeacherOfMaterialAdapter;
import com.talnetec.ixvaren.ui.teaching.view.TeacherOfMaterialListView;

import java.util.ArrayList;
import java.util.List;

public class TabFragmentMaterial extends BaseTeacherTabFragment {

    private TeacherOfMaterialListView lvFile;
    private TeacherOfMaterialAdapter teacherOfMaterialAdapter;
    private List<BaseModel> fileList;


    @Override
    protected void onUpdateCourseData() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Done here rather than in onCreateView because the base class inflates the layout there
        // and findViewById needs that view.
        lvFile = (TeacherOfMaterialListView) findViewById(R.id.lv_file);
        lvFile.setPullRefreshEnable(false);
        // teacher must be set by the activity before the fragment is attached; if it is null, the
        // teacher id is not set.
        if (teacher != null) {
            lvFile.setTeacherId(teacher.getId());
        }
        // Starts empty; the adapter is built over this same list instance.
        fileList = new ArrayList<>();
        teacherOfMaterialAdapter = new TeacherOfMaterialAdapter(fileList, getActivity());
        lvFile.setAdapter(teacherOfMaterialAdapter);
    }

    @Override
    protected int getContentViewID() {
        return R.layout.tab_fragment_matreial;
    }

}
