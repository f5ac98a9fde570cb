/*
 * Shows the user's payment code, fetched with WalletBiz.getBarcode, as a small barcode and QR code
 * that open full-screen versions when tapped. A BizDataAsyncTask renders four bitmaps, saves them
 * as JPEG files in a hidden cache directory and loads them into the image views. The file paths
 * are kept in fields so the next run can delete the previous set first. The genPayCodeImagesTask
 * field allows one generation at a time, and the Handler queues a regeneration two minutes after
 * each success and drives the short "already refreshed" state after later runs. While the activity
 * is resumed, the screen brightness is forced to maximum; onPause restores it.
 */
package com.talnetec.ixvaren.ui.my.wallet;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.PromptOkCancel;
import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.android.utils.SystemBarTintManager;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.WalletBiz;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.ui.my.wallet.event.InitGesturePasswordEvent;
import com.talnetec.ixvaren.util.PayCodeImageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 支付码
 */
@SuppressWarnings("deprecation")
public class PayCodeActivity extends BaseActivity {
    /**
     * Handler message codes: regenerate the images, show the "already refreshed" state, and make
     * the prompt tappable again.
     */
    private static final int MSG_REFRESH_SMALL_PAY_CODE = 1;
    private static final int MSG_ALREADY_REFRESH = 2;
    private static final int MSG_CAN_REFRESH = 3;

    private LinearLayout llBarCodeBig;
    private LinearLayout llQrCodeBig;
    private ImageView ivBarCodeBig;
    private ImageView ivQrCodeBig;
    private ImageView ivBarCode;
    private ImageView ivQrCode;
    private ImageView ivRefresh;
    private ImageView ivAlreadyRefresh;
    private TextView tvPrompt;
    private TextView tvGesturePwd;

    /**
     * Supplies the leading digit in genBarCode, from 1 to 9.
     */
    private Random random = new Random();
    /**
     * Start of the current year in epoch milliseconds, computed by genCurYearMS and reused while
     * it is non-zero.
     */
    private long curYearMS;
    private File codeImageDir;

    /**
     * Set when a generation starts and cleared in onPostExecute; while it is set, genPayCodeImages
     * returns at once.
     */
    private BizDataAsyncTask<Void> genPayCodeImagesTask;

    /**
     * Absolute paths of the current image files. They stay null until doExecute first assigns
     * them, and onClick keeps the enlarged views closed until then.
     */
    private String barCodeSmallPath;
    private String barCodeBigPath;
    private String qrCodeSmallPath;
    private String qrCodeBigPath;
    /**
     * Pixel sizes of the small images, set once in initSize; the text height is the strip under
     * the bars.
     */
    private int barWidthSmall;
    private int barHeightSmall;
    private int textHeightSmall;
    private int textSizeSmall;
    private int qrSizeSmall;

    /**
     * Sizes of the full-screen images. The big barcode is drawn with barWidthBig as its length and
     * then rotated, so on screen it is barHeightBig + textHeightBig wide.
     */
    private int barWidthBig;
    private int barHeightBig;
    private int textHeightBig;
    private int textSizeBig;
    private int qrSizeBig;

