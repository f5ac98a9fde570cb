/*
 * Asks the server, through BaseBiz.request with module "VAS", whether a mobile number is in a
 * partner segment. Gson maps the JSON reply onto CheckResult.
 */
package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * 增值业务
 */
public class VASBiz extends BaseBiz {

    public static final String MODULE_VAS = "VAS";

    /**
     * 号段检查的结果：result 为 1 或 2 时号码属于合作号段，否则 hint 为给用户的提示
     */
    public static class CheckResult {
        @SerializedName("result")
        private int result;
        @SerializedName("hint")
        private String hint;

        public int getResult() {
            return result;
        }

        public String getHint() {
            return hint;
        }
    }

    /**
     * 检查手机号是否属于合作号段
     */
    public static CheckResult checkSegmentNumber(String mobile) throws BizFailure, ZYException {
        // The reply must be a JSON object. Gson sets result and hint by their serialized names, so
        // a reply without result leaves it 0, which is outside the partner values 1 and 2.
        return new Gson().fromJson(request(MODULE_VAS, "checkSegmentNumber", "mobile", mobile), CheckResult.class);
    }
}
