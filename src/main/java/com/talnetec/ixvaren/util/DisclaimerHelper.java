/*
 * Shows a non-cancelable agreement dialog whose body is either app-provided text or a web page,
 * chosen by the user_agreement_type integer resource. The continue button acts only while the
 * agreement checkbox is ticked. It then closes the dialog, records in AppLocalCache that the
 * disclaimer is no longer needed and calls onUserAgree. The disagree button closes the dialog and
 * calls onUserDisagree without recording anything. The checkbox state is mirrored onto the
 * continue button's selected state, so its look follows the tick.
 */
package com.talnetec.ixvaren.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.ui.intercept.checker.DisclaimerChecker;

public class DisclaimerHelper {

    /**
     * 展示免责声明对话框
     */
    public static void showDisclaimerDialog(final Context context, String title, boolean checked, String disclaimerUrl, final DisclaimerChecker.Callback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = View.inflate(context, R.layout.disclaimer_prompt_view, null);
        final TextView tvTitle = (TextView) view.findViewById(R.id.tv_user_agreement);
        final TextView tvAgreementMsg;
        final TextView tvDisagree = (TextView) view.findViewById(R.id.tv_disagree);
        final WebView webWiew;

        // 设置用户协议名称
        tvTitle.setText(title);

        // 设置用户协议类型：0代表由APP提供用户协议；1代表链接到网页由用户查阅协议内容
        int agreementType = context.getResources().getInteger(R.integer.user_agreement_type);
        if (agreementType == 0) {
            tvAgreementMsg = (TextView) view.findViewById(R.id.tv_user_agreement_msg);
            tvAgreementMsg.setVisibility(View.VISIBLE);
            // The APP_NAME and CAMPUS_NAME placeholders in the message are filled from string
            // resources, and the scrolling movement method lets long text scroll inside the
            // TextView.
            tvAgreementMsg.setText(context.getString(R.string.user_agreement_msg)
                    .replace("APP_NAME", context.getString(R.string.user_agreement_app_name))
                    .replace("CAMPUS_NAME", context.getString(R.string.user_agreement_campus_name)));
            tvAgreementMsg.setMovementMethod(ScrollingMovementMethod.getInstance());
        } else if (agreementType == 1) {
            webWiew = (WebView) view.findViewById(R.id.webview);
            webWiew.setVisibility(View.VISIBLE);

            // 设置网页支持缩放
            WebSettings webSettings = webWiew.getSettings();
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);

            // 当前设置适用于API 14及以上
            if (Build.VERSION.SDK_INT >= 14) {
                // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
                webSettings.setDisplayZoomControls(false);
            }

            // Wide viewport together with overview mode makes the page open zoomed out to fit its
            // width.
            webWiew.getSettings().setUseWideViewPort(true);
            webWiew.getSettings().setLoadWithOverviewMode(true);

            // 根据屏幕密度确定缩放比例
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
            // Low-density screens get CLOSE and high-density screens get FAR; medium and any other
            // density keep the MEDIUM default set above.
            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_MEDIUM:
                    zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                    break;
                case DisplayMetrics.DENSITY_LOW:
                    zoomDensity = WebSettings.ZoomDensity.CLOSE;
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    zoomDensity = WebSettings.ZoomDensity.FAR;
                    break;
            }
            webSettings.setDefaultZoom(zoomDensity);

            // 加载指定的网页
            webWiew.loadUrl(disclaimerUrl);
        }

        final CheckBox cbAgreement = (CheckBox) view.findViewById(R.id.cb_agreement);
        cbAgreement.setChecked(checked);
        final TextView tvAgreementContinue = (TextView) view.findViewById(R.id.tv_agreement_continue);
        // The continue button starts in the selected state that matches the initial tick.
        tvAgreementContinue.setSelected(cbAgreement.isChecked());

        builder.setView(view);
        // Back presses and outside touches cannot dismiss the dialog; only the two buttons close
        // it.
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();

        // 设置按钮是否被选中
        cbAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tvAgreementContinue.setSelected(isChecked);
            }
        });

        // 继续
        tvAgreementContinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping continue with the box unticked does nothing.
                if (cbAgreement.isChecked()) {
                    dialog.dismiss();
                    AppLocalCache.setNoLongerDisclaimer();
                    if (callback != null) {
                        callback.onUserAgree();
                    }
                }
            }
        });

        // 不同意
        tvDisagree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // setNoLongerDisclaimer is not called on this path.
                dialog.dismiss();
                if (callback != null) {
                    callback.onUserDisagree();
                }
            }
        });

        dialog.show();
    }

    public interface Callback {
        /**
         * 用户同意协议
         */
        void onUserAgree();

        /**
         * 用户不同意协议
         */
        void onUserDisagree();
    }
}
