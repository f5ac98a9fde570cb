/*
 * Runs the checks a user must pass after sign-in, in a fixed order, before the main screen opens.
 * check restarts at the first checker; checkFromCurrent moves forward while each check passes, and
 * stops at the first one that must wait for the user. current remembers which checker is pending,
 * and onOneCheckCompleted resumes from there when that checker's tag arrives. After the last
 * checker passes, the main screen opens and the current activity finishes.
 */
package com.talnetec.ixvaren.ui.intercept;

import android.app.Activity;
import android.content.Intent;

import com.talnetec.ixvaren.ui.MainActivity;
import com.talnetec.ixvaren.ui.intercept.checker.BaseChecker;
import com.talnetec.ixvaren.ui.intercept.checker.DisclaimerChecker;
import com.talnetec.ixvaren.ui.intercept.checker.ProfileInfoChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录后进入主界面前依次做各项检查（免责声明、个人资料），全部通过后打开主界面并关闭登录界面。
 * 一项检查未通过时停下，等该项的 OnOneCheckCompletedEvent 交给 onOneCheckCompleted 后继续。
 */
public class IntoMainActivityInterceptor {

    public enum CheckerTag {
        DISCLAIMER,
        PROFILE_INFO
    }

    private Activity activity;
    private List<BaseChecker> checkers = new ArrayList<>();
    /**
     * Index of the checker being waited on; equal to the list size once every check has passed.
     */
    private int current;

    public IntoMainActivityInterceptor(Activity activity) {
        this.activity = activity;
        // The order of adds is the order of checking: the disclaimer comes before the profile
        // info.
        checkers.add(new DisclaimerChecker(activity));
        checkers.add(new ProfileInfoChecker(activity));
    }

    /**
     * 从第一项开始检查
     */
    public void check() {
        current = 0;
        checkFromCurrent();
    }

    /**
     * 当前等待的那一项已通过，继续后面的检查；其他项的通知不理会
     */
    public void onOneCheckCompleted(CheckerTag tag) {
        // A tag for any other checker, or one arriving after all checks are done, is ignored.
        if (current < checkers.size() && checkers.get(current).getTag() == tag) {
            // The completed checker counts as passed without calling its check again.
            current++;
            checkFromCurrent();
        }
    }

    private void checkFromCurrent() {
        while (current < checkers.size()) {
            if (!checkers.get(current).check()) {
                return;
            }
            current++;
        }
        // the main screen as the only task: nothing of the sign-in stays under it
        activity.startActivity(new Intent(activity, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }
}
