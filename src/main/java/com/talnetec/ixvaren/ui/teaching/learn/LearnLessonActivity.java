/*
 * Plays a course's lessons one at a time, with previous and next buttons that swap one fragment
 * per lesson into a container. The lesson list and an optional starting lesson arrive as JSON
 * extras, and the list is cut down to items of type "lesson". switchLesson is the only place that
 * changes the title, the button states, currentPage and the shown fragment. The click handler
 * reads currentPage to choose the neighbour to open.
 */
package com.talnetec.ixvaren.ui.teaching.learn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.teaching.model.TLesson;

import java.util.ArrayList;
import java.util.List;

public class LearnLessonActivity extends BaseHeaderActivity {


    private ImageView ivPreviousSection;
    private ImageView ivNextSection;

    private ImageView ivInteractive;

    private List<TLesson> lessonList;
    private TLesson currentLesson;
    private Fragment currentFragment;
    private int currentPage = 0;
    private long courseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_lesson);

        initLearnLessonView();
        initLearnLessonData();
        setupEvents();
    }


    private void initLearnLessonData() {
        Gson gson = new GsonBuilder().create();
        Intent i = getIntent();
        // The TypeToken carries the generic List<TLesson> type, so Gson builds TLesson elements
        // rather than generic maps.
        lessonList = gson.fromJson(i.getStringExtra("tlesson_list_json"), new TypeToken<List<TLesson>>() {
        }.getType());
        lessonList = fillterLessonList(lessonList);
        currentLesson = gson.fromJson(i.getStringExtra("tlesson_json"), TLesson.class);

        // Falls back to -1 when the extra is absent.
        courseId = i.getLongExtra("tcourse_id", -1);

        // With no lesson entry and no current lesson there is nothing to show: the screen gives
        // CourseDetailActivity's message for an empty list and closes.
        if (currentLesson == null && lessonList.isEmpty()) {
            App.Logger.t(this, R.string.empty_lesson);
            finish();
            return;
        }
        // With no lesson passed in, playback starts at the first filtered lesson.
        if (currentLesson == null)
            currentLesson = lessonList.get(0);

        switchLesson(currentLesson);
    }

    @Override
    protected void onClickHeaderRight() {

    }


    private void initLearnLessonView() {
        ivPreviousSection = (ImageView) findViewById(R.id.iv_previous_section);
        ivNextSection = (ImageView) findViewById(R.id.iv_next_section);
    }


    private void setupEvents() {
        ivPreviousSection.setOnClickListener(this);
        ivNextSection.setOnClickListener(this);
        // activity_learn_lesson has no interactive button, so ivInteractive is not looked up.
        if (ivInteractive != null)
            ivInteractive.setOnClickListener(this);
    }

    /**
     * 过滤章节的list，只保留itemType为lesson的章节。
     *
     * @param list
     * @return
     */
    public List<TLesson> fillterLessonList(List<TLesson> list) {

        List<TLesson> newList = new ArrayList<>();

        for (TLesson lesson : list) {
            // The filtered list keeps the incoming order, so the previous and next buttons follow
            // the order received.
            if (lesson.getItemType().equals("lesson")) {
                newList.add(lesson);
            }
        }
        return newList;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_previous_section: {
                // These bounds checks repeat the enabling done in switchLesson. For example, with
                // 3 lessons at page 2, next does nothing.
                if (currentPage > 0) {
                    switchLesson(lessonList.get(currentPage - 1));
                }
                break;
            }
            case R.id.iv_next_section: {
                if (currentPage < lessonList.size() - 1) {
                    switchLesson(lessonList.get(currentPage + 1));
                }
                break;
            }


        }
    }

    private void switchLesson(TLesson lesson) {
        setHeaderCenterTextStr(lesson.getTitle());
        // indexOf compares with equals. A lesson equal to no entry gives -1: previous is disabled,
        // next stays enabled for a non-empty list, and next then opens entry 0.
        int currentIndex = lessonList.indexOf(lesson);
        ivPreviousSection.setEnabled(currentIndex > 0);
        ivNextSection.setEnabled(currentIndex < lessonList.size() - 1);

        currentPage = currentIndex;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The remove and the add share one transaction, so the container holds only one lesson
        // fragment at a time.
        if (currentFragment != null) {
            ft.remove(currentFragment);
        }

        BaseLearnLessonFragment fragment;

        // Browse mode 1 gets the video fragment; every other value falls through to the web
        // fragment.
        if (lesson.getBrowseMode() == 1) {
            fragment = new VideoLessonFragment();
        } else {
            fragment = new WebLessonFragment();
        }

        currentFragment = fragment;
        currentLesson = lesson;
        ft.add(R.id.fl_learn_lesson_container, fragment);
        ft.commit();
    }


}
