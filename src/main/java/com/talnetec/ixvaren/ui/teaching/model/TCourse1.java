/*
 * Gson-mapped course model that extends TMessageGroup. Most fields take their JSON keys from
 * @SerializedName; id, data and name use their field names, and lessonList is filled separately.
 * Equality depends only on id.
 */
package com.talnetec.ixvaren.ui.teaching.model;

import cn.ixvaren.java.utils.StringUtil;

import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;

import java.util.List;

public class TCourse1 extends TMessageGroup {

    private static final long serialVersionUID = 1L;

    private String id;

    /**
     * JSON key "user" fills the creator; counts such as see_num and student_num are kept as
     * strings.
     */
    @SerializedName("user")
    private TUser1 createUser;

    @SerializedName("img_url")
    private String imgUrl;

    @SerializedName("see_num")
    private String seeNum;


    @SerializedName("course_summary")
    private String courseSummary;

    @SerializedName("student_num")
    private String studentNum;

    @SerializedName("is_study")
    private int isStudy;

    @SerializedName("last_study")
    private String lastStudy;

    @SerializedName("last_study_id")
    private String lastStudyId;

    private long data;

    private String name;

    //-------------------------------------- 非服务器端提供的字段


    private List<TLesson1> lessonList;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Only the value 1 counts as joined; 0, any other value, or an absent field all give false.
     */
    public boolean hasJoined() {
        return isStudy == 1;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsStudy() {
        return isStudy;
    }

    public String getLastStudy() {
        return lastStudy;
    }

    public void setLastStudy(String lastStudy) {
        this.lastStudy = lastStudy;
    }

    public String getLastStudyId() {
        return lastStudyId;
    }

    public void setLastStudyId(String lastStudyId) {
        this.lastStudyId = lastStudyId;
    }

    public void setIsStudy(int isStudy) {
        this.isStudy = isStudy;
    }

    public long getData() {
        return data;
    }

    public void setData(long data) {
        this.data = data;
    }

    /**
     * An empty summary is replaced with a localized placeholder from the app context, so callers
     * never get an empty summary from this getter.
     */
    public String getCourseSummary() {
        if (StringUtil.isEmpty(courseSummary)) {
            return App.getAppContext().getString(R.string.none_summary_current);
        }
        return courseSummary;
    }

    public void setCourseSummary(String courseSummary) {
        this.courseSummary = courseSummary;
    }

    public String getStudentNum() {
        return studentNum;
    }

    public void setStudentNum(String studentNum) {
        this.studentNum = studentNum;
    }

    public String getSeeNum() {
        return seeNum;
    }

    public void setSeeNum(String seeNum) {
        this.seeNum = seeNum;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public TUser1 getCreateUser() {
        return createUser;
    }

    public void setCreateUser(TUser1 createUser) {
        this.createUser = createUser;
    }

    public List<TLesson1> getLessonList() {
        return lessonList;
    }

    public void setLessonList(List<TLesson1> lessonList) {
        this.lessonList = lessonList;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        // Any TCourse1, including a subclass, with an equal id matches; two courses whose ids are
        // both null are also equal.
        if (o instanceof TCourse1
                && (this.id == null ? ((TCourse1) o).id == null : this.id.equals(((TCourse1) o).id))) {
            return true;
        }

        return false;
    }


}
