package com.talnetec.ixvaren.ui.home.app.education.event;

/**
 * 选了课，选课列表需要重新加载
 */
public class UpdateCourseEvent {
}
