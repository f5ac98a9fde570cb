/*
 * Wraps the share module of the cloud disk. The create action sends the node id array text with
 * the cloud token, and the returned data is read as a single string.
 */
package com.talnetec.ixvaren.ui.home.app.cloud_disk.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

/**
 * 云盘的分享接口
 */
public class ShareBiz extends BaseCloudDiskBiz {

    private static final String MODULE_NAME = "share";

    /**
     * 分享云盘文件结点，返回分享链接
     *
     * @param nodeIds 结点id数组，如 "[3,7]"
     * @param token   云盘的 token
     */
    public static String getShareUrl(String nodeIds, String token) throws BizFailure, ZYException {
        return get(MODULE_NAME, "create", token, "nodeIds", nodeIds).getAsString();
    }
}
