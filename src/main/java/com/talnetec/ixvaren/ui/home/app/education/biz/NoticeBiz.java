/*
 * Reads one notice from the detail action of the EduNotice module. Each call maps the returned
 * data onto ChooseCourseNotice with a new Gson.
 */
package com.talnetec.ixvaren.ui.home.app.education.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.talnetec.ixvaren.ui.home.app.education.model.ChooseCourseNotice;

/**
 * 选修课通知
 */
public class NoticeBiz extends BaseEducationBiz {

    private static final String MODULE_NAME = "EduNotice";

    /**
     * 选修课通知详情；id 小于 0 时为当前的选修课通知
     */
    public static ChooseCourseNotice getNoticeDetail(long id) throws BizFailure, ZYException {
        return new Gson().fromJson(get(MODULE_NAME, "detail", "id", id), ChooseCourseNotice.class);
    }
}
