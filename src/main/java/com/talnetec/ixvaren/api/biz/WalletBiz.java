/*
 * Sends wallet calls to module "WalletApi". Each method passes an action name and key/value pairs
 * to BaseBiz.request and lets its BizFailure or ZYException propagate. Only getBarcode uses the
 * reply.
 */
package com.talnetec.ixvaren.api.biz;

import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

/**
 * 钱包：支付码、支付、手势密码
 */
public class WalletBiz extends BaseBiz {

    public static final String MODULE_WALLET = "WalletApi";

    /**
     * 获取当前用户的支付码（条形码与二维码的内容）
     */
    public static String getBarcode() throws BizFailure, ZYException {
        // getAsString needs the reply to be a JSON primitive, such as the code text itself.
        return request(MODULE_WALLET, "barcode").getAsString();
    }

    /**
     * 支付
     *
     * @param consumptionCode 消费类型代码
     * @param payUserCode     付款人学(工)号
     * @param recUserCode     收款人学(工)号
     * @param money           金额，两位小数
     * @param payType         支付方式
     * @param terminalType    终端类型
     */
    public static void pay(String consumptionCode, String payUserCode, String recUserCode, String money,
                           String payType, String terminalType) throws BizFailure, ZYException {
        // The amount is sent as the text given, e.g. "12.50", so the caller must format it to two
        // decimals. Success is signalled only by returning without an exception.
        request(MODULE_WALLET, "pay", "consumption_code", consumptionCode, "pay_user_code", payUserCode,
                "rec_user_code", recUserCode, "transaction_money", money, "pay_type", payType,
                "terminal_type", terminalType);
    }

    /**
     * 设置或修改手势密码（均为加密后的值；首次设置时原密码为空）
     */
    public static void setGesturePwd(String oldPwd, String newPwd) throws BizFailure, ZYException {
        request(MODULE_WALLET, "set_gesture_pwd", "old_pwd", oldPwd, "new_pwd", newPwd);
    }
}
