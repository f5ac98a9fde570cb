/*
 * Builds one row per Student in a given container, keeps each student's status in step with that
 * row's radio group, and tallies the statuses on demand. process must run before the user edits
 * anything. count must be called again after edits, because the four counters change only inside
 * count. idOf and statusOf map the five status codes to the five radio button ids and back.
 */
package com.talnetec.ixvaren.ui.nativeapp.ctr;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.BaseModel;
import com.talnetec.ixvaren.model.Student;

import java.util.List;

/**
 * 自动点名后逐个处理未签到的学生：每人一行，选择缺勤、请假、迟到、早退或已到，
 * 选择写入学生的 status（见 Student）
 */
public class CtrResultProcessor {
    /**
     * Attended is -1 and is never tallied by count; codes 1 to 4 each have their own counter.
     */
    public static final int STATUS_ATTENDED = -1;
    public static final int STATUS_ABSENT = 1;
    public static final int STATUS_LEAVE = 2;
    public static final int STATUS_COME_LATE = 3;
    public static final int STATUS_LEAVE_EARLY = 4;

    private final Activity activity;
    private final LinearLayout container;
    private final List<BaseModel> studentList;

    private int unAttendedCount;
    private int leaveCount;
    private int comeLateCount;
    private int leaveEarlyCount;

    public CtrResultProcessor(Activity activity, LinearLayout container, List<BaseModel> studentList) {
        this.activity = activity;
        this.container = container;
        this.studentList = studentList;
    }

    /**
     * 为每个学生加一行；没有给出状态的学生先记为缺勤
     */
    public void process() {
        // Clears earlier rows, so a second call rebuilds the list instead of appending duplicates.
        container.removeAllViews();
        for (BaseModel model : studentList) {
            final Student student = (Student) model;
            View item = View.inflate(activity, R.layout.item_ctr_result_student, null);
            ((TextView) item.findViewById(R.id.tv_name)).setText(student.getName());
            ((TextView) item.findViewById(R.id.tv_student_id)).setText("(" + student.getId() + ")");
            // idOf returns 0 for any code outside the five known ones, e.g. a status of 0, which
            // is then stored as absent before the row is checked.
            if (idOf(student.getStatus()) == 0) {
                student.setStatus(STATUS_ABSENT);
            }
            RadioGroup rg = (RadioGroup) item.findViewById(R.id.rg_status);
            // The row is checked before the listener is attached, so this first selection does not
            // call back and rewrite the status.
            rg.check(idOf(student.getStatus()));
            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Each listener holds its own final student, so a tap changes only that row's
                    // student.
                    student.setStatus(statusOf(checkedId));
                }
            });
            container.addView(item);
        }
    }

    /**
     * 重新统计各状态的人数
     */
    public void count() {
        unAttendedCount = 0;
        leaveCount = 0;
        comeLateCount = 0;
        leaveEarlyCount = 0;
        for (BaseModel model : studentList) {
            // Example: statuses [1, 1, 3, -1] leave unattended 2, come-late 1, leave 0 and
            // leave-early 0; codes outside 1 to 4 add nothing.
            switch (((Student) model).getStatus()) {
                case STATUS_ABSENT:
                    unAttendedCount++;
                    break;
                case STATUS_LEAVE:
                    leaveCount++;
                    break;
                case STATUS_COME_LATE:
                    comeLateCount++;
                    break;
                case STATUS_LEAVE_EARLY:
                    leaveEarlyCount++;
                    break;
            }
        }
    }

    private static int idOf(int status) {
        switch (status) {
            case STATUS_ATTENDED:
                return R.id.rb_attended;
            case STATUS_ABSENT:
                return R.id.rb_absent;
            case STATUS_LEAVE:
                return R.id.rb_leave;
            case STATUS_COME_LATE:
                return R.id.rb_come_late;
            case STATUS_LEAVE_EARLY:
                return R.id.rb_leave_early;
            default:
                return 0;
        }
    }

    /**
     * Any id not matched below, including rb_absent itself and the -1 a RadioGroup reports when
     * cleared, maps to absent.
     */
    private static int statusOf(int checkedId) {
        if (checkedId == R.id.rb_attended) {
            return STATUS_ATTENDED;
        } else if (checkedId == R.id.rb_leave) {
            return STATUS_LEAVE;
        } else if (checkedId == R.id.rb_come_late) {
            return STATUS_COME_LATE;
        } else if (checkedId == R.id.rb_leave_early) {
            return STATUS_LEAVE_EARLY;
        }
        return STATUS_ABSENT;
    }

    public int getUnAttendedCount() {
        return unAttendedCount;
    }

    public int getLeaveCount() {
        return leaveCount;
    }

    public int getComeLateCount() {
        return comeLateCount;
    }

    public int getLeaveEarlyCount() {
        return leaveEarlyCount;
    }
}
