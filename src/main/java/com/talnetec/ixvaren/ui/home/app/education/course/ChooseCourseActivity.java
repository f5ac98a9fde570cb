/*
 * Shows the elective courses of one outline in two tabs: not yet confirmed and confirmed. The list
 * can be sorted by credit or by enrolment count. loadCouseList fetches the full list in a
 * background task. On success, order() sorts allList with the shared comparator, splits it by
 * isConfirmed into electivedList and electiveAbleList, and copies the current tab's list into
 * curList, which the adapter displays. The order and isAll fields keep the chosen sort and tab
 * across reloads. Sort and tab clicks are ignored until the first load succeeds (dataHasInited),
 * which also guarantees the adapter exists before switchTab uses it.
 */
package com.talnetec.ixvaren.ui.home.app.education.course;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.android.view.loadingview.impl.LoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.home.app.education.biz.ElectiveBiz;
import com.talnetec.ixvaren.ui.home.app.education.course.view.ChooseCourseAdapter;
import com.talnetec.ixvaren.ui.home.app.education.event.UpdateCourseEvent;
import com.talnetec.ixvaren.ui.home.app.education.model.ElectiveCourse;
import com.talnetec.ixvaren.ui.home.app.education.model.ElectiveCourseOrder;
import com.talnetec.ixvaren.ui.home.app.education.model.ElectiveOutLine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选修课选课页面
 */
public class ChooseCourseActivity extends BaseHeaderActivity {

    private ListView lvChooseCourse;
    private ChooseCourseAdapter adapter;
    private LoadingView loadingView;
    private TextView tvAllCourse;
    private TextView tvElectivedCourse;
    private ImageView ivOrderCredit;
    private ImageView ivOrderElectivedCount;

    /**
     * Read from the starting intent under the key "eletive_one_line" and must be present, because
     * doExecute dereferences it on every load to pick the category code and period id.
     */
    private ElectiveOutLine outLine;
    // 所有的选课课程
    private List<BaseModel> allList = new ArrayList<BaseModel>();
    // 已选的选课课程
    private List<BaseModel> electivedList = new ArrayList<BaseModel>();
    // 待选的选课课程
    private List<BaseModel> electiveAbleList = new ArrayList<BaseModel>();
    // 当前展示的选课课程
    private List<BaseModel> curList = new ArrayList<BaseModel>();

    // true代表显示待选课程，false代表显示已选课程
    private boolean isAll = true;
    // 当前课程是否已加载完成
    private boolean dataHasInited;
    // 当前排序方式
    private ElectiveCourseOrder order;

