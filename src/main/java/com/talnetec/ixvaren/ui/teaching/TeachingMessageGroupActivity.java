/*
 * Shows the user's joined courses with their latest messages, reading them from the local database
 * first and from the server only when the database has none. loadMessageData fills the shared
 * msgGroupList on a background task and then attaches the adapter. When the data came from the
 * database, it then starts loadMessageDataSilently, which refetches from the server, merges in the
 * current entries, rewrites the database and swaps the list contents on the main thread. Event-bus
 * handlers edit msgGroupList in place on the main thread and refresh the adapter. onDestroy
 * cancels both tasks.
 */
package com.talnetec.ixvaren.ui.teaching;

import android.os.Bundle;
import android.widget.ListView;

import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.android.view.loadingview.impl.LoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.JobStatus;
import com.talnetec.ixvaren.JobManagerHolder;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.local.data.TCourseMessageGroupDao;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.teaching.biz.TeachingBiz;
import com.talnetec.ixvaren.ui.teaching.event.InsertOrUpdateTcourseOrTCourseMsgEvent;
import com.talnetec.ixvaren.ui.teaching.event.OnUpdatedOneTeachingMessageGroupNotifyState;
import com.talnetec.ixvaren.ui.teaching.event.RemoveSpaceEvent;
import com.talnetec.ixvaren.ui.teaching.model.TCourse;
import com.talnetec.ixvaren.ui.teaching.model.TCourseMessage;
import com.talnetec.ixvaren.ui.teaching.model.TMessageGroup;
import com.talnetec.ixvaren.ui.teaching.model.TSpace;
import com.talnetec.ixvaren.ui.teaching.view.TeachingMessageGroupAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeachingMessageGroupActivity extends BaseHeaderActivity {

    private LoadingView promptView;
    private ListView lvTeachingMsgGroup;
    private TeachingMessageGroupAdapter adapter;
    /**
     * Shared by the adapter, both load tasks and the event handlers. It is typed as TMessageGroup,
     * but every entry added here is a TCourse, so TCourse must be a subtype of TMessageGroup.
     */
    private List<TMessageGroup> msgGroupList = new ArrayList<>();
    private BizDataAsyncTask<Boolean> loadMessageDataTask;

    /**
     * Kept in a field only so onDestroy can cancel it. It stays null until a silent load has been
     * started.
     */
    private BizDataAsyncTask<Void> loadMessageDataSilentlyTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teaching_message_group);
        setHeaderCenterTextRes(R.string.teaching_message);
        initView();

        loadMessageData();
    }

    private void initView() {
        lvTeachingMsgGroup = (ListView) findViewById(R.id.lv_teaching_msg_group);
        promptView = (LoadingView) findViewById(R.id.prompt_view);
        promptView.setOnReloadListener(new OnReloadListener() {
            @Override
            public void onReload() {
                // The error prompt is hidden before retrying so it does not cover the list while
                // the new load runs.
                promptView.hide();
                loadMessageData();
            }
        });
    }

    private void loadMessageData() {
        // The Boolean result is true only when the courses came from the local database and should
        // be refreshed from the server afterwards.
        loadMessageDataTask = new BizDataAsyncTask<Boolean>(getSimpleLoadingView()) {
            @Override
            protected Boolean doExecute() throws ZYException, BizFailure {
                TCourseMessageGroupDao dao = TCourseMessageGroupDao.getInstance();
                List<TCourse> courseGroupList = dao.getJoinedCourseList();
                boolean needSilentLoading = false;

                // 如果本地没课程数据，就去从接口拉一次
                if (courseGroupList.size() == 0) {
                    // With nothing stored locally, the server list is saved right away so the next
                    // launch takes the database branch. needSilentLoading stays false because this
                    // data is already fresh.
                    courseGroupList = TeachingBiz.getJoinedCourseList();
                    dao.insertOrUpdateCourses(courseGroupList);
                } else {
                    needSilentLoading = true;

                    JobManager jobManager = JobManagerHolder
                            .getInstance()
                            .getPublishTCourseMessageJobManager();

                    for (TCourse courseGroup : courseGroupList) {
                        TCourseMessage msg = courseGroup.getLastestMessage();

                        if (msg != null) {
                            // 如果有未发送的消息，但是找不到对应的job，就把发送状态设置为发送失败
                            if (msg.getSendStatus() == 1 &&
                                    jobManager.getJobStatus(msg.getJobId(), false) == JobStatus.UNKNOWN) {
                                // Only the in-memory message object changes here; nothing in this
                                // method writes the new status back through the dao.
                                msg.setSendStatus(2);
                            }
                        }
                    }
                }

                // The order comes from TCourse's own compareTo, because Collections.sort uses the
                // natural ordering.
                Collections.sort(courseGroupList);
                // The list is filled on the background thread, but the adapter that reads it is
                // not created until onExecuteSucceeded.
                msgGroupList.addAll(courseGroupList);
                return needSilentLoading;
            }

            @Override
            protected void onPostExecute(Boolean needSilentLoading) {
                super.onPostExecute(needSilentLoading);
                if (!needSilentLoading)
                    promptView.showForError();
            }

            @Override
            protected void onExecuteSucceeded(Boolean needSilentLoading) {
                // The adapter exists only from this point on, which is why every event handler
                // checks it for null.
                adapter = new TeachingMessageGroupAdapter(TeachingMessageGroupActivity.this, msgGroupList);
                lvTeachingMsgGroup.setAdapter(adapter);

                if (needSilentLoading) {
                    // The silent refresh starts only after the adapter is set, because its success
                    // callback calls adapter.notifyDataSetChanged.
                    loadMessageDataSilently();
                }
            }
        };
        loadMessageDataTask.execute();
    }


    /**
     * 静默获取最新的课程数据，并更新本地数据库和列表
     */
    private void loadMessageDataSilently() {
        // A copy is taken on the main thread so the background loop does not walk a list that
        // event handlers may change. The raw cast treats the entries as TCourse.
        final List<TCourse> oldCourseGroupList = new ArrayList<>((List<TCourse>) (List) msgGroupList);
        final List<TCourse> newCourseGroupList = new ArrayList<>();
        loadMessageDataSilentlyTask = new BizDataAsyncTask<Void>(true) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                TCourseMessageGroupDao dao = TCourseMessageGroupDao.getInstance();
                List<TCourse> courseGroupList =TeachingBiz.getJoinedCourseList();

                // 新数据中与旧数据相同的课程，用旧数据替换，保留本地状态
                for (TCourse oldCourseGroup : oldCourseGroupList) {
                    // indexOf matches through TCourse.equals. For example, if the old list is [A,
                    // B] and the server returns [B', C], A gives -1 and is skipped, while B
                    // replaces B' at index 0, giving [B, C]. A is dropped.
                    int index = courseGroupList.indexOf(oldCourseGroup);
                    if (index != -1) {
                        courseGroupList.set(index, oldCourseGroup);
                    }
                }

                // 清空数据库
                dao.clear();
                dao.insertOrUpdateCourses(courseGroupList);
                Collections.sort(courseGroupList);
                // The new list is built on the background thread and put in place on the main
                // thread before the adapter is told.
                newCourseGroupList.addAll(courseGroupList);
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void aVoid) {
                // The list is replaced on the main thread so the adapter never sees it change off
                // the UI thread.
                msgGroupList.clear();
                msgGroupList.addAll(newCourseGroupList);
                adapter.notifyDataSetChanged();
            }
        };
        loadMessageDataSilentlyTask.execute();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnUpdatedOneTeachingMessageGroupNotifyState(OnUpdatedOneTeachingMessageGroupNotifyState event) {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * 当有从课程空间退出，则从列表中移除该课程。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveSpaceEvent(RemoveSpaceEvent event) {
        TSpace tSpace = event.gettSpace();
        // Only spaces of type "course" match entries in this list. For those, getRelbevanceId
        // supplies the course id.
        if (tSpace.getType().equals("course")) {
            // remove finds the entry through TCourse.equals, so a new TCourse that carries only
            // the id serves as the lookup key.
            TCourse course = new TCourse();
            course.setId(tSpace.getRelbevanceId());
            msgGroupList.remove(course);
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInsertOrUpdateTcourseOrTCourseMsgEvent(InsertOrUpdateTcourseOrTCourseMsgEvent event) {
        TCourse course = event.getCourse();
        // Events that carry no course are ignored.
        if (course == null)
            return;

        int i = msgGroupList.indexOf(course);

        // For example, with [A, B, C] and an event for C, a full update gives [C, A, B], while an
        // unread reset puts the new C object back at index 2.
        if (i != -1) { // 已存在：只重置未读数时原位替换，否则换到第一个去
            msgGroupList.remove(i);

            if (event.isOnlyResetUnReadCount())
                msgGroupList.add(i, course);
            else
                msgGroupList.add(0, course);
        } else {
            msgGroupList.add(0, course);
        }

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Either task may still be running when the activity is destroyed. The silent task field
        // is null if no silent load was started.
        if (loadMessageDataTask != null) {
            loadMessageDataTask.cancel(true);
        }
        if (loadMessageDataSilentlyTask != null) {
            loadMessageDataSilentlyTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected boolean needRegisterEventBus() {
        // Returns true so the activity takes part in the event bus, which the @Subscribe handlers
        // above need.
        return true;
    }
}
