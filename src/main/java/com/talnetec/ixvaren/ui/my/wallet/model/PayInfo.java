/*
 * Holds one payment's four text fields, all set once in the constructor with no setters. It is
 * Serializable with a fixed serialVersionUID, so a stored or passed instance keeps matching this
 * class while the fields stay the same.
 */
package com.talnetec.ixvaren.ui.my.wallet.model;

import java.io.Serializable;

/**
 * 一次支付：消费类型代码与名称、收款人学(工)号、金额（"0" 表示由付款人填写）
 */
public class PayInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String consumptionCode;
    private String consumptionName;
    private String recUserCode;
    /**
     * Kept as text exactly as given; nothing here parses or checks the amount.
     */
    private String transactionMoney;

    public PayInfo(String consumptionCode, String consumptionName, String recUserCode,
                   String transactionMoney) {
        this.consumptionCode = consumptionCode;
        this.consumptionName = consumptionName;
        this.recUserCode = recUserCode;
        this.transactionMoney = transactionMoney;
    }

    public String getConsumptionCode() {
        return consumptionCode;
    }

    public String getConsumptionName() {
        return consumptionName;
    }

    public String getRecUserCode() {
        return recUserCode;
    }

    public String getTransactionMoney() {
        return transactionMoney;
    }
}
