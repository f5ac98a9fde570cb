/*
 * User of the teaching platform with a numeric id and avatar URLs in two sizes. The three-argument
 * constructor builds a partial user with only id, name and medium avatar, leaving code, college,
 * type and the large avatar null.
 */
package com.talnetec.ixvaren.ui.teaching.model;

import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.R;

/**
 * 教学平台的用户（教师、学生），数字id
 */
public class TUser extends BaseTModel {
    private static final long serialVersionUID = 1L;

    public static final String TYPE_TEACHER = "teacher";

    private long id;
    private String code; // 用户编码
    private String name;
    private String college; // 所在院系
    private String type; // 用户类型(teacher/student)
    @SerializedName("medium_avatar")
    private String mediumAvatar;
    @SerializedName("large_avatar")
    private String largeAvatar;

    public TUser() {
    }

    public TUser(long id, String name, String mediumAvatar) {
        this.id = id;
        this.name = name;
        this.mediumAvatar = mediumAvatar;
    }

    public long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getCollege() {
        return college;
    }

    public String getMediumAvatar() {
        return mediumAvatar;
    }

    public String getLargeAvatar() {
        return largeAvatar;
    }

    /**
     * 只有教师显示类型图标
     */
    public boolean needShowUserTypeIcon() {
        // Calls equals on the constant, so a null type gives false without throwing. Case matters:
        // "Teacher" also gives false.
        return TYPE_TEACHER.equals(type);
    }

    public int getUserTypeIcon() {
        // Returns the same drawable for every user, without looking at the type.
        return R.drawable.icon_user_type_teacher;
    }
}
