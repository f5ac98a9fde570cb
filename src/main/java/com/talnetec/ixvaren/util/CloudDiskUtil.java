/*
 * Grants cloud-disk access from the current user's role; with no logged-in user the check returns
 * false.
 */
package com.talnetec.ixvaren.util;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.model.User;

/**
 * 云盘相关的判断
 */
public class CloudDiskUtil {

    /**
     * 云盘是学校的服务，只有学生和老师可以使用
     */
    public static boolean checkCloudDiskPermision() {
        User user = App.getCurrentUser();
        return user != null && (user.isStudent() || user.isTeacher());
    }
}
