/*
 * An overlay that fades in to show one timetable cell's courses as swipeable pages, and fades out
 * when either dismiss area is tapped. The constructor inflates the layout once and leaves the view
 * hidden. showCellDetailView then fades the view in and gives the pager a new
 * CourseCellPagerAdapter built for the cell and week. It also tells the adapter whether the
 * timetable belongs to someone else. setGone switches to GONE only after its 500 ms fade has
 * finished.
 */
package com.talnetec.ixvaren.ui.home.app.timetable.util.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.home.app.timetable.model.CourseCell;
import com.talnetec.ixvaren.ui.home.app.timetable.view.CourseCellPagerAdapter;

/**
 * 课程详细信息界面
 */
public class CourseCellDetailView extends LinearLayout {
    private Context context;
    private CourseCellPagerAdapter courseCellPagerAdapter;
    private LinearLayout llCourseCellDetail;
    private ViewPager vpCourseCellDetail;

    public CourseCellDetailView(Context context) {
        super(context);
        this.context = context;
        init();
        setVisibility(GONE);
        // 拦截点击，避免点击穿透到下层界面
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * The constructor calls this, and it must run before any call to showCellDetailView, because
     * it assigns vpCourseCellDetail, which that method dereferences. Both dismiss areas in the
     * layout lead to setGone.
     */
    public void init() {
        View view = View.inflate(context, R.layout.course_cell_detail, null);
        llCourseCellDetail = (LinearLayout) view.findViewById(R.id.ll_course_cell_detail);

        view.findViewById(R.id.view_course_cell_gone1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setGone();
            }
        });
        view.findViewById(R.id.view_course_cell_gone2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setGone();
            }
        });

        vpCourseCellDetail = (ViewPager) view.findViewById(R.id.vp_course_cell_detail);
        // Keeps up to three pages on each side of the current one attached, so swiping back and
        // forth seldom detaches and re-adds pages.
        vpCourseCellDetail.setOffscreenPageLimit(3);
        // The pager takes 70% of the screen width. For example, a 1080 px screen gives 756 px, and
        // the pages are spaced 50 px apart.
        int width = (int) (App.getScreenWidth() * 7.0F / 10.0F);

        // LayoutParams here resolves to LinearLayout.LayoutParams through the superclass. When the
        // inflated pager has no params yet, the new ones fill the full height.
        LayoutParams params = (LayoutParams) vpCourseCellDetail.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(width, LayoutParams.MATCH_PARENT);
        } else {
            params.width = width;
        }
        vpCourseCellDetail.setLayoutParams(params);
        vpCourseCellDetail.setPageMargin(50);
        addView(view);
    }

    public void setVisiable() {
        // Alpha is animated from 0 to 1 over 500 ms, which also restores a view that setGone left
        // at alpha 0.
        ObjectAnimator.ofFloat(this, "alpha", 0, 1).setDuration(500).start();
        setVisibility(VISIBLE);

    }

    public void setGone() {
        // Visibility becomes GONE only in onAnimationEnd, so the overlay stays visible and keeps
        // catching taps for the whole 500 ms fade. Alpha is left at 0.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(this, "alpha", 1, 0).setDuration(500);
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
            }
        });
        fadeOut.start();
    }

    /**
     * 课程详细信息
     *
     * @param courseCell
     * @param curWeek
     */
    public void showCellDetailView(CourseCell courseCell, int curWeek) {
        // Used for the user's own timetable, where isOther is false.
        this.showCellDetailView(courseCell, curWeek, false);
    }

    /**
     * A new adapter is built on every call, so the previous cell's pages are replaced rather than
     * reused.
     */
    public void showCellDetailView(CourseCell courseCell, int curWeek, boolean isOther) { // 如果查看其他人的课表的点击课程不可点击
        setVisiable();
        courseCellPagerAdapter = new CourseCellPagerAdapter(context, courseCell, curWeek);
        courseCellPagerAdapter.setOther(isOther);
        vpCourseCellDetail.setAdapter(courseCellPagerAdapter);
    }


}
