/*
 * Wraps three calls to the server's FreshmanApi module. Each call builds its URL from MODULE and
 * an action name, then sends the access token and one parameter through BaseBiz.doRequest. The two
 * calls that return data parse the reply into NodeInfo with a new Gson.
 */
package com.talnetec.ixvaren.ui.home.app.freshman.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.talnetec.ixvaren.api.biz.BaseBiz;
import com.talnetec.ixvaren.ui.home.app.freshman.model.NodeInfo;

/**
 * 新生报到：环节的二维码、确认领取物品、工作人员扫码办理
 */
public class FreshmanBiz extends BaseBiz {

    /**
     * Module name shared by all three URLs, so changing it moves every call.
     */
    private static final String MODULE = "FreshmanApi";

    /**
     * 学生在某环节出示的二维码（每次生成新的）及环节信息
     */
    public static NodeInfo genQrCode(String token, String nodeId) throws BizFailure, ZYException {
        return new Gson().fromJson(doRequest(null, false, buildRequestUrl(MODULE, "gen_qr_code"), null,
                KEY_ACCESS_TOKEN, token, "node_id", nodeId), NodeInfo.class);
    }

    /**
     * 学生确认领取了环节的物品
     */
    public static void confirmReceiveGoods(String token, String nodeId) throws BizFailure, ZYException {
        // The reply body is ignored; any failure doRequest reports reaches the caller as a thrown
        // BizFailure or ZYException.
        doRequest(null, false, buildRequestUrl(MODULE, "confirm_goods"), null, KEY_ACCESS_TOKEN, token,
                "node_id", nodeId);
    }

    /**
     * 工作人员扫学生的二维码办理环节，返回该学生在此环节的信息
     */
    public static NodeInfo studentSelfHelp(String token, String qrCode) throws BizFailure, ZYException {
        return new Gson().fromJson(doRequest(null, false, buildRequestUrl(MODULE, "self_help"), null,
                KEY_ACCESS_TOKEN, token, "qr_code", qrCode), NodeInfo.class);
    }
}
