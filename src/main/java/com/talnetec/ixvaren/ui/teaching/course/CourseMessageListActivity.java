package com.talnetec.ixvaren.ui.teaching.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.ixvaren.android.utils.SoftInputUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.EasyLocalTask;
import com.talnetec.ixvaren.im.manager.MessageNotificationManager;
import com.talnetec.ixvaren.im.model.IMRelatedActivityStatus;
import com.talnetec.ixvaren.local.data.TCourseMessageGroupDao;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.teaching.event.ClearNotificationEvent;
import com.talnetec.ixvaren.ui.teaching.event.InsertOrUpdateTcourseOrTCourseMsgEvent;
import com.talnetec.ixvaren.ui.teaching.event.OnClearedTCourseMessageEvent;
import com.talnetec.ixvaren.ui.teaching.event.RemoveSpaceEvent;
import com.talnetec.ixvaren.ui.teaching.event.UpdateIMRelatedActivityStatusEvent;
import com.talnetec.ixvaren.ui.teaching.event.UpdateNewTechingMessageCount;
import com.talnetec.ixvaren.ui.teaching.message.PublishTCourseMessageHelper;
import com.talnetec.ixvaren.ui.teaching.model.TCourse;
import com.talnetec.ixvaren.ui.teaching.model.TCourseMessage;
import com.talnetec.ixvaren.ui.teaching.model.TSpace;
import com.talnetec.ixvaren.ui.teaching.view.CourseMessageAdapter;
import com.talnetec.ixvaren.ui.teaching.view.CourseMessageListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Course chat screen. Its IMRelatedActivityStatus is reposted on create, resume, pause and
 * destroy, so subscribers always see whether it is open and in the foreground.
 */
public class CourseMessageListActivity extends BaseHeaderActivity {
    public PublishTCourseMessageHelper publishHelper;
    private CourseMessageListView lvCourse;
    private EditText edtContent;
    private TCourse course;
    private CourseMessageAdapter adapter;
    private List<BaseModel> msgList;
    private IMRelatedActivityStatus activityStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_message_list);
        setHeaderRightBgRes(R.drawable.msg_members_selector);

        Gson gson = new GsonBuilder().create();
        course = gson.fromJson(getIntent().getStringExtra("tcourse"),
                TCourse.class);

        // The status starts as open and in the foreground and is posted before the views are
        // built.
        activityStatus = new IMRelatedActivityStatus(
                IMRelatedActivityStatus.IMRelatedActivity.T_COURSE,
                true, true, course.getId());
        EventBus.getDefault().post(
                new UpdateIMRelatedActivityStatusEvent(activityStatus));

        setHeaderCenterTextStr(course.getTitle());
        init();

        EventBus.getDefault().post(new ClearNotificationEvent(
                MessageNotificationManager.NotificationType.T_COURSE, 0));
    }

    private void init() {
        findViewById(R.id.btn_send).setOnClickListener(this);

        edtContent = (EditText) findViewById(R.id.edt_content);
        lvCourse = (CourseMessageListView) findViewById(R.id.lv_course);
        lvCourse.setCourseId(course.getId());
        publishHelper = new PublishTCourseMessageHelper(this, course);
        publishHelper.setTextInputView(edtContent);

        msgList = new ArrayList<>();
        adapter = new CourseMessageAdapter(msgList, this);
        lvCourse.setAdapter(adapter);

        resetCourseUnReadMsgCount();
    }

    @Override
    protected void onClickHeaderRight() {
        Intent intent = new Intent(this, CourseMessageSettingActivity.class);
        // Passes the course in the same JSON form this screen reads.
        intent.putExtra("tcourse", new GsonBuilder().create().toJson(course));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_send:
                // The keyboard is hidden before publishing, which reads from edtContent.
                SoftInputUtil.hideSoftKeyboard(edtContent);
                publishHelper.publish();
                break;
        }
    }

    private void resetCourseUnReadMsgCount() {
        new EasyLocalTask<Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // The count is read before it is reset. For example, 5 unread posts -5 to the
                // new-message total, then 0 is stored and the group entry is refreshed. This runs
                // off the main thread.
                int unReadCount = course.getUnReadMessageCount();
                // 减去最新动态中本课程的新消息数量
                EventBus.getDefault().post(new UpdateNewTechingMessageCount(
                        unReadCount * (-1)));
                // 更新课程
                course.setUnReadMessageCount(0);
                TCourseMessageGroupDao.getInstance().insertOrUpdateOneCourse(
                        course);
                // 更新“最新动态”中本课程项
                EventBus.getDefault().post(
                        new InsertOrUpdateTcourseOrTCourseMsgEvent(
                                course, null).setOnlyResetUnReadCount(true));

                return null;
            }
        }.execute();
    }

    @Override
    protected void onResume() {
        // The foreground flag is set before super.onResume, and onPause clears it after
        // super.onPause.
        activityStatus.setInForeground(true);
        EventBus.getDefault().post(
                new UpdateIMRelatedActivityStatusEvent(activityStatus));
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityStatus.setInForeground(false);
        EventBus.getDefault().post(
                new UpdateIMRelatedActivityStatusEvent(activityStatus));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On destroy, the status is posted as both closed and not in the foreground.
        activityStatus.setOpen(false);
        activityStatus.setInForeground(false);
        EventBus.getDefault().post(
                new UpdateIMRelatedActivityStatusEvent(activityStatus));
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    // ============================下面是处理EventBus事件的代码===========================//

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveSpaceEvent(RemoveSpaceEvent event) {
        TSpace tSpace = event.gettSpace();
        if (tSpace.getRelbevanceId() == course.getId()
                && tSpace.getType().equals("course")) {
            // 退出空间要结束本界面
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearedTCourseMessageEvent(OnClearedTCourseMessageEvent event) {
        // Only clears the list when the cleared course is this one.
        if (course.getId() == event.getCourseId()) {
            msgList.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInsertOrUpdateTcourseOrTCourseMsgEvent(
            InsertOrUpdateTcourseOrTCourseMsgEvent event) {
        // This local shadows the field. The field is replaced only when TCourse.equals matches
        // this screen's course.
        TCourse course = event.getCourse();
        TCourseMessage courseMessage = event.getCourseMessage();

        if (course == null) {
            return;
        }
        if (course.equals(this.course)) {
            this.course = course;
        }

        if (courseMessage == null) {
            return;
        }
        // Matching uses TCourseMessage.equals. A known message is replaced in place, a new one is
        // appended, and the list then scrolls to the last item.
        int position = msgList.indexOf(courseMessage);
        if (position != -1) {
            msgList.set(position, courseMessage);
        } else {
            msgList.add(courseMessage);
        }
        adapter.notifyDataSetChanged();
        lvCourse.setSelection(msgList.size() - 1);
    }
}
