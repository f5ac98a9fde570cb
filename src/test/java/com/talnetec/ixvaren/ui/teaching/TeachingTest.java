/*
 * Drives the Teaching tab of MainActivity and the screens it starts under Robolectric, against a
 * StubServer reset and signed in before each test. The helpers open the tab through the tab
 * manager's fourth item, find fragments by class, and read lists through their wrapped adapters,
 * joining visible TextView texts into strings compared with List.toString. Each started activity
 * is taken as an intent from the previous activity's shadow and then built and set up by next, so
 * a flow is walked screen by screen. Results are checked both in the views and by counting rows in
 * server.store tables, with every asynchronous step bounded by TestSupport.waitFor.
 */
package com.talnetec.ixvaren.ui.teaching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.ui.MainActivity;
import com.talnetec.ixvaren.im.service.IMService;
import com.talnetec.ixvaren.ui.teaching.course.AddCommentActivity;
import com.talnetec.ixvaren.ui.teaching.course.AddNoteActivity;
import com.talnetec.ixvaren.ui.teaching.course.AddProblemActivity;
import com.talnetec.ixvaren.ui.teaching.course.AllReplyActivity;
import com.talnetec.ixvaren.ui.teaching.course.AskTeacherQuastionActivity;
import com.talnetec.ixvaren.ui.teaching.course.CourseDetailActivity1;
import com.talnetec.ixvaren.ui.teaching.course.CourseMemberActivity;
import com.talnetec.ixvaren.ui.teaching.course.CourseMessageListActivity;
import com.talnetec.ixvaren.ui.teaching.course.CourseMessageSettingActivity;
import com.talnetec.ixvaren.ui.teaching.course.NoteListActivity;
import com.talnetec.ixvaren.ui.teaching.course.PublishTeacherTalkActivity;
import com.talnetec.ixvaren.ui.teaching.course.TProblemDetailActivity;
import com.talnetec.ixvaren.ui.teaching.course.TProblemListActivity;
import com.talnetec.ixvaren.ui.teaching.course.CourseSpaceFragment;
import com.talnetec.ixvaren.ui.teaching.learn.LearnLessonActivity;
import com.talnetec.ixvaren.ui.teaching.learn.LearnLessonActivity1;
import com.talnetec.ixvaren.ui.teaching.pref.TeachingPreference;
import com.talnetec.ixvaren.ui.teaching.teacher.TeacherDetailActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import tv.danmaku.ijk.media.player.videoview.IjkVideoView;

/**
 * The Teaching tab (jobs T1 to T8) from the main screen, against the stand-in server, as the
 * student lisi: spaces, a course space and its tabs, learning lessons, comments and notes,
 * questions, a teacher's space, search, and course chat.
 */
@RunWith(RobolectricTestRunner.class)
public class TeachingTest {

    /**
     * Returned by TestSupport.reset; tests seed or trim its tables and count rows in them to check
     * what the app stored.
     */
    private StubServer server;
    /**
     * Replaced by every openTeachingTab and restart; teaching() reads the current MainActivity
     * from it, so it must be set before that helper runs.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.reset();
        TestSupport.signIn("lisi");
    }

    // ------------------------------------------------------------------ helpers

    /** Starts the main screen, opens the Teaching tab and waits for its spaces. */
    private TeachingFragment openTeachingTab() throws Exception {
        // setup() takes the activity through create, start and resume before the tab item is
        // clicked.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Item 3 of the tab manager opens the Teaching tab and attaches TeachingFragment.
        main.get().getTabManager().getItemAt(3).performClick();
        // Ready once TeachingFragment is attached, has its view and its space TabLayout has at
        // least one tab; the && order keeps spaceTabs from running on a missing fragment or view.
        TestSupport.waitFor(() -> teaching() != null && teaching().getView() != null && spaceTabs().getTabCount() > 0);
        return teaching();
    }

    /**
     * Destroys the current main screen and opens a new one, so whatever is seen afterwards must
     * have been kept outside the destroyed activity.
     */
    private void restart() throws Exception {
        main.pause().stop().destroy();
        openTeachingTab();
    }

    /**
     * Looked up again on every call, so it follows main after a restart; null until the fragment
     * is attached.
     */
    private TeachingFragment teaching() {
        return find(main.get(), TeachingFragment.class);
    }

