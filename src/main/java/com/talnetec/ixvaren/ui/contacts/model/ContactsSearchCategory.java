/*
 * Lists the contact lookup categories and builds the grouped lists that the contacts screen shows.
 * Each constant holds a string key, the view id of its row, an icon drawable and a name string.
 * getCategoryListGroup returns a list of groups, and the no-argument form passes forMassSend as
 * false. For mass sending, the structural lookups come first and follow-and-group comes second.
 * Otherwise follow-and-group is the first group, and the second depends on whether the current
 * user is a teacher, a student or neither.
 */
package com.talnetec.ixvaren.ui.contacts.model;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 通讯录的查找类别：key 作为 find_type 发给服务器，itemViewId 是界面上这一项的 id
 */
public enum ContactsSearchCategory {
    /**
     * Some constants share an icon: MY_COLLEAGUE reuses the department icon and MY_ROOMMATES the
     * group icon. So the icon does not identify a category; use the constant or its key.
     */
    FOLLOW_AND_GROUP("follow_and_group", R.id.item_find_from_follow_and_group, R.drawable.icon_contact_category_group, R.string.find_from_follow_and_group),
    TEC_BY_COLLEGE("tec_by_college", R.id.item_find_tec_by_college, R.drawable.icon_contact_category_college, R.string.find_tec_by_college),
    TEC_BY_DEPT("tec_by_dept", R.id.item_find_tec_by_dept, R.drawable.icon_contact_category_dept, R.string.find_tec_by_dept),
    STU_BY_COURSE("stu_by_course", R.id.item_find_stu_by_course, R.drawable.icon_contact_category_course, R.string.find_stu_by_course),
    STU_BY_CLASS("stu_by_class", R.id.item_find_stu_by_class, R.drawable.icon_contact_category_class, R.string.find_stu_by_class),
    MY_COLLEAGUE("my_colleague", R.id.item_find_from_my_colleague, R.drawable.icon_contact_category_dept, R.string.find_from_my_colleague),
    SAME_CLASS("same_class", R.id.item_find_from_same_class, R.drawable.icon_contact_category_class, R.string.find_from_same_class),
    MY_FELLOWS("my_fellows", R.id.item_find_from_my_fellows, R.drawable.icon_contact_category_college, R.string.find_from_my_fellows),
    MY_TEACHER("my_teacher", R.id.item_find_from_my_teacher, R.drawable.icon_contact_category_course, R.string.find_from_my_teacher),
    MY_ROOMMATES("my_roommates", R.id.item_find_from_my_roommates, R.drawable.icon_contact_category_group, R.string.find_from_my_roommates);

    /**
     * These are set once by the constructor, and no method shown here changes them.
     */
    private String key;
    private int itemViewId;
    private int iconId;
    private int nameId;

    ContactsSearchCategory(String key, int itemViewId, int iconId, int nameId) {
        this.key = key;
        this.itemViewId = itemViewId;
        this.iconId = iconId;
        this.nameId = nameId;
    }

    public String getKey() {
        return key;
    }

    public int getItemViewId() {
        return itemViewId;
    }

    public int getIconId() {
        return iconId;
    }

    public int getNameId() {
        return nameId;
    }

    /**
     * Every category returns the same selector background, whatever the constant.
     */
    public int getItemBgId() {
        return R.drawable.topic_item_selector;
    }

    /**
     * 通讯录页的类别，按当前用户身份分组：关注与组织一组，按身份查找一组
     */
    public static List<List<ContactsSearchCategory>> getCategoryListGroup() {
        return getCategoryListGroup(false);
    }

    /**
     * @param forMassSend 群发时只能按组织结构选择
     */
    public static List<List<ContactsSearchCategory>> getCategoryListGroup(boolean forMassSend) {
        // Each inner list comes from Arrays.asList, which is fixed-size, so callers cannot add or
        // remove categories within a group; only the outer list is a growable ArrayList.
        List<List<ContactsSearchCategory>> group = new ArrayList<List<ContactsSearchCategory>>();
        // This branch returns before the current user is read, so the mass-send result does not
        // depend on the user's role.
        if (forMassSend) {
            group.add(Arrays.asList(TEC_BY_COLLEGE, TEC_BY_DEPT, STU_BY_COURSE, STU_BY_CLASS));
            group.add(Arrays.asList(FOLLOW_AND_GROUP));
            return group;
        }
        group.add(Arrays.asList(FOLLOW_AND_GROUP));
        // The user is used without a null check, so a current user must exist whenever forMassSend
        // is false.
        User user = App.getCurrentUser();
        // Teacher is tested before student, so a user for whom both checks hold gets the teacher
        // list. For example, a student gets SAME_CLASS, MY_ROOMMATES, MY_TEACHER, MY_FELLOWS and
        // TEC_BY_COLLEGE, in that order.
        if (user.isTeacher()) {
            group.add(Arrays.asList(MY_COLLEAGUE, TEC_BY_COLLEGE, TEC_BY_DEPT, STU_BY_COURSE, STU_BY_CLASS));
        } else if (user.isStudent()) {
            group.add(Arrays.asList(SAME_CLASS, MY_ROOMMATES, MY_TEACHER, MY_FELLOWS, TEC_BY_COLLEGE));
        } else {
            // A user who is neither teacher nor student gets only the two teacher lookups and no
            // student-based category.
            group.add(Arrays.asList(TEC_BY_COLLEGE, TEC_BY_DEPT));
        }
        return group;
    }
}