    /**
     * Non-null only while a load is running: it is set here and cleared in onPostExecute, which
     * lets the header refresh and the tab clicks detect an unfinished load.
     */
    private BizDataAsyncTask<List<BaseModel>> loadCourseListTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_course);

        setHeaderRightTextRes(R.string.refresh);

        outLine = (ElectiveOutLine) getIntent().getSerializableExtra("eletive_one_line");

        initViews();

        loadCouseList();
    }

    @Override
    protected int getHeaderViewRes() {
        return R.layout.base_choose_course_header;
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    // -------------------------------------初始化相关方法-------------------------------------

    private void initViews() {
        tvAllCourse = (TextView) findViewById(R.id.tv_choosable_course);
        tvAllCourse.setSelected(true);
        tvElectivedCourse = (TextView) findViewById(R.id.tv_chose_course);
        ivOrderCredit = (ImageView) findViewById(R.id.iv_order_credit);
        ivOrderElectivedCount = (ImageView) findViewById(R.id.iv_order_electived_count);

        tvAllCourse.setOnClickListener(this);
        tvElectivedCourse.setOnClickListener(this);
        findViewById(R.id.ll_order_credit).setOnClickListener(this);
        findViewById(R.id.ll_order_electived_count).setOnClickListener(this);

        lvChooseCourse = (ListView) findViewById(R.id.lv_choose_course);
        loadingView = (LoadingView) findViewById(R.id.prompt_view);
        loadingView.setOnReloadListener(new OnReloadListener() {
            @Override
            public void onReload() {
                loadCouseList();
            }
        });

    }

    // -------------------------------------加载课程信息（待选、已选课程列表）-------------------------------------
    public void loadCouseList() {
        loadCourseListTask = new BizDataAsyncTask<List<BaseModel>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingView.showForLoading();
            }

            @Override
            protected List<BaseModel> doExecute() throws ZYException, BizFailure {
                // periodId + "" passes the id's string form, so an id of 12 is sent as "12".
                return ElectiveBiz.getCourseList(outLine.getCourseCategoryCode(), outLine.getPeriodId() + "");
            }

            @Override
            protected void onExecuteSucceeded(List<BaseModel> result) {
                // Set before order() so the sort and tab handlers work from now on; the adapter
                // itself is created inside order() on this first success.
                dataHasInited = true;
                allList.clear();
                allList.addAll(result);
                order();
            }

            @Override
            protected void onPostExecute(Boolean succeeded) {
                super.onPostExecute(succeeded);
                // Cleared on both success and failure, so the refresh button works again after
                // either outcome.
                loadCourseListTask = null;
                if (!succeeded) {
                    loadingView.showForError();
                } else {
                    loadingView.hide();
                }
            }
        };
        loadCourseListTask.execute();
    }

    // -------------------------------------事件-------------------------------------

    @Override
    protected void onClickHeaderRight() {
        // Ignores the refresh button while a load is still running, so two tasks never refill the
        // same lists at once from here.
        if (loadCourseListTask == null) {
            loadCouseList();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_order_credit:
                if (!dataHasInited) return;
                // Credit sort cycle: the first tap, or a tap after sorting by enrolment count,
                // gives descending; later taps alternate between descending and ascending.
                if (order == null) {
                    order = ElectiveCourseOrder.CREDIT_DESC;
                } else if (order == ElectiveCourseOrder.CREDIT_DESC) {
                    order = ElectiveCourseOrder.CREDIT_ASC;
                } else if (order == ElectiveCourseOrder.CREDIT_ASC) {
                    order = ElectiveCourseOrder.CREDIT_DESC;
                } else {
                    order = ElectiveCourseOrder.CREDIT_DESC;
                }
                updateCreditImageViewState(order);
                // Resets the other column's icon to its idle look so that only one column shows a
                // sort direction.
                updateElectivedCountImaegViewState(null);
                order();
                break;
            case R.id.ll_order_electived_count:
                if (!dataHasInited) return;
                // Same cycle for the enrolment-count column: descending first, then alternating
                // with ascending.
                if (order == null) {
                    order = ElectiveCourseOrder.ELECTIVED_COUNT_DESC;
                } else if (order == ElectiveCourseOrder.ELECTIVED_COUNT_DESC) {
                    order = ElectiveCourseOrder.ELECTIVED_COUNT_ASC;
                } else if (order == ElectiveCourseOrder.ELECTIVED_COUNT_ASC) {
                    order = ElectiveCourseOrder.ELECTIVED_COUNT_DESC;
                } else {
                    order = ElectiveCourseOrder.ELECTIVED_COUNT_DESC;
                }
                updateCreditImageViewState(null);
                updateElectivedCountImaegViewState(order);
                order();
                break;
            case R.id.tv_choosable_course:
                // Tab switches are ignored before the first load, when the tab is already shown,
                // or while a reload is about to replace the lists.
                if (!dataHasInited) return;
                if (tvAllCourse.isSelected()) return;
                if (loadCourseListTask != null) return;
                // 可选
                tvAllCourse.setSelected(true);
                tvElectivedCourse.setSelected(false);
                switchTab(true);
                break;
            case R.id.tv_chose_course:
                if (!dataHasInited) return;
                if (tvElectivedCourse.isSelected()) return;
                if (loadCourseListTask != null) return;
                tvAllCourse.setSelected(false);
                tvElectivedCourse.setSelected(true);
                switchTab(false);
                break;
        }
    }


    /**
     * 更新ImageView的状态
     */
    private void updateCreditImageViewState(ElectiveCourseOrder order) {
        // The three states map onto the icon's enabled and selected flags: idle is enabled and
        // unselected, ascending is enabled and selected, descending is disabled and unselected. An
        // order belonging to the other column matches no branch and leaves the icon unchanged.
        if (order == null) {
            ivOrderCredit.setSelected(false);
            ivOrderCredit.setEnabled(true);
        } else if (order == ElectiveCourseOrder.CREDIT_ASC) {
            ivOrderCredit.setEnabled(true);
            ivOrderCredit.setSelected(true);
        } else if (order == ElectiveCourseOrder.CREDIT_DESC) {
            ivOrderCredit.setEnabled(false);
            ivOrderCredit.setSelected(false);
        }
    }

    /**
     * 更新ImageView的状态
     */
    private void updateElectivedCountImaegViewState(ElectiveCourseOrder order) {
        if (order == null) {
            ivOrderElectivedCount.setSelected(false);
            ivOrderElectivedCount.setEnabled(true);
        } else if (order == ElectiveCourseOrder.ELECTIVED_COUNT_ASC) {
            ivOrderElectivedCount.setEnabled(true);
            ivOrderElectivedCount.setSelected(true);
        } else if (order == ElectiveCourseOrder.ELECTIVED_COUNT_DESC) {
            ivOrderElectivedCount.setEnabled(false);
            ivOrderElectivedCount.setSelected(false);
        }
    }

    /**
     * 切换显示 待选/已选课程
     *
     * @param isAll true显示待选课程，false显示已选课程
     */
    private void switchTab(boolean isAll) {
        // Only refills curList from the lists that are already sorted and split; no re-sort or
        // request happens here. The adapter is non-null because every caller passes the
        // dataHasInited check first.
        this.isAll = isAll;
        curList.clear();
        if (isAll) {
            curList.addAll(electiveAbleList);
        } else {
            curList.addAll(electivedList);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 按当前排序方式排序并刷新列表
     */
    private void order() {
        // With order null the comparator returns 0 for every pair, and Collections.sort is stable,
        // so allList keeps the order in which the server returned it.
        Collections.sort(allList, comparator);
        genElectivedAndElectivAbleListCourseList();

        curList.clear();

        if (isAll) {
            curList.addAll(electiveAbleList);
        } else {
            curList.addAll(electivedList);
        }
        if (adapter == null) {
            // The adapter is given curList itself, so every later update works by clearing and
            // refilling that same list and calling notifyDataSetChanged. Assigning a new list to
            // curList would detach it from the adapter.
            adapter = new ChooseCourseAdapter(curList, this);
            lvChooseCourse.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
            // After a re-sort or reload, the list jumps back to its first row.
            lvChooseCourse.setSelection(0);
        }
    }

    /**
     * Splits allList by isConfirmed while keeping the sorted order in both lists. Every element is
     * cast to ElectiveCourse, so getCourseList must return only that type.
     */
    private void genElectivedAndElectivAbleListCourseList() {
        electivedList.clear();
        electiveAbleList.clear();

        for (BaseModel baseModel : allList) {
            ElectiveCourse electiveCourse = (ElectiveCourse) baseModel;
            if (electiveCourse.isConfirmed()) {
                electivedList.add(baseModel);
            } else {
                electiveAbleList.add(baseModel);
            }
        }
    }

    /**
     * Reads the order field at sort time. The descending cases swap the arguments: with credits
     * 2.0 and 3.5, CREDIT_DESC gives Float.compare(3.5, 2.0) > 0, so the 2.0 course is placed
     * after the 3.5 course.
     */
    private Comparator<BaseModel> comparator = new Comparator<BaseModel>() {
        @Override
        public int compare(BaseModel model1, BaseModel model2) {
            if (order == null)
                return 0;

            ElectiveCourse electiveCourse1 = (ElectiveCourse) model1;
            ElectiveCourse electiveCourse2 = (ElectiveCourse) model2;
            switch (order) {
                case CREDIT_ASC:
                    return Float.compare(electiveCourse1.getCreditsValue(), electiveCourse2.getCreditsValue());
                case CREDIT_DESC:
                    return Float.compare(electiveCourse2.getCreditsValue(), electiveCourse1.getCreditsValue());
                case ELECTIVED_COUNT_ASC:
                    return Float.compare(electiveCourse1.getRegStuCountValue(), electiveCourse2.getRegStuCountValue());
                case ELECTIVED_COUNT_DESC:
                    return Float.compare(electiveCourse2.getRegStuCountValue(), electiveCourse1.getRegStuCountValue());
            }
            return 0;
        }
    };

    /**
     * Runs on the main thread because loading touches views; any UpdateCourseEvent posted on the
     * bus triggers a full reload of the course list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateCourseEvent(UpdateCourseEvent event) {  // 课程更新后重新加载课程列表
        loadCouseList();
    }
}
