/*
 * Card data carried by a course message. A click builds a minimal TCourse1 with only an id and a
 * name, and opens CourseDetailActivity1 with it under the "tcourse" extra.
 */
package com.talnetec.ixvaren.ui.teaching.model;

import android.content.Context;
import android.content.Intent;

import com.talnetec.ixvaren.ui.teaching.course.CourseDetailActivity1;

import java.io.Serializable;

/**
 * 课程消息中的通用卡片（如课程通知），点击打开该课程
 */
public class TCourseMessageCommonCard implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String position; // left/center/right

    public String getTitle() {
        return title;
    }

    public String getPosition() {
        return position;
    }

    /**
     * The course id comes from the caller, not from the card, and is stored as a decimal string.
     * For example, 42 becomes "42". The card title becomes the course name.
     */
    public void onClickCard(Context context, long courseId) {
        TCourse1 course = new TCourse1();
        course.setId(String.valueOf(courseId));
        course.setName(title);
        Intent intent = new Intent(context, CourseDetailActivity1.class);
        intent.putExtra("tcourse", course);
        context.startActivity(intent);
    }
}
