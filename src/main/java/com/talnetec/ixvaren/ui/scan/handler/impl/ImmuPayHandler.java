/*
 * Turns a fixed payment code into a PayInfo, opens PayActivity with it under "pay_info", and then
 * closes the scanner.
 */
package com.talnetec.ixvaren.ui.scan.handler.impl;

import android.content.Intent;

import com.talnetec.ixvaren.ui.my.wallet.PayActivity;
import com.talnetec.ixvaren.ui.my.wallet.model.PayInfo;
import com.talnetec.ixvaren.ui.scan.handler.IQRCodeHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 固定收款码：parameter 为 "消费类型代码,消费名称,收款人学(工)号,金额"，打开支付界面
 */
public class ImmuPayHandler implements IQRCodeHandler {

    public static final String ACTION_IMMU_PAY = "ZY:TCH:IMMU:PAY:";

    @Override
    public void handleResult(Result result) {
        // No limit is given, so none of the four fields may contain a comma.
        // "F01,Lunch,T100,12.50" gives four parts in order, while a parameter with fewer than four
        // fields makes parts[3] throw.
        String[] parts = result.getParameter().split(",");
        Intent intent = new Intent(result.getActivity(), PayActivity.class);
        intent.putExtra("pay_info", new PayInfo(parts[0], parts[1], parts[2], parts[3]));
        result.getActivity().startActivity(intent);
        result.getActivity().finish();
    }

    @Override
    public List<String> getNeedHandleActionList() {
        List<String> list = new ArrayList<>();
        list.add(ACTION_IMMU_PAY);
        return list;
    }
}
