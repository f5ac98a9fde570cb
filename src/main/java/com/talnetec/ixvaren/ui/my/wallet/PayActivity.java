/*
 * Collects and submits a payment for the PayInfo passed in the "pay_info" intent extra. When that
 * info has a non-zero transaction amount, the amount field is filled and locked. Otherwise the
 * user types an amount, and a text watcher reverts any edit that exceeds the cap or has more than
 * two decimals. Tapping pay normalises the amount, asks for confirmation and submits it through
 * WalletBiz.pay in a BizDataAsyncTask, closing the screen on success.
 */
package com.talnetec.ixvaren.ui.my.wallet;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.SoftInputUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.WalletBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.my.wallet.model.PayInfo;

/**
 * 支付页面
 */
public class PayActivity extends BaseHeaderActivity {
    private EditText edtMoney;
    private TextView tvConsumptionName;
    private PayInfo payInfo;

    // 支付金额上限
    private double MAX_APY_MONEY = 1000000;
    /**
     * The last amount the watcher accepted, already trimmed; a rejected edit puts this text back.
     * A locked amount set in init never reaches it, because the watcher is attached after that
     * setText.
     */
    private String lastContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        setHeaderCenterTextRes(R.string.pay);
        payInfo = (PayInfo) getIntent().getSerializableExtra("pay_info");
        init();
    }

    private void init() {
        edtMoney = (EditText) findViewById(R.id.edt_money);
        tvConsumptionName = (TextView) findViewById(R.id.tv_consumption_name);

        try {
            // Double.valueOf throws on a null or non-numeric amount, which lands in the catch
            // below, shows the parse-failure message and closes the screen.
            if (Double.valueOf(payInfo.getTransactionMoney()) != 0) {
                edtMoney.setEnabled(false);
                edtMoney.setText(payInfo.getTransactionMoney());
            }

            tvConsumptionName.setText(payInfo.getConsumptionName());
            findViewById(R.id.tv_pay).setOnClickListener(this);

            edtMoney.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Calling setText in the branches below fires this callback again with
                    // lastContent, and this early return stops that second pass.
                    if (lastContent.equals(s.toString())) {
                        return;
                    }

                    String currentContent = s.toString().trim();

                    // An empty field, or a lone decimal point typed first, counts as "0" and is
                    // accepted. lastContent then becomes "0" while the field shows nothing (or
                    // "."), so the next rejected entry restores "0".
                    if (currentContent.equals("") || currentContent.equals(".")) {
                        currentContent = "0";
                    }

                    double currentMoney = Double.valueOf(currentContent);

                    // The cap is inclusive: 1000000 is kept, while 1000000.01 reverts to
                    // lastContent. Moving the selection to the end keeps the cursor after the
                    // restored text.
                    if (currentMoney > MAX_APY_MONEY) {
                        edtMoney.setText(lastContent);
                        edtMoney.setSelection(lastContent.length());
                    } else if (currentContent.split("\\.").length == 2
                            && currentContent.split("\\.")[1].length() > 2) {
                        // Too many fraction digits: with lastContent "12.5", typing "12.567"
                        // splits into "12" and "567", three digits, so the field goes back to
                        // "12.5".
                        edtMoney.setText(lastContent);
                        edtMoney.setSelection(lastContent.length());
                    } else {
                        lastContent = currentContent;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } catch (Exception e) {
            App.Logger.t(this, R.string.qr_parse_failure);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_pay) {
            SoftInputUtil.hideSoftKeyboard(edtMoney);
            pay();
        }
    }

    private void pay() {
        String money = edtMoney.getText().toString();

        // The watcher lets an empty field or a lone "." stand, so they are stopped here with a
        // prompt before Double.valueOf.
        if (StringUtil.isEmpty(money) || money.trim().equals(".")) {
            App.Logger.t(this, R.string.pay_money_hint);
            return;
        }

        // Locale.US always gives a '.' separator, so "3." is sent as "3.00" and ".5" as "0.50".
        money = String.format(Locale.US, "%.2f", Double.valueOf(money));
        final String finalMoney = money;
        new PromptOkCancel(this) {
            @Override
            protected void onOk() {
                doPay(finalMoney);
            }
        }.show(R.string.prompt, getString(R.string.confirm_pay_prompt, finalMoney));
    }

    private void doPay(final String money) {
        new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // The payer is the current user's code, the payee is the PayInfo's recipient code,
                // and money is the two-decimal string built in pay().
                WalletBiz.pay(
                        payInfo.getConsumptionCode(),
                        App.getCurrentUser().getCode(),
                        payInfo.getRecUserCode(),
                        money,
                        "001",
                        "002"
                );
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void aVoid) {
                App.Logger.t(PayActivity.this, R.string.pay_success);
                finish();
            }
        }.execute();
    }
}
