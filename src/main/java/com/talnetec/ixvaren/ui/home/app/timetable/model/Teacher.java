/*
 * Gson model of a teacher whose two fields carry @Expose, so the course Gson that skips
 * unannotated fields still reads them.
 */
package com.talnetec.ixvaren.ui.home.app.timetable.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 课程的任课教师：code 为工号
 */
public class Teacher implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private String code;
    @Expose
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
