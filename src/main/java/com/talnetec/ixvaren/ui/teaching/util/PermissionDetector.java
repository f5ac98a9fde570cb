/*
 * Grants delete rights by comparing the current app user's id with the author id and the course
 * creator id.
 */
package com.talnetec.ixvaren.ui.teaching.util;

import com.talnetec.ixvaren.App;

/**
 * 教学内容的操作权限
 */
public class PermissionDetector {

    /**
     * 作者本人和课程的创建者可以删除
     */
    public static boolean detectDeletePermission(int authorId, int courseCreatorId) {
        int currentUserId = App.getCurrentUser().getId();
        // For example, user 7 may delete when either id is 7.
        return currentUserId == authorId || currentUserId == courseCreatorId;
    }
}