    /**
     * Throws if the fragment or its view is missing, which is why the waits check those first.
     */
    private TabLayout spaceTabs() {
        return (TabLayout) teaching().getView().findViewById(R.id.tablayout_space);
    }

    /**
     * Same joined form as the other list helpers, e.g. "[高等数学, 大学英语]".
     */
    private String spaceTitles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < spaceTabs().getTabCount(); i++) {
            titles.add(String.valueOf(spaceTabs().getTabAt(i).getText()));
        }
        return titles.toString();
    }

    /** The first page of the tab, the course space of 高等数学, once loaded. */
    private View courseSpace() throws Exception {
        // Waits until the CourseSpaceFragment among the Teaching fragment's children has its
        // lesson list and has hidden its prompt view, which marks the end of loading.
        TestSupport.waitFor(() -> {
            CourseSpaceFragment f = find(teaching().getChildFragmentManager(), CourseSpaceFragment.class);
            return f != null && f.getView() != null && f.getView().findViewById(R.id.lv_lesson) != null
                    && f.getView().findViewById(R.id.prompt_view).getVisibility() == View.GONE;
        });
        // Looked up again after the wait, because the f found inside the lambda is local to it.
        return find(teaching().getChildFragmentManager(), CourseSpaceFragment.class).getView();
    }

    /**
     * Convenience overload that searches the activity's own fragment manager.
     */
    private static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(android.support.v4.app.FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        return null;
    }

    /** The texts of the TextViews of a view tree, in order. */
    private static String texts(View view) {
        List<String> texts = new ArrayList<>();
        // The collected texts come out in depth-first order, the order of the views in the tree.
        collect(view, texts);
        return texts.toString();
    }

    /**
     * Only visible, non-empty TextViews count, and EditTexts are skipped so typed input is not
     * read as shown content. Visibility is each view's own, so a visible TextView inside a GONE
     * parent is still collected.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && !(view instanceof EditText) && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Recurses into every child in index order, so texts of nested rows keep their layout
        // order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The list's own adapter, without the header and footer of a BaseListView. */
    private static ListAdapter adapter(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A list without header or footer returns its adapter unchanged.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /**
     * Zero while the list has no adapter yet, so waits on row counts can start before anything has
     * loaded.
     */
    private static int rows(ListView list) {
        return adapter(list) == null ? 0 : adapter(list).getCount();
    }

    /** The texts of every row of a list, as its adapter draws them. */
    private static String rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows(list); i++) {
            collect(adapter(list).getView(i, null, list), texts);
        }
        return texts.toString();
    }

    /** The row of a list (as its adapter draws it) whose texts contain text. */
    private static View row(ListView list, String text) {
        for (int i = 0; i < rows(list); i++) {
            View row = adapter(list).getView(i, null, list);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text + " in " + rowTexts(list));
    }

    /** The row of a list as it is shown, after laying the list out. */
    private static View shownRow(ListView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " shown");
    }

    /**
     * Turns row's AssertionError into false so the lookup can be polled inside waits.
     */
    private static boolean hasRow(ListView list, String text) {
        try {
            row(list, text);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    /** Starts the activity the last click asked for. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Presses OK on the latest AlertDialog, then runs the main looper's pending work so the
     * button's effects have happened on return.
     */
    private static void clickOk() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper's clock; true, for use in conditions. */
    private static boolean idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        return true;
    }

    /**
     * Counts the rows of a store table that pass the filter; the tests compare the count with how
     * many records an action should leave.
     */
    private int count(String table, Predicate<JsonObject> filter) {
        int n = 0;
        for (JsonElement e : server.store.table(table)) {
            if (filter.test(e.getAsJsonObject())) {
                n++;
            }
        }
        return n;
    }

    /**
     * Sets the text of the EditText with the given id as typed input, ready for the send or save
     * click that follows.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void spacesAreShownAddedRemovedAndTheChoiceKept() throws Exception {
        openTeachingTab();
        // first run: the joined courses; the followed teacher waits among the other spaces
        assertEquals("[高等数学, 大学英语]", spaceTitles());

        View tab = teaching().getView();
        tab.findViewById(R.id.iv_edit_space).performClick();
        ViewGroup more = (ViewGroup) tab.findViewById(R.id.ll_more_spaces);
        // The panel of other spaces holds the followed teacher and an add entry; the first child's
        // action moves the teacher into the added spaces.
        assertEquals("[教师：王老师, 添加]", texts(more));
        more.getChildAt(0).findViewById(R.id.tv_space_action).performClick();
        // a layout pass with the panel open (as when the keyboard resizes the screen) leaves the pager as it was
        tab.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        // Done applies the edit, putting the teacher's space after the two courses.
        tab.findViewById(R.id.tv_edit_space_done).performClick();
        assertEquals("[高等数学, 大学英语, 王老师]", spaceTitles());

        // The same three spaces after a restart show the choice was kept, not just shown.
        restart();
        assertEquals("[高等数学, 大学英语, 王老师]", spaceTitles());

        tab = teaching().getView();
        tab.findViewById(R.id.iv_edit_space).performClick();
        ViewGroup added = (ViewGroup) tab.findViewById(R.id.ll_added_spaces);
        // Child 2 of the added spaces is the teacher's, third after the two courses; its action
        // removes it.
        added.getChildAt(2).findViewById(R.id.tv_space_action).performClick();
        tab.findViewById(R.id.tv_edit_space_done).performClick();
        assertEquals("[高等数学, 大学英语]", spaceTitles());

        // A second restart checks that the removal was kept as well.
        restart();
        assertEquals("[高等数学, 大学英语]", spaceTitles());
    }

    @Test
    public void courseSpaceShowsLessonsSummaryCommentsAndNotes() throws Exception {
        openTeachingTab();
        View course = courseSpace();
        // rowTexts takes every text of every row, chapter and lessons alike, in adapter order.
        assertEquals("[函数与极限, 函数, 函数的概念, 函数的性质, 极限的图示, 习题答案]",
                rowTexts((ListView) course.findViewById(R.id.lv_lesson)));
        assertEquals("[继续学习]", texts(course.findViewById(R.id.ll_action)));

        // The looper is idled so the tab switch has been processed before the summary is read.
        course.findViewById(R.id.rb_introduction).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("函数、极限、导数与积分。", ((TextView) course.findViewById(R.id.tv_summary)).getText().toString());

        course.findViewById(R.id.rb_comment).performClick();
        // The comment list is looked up before its rows are read, since it may not exist when the
        // wait starts.
        TestSupport.waitFor(() -> course.findViewById(R.id.lv_comment) != null
                && hasRow((ListView) course.findViewById(R.id.lv_comment), "讲得很清楚"));

        course.findViewById(R.id.rb_note).performClick();
        TestSupport.waitFor(() -> course.findViewById(R.id.lv_note) != null
                && hasRow((ListView) course.findViewById(R.id.lv_note), "函数是一种对应关系"));
        // On the notes tab the 继续学习 action bar is hidden.
        assertEquals(View.GONE, course.findViewById(R.id.ll_action).getVisibility());
    }

    @Test
    public void lessonsAreLearnedAsVideoWebPageImageAndDownloadedFile() throws Exception {
        openTeachingTab();
        // The continue-learning action starts LearnLessonActivity1, which is then built from the
        // recorded intent.
        courseSpace().findViewById(R.id.ll_action).performClick();
        LearnLessonActivity1 learn = next(main.get(), LearnLessonActivity1.class).get();

        // the first lesson plays in the video view from the cloud disk
        IjkVideoView video = (IjkVideoView) learn.findViewById(R.id.videoview);
        TestSupport.waitFor(() -> shadowOf(video).getVideoPath() != null);
        // The video comes from the StubServer's cloud disk download URL with key lesson3.
        assertEquals(server.base() + "clouddisk/download/?sk=lesson3", shadowOf(video).getVideoPath());

        // a slide deck opens as the server's preview page
        learn.findViewById(R.id.iv_next_section).performClick();
        TestSupport.waitFor(() -> learn.findViewById(R.id.web_view) != null
                && shadowOf((WebView) learn.findViewById(R.id.web_view)).getLastLoadedUrl() != null);
        assertEquals(server.base() + "teaching/preview/4",
                shadowOf((WebView) learn.findViewById(R.id.web_view)).getLastLoadedUrl());

        // a picture is fetched and shown (the image loader batches its results after a short delay)
        learn.findViewById(R.id.iv_next_section).performClick();
        // idleFor advances the clock 100 ms on each poll so the image loader's delayed batch can
        // run; the photo view keeps the URL it shows as a tag under convertview_clicklistener_tag.
        TestSupport.waitFor(() -> idleFor(100) && learn.findViewById(R.id.photo_view) != null
                && (server.base() + "clouddisk/download/?sk=lesson5").equals(
                learn.findViewById(R.id.photo_view).getTag(R.string.convertview_clicklistener_tag)));

        // another file is downloaded after asking, and handed to an app that opens it
        learn.findViewById(R.id.iv_next_section).performClick();
        // The file lesson is ready once its download button exists and its prompt view is gone.
        TestSupport.waitFor(() -> learn.findViewById(R.id.iv_lesson_file_download) != null
                && learn.findViewById(R.id.nf_prompt_view).getVisibility() == View.GONE);
        learn.findViewById(R.id.iv_lesson_file_download).performClick();
        // clickOk confirms the question asked before downloading.
        clickOk();
        Intent[] opened = new Intent[1];
        // The assignment inside the condition keeps the intent, because getNextStartedActivity
        // consumes it.
        TestSupport.waitFor(() -> (opened[0] = shadowOf(learn).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        // The intent's data path is the downloaded file: its name must end with the lesson file's
        // name and it must not be empty.
        File file = new File(opened[0].getData().getPath());
        assertTrue(file.getName().endsWith("_习题答案.zip"));
        assertTrue(file.length() > 0);
        // each lesson learned was recorded; the last one is the course's last studied lesson
        assertEquals(6, server.store.find("t_students", "id", 1).get("last_study_id").getAsInt());
    }

    @Test
    public void olderLessonScreenIsCreatedWithItsButtons() throws Exception {
        // as LessonAdapter starts it: the tapped lesson and the outline, as JSON
        String lesson = "{\"id\":3,\"itemType\":\"lesson\",\"type\":\"text\",\"title\":\"函数的概念\"}";
        // The intent carries the tapped lesson and a one-item outline as JSON strings under
        // tlesson_json and tlesson_list_json.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearnLessonActivity.class)
                .putExtra("tlesson_json", lesson).putExtra("tlesson_list_json", "[" + lesson + "]");
        // created only: the lesson fragment it adds is not handed its lesson
        LearnLessonActivity learn = Robolectric.buildActivity(LearnLessonActivity.class, intent).create().get();
        // The header shows the title taken from tlesson_json.
        assertEquals("函数的概念", ((TextView) learn.findViewById(R.id.header_center)).getText().toString());
    }

    @Test
    public void olderLessonScreenOfACourseWithoutLessonsSaysSoAndCloses() throws Exception {
        // as CourseDetailActivity starts it before learning began: the outline only, here one chapter
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearnLessonActivity.class)
                .putExtra("tlesson_list_json", "[{\"id\":1,\"itemType\":\"chapter\",\"type\":\"chapter\",\"title\":\"函数与极限\"}]");
        // The outline has a chapter and no lesson, so during setup the screen shows the "该课程还没有课件"
        // toast and finishes.
        LearnLessonActivity learn = Robolectric.buildActivity(LearnLessonActivity.class, intent).setup().get();
        assertEquals("该课程还没有课件", ShadowToast.getTextOfLatestToast());
        assertTrue(learn.isFinishing());
    }

    @Test
    public void joinedCourseWithoutLessonsSaysSoInsteadOfShowingALesson() throws Exception {
        // lisi's only course is one whose teacher has put up no lessons yet
        server.store.remove("t_students", 1);
        server.store.remove("t_students", 2);
        JsonObject student = new JsonObject();
        student.addProperty("course_id", 4);
        student.addProperty("user_id", 2);
        student.addProperty("last_study_id", 0);
        server.store.insert("t_students", student);
        openTeachingTab();
        // The continue-learning action still starts the learn screen, which must detect the empty
        // course itself.
        courseSpace().findViewById(R.id.ll_action).performClick();
        LearnLessonActivity1 learn = next(main.get(), LearnLessonActivity1.class).get();
        assertEquals("该课程还没有课件", ShadowToast.getTextOfLatestToast());
        assertTrue(learn.isFinishing());
    }

    @Test
    public void lessonIsCommentedAndANoteAddedAndEdited() throws Exception {
        openTeachingTab();
        courseSpace().findViewById(R.id.ll_action).performClick();
        LearnLessonActivity1 learn = next(main.get(), LearnLessonActivity1.class).get();

        learn.findViewById(R.id.iv_add_comment).performClick();
        AddCommentActivity comment = next(learn, AddCommentActivity.class).get();
        type(comment, R.id.et_question_content, "这一节很有用");
        // header_right sends the comment; the screen finishes once the server has accepted it.
        comment.findViewById(R.id.header_right).performClick();
        TestSupport.waitFor(comment::isFinishing);
        // Exactly one matching row: the comment was stored once, with mapping_id "3" and user_id
        // 2.
        assertEquals(1, count("t_comments", c -> c.get("content").getAsString().equals("这一节很有用")
                && c.get("mapping_id").getAsString().equals("3") && c.get("user_id").getAsInt() == 2));

        learn.findViewById(R.id.iv_add_note).performClick();
        // The add-note icon opens the note list, which already shows the seeded note.
        Activity notes = next(learn, NoteListActivity.class).get();
        ListView noteList = (ListView) notes.findViewById(R.id.lv);
        TestSupport.waitFor(() -> hasRow(noteList, "函数是一种对应关系"));
        notes.findViewById(R.id.header_right).performClick();
        // header_right on the list opens an empty AddNoteActivity; after saving, the list shows
        // the new note without being reopened.
        Activity add = next(notes, AddNoteActivity.class).get();
        type(add, R.id.et_question_content, "定义域和值域");
        add.findViewById(R.id.header_right).performClick();
        TestSupport.waitFor(() -> hasRow(noteList, "定义域和值域"));

        // Clicking a note row opens AddNoteActivity again, this time filled with the note's text
        // for editing.
        row(noteList, "定义域和值域").performClick();
        Activity edit = next(notes, AddNoteActivity.class).get();
        assertEquals("定义域和值域", ((EditText) edit.findViewById(R.id.et_question_content)).getText().toString());
        type(edit, R.id.et_question_content, "定义域、值域和对应法则");
        edit.findViewById(R.id.header_right).performClick();
        TestSupport.waitFor(() -> hasRow(noteList, "定义域、值域和对应法则"));
        // The edit replaced the note instead of adding one: the old text is gone from the list and
        // the table holds the new text once.
        assertFalse(hasRow(noteList, "定义域和值域"));
        assertEquals(1, count("t_notes", n -> n.get("note_text").getAsString().equals("定义域、值域和对应法则")));
    }

    @Test
    public void emptyCommentIsRefusedWithoutSending() throws Exception {
        openTeachingTab();
        courseSpace().findViewById(R.id.ll_action).performClick();
        LearnLessonActivity1 learn = next(main.get(), LearnLessonActivity1.class).get();
        learn.findViewById(R.id.iv_add_comment).performClick();
        AddCommentActivity comment = next(learn, AddCommentActivity.class).get();

        // Text made only of spaces counts as empty, so sending is refused.
        type(comment, R.id.et_question_content, "   ");
        comment.findViewById(R.id.header_right).performClick();
        // The looper is idled so the refusal's toast has been shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(comment.isFinishing());
        // The comment table still has just one row, so nothing reached the server.
        assertEquals(1, server.store.table("t_comments").size());
    }

    @Test
    public void questionIsAskedAnsweredAndAReplyAddedAndDeleted() throws Exception {
        openTeachingTab();
        // The course-message icon opens the course's question list.
        courseSpace().findViewById(R.id.iv_teahing_course_msg).performClick();
        Activity problems = next(main.get(), TProblemListActivity.class).get();
        ListView problemList = (ListView) problems.findViewById(R.id.lv_problem);
        TestSupport.waitFor(() -> hasRow(problemList, "极限存在的条件？"));

        problems.findViewById(R.id.header_right).performClick();
        Activity ask = next(problems, AddProblemActivity.class).get();
        type(ask, R.id.et_question_title, "导数的几何意义");
        type(ask, R.id.et_question_content, "是切线的斜率吗？");
        // header_right submits the question; the list then shows it without being reopened.
        ask.findViewById(R.id.header_right).performClick();
        TestSupport.waitFor(() -> hasRow(problemList, "导数的几何意义"));

        row(problemList, "导数的几何意义").performClick();
        Activity detail = next(problems, TProblemDetailActivity.class).get();
        // The detail screen loads the question from the server, so its content is waited for.
        TestSupport.waitFor(() -> "是切线的斜率吗？".equals(
                ((TextView) detail.findViewById(R.id.tv_quizzer_content)).getText().toString()));
        type(detail, R.id.et_write_answer_content, "是的");
        // Publishing an answer refreshes the answer list and the answer count, checked right
        // after.
        detail.findViewById(R.id.tv_publish_comment).performClick();
        ListView answers = (ListView) detail.findViewById(R.id.lv_answer);
        TestSupport.waitFor(() -> hasRow(answers, "是的"));
        assertEquals("1个回答", ((TextView) detail.findViewById(R.id.tv_answerer_number)).getText().toString());

        // The reply link on the answer row opens all replies with the input prefilled as a reply
        // to the answer's author.
        row(answers, "是的").findViewById(R.id.tv_reply).performClick();
        Activity replies = next(detail, AllReplyActivity.class).get();
        EditText input = (EditText) replies.findViewById(R.id.et_write_reply_content);
        assertEquals("回复 李四：", input.getText().toString());
        // append keeps the prefill, so the stored reply text is the prefix followed by 谢谢.
        input.append("谢谢");
        replies.findViewById(R.id.tv_publish_reply).performClick();
        ListView replyList = (ListView) replies.findViewById(R.id.lv_reply);
        TestSupport.waitFor(() -> hasRow(replyList, "回复 李四：谢谢"));
        assertEquals(1, count("t_replies", r -> r.get("reply_text").getAsString().equals("回复 李四：谢谢")));

        // A long click on a row attached to the list asks for confirmation; clickOk deletes the
        // reply.
        shownRow(replyList, "回复 李四：谢谢").performLongClick();
        clickOk();
        TestSupport.waitFor(() -> rows(replyList) == 0);
        // Deleting removes the reply from the list and from the server table alike.
        assertEquals(0, server.store.table("t_replies").size());
        // the header counts the replies left, as after adding one
        assertEquals("全部回复(0)", ((TextView) replies.findViewById(R.id.header_center)).getText().toString());
    }

    @Test
    public void teacherIsFollowedAndAskedAndATalkPublishedInTheirSpace() throws Exception {
        openTeachingTab();
        // The header search opens SearchTeachingActivity from the Teaching tab.
        teaching().getView().findViewById(R.id.ll_header_search).performClick();
        Activity search = next(main.get(), SearchTeachingActivity.class).get();
        type(search, R.id.edt_search, "张三");
        search.findViewById(R.id.tv_search).performClick();
        ListView results = (ListView) search.findViewById(R.id.lv_course);
        TestSupport.waitFor(() -> hasRow(results, "张三"));
        // Clicking the teacher's result opens that teacher's page.
        row(results, "张三").performClick();
        Activity teacher = next(search, TeacherDetailActivity.class).get();

        // The teacher page is ready once its file list shows the seeded file.
        TestSupport.waitFor(() -> teacher.findViewById(R.id.lv_file) != null
                && hasRow((ListView) teacher.findViewById(R.id.lv_file), "高数讲义.pdf"));
        assertEquals("张三", ((TextView) teacher.findViewById(R.id.tv_teacher_name)).getText().toString());
        View follow = teacher.findViewById(R.id.iv_user_follow);
        assertFalse(follow.isSelected());
        // Following selects the icon after the server call and stores one t_follows row for user 2
        // and teacher 1.
        follow.performClick();
        TestSupport.waitFor(follow::isSelected);
        assertEquals(1, count("t_follows", f -> f.get("user_id").getAsInt() == 2 && f.get("teacher_id").getAsInt() == 1));

        teacher.findViewById(R.id.rb_discuss).performClick();
        TestSupport.waitFor(() -> teacher.findViewById(R.id.lv_talk) != null
                && hasRow((ListView) teacher.findViewById(R.id.lv_talk), "期中安排"));
        ListView talks = (ListView) teacher.findViewById(R.id.lv_talk);
        View add = teacher.findViewById(R.id.ll_talk_add);
        // The add button on the discuss tab is visible for this teacher's space.
        assertEquals(View.VISIBLE, add.getVisibility());

        // The add button opens a popup, whose content view holds the entries to ask a question or
        // publish a talk.
        add.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_ask_quastion).performClick();
        Activity ask = next(teacher, AskTeacherQuastionActivity.class).get();
        type(ask, R.id.et_question_title, "第三题");
        type(ask, R.id.et_question_content, "怎么做？");
        ask.findViewById(R.id.header_right).performClick();
        // A question appears in the talk list as its title after the 提问： prefix.
        TestSupport.waitFor(() -> hasRow(talks, "提问：第三题"));

        add.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_publish_talk).performClick();
        Activity publish = next(teacher, PublishTeacherTalkActivity.class).get();
        type(publish, R.id.et_talk_title, "复习资料");
        type(publish, R.id.et_talk_content, "大家分享一下笔记");
        publish.findViewById(R.id.header_right).performClick();
        TestSupport.waitFor(() -> hasRow(talks, "复习资料"));
        // After the question and the published talk, t_talks holds three rows for target 1.
        assertEquals(3, count("t_talks", t -> t.get("target_id").getAsInt() == 1));
    }

    @Test
    public void coursesAndTeachersAreSearchedWithTheirMoreListsAndATopic() throws Exception {
        openTeachingTab();
        teaching().getView().findViewById(R.id.ll_header_search).performClick();
        Activity search = next(main.get(), SearchTeachingActivity.class).get();
        ListView list = (ListView) search.findViewById(R.id.lv_course);

        // before a search: the topics
        TestSupport.waitFor(() -> hasRow(list, "计算机专题"));
        row(list, "计算机专题").performClick();
        Activity topic = next(search, TopicCourseActivity1.class).get();
        ListView topicCourses = (ListView) topic.findViewById(R.id.lv_course);
        // The topic's page lists five courses, one of them 数据结构.
        TestSupport.waitFor(() -> rows(topicCourses) == 5);
        assertTrue(hasRow(topicCourses, "数据结构"));

        type(search, R.id.edt_search, "程序设计");
        search.findViewById(R.id.tv_search).performClick();
        // A course search whose results go on past what is shown ends the list with a 更多课程 row,
        // four rows in all here.
        TestSupport.waitFor(() -> hasRow(list, "更多课程"));
        assertEquals(4, rows(list));
        row(list, "更多课程").performClick();
        Activity moreCourses = next(search, SearchMoreCourseActivity.class).get();
        ListView courses = (ListView) moreCourses.findViewById(R.id.lv_course);
        // The more-courses page lists four courses, among them 程序设计实践.
        TestSupport.waitFor(() -> rows(courses) == 4);
        assertTrue(hasRow(courses, "程序设计实践"));

        type(search, R.id.edt_search, "老师");
        search.findViewById(R.id.tv_search).performClick();
        // A teacher search likewise ends with a 更多教师 row that opens the full teacher list.
        TestSupport.waitFor(() -> hasRow(list, "更多教师"));
        row(list, "更多教师").performClick();
        Activity moreTeachers = next(search, SearchMoreTeacherActivity.class).get();
        ListView teachers = (ListView) moreTeachers.findViewById(R.id.lv_teacher);
        TestSupport.waitFor(() -> rows(teachers) == 4);
        assertTrue(hasRow(teachers, "钱老师"));
    }

    @Test
    public void courseChatSendsReceivesThroughThePushAndIsMutedAndLeft() throws Exception {
        // The main screen is built by hand here instead of through openTeachingTab, so the push
        // service can be started before the tab is opened.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // the system's part: the push service MainActivity asked for
        TestSupport.startPushService();
        main.get().getTabManager().getItemAt(3).performClick();
        TestSupport.waitFor(() -> teaching() != null && teaching().getView() != null && spaceTabs().getTabCount() > 0);

        // the teacher writes before the chat is open: the Teaching tab of the main screen counts it
        publishAsTeacher("同学们好");
        TextView tabCount = (TextView) main.get().getTabManager().getItemAt(3).findViewById(R.id.tv_tab_new_count);
        TestSupport.waitFor(() -> tabCount.getVisibility() == View.VISIBLE && "1".equals(tabCount.getText().toString()));

        teaching().getView().findViewById(R.id.header_right).performClick();
        Activity groups = next(main.get(), TeachingMessageGroupActivity.class).get();
        ListView groupList = (ListView) groups.findViewById(R.id.lv_teaching_msg_group);
        TestSupport.waitFor(() -> rows(groupList) > 0 && hasRow(groupList, "高等数学"));
        // The group row previews the last message as its sender, a full-width colon and its
        // content.
        assertTrue(texts(row(groupList, "高等数学")).contains("张三：同学们好"));

        row(groupList, "高等数学").performClick();
        Activity chat = next(groups, CourseMessageListActivity.class).get();
        ListView messages = (ListView) chat.findViewById(R.id.lv_course);
        // an empty message is refused with a prompt
        chat.findViewById(R.id.btn_send).performClick();
        // The empty send is refused on the spot, without a wait.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        type(chat, R.id.edt_content, "老师好");
        chat.findViewById(R.id.btn_send).performClick();
        // Both the stored row and the shown row are required, so the message went to the server
        // and the list was updated.
        TestSupport.waitFor(() -> count("t_course_messages", m -> m.get("content").getAsString().equals("老师好")
                && m.get("user_id").getAsInt() == 2) == 1 && hasRow(messages, "老师好"));

        // the teacher writes; the message comes through the teaching push
        publishAsTeacher("上课了");
        // The teacher's second message must appear in the open chat with no action by the student.
        TestSupport.waitFor(() -> hasRow(messages, "上课了"));

        chat.findViewById(R.id.header_right).performClick();
        Activity settings = next(chat, CourseMessageSettingActivity.class).get();
        android.widget.GridView members = (android.widget.GridView) settings.findViewById(R.id.gv_members);
        TestSupport.waitFor(() -> members.getAdapter() != null);
        // Member names are read from the grid adapter's own cells, in adapter order.
        assertEquals("[张三, 李四, 王五]", memberNames(members));

        settings.findViewById(R.id.tv_join_lesson).performClick();
        Activity detail = next(settings, CourseDetailActivity1.class).get();
        TestSupport.waitFor(() -> detail.findViewById(R.id.lv_lesson) != null);

        // Toggling the switch turns off new-message notices for course 1, kept in
        // TeachingPreference.
        settings.findViewById(R.id.switch_new_msg_notice).performClick();
        assertFalse(TeachingPreference.getCourseMessageIfNotify(1));

        // The member list is opened directly with the settings screen's tcourse extra and must
        // show all three members.
        Intent all = new Intent(settings, CourseMemberActivity.class).putExtra("tcourse", settings.getIntent().getStringExtra("tcourse"));
        ListView memberList = (ListView) Robolectric.buildActivity(CourseMemberActivity.class, all).setup().get()
                .findViewById(R.id.lv_course_member);
        TestSupport.waitFor(() -> rows(memberList) == 3);

        // Leaving needs a confirmation; after it, the enrolment row for course 1 and user 2 is
        // gone and both the settings and the chat screens finish.
        settings.findViewById(R.id.btn_exit).performClick();
        clickOk();
        TestSupport.waitFor(settings::isFinishing);
        assertEquals(0, count("t_students", st -> st.get("course_id").getAsInt() == 1 && st.get("user_id").getAsInt() == 2));
        assertTrue(chat.isFinishing());
    }

    /**
     * Issues a token for user 1 and posts a message to course 1 through the server's publish
     * endpoint with OkHttp, blocking until the response comes; the response is closed without its
     * body being read.
     */
    private void publishAsTeacher(String content) throws Exception {
        String token = server.store.issueToken(1);
        okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(server.base() + "teaching/index.php/Api/TMessage/publish")
                .post(new okhttp3.FormBody.Builder().add("token", token).add("course_id", "1")
                        .add("content", content).build()).build()).execute();
        response.close();
    }

    /**
     * Draws each grid cell through the adapter and reads its tv_name, joining the names in adapter
     * order.
     */
    private static String memberNames(android.widget.GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_name)).getText().toString());
        }
        return names.toString();
    }
}