    /**
     * System brightness mode and level read in onResume, so onPause can write them back.
     */
    private int curBrightnessMode;
    private int curBrightness;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * these cases run on the main thread and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // An auto-refresh counts as a non-first run, so its success also shows the
                // "already refreshed" state.
                case MSG_REFRESH_SMALL_PAY_CODE:
                    genPayCodeImages(false);
                    break;
                // The prompt can't be tapped while this state shows; MSG_CAN_REFRESH, sent 2000 ms
                // later, enables it again.
                case MSG_ALREADY_REFRESH:
                    tvPrompt.setText(R.string.already_refresh);
                    tvPrompt.setClickable(false);
                    tvPrompt.setTextColor(getResources().getColor(R.color.paycode_bg_color));
                    ivRefresh.setVisibility(View.GONE);
                    ivAlreadyRefresh.setVisibility(View.VISIBLE);
                    break;
                case MSG_CAN_REFRESH:
                    tvPrompt.setClickable(true);
                    tvPrompt.setText(R.string.auto_refresh_per_minute);
                    tvPrompt.setTextColor(getResources().getColor(R.color.text_gray));
                    ivRefresh.setVisibility(View.VISIBLE);
                    ivAlreadyRefresh.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_code);
        tint(getResources().getColor(R.color.paycode_bg_color));
        init();
    }

    private void init() {
        llBarCodeBig = (LinearLayout) findViewById(R.id.ll_barcode_big);
        llQrCodeBig = (LinearLayout) findViewById(R.id.ll_qrcode_big);
        ivBarCodeBig = (ImageView) findViewById(R.id.iv_barcode_big);
        ivQrCodeBig = (ImageView) findViewById(R.id.iv_qrcode_big);
        ivBarCode = (ImageView) findViewById(R.id.iv_barcode);
        ivQrCode = (ImageView) findViewById(R.id.iv_qrcode);
        tvPrompt = (TextView) findViewById(R.id.tv_prompt);
        ivRefresh = (ImageView) findViewById(R.id.iv_refresh);
        ivAlreadyRefresh = (ImageView) findViewById(R.id.iv_already_refresh);
        llBarCodeBig.setOnClickListener(this);
        llQrCodeBig.setOnClickListener(this);
        ivBarCode.setOnClickListener(this);
        ivQrCode.setOnClickListener(this);
        tvPrompt.setOnClickListener(this);
        findViewById(R.id.header_left).setOnClickListener(this);
        findViewById(R.id.header_right).setOnClickListener(this);
        tvGesturePwd = (TextView) findViewById(R.id.tv_gesture_pwd);
        tvGesturePwd.setOnClickListener(this);
        showGesturePwdEntry();
        // 初始化图片文件夹
        codeImageDir = StorageUtil.getChildDirOfHiddenCache("pay_code_qr");
        // 初始化条形码图片尺寸
        initSize();
        // 开始生成图片
        genPayCodeImages(true);
    }

    /**
     * Only API 19 and above get a tinted status bar; onClick switches between the page colour and
     * white as the enlarged views open and close.
     */
    private void tint(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setTintColor(color);
        }
    }

    /**
     * 初始化尺寸
     */
    private void initSize() {
        int width = App.getScreenWidth();
        int height = App.getScreenHeight();
        barWidthSmall = width - getResources().getDimensionPixelSize(R.dimen.double_common_margin) * 2 - DensityUtil.dip2px(this, 65) * 2;
        barHeightSmall = DensityUtil.dip2px(this, 80);
        textHeightSmall = DensityUtil.dip2px(this, 40);
        textSizeSmall = 15;
        qrSizeSmall = width / 2 - DensityUtil.dip2px(this, 40);
        // The big barcode is laid out sideways: its length comes from the screen height less 150
        // dp at each end, and its bar height from the screen width less the text strip and 100 dp
        // per side.
        barWidthBig = height - DensityUtil.dip2px(this, 150) * 2;
        textHeightBig = DensityUtil.dip2px(this, 40);
        textSizeBig = 18;
        barHeightBig = width - textHeightBig - DensityUtil.dip2px(this, 100) * 2;
        qrSizeBig = width - DensityUtil.dip2px(this, 70) * 2;

        ivBarCode.setLayoutParams(new LinearLayout.LayoutParams(barWidthSmall, barHeightSmall + textHeightSmall));
        LinearLayout.LayoutParams qrParams = new LinearLayout.LayoutParams(qrSizeSmall, qrSizeSmall);
        qrParams.setMargins(0, DensityUtil.dip2px(this, 20), 0, DensityUtil.dip2px(this, 6));
        ivQrCode.setLayoutParams(qrParams);

        ivQrCodeBig.setLayoutParams(new LinearLayout.LayoutParams(qrSizeBig, qrSizeBig));
        // Width and height are swapped relative to the drawn barcode, because the saved image is
        // rotated 90 degrees.
        LinearLayout.LayoutParams barCodeParams = new LinearLayout.LayoutParams(barHeightBig + textHeightBig, barWidthBig);
        barCodeParams.setMargins(DensityUtil.dip2px(this, 8), 0, 0, 0);
        ivBarCodeBig.setLayoutParams(barCodeParams);
    }

    /**
     * 生成支付码（条形码）
     *
     * @return 支付码
     */
    private String genBarCode() {
        // 第一位：1~9之间的随机数
        int first = random.nextInt(9) + 1;
        // 第二位~第九位：当前时间距今年年初的秒数
        if (curYearMS == 0) {
            genCurYearMS();
        }
        // Seconds since the start of the year. The largest value is 366 * 86400 = 31,622,400,
        // which fits in the eight zero-padded digits.
        long currentTimeS = (System.currentTimeMillis() - curYearMS) / 1000;
        StringBuilder codeBuilder = new StringBuilder().append(first).append(genTimeIntervalStrByValue(8, currentTimeS));
        // 末尾：前九位数值 + 秒数 / 前九位数字之和 + 用户id
        int seed = genSeedBySecretKey(codeBuilder.toString());
        Long firstPart = Long.valueOf(codeBuilder.toString());
        Long secondPart = Long.valueOf(currentTimeS);
        Long thirdPart = Long.valueOf(App.getCurrentUser().getId());
        // Example: a first digit of 3 and 86400 s give the prefix "300086400", seed 3+8+6+4 = 21,
        // and 86400 / 21 = 4114 in integer division. A user id of 7 then appends 300086400 + 4114
        // + 7 = 300090521. The seed is never zero, because the first digit is at least 1.
        return codeBuilder.append(firstPart + secondPart / seed + thirdPart).toString();
    }

    /**
     * 获取当前年份年初的毫秒数
     */
    private void genCurYearMS() {
        // Formatting the time as "yyyy" and parsing it back gives midnight on 1 January of this
        // year in the default time zone.
        long curMS = System.currentTimeMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
        String curYearStr = formatter.format(new Date(curMS));
        try {
            curYearMS = formatter.parse(curYearStr).getTime();
        } catch (ParseException e) {
        }
    }

    /**
     * 将数值格式化为指定位数、左侧补零的十进制字符串
     *
     * @param digit 生成的字符串位数
     * @param value 数值
     * @return 格式化后的字符串
     */
    private String genTimeIntervalStrByValue(int digit, long value) {
        // The pattern is built at run time, so digit 8 gives "%08d" and 86400 becomes "00086400";
        // longer values are not cut.
        return String.format("%0" + digit + "d", value);
    }

    /**
     * 获取种子（各位数字之和）
     */
    private int genSeedBySecretKey(String secretKey) {
        int seed = 0;

        for (int i = 0; i < secretKey.length(); i++) {
            char c = secretKey.charAt(i);
            // Each character is taken as a decimal digit, so "300086400" sums to 21.
            seed += c - '0';
        }

        return seed;
    }

    /**
     * 生成支付码对应的条形码、二维码图片
     */
    private void genPayCodeImages(final boolean firstInvoke) {
        // A request made while a generation runs is dropped, for example a tap on the prompt
        // during an auto-refresh.
        if (genPayCodeImagesTask != null) return;
        genPayCodeImagesTask = new BizDataAsyncTask<Void>(true, getSimpleLoadingView()) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Removes any pending auto-refresh, so only the one queued when this run succeeds
                // stays.
                handler.removeMessages(MSG_REFRESH_SMALL_PAY_CODE);
                // Deletes the previous set of files; on the first run all four paths are null and
                // are skipped.
                deleteCodeImage(barCodeSmallPath);
                deleteCodeImage(barCodeBigPath);
                deleteCodeImage(qrCodeSmallPath);
                deleteCodeImage(qrCodeBigPath);
            }

            @Override
            protected void onPostExecute(Boolean isSucceeded) {
                super.onPostExecute(isSucceeded);

                // On failure, the user may retry with the same firstInvoke flag or leave the
                // screen.
                if (!isSucceeded) {
                    new PromptOkCancel(PayCodeActivity.this) {
                        @Override
                        protected void onOk() {
                            genPayCodeImages(firstInvoke);
                        }

                        @Override
                        protected void onCancel() {
                            finish();
                        }
                    }.show(R.string.prompt, R.string.prompt_get_pay_code_failure);
                }

                // Cleared after the dialog is shown rather than when it is answered, so a retry
                // from the dialog can start a new task.
                genPayCodeImagesTask = null;
            }

            @Override
            protected void onExecuteSucceeded(Void aVoid) {
                LoadImageUtil.loadImage(PayCodeActivity.this, LoadImageUtil.PREFIX_FILE + barCodeSmallPath, R.drawable.transparent_image, R.drawable.transparent_image, ivBarCode, false, false);
                LoadImageUtil.loadImage(PayCodeActivity.this, LoadImageUtil.PREFIX_FILE + qrCodeSmallPath, R.drawable.transparent_image, R.drawable.transparent_image, ivQrCode, false, false);
                LoadImageUtil.loadImage(PayCodeActivity.this, LoadImageUtil.PREFIX_FILE + barCodeBigPath, R.drawable.transparent_image, R.drawable.transparent_image, ivBarCodeBig, false, false);
                LoadImageUtil.loadImage(PayCodeActivity.this, LoadImageUtil.PREFIX_FILE + qrCodeBigPath, R.drawable.transparent_image, R.drawable.transparent_image, ivQrCodeBig, false, false);
                // 2分钟后自动刷新支付码
                handler.sendEmptyMessageDelayed(MSG_REFRESH_SMALL_PAY_CODE, 120000);
                // Only runs after the first show the "already refreshed" prompt, for 2000 ms; the
                // next auto-refresh comes 120000 ms (2 minutes) after this success.
                if (!firstInvoke) {
                    handler.sendEmptyMessage(MSG_ALREADY_REFRESH);
                    handler.sendEmptyMessageDelayed(MSG_CAN_REFRESH, 2000);
                }
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // One timestamp prefixes all four file names, so id 1234 gives
                // "1234barcode_small.jpg" through "1234qrcode_big.jpg".
                long codeImageId = System.currentTimeMillis();
                // All four images encode this one string from the server.
                String barcode = WalletBiz.getBarcode();

                try {
                    // 小条形码
                    Bitmap barSmall = PayCodeImageUtil.creatBarcode(PayCodeActivity.this, barcode, barWidthSmall, barHeightSmall, textHeightSmall, textSizeSmall, true);
                    // Each path field is set before its file is written. If a later step throws,
                    // the earlier fields already point at new files, and the next run's
                    // onPreExecute deletes them.
                    barCodeSmallPath = codeImageDir.getAbsolutePath() + File.separator + codeImageId + "barcode_small.jpg";
                    saveBitmap(barSmall, barCodeSmallPath);
                    // Recycling right after saving frees each bitmap's pixel memory before the
                    // next one is created.
                    barSmall.recycle();
                    // 小二维码
                    Bitmap qrSmall = PayCodeImageUtil.createQRImage(barcode, qrSizeSmall);
                    qrCodeSmallPath = codeImageDir.getAbsolutePath() + File.separator + codeImageId + "qrcode_small.jpg";
                    saveBitmap(qrSmall, qrCodeSmallPath);
                    qrSmall.recycle();
                    // 大条形码
                    Bitmap barBig = PayCodeImageUtil.creatBarcode(PayCodeActivity.this, barcode, barWidthBig, barHeightBig, textHeightBig, textSizeBig, true);
                    // Rotated so the long barcode runs along the screen's height, matching the
                    // swapped layout from initSize.
                    barBig = PayCodeImageUtil.rotate(barBig, 90);
                    barCodeBigPath = codeImageDir.getAbsolutePath() + File.separator + codeImageId + "barcode_big.jpg";
                    saveBitmap(barBig, barCodeBigPath);
                    barBig.recycle();
                    // 大二维码
                    Bitmap qrBig = PayCodeImageUtil.createQRImage(barcode, qrSizeBig);
                    qrCodeBigPath = codeImageDir.getAbsolutePath() + File.separator + codeImageId + "qrcode_big.jpg";
                    saveBitmap(qrBig, qrCodeBigPath);
                    qrBig.recycle();
                } catch (Exception e) {
                    throw new ZYException(e);
                }

                return null;
            }
        };
        genPayCodeImagesTask.execute();
    }

    /**
     * 删除指定文件
     *
     * @param path 绝对路径
     */
    private void deleteCodeImage(String path) {
        // Null paths, as on the first run, and missing files are skipped; the result of delete is
        // ignored.
        if (path != null) {
            File prev = new File(path);
            if (prev.exists()) {
                prev.delete();
            }
        }
    }

    /**
     * 保存图片
     *
     * @param bp       图片
     * @param fileName 绝对路径
     */
    private void saveBitmap(Bitmap bp, String fileName) {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            // JPEG at quality 100. FileNotFoundException and IllegalStateException are logged
            // here; a FileNotFoundException is then passed up to doExecute, as is any other exception.
            out = new FileOutputStream(fileName);
            bp.compress(format, 100, out);
        } catch (FileNotFoundException e) {
            App.Logger.e("SAVE_IMAGE_TO_LOCAL_CACHE_THROW_EXCEPTION", "将图片存放到本地缓存中出现异常", e);
            throw new RuntimeException(e);
        } catch (IllegalStateException e) {
            App.Logger.e("SAVE_IMAGE_TO_LOCAL_CACHE_THROW_EXCEPTION", "将图片存放到本地缓存中出现异常", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    App.Logger.e("SAVE_IMAGE_TO_LOCAL_CACHE_THROW_EXCEPTION", "将图片存放到本地缓存中出现异常", e);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Tapping an enlarged view closes it and restores the page tint.
            case R.id.ll_barcode_big:
                llBarCodeBig.setVisibility(View.GONE);
                tint(getResources().getColor(R.color.paycode_bg_color));
                break;
            case R.id.ll_qrcode_big:
                llQrCodeBig.setVisibility(View.GONE);
                tint(getResources().getColor(R.color.paycode_bg_color));
                break;
            case R.id.iv_barcode:
                // Does nothing until a generation has assigned the big image path.
                if (barCodeBigPath == null) return;
                llBarCodeBig.setVisibility(View.VISIBLE);
                tint(Color.WHITE);
                break;
            case R.id.iv_qrcode:
                if (qrCodeBigPath == null) return;
                llQrCodeBig.setVisibility(View.VISIBLE);
                tint(Color.WHITE);
                break;
            case R.id.header_left:
                finish();
                break;
            // Manual refresh; no click arrives while the prompt is unclickable, and
            // genPayCodeImages ignores it while a task runs.
            case R.id.tv_prompt:
                genPayCodeImages(false);
                break;
            case R.id.header_right:
                startActivity(new Intent(this, CollectCodeActivity.class));
                break;
            case R.id.tv_gesture_pwd:
                // Opens LockSetupActivity in set mode when the user has no gesture password, and
                // in modify mode otherwise.
                startActivity(new Intent(this, LockSetupActivity.class).putExtra("action", isGesturePwdEmpty()
                        ? LockSetupActivity.ACTION_SET : LockSetupActivity.ACTION_MODIFY));
                break;
        }
    }

    private boolean isGesturePwdEmpty() {
        return TextUtils.isEmpty(App.getCurrentUser().getGesturePwd());
    }

    /**
     * 未设置手势密码时显示“设置”，否则显示“修改”
     */
    private void showGesturePwdEntry() {
        tvGesturePwd.setText(isGesturePwdEmpty() ? R.string.set_gesture_pwd : R.string.modify_gesture_pwd);
    }

    /**
     * Opts into the base class's EventBus registration, so onInitGesturePasswordEvent can receive
     * events.
     */
    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInitGesturePasswordEvent(InitGesturePasswordEvent event) {
        // Only a successful set updates the label, switching it from "set" to "modify".
        if (event.isSucceed()) {
            showGesturePwdEntry();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // 将亮度调至最高
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // 255 * (1/255) is 1.0f, full brightness for this window. It is set before the system
            // calls, so it still applies if they throw.
            lp.screenBrightness = Float.valueOf(255) * (1f / 255f);
            getWindow().setAttributes(lp);
            // The system mode and level are saved before being overwritten. Writing them needs
            // permission to change system settings, and any exception is swallowed.
            curBrightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            curBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // 恢复原来的亮度
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, curBrightnessMode);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, curBrightness);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = Float.valueOf(curBrightness) * (1f / 255f);
            getWindow().setAttributes(lp);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the pending auto-refresh, so no regeneration starts after the activity is gone.
        handler.removeMessages(MSG_REFRESH_SMALL_PAY_CODE);
        if (genPayCodeImagesTask != null) genPayCodeImagesTask.cancel(true);
    }

    //TODO 生成二维码
    private String genQrCode() {
        return "此功能开发中";
    }
}
