/*
 * A pager adapter that builds one detail page per course of a timetable cell, all at once in the
 * constructor, and hands those same view instances to the ViewPager. Each page's colours and
 * selected states depend on whether the course is taught in the given week. Each teacher is shown
 * as a link that opens that teacher's user info, and tapping the card opens a teaching search by
 * course name. Both kinds of click do nothing after setOther(true). The course click also needs a
 * stored teaching token; when the token is empty, it logs in first.
 */
package com.talnetec.ixvaren.ui.home.app.timetable.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.AppConfig;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.home.app.timetable.model.Course;
import com.talnetec.ixvaren.ui.home.app.timetable.model.CourseCell;
import com.talnetec.ixvaren.ui.home.app.timetable.model.Teacher;
import com.talnetec.ixvaren.ui.teaching.SearchTeachingActivity;
import com.talnetec.ixvaren.ui.teaching.biz.TeachingBiz1;
import com.talnetec.ixvaren.ui.teaching.pref.TeachingPreference;
import com.talnetec.ixvaren.util.CommonOperation;

import java.util.ArrayList;
import java.util.List;

public class CourseCellPagerAdapter extends PagerAdapter {
    private Context context;
    /**
     * Index i holds the page for the cell's i-th course, and the pager adds and removes these
     * exact objects.
     */
    private List<View> views;

