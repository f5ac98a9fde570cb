/*
 * Question in a course, read from JSON together with its asker, answer list and answer count. The
 * count is kept as text and is the only field that can be set afterwards.
 */
package com.talnetec.ixvaren.ui.teaching.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 课程中的提问及其回答；相等只比较id
 */
public class TProblem extends BaseTModel {
    private static final long serialVersionUID = 1L;

    private String id;
    @SerializedName("course_id")
    private String courseId;
    private String title;
    @SerializedName("problem_text")
    private String problemText;
    private TUser1 user;
    @SerializedName("add_time")
    private long addTime;
    @SerializedName("answer_count")
    private String answerCount;
    private List<TAnswer> answers;

    public String getId() {
        return id;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getTitle() {
        return title;
    }

    public String getProblemText() {
        return problemText;
    }

    public TUser1 getUser() {
        return user;
    }

    public long getAddTime() {
        return addTime;
    }

    public String getAnswerCount() {
        return answerCount;
    }

    /**
     * The count is stored as a string, so callers pass formatted text such as "3" rather than a
     * number.
     */
    public void setAnswerCount(String answerCount) {
        this.answerCount = answerCount;
    }

    public List<TAnswer> getAnswers() {
        return answers;
    }

    @Override
    public int hashCode() {
        // Matches equals: the hash depends only on the id, and a null id gives 0.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // With a null id this returns false for every argument, itself included. Otherwise only
        // another TProblem with an equal id matches.
        return o instanceof TProblem && id != null && id.equals(((TProblem) o).id);
    }
}
