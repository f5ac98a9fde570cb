/*
 * Lesson viewer for a course passed as a serializable extra, with previous and next stepping plus
 * comment, note and download actions on the current lesson. Lessons with item type 2 are copied
 * out of the course. The starting lesson is the one passed in; otherwise, for a joined course, the
 * last studied lesson; otherwise the first. switchLesson picks a fragment by browse mode, gives it
 * the lesson and course, and records currentPage and currentLesson, which the click handler and
 * download dialog read. updateStudyTime reports study time and schedules itself again a minute
 * later through the handler, using the lesson id as the message code.
 */
package com.talnetec.ixvaren.ui.teaching.learn;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.teaching.biz.TeachingBiz1;
import com.talnetec.ixvaren.ui.teaching.course.AddCommentActivity;
import com.talnetec.ixvaren.ui.teaching.course.NoteListActivity;
import com.talnetec.ixvaren.ui.teaching.model.TCourse1;
import com.talnetec.ixvaren.ui.teaching.model.TLesson1;
import com.talnetec.ixvaren.ui.teaching.util.LessonFileUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LearnLessonActivity1 extends BaseHeaderActivity {

    private ImageView ivPreviousSection;
    private ImageView ivNextSection;

    private List<TLesson1> lessonList;
    private TLesson1 currentLesson;
    private Fragment currentFragment;
    private TCourse1 tCourse;
    private int currentPage = 0;

    private ImageView ivAddComment;

    private ImageView ivAddNote;
    private BizDataAsyncTask<Void> updateStudyTimeTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_lesson);

        setHeaderRightBgRes(R.drawable.icon_show_serving_detail_selector);

        initLearnLessonView();
        initLearnLessonData();
        setupEvents();
    }


    private void initLearnLessonData() {

        Intent i = getIntent();

        tCourse = (TCourse1) i.getSerializableExtra("tcourse");
        currentLesson = (TLesson1) i.getSerializableExtra("tlesson");

        fillterLessonList();

        // With no lesson entry and no current lesson there is nothing to show: the screen says so
        // and closes.
        if (currentLesson == null && lessonList.isEmpty()) {
            App.Logger.t(this, R.string.empty_lesson);
            finish();
            return;
        }

        if (currentLesson == null) {
            // Starts at the first lesson, then takes each lesson whose id equals the course's
            // last-study id. The loop never breaks, so the last match wins; with no match the
            // first lesson stays.
            if (tCourse.hasJoined()) {//学生,优先显示上次浏览的章节
                currentLesson = lessonList.get(0);
                for (TLesson1 lesson : lessonList) {
                    if (lesson.getId().equals(tCourse.getLastStudyId())) {
                        currentLesson = lesson;
                    }

                }

            } else {//其他非学生
                currentLesson = lessonList.get(0);
            }
        }

        switchLesson(currentLesson);
    }

    @Override
    protected void onClickHeaderRight() {
        super.onClickHeaderRight();
        showDownloadDialog();
    }

    public void showDownloadDialog() {
        //构建对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        DialogInterface.OnClickListener onClickListener = (new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // The URL is the cloud disk root with the current lesson's key as the sk
                    // parameter. It is read at click time, so it follows the lesson shown when the
                    // user taps.
                    String downLoadUrl = AppConfig.CLOUD_DISK_DOWNLOAD_SERVER_ROOT_URL + "?sk=" + currentLesson.getKey();
                    LessonFileUtil.openLessonFile(LearnLessonActivity1.this, downLoadUrl, currentLesson);
                    return;
                }
            }
        });

        // The menu has a single entry, so index 0 is always download.
        List<String> menuItems = new ArrayList<>();
        menuItems.add(getString(R.string.download));

        String[] menuStrItems = new String[menuItems.size()];

        for (int i = 0; i < menuItems.size(); i++) {
            menuStrItems[i] = menuItems.get(i);
        }

        builder.setItems(menuStrItems, onClickListener);

        //创建对话框
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void initLearnLessonView() {
        ivPreviousSection = (ImageView) findViewById(R.id.iv_previous_section);
        ivNextSection = (ImageView) findViewById(R.id.iv_next_section);
        ivAddComment = (ImageView) findViewById(R.id.iv_add_comment);
        ivAddNote = (ImageView) findViewById(R.id.iv_add_note);

    }


    private void setupEvents() {
        ivPreviousSection.setOnClickListener(this);
        ivNextSection.setOnClickListener(this);
        ivAddComment.setOnClickListener(this);
        ivAddNote.setOnClickListener(this);
    }

    /**
     * 过滤章节，只保留itemType为2的章节。
     */
    public void fillterLessonList() {

        // Copying the list means the removals below leave the course's own lesson list untouched.
        lessonList = new ArrayList<>(tCourse.getLessonList());

        // Removing through the iterator avoids a ConcurrentModificationException while filtering
        // in place.
        Iterator<TLesson1> iterator = lessonList.iterator();
        while (iterator.hasNext()) {
            TLesson1 lesson = iterator.next();
            if (lesson.getItemType() != 2) {
                iterator.remove();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_previous_section:
                if (currentPage > 0) {
                    switchLesson(lessonList.get(currentPage - 1));
                }
                break;
            case R.id.iv_next_section:
                if (currentPage < lessonList.size() - 1) {
                    switchLesson(lessonList.get(currentPage + 1));
                }
                break;
            case R.id.iv_add_comment:
                Intent intent2 = new Intent(this, AddCommentActivity.class);
                // The comment screen receives the course and only the lesson id, while the note
                // screen receives the whole lesson object.
                intent2.putExtra("tcourse", tCourse);
                intent2.putExtra("tlesson_id", currentLesson.getId());
                startActivity(intent2);

                break;
            case R.id.iv_add_note:

                Intent intent = new Intent(this, NoteListActivity.class);
                intent.putExtra("tcourse", tCourse);
                intent.putExtra("tlesson", currentLesson);
                startActivity(intent);
                break;

        }
    }

    private void switchLesson(final TLesson1 lesson) {
        setHeaderCenterTextStr(lesson.getTitle());
        // indexOf uses equals. If the lesson passed in matches no entry, the index is -1: previous
        // is disabled and next opens entry 0.
        int currentIndex = lessonList.indexOf(lesson);
        ivPreviousSection.setEnabled(currentIndex > 0);
        ivNextSection.setEnabled(currentIndex < lessonList.size() - 1);

        currentPage = currentIndex;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (currentFragment != null) {
            ft.remove(currentFragment);
        }

        BaseLearnLessonFragment fragment;

        // Mode 1 is video, 2 web, 3 image; any other value gets the fallback fragment, which only
        // offers a file download.
        if (lesson.getBrowseMode() == 1) {
            fragment = new VideoLessonFragment();
        } else if (lesson.getBrowseMode() == 2) {
            fragment = new WebLessonFragment();
        } else if (lesson.getBrowseMode() == 3) {
            fragment = new ImageLessonFragment();

        } else {
            fragment = new UnKnownLessonFragment();
        }


        // Lesson and course are set before the transaction adds the fragment, so they are in place
        // before the fragment prepares its data.
        fragment.setLesson(lesson);
        fragment.setCourse(tCourse);
        currentFragment = fragment;
        currentLesson = lesson;

        ft.add(R.id.fl_learn_lesson_container, fragment);
        ft.commit();
    }

    private void updateStudyTime(final String lesstonId) {
        updateStudyTimeTask = new BizDataAsyncTask<Void>(true) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // The next report is scheduled only after upTime returns without throwing; a
                // failure ends the one-minute cycle.
                TeachingBiz1.upTime(lesstonId, tCourse.getId());
                try {
                    // The id travels as the message code: "42" becomes what 42, and handleMessage
                    // turns it back into "42". A non-numeric id throws NumberFormatException,
                    // which is swallowed here and stops the cycle. Leading zeros are lost, so
                    // "007" comes back as "7".
                    handler.sendEmptyMessageDelayed(Integer.valueOf(lesstonId), 60 * 1000);
                } catch (Exception e) {

                }
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void aVoid) {
            }
        };

        updateStudyTimeTask.execute();
    }

    @Override
    protected void onDestroy() {
        // cancel(true) also interrupts the background work if the task is running.
        if (updateStudyTimeTask != null) {
            updateStudyTimeTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Created while the activity is being constructed, so the handler is bound to the main
     * thread's looper. Each delayed message starts a new report for the lesson id it carries.
     */
    public Handler handler = new Handler() {

        // 重写消息处理函数
        @Override
        public void handleMessage(Message msg) {
            updateStudyTime(msg.what + "");
        }
    };

}