    public CourseCellPagerAdapter(Context context, CourseCell courseCell, int curWeek) {
        this.context = context;
        // Pages are inflated here, so context has to be assigned first. A cell with no courses
        // gives an empty pager.
        views = getCourseCellView(courseCell, curWeek);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is removed from the container but stays in the list, so instantiateItem can add
        // the same page back later.
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    private List<View> getCourseCellView(CourseCell courseCell, int curWeek) {
        List<View> views = new ArrayList<>();
        int size = courseCell.getCourseList().size();
        for (int i = 0; i < size; i++) {
            Course course = courseCell.getCourseList().get(i);
            View view = View.inflate(context, R.layout.page_item_course_cell_detail, null);
            // The background, the selected state of the five labels and every text colour come
            // from curWeek, so the same course looks different depending on whether it is taught
            // in that week.
            view.setBackgroundResource(course.getCourseBgRes(curWeek));
            ((TextView) view.findViewById(R.id.tv_cell_name)).setSelected(course.isNeedLearnAtSelectedWeek(curWeek));
            ((TextView) view.findViewById(R.id.tv_cell_rootname)).setSelected(course.isNeedLearnAtSelectedWeek(curWeek));
            ((TextView) view.findViewById(R.id.tv_cell_teacher_name)).setSelected(course.isNeedLearnAtSelectedWeek(curWeek));
            ((TextView) view.findViewById(R.id.tv_cell_time)).setSelected(course.isNeedLearnAtSelectedWeek(curWeek));
            ((TextView) view.findViewById(R.id.tv_cell_clazzname)).setSelected(course.isNeedLearnAtSelectedWeek(curWeek));

            TextView tv_course_cell_name = (TextView) view.findViewById(R.id.tv_course_cell_name);
            tv_course_cell_name.setText(course.getName());
            tv_course_cell_name.setTextColor(course.getTextColor(curWeek));

            TextView tv_course_cell_rootname = (TextView) view.findViewById(R.id.tv_course_cell_rootname);
            tv_course_cell_rootname.setText(course.getRoomName());
            tv_course_cell_rootname.setTextColor(course.getTextColor(curWeek));

            TextView tv_teacher_name = (TextView) view.findViewById(R.id.tv_teacher_name);
            // Cleared first so the teacher links are appended to an empty field.
            tv_teacher_name.setText("");

            int teachersSize = course.getTeacherList().size();
            for (int j = 0; j < teachersSize; j++) {
                Teacher teacher = course.getTeacherList().get(j);
                // Each teacher becomes one span covering the name plus " >". For two teachers the
                // field reads "first >", a newline, then "second >", with no newline after the
                // last one.
                SpannableString spanText = new SpannableString(teacher.getName() + " >");
                spanText.setSpan(new TeacherClickableSpan(teacher, course.getTextColor(curWeek)), 0, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // ClickableSpan only receives taps when a LinkMovementMethod is set. Because it is
                // set inside the loop, it stays unset when the course has no teachers.
                tv_teacher_name.setMovementMethod(LinkMovementMethod.getInstance());
                tv_teacher_name.append(spanText);
                if (j != teachersSize - 1) {
                    tv_teacher_name.append("\n");
                }
            }

            TextView tv_course_cell_weeks_classNums = (TextView) view.findViewById(R.id.tv_course_cell_weeks_classNums);
            // Weeks and class numbers are inserted into a string resource that takes two format
            // arguments.
            tv_course_cell_weeks_classNums.setText(context.getString(R.string.course_cell_weeks_classnums, course.getWeeks(), course.getClassNums()));
            tv_course_cell_weeks_classNums.setTextColor(course.getTextColor(curWeek));

            TextView tv_course_cell_clazzname = (TextView) view.findViewById(R.id.tv_course_cell_clazzname);
            tv_course_cell_clazzname.setText(course.getClazzNames());
            tv_course_cell_clazzname.setTextColor(course.getTextColor(curWeek));

            LinearLayout llCourse = (LinearLayout) view.findViewById(R.id.ll_course);
            // The course is stored as the tag so that the single shared listener can tell which
            // card was tapped.
            llCourse.setTag(course);
            llCourse.setOnClickListener(onClickCourseCardListener);
            views.add(view);
        }
        return views;
    }

    // 跳转到课程搜索的监听
    private View.OnClickListener onClickCourseCardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isOther) { // 其他人的课表，课程不可点击
                return;
            }
            // A flag in AppConfig can turn off the jump to the teaching search entirely.
            if (!AppConfig.IS_SUPPORT_TIMETABLE_TO_TEACHING) {
                return;
            }
            // The Course stored on the card by getCourseCellView.
            final Course course = (Course) v.getTag();
            String token = TeachingPreference.getToken();
            if (StringUtil.isEmpty(token)) { // 没有token，则先登录
                loginForTeaching(course.getName());
            } else {
                goToSearchCourseActivity(course.getName());
            }
        }
    };

    /**
     * Both listeners read this at click time, so setOther may be called after the pages are built.
     * It defaults to false.
     */
    private boolean isOther;

    /**
     * Logs in on a BizDataAsyncTask that shows the activity's loading view, and saves the returned
     * token. The search opens only when the task succeeds. The cast throws ClassCastException
     * unless context is a BaseActivity.
     */
    private void loginForTeaching(final String keyString) {
        new BizDataAsyncTask<Void>(((BaseActivity) context).getSimpleLoadingView()) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                TeachingPreference.saveToken(TeachingBiz1.login().getToken());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void stringBaseResultData) {
                goToSearchCourseActivity(keyString);
            }

        }.execute();
    }

    /**
     * The course name is sent as the "key_string" extra.
     */
    private void goToSearchCourseActivity(String keyString) {
        Intent intent = new Intent(context, SearchTeachingActivity.class);
        intent.putExtra("key_string", keyString);
        context.startActivity(intent);
    }

    public void setOther(boolean isOther) {
        this.isOther = isOther;
    }


    /**
     * Because updateDrawState is overridden without calling super, only the colour is applied. The
     * teacher link is therefore drawn in the course's text colour without ClickableSpan's default
     * underline.
     */
    private class TeacherClickableSpan extends ClickableSpan {
        private Teacher teacher;
        private int color;

        public TeacherClickableSpan(Teacher teacher, int color) {
            this.teacher = teacher;
            this.color = color;
        }

        @Override
        public void onClick(View widget) {
            if (isOther) {
                return;
            }
            // The cast requires the adapter's context to be a BaseActivity. The teacher is
            // identified by code, not by name.
            CommonOperation.showUserInfo((BaseActivity) context, teacher.getCode());
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
        }
    }
}
