/*
 * Shows a QR code for one freshman enrollment node, keeps it fresh, and lets the student confirm
 * receipt of issued goods. loadStepInfo fetches the node from FreshmanBiz on a background task,
 * draws a small and a large QR bitmap into a hidden cache directory, and then updateUI applies the
 * result on the main thread. A handler message schedules the next reload after the node's refresh
 * interval, and each reload first cancels that timer and deletes the previous images. Node status
 * pushed over the EventBus changes the state in place, while onResume and onPause raise and then
 * restore screen brightness.
 */
package com.talnetec.ixvaren.ui.home.app.freshman;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvaren.android.utils.DensityUtil;
import cn.ixvaren.android.utils.PromptOk;
import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.android.utils.SystemBarTintManager;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.loadingview.OnReloadListener;
import cn.ixvaren.android.view.loadingview.impl.CommonLoadingView;
import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;
import cn.ixvaren.java.utils.StringUtil;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.BizDataAsyncTask;
import com.talnetec.ixvaren.im.event.OnUpdateFreshmanNodeStatusEvent;
import com.talnetec.ixvaren.im.processor.message.FreshmanProcessor;
import com.talnetec.ixvaren.ui.BaseHeaderActivity;
import com.talnetec.ixvaren.ui.home.app.freshman.biz.FreshmanBiz;
import com.talnetec.ixvaren.ui.home.app.freshman.event.UpdateFreshmanWebPageEvent;
import com.talnetec.ixvaren.ui.home.app.freshman.model.NodeInfo;
import com.talnetec.ixvaren.ui.home.app.freshman.view.FreshmanGoodsAdapter1;
import com.talnetec.ixvaren.util.PayCodeImageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The header-right button works as a manual refresh while the QR code is shown; it is cleared when
 * the node has a nonzero status.
 */
public class FreshmanNodeInfoActivity extends BaseHeaderActivity {
    private ImageView ivFreshmanQr;
    private TextView tvQrCodeRefreshFrequency;
    private TextView tvNodeStatusDesc;
    private LinearLayout llFreshmanGoodsList;
    private ListView lvFreshmanGoodsList;
    private TextView tvConfirmFreshmanGoods;
    private ImageView ivFreshmanQrBig;
    private LinearLayout llFreshmanQrBig;

    /**
     * The adapter is built on this exact list instance, so updateUI refills it in place rather
     * than replacing it.
     */
    private List<NodeInfo.FreshmanGoods> goodsList = new ArrayList<>();
    private FreshmanGoodsAdapter1 freshmanGoodsAdapter;

    /**
     * Assigned on the background thread in doExecute and read on the main thread by updateUI and
     * the status event; it stays null until the first load returns.
     */
    private NodeInfo nodeInfo;
    private File codeImageDir;
    /**
     * Both paths stay null until a non-empty QR code has been rendered once, which is what the
     * small-QR click checks before opening the large view.
     */
    private String qrCodeSmallPath;
    private String qrCodeBigPath;

    /**
     * Captured in onResume and written back in onPause.
     */
    private int curBrightness;
    private int curBrightnessMode;

    private String nodeId;

    private CommonLoadingView promptView;

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freshman_node_info);

        // nodeId is passed to both genQrCode and confirmReceiveGoods.
        this.nodeId = getIntent().getStringExtra("key_string");
        String nodeName = getIntent().getStringExtra("key_string2");
        setHeaderCenterTextStr(nodeName);
        init();
    }

    private void init() {
        ivFreshmanQr = (ImageView) findViewById(R.id.iv_freshman_qr);
        ivFreshmanQr.setOnClickListener(this);
        tvQrCodeRefreshFrequency = (TextView) findViewById(R.id.tv_qr_code_refresh_frequency);
        tvNodeStatusDesc = (TextView) findViewById(R.id.tv_node_status_desc);

        llFreshmanGoodsList = (LinearLayout) findViewById(R.id.ll_freshman_goods_list);
        lvFreshmanGoodsList = (ListView) findViewById(R.id.lv_freshman_goods_list);
        freshmanGoodsAdapter = new FreshmanGoodsAdapter1(this, goodsList);
        lvFreshmanGoodsList.setAdapter(freshmanGoodsAdapter);
        tvConfirmFreshmanGoods = (TextView) findViewById(R.id.tv_confirm_freshman_goods);
        tvConfirmFreshmanGoods.setOnClickListener(this);

        llFreshmanQrBig = (LinearLayout) findViewById(R.id.ll_freshman_qr_big);
        llFreshmanQrBig.setOnClickListener(this);
        ivFreshmanQrBig = (ImageView) findViewById(R.id.iv_freshman_qr_big);

        // With a 1080 px wide screen and 70 dp equal to 210 px, the size is 1080 - 420 = 660 px
        // square; doExecute renders the large bitmap with the same formula.
        int qrCodeImageSize = App.getScreenWidth() - DensityUtil.dip2px(this, 70) * 2;
        ivFreshmanQrBig.setLayoutParams(new LinearLayout.LayoutParams(qrCodeImageSize, qrCodeImageSize));

        codeImageDir = StorageUtil.getChildDirOfHiddenCache("freshman_code_qr");
        promptView = (CommonLoadingView) findViewById(SimpleLoadingView.ID);
        // The error view's reload button goes through the same guarded loader as the timer and the
        // header refresh.
        promptView.setOnReloadListener(new OnReloadListener() {
            @Override
            public void onReload() {
                loadStepInfo();
            }
        });
        loadStepInfo();
    }

    private BizDataAsyncTask<Void> loadStepInfoTask;
    /**
     * Guards against overlapping loads; it is set here on the main thread and cleared only in
     * onPostExecute.
     */
    private boolean isLoadingStepInfo;

    public void loadStepInfo() {
        // A timer tick, a header refresh or a reload tap that arrives while a load is running is
        // dropped, not queued.
        if (isLoadingStepInfo) return;
        isLoadingStepInfo = true;

        loadStepInfoTask = new BizDataAsyncTask<Void>(true) {
            @Override
            protected void onPreExecute() {
                // Runs on the main thread before the request: it cancels any pending refresh tick
                // and removes the previous pair of images from the cache directory.
                handler.removeMessages(1);
                deleteCodeImage(qrCodeSmallPath);
                deleteCodeImage(qrCodeBigPath);
                promptView.showForLoading();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                isLoadingStepInfo = true;

                // A thrown ZYException or BizFailure ends doExecute, so the images are not
                // regenerated and the task reports failure.
                nodeInfo = FreshmanBiz.genQrCode(App.getToken(), nodeId);

                String qrCode = nodeInfo.getQrCode();

                // When the node has no QR code, no image is written in this load.
                if (!StringUtil.isEmpty(qrCode)) {
                    try {
                        // Both images share one timestamp prefix, so every load writes a new,
                        // distinct pair of file names.
                        long timeStamp = System.currentTimeMillis();
                        // On a 1080 px wide screen the small code is 1080 * 2 / 5 = 432 px.
                        Bitmap qrCodeSmall = PayCodeImageUtil.createQRImage(qrCode, App.getScreenWidth() * 2 / 5);// 宽度占整个屏幕的2/5
                        qrCodeSmallPath = codeImageDir.getAbsolutePath() + File.separator + timeStamp + "qrcode_small.jpg";
                        saveBitmap(qrCodeSmall, qrCodeSmallPath);
                        // The bitmap is freed right after it is written; from then on the image is
                        // read back from the file.
                        qrCodeSmall.recycle();

                        // 生成大图
                        Bitmap qrCodeBig = PayCodeImageUtil.createQRImage(qrCode, App.getScreenWidth() - DensityUtil.dip2px(FreshmanNodeInfoActivity.this, 70) * 2);
                        qrCodeBigPath = codeImageDir.getAbsolutePath() + File.separator + timeStamp + "qrcode_big.jpg";
                        saveBitmap(qrCodeBig, qrCodeBigPath);
                        qrCodeBig.recycle();
                    } catch(Exception e2) {
                        // Any rendering failure is rethrown as ZYException so that it reaches the
                        // task's failure path.
                        throw new ZYException(e2);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Boolean executeSucceeded) {
                // executeSucceeded selects between hiding the loading view and showing the generic
                // error view.
                if (executeSucceeded)
                    promptView.hide();
                else
                    promptView.showForError();
                super.onPostExecute(executeSucceeded);

                // The flag is cleared whether the load succeeded or failed, so the next trigger
                // can start again.
                isLoadingStepInfo = false;
            }

            @Override
            protected void onExecuteFailure(BizFailure failure) {
                super.onExecuteFailure(failure);
                // A business failure replaces the generic error view with the failure's own
                // message.
                promptView.showForError(failure.getMessage());
            }

            @Override
            protected void onExecuteSucceeded(Void aVoid) {
                updateUI();
            }
        };

        loadStepInfoTask.execute();
    }

    private void updateUI() {
        // Only status 0 shows the QR code and arms the refresh timer; any other status shows the
        // server's description text instead.
        if (nodeInfo.getStatus() != 0) {
            ivFreshmanQr.setVisibility(View.GONE);
            tvQrCodeRefreshFrequency.setVisibility(View.GONE);
            tvNodeStatusDesc.setVisibility(View.VISIBLE);
            tvNodeStatusDesc.setText(nodeInfo.getNodeStatusDescription());
            tvHeaderRight.setText("");
        } else {
            ivFreshmanQr.setVisibility(View.VISIBLE);
            tvQrCodeRefreshFrequency.setVisibility(View.VISIBLE);
            tvNodeStatusDesc.setVisibility(View.GONE);
            tvHeaderRight.setText(R.string.refresh);
            LoadImageUtil.loadImage(this, LoadImageUtil.PREFIX_FILE + qrCodeSmallPath, R.drawable.transparent_image, R.drawable.transparent_image, ivFreshmanQr, false, false);
            LoadImageUtil.loadImage(this, LoadImageUtil.PREFIX_FILE + qrCodeBigPath, R.drawable.transparent_image, R.drawable.transparent_image, ivFreshmanQrBig, false, false);
            handler.removeMessages(1);
            // The refresh interval is given in seconds, so a value of 30 posts message 1 after
            // 30000 ms, which calls loadStepInfo again.
            handler.sendEmptyMessageDelayed(1, nodeInfo.getQrCodeRefreshFrequency() * 1000);
            tvQrCodeRefreshFrequency.setText(getString(R.string.freshman_qr_code_refresh_frequency, nodeInfo.getQrCodeRefreshFrequency()));
        }

        List<NodeInfo.FreshmanGoods> goodses = nodeInfo.getGoodsList();
        // A null or empty goods list hides the whole goods section.
        if (goodses == null || goodses.size() == 0) {
            llFreshmanGoodsList.setVisibility(View.GONE);
            tvConfirmFreshmanGoods.setVisibility(View.GONE);
        } else {
            llFreshmanGoodsList.setVisibility(View.VISIBLE);
            goodsList.clear();
            goodsList.addAll(goodses);
            // The adapter receives the status and whether the type is nonzero, which controls its
            // per-item status display.
            freshmanGoodsAdapter.setNodeStatus(nodeInfo.getStatus());
            freshmanGoodsAdapter.setStatusVisiable(nodeInfo.getType() != 0);
            freshmanGoodsAdapter.notifyDataSetChanged();
        }
        // Confirm is offered only when goods exist, the type is nonzero and the status is not 1.
        if (goodses == null || goodses.size() == 0 || nodeInfo.getType() == 0 || nodeInfo.getStatus() == 1) {
            tvConfirmFreshmanGoods.setVisibility(View.GONE);
        } else {
            tvConfirmFreshmanGoods.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage also runs
     * there; what value 1 is the only message it handles, the refresh tick.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                loadStepInfo();
            }
        }
    };

    private void deleteCodeImage(String path) {
        // A null path is ignored, which covers the first load when no image exists yet.
        if (path != null) {
            File file = new File(path);
            if (file.exists()) file.delete();
        }
    }

    /**
     * Writes a JPEG at quality 100; errors are only logged, so a failed save does not stop
     * doExecute.
     */
    private void saveBitmap(Bitmap bm, String savePath) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(savePath);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (FileNotFoundException e) {
            App.Logger.e("SAVE_IMAGE_TO_LOCAL_CACHE_THROW_EXCEPTION", "将图片存放到本地缓存中出现异常", e);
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
            case R.id.iv_freshman_qr:
                // The large view opens only after at least one large image has been generated.
                if (qrCodeBigPath == null) return;
                llFreshmanQrBig.setVisibility(View.VISIBLE);
                // The status bar turns white to match the large-code overlay and returns to the
                // pay-code background color when the overlay is closed.
                tint(Color.WHITE);

                break;
            case R.id.ll_freshman_qr_big:
                llFreshmanQrBig.setVisibility(View.GONE);
                tint(getResources().getColor(R.color.paycode_bg_color));
                break;
            case R.id.tv_confirm_freshman_goods:
                studentConfirm();
                break;
            default:
                break;
        }
    }

    private void studentConfirm() {
        // The loading view is passed to the task, and the screen finishes only after the server
        // accepts the confirmation.
        new BizDataAsyncTask<Void>(getSimpleLoadingView()) {

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                FreshmanBiz.confirmReceiveGoods(App.getToken(), nodeId);
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void aVoid) {
                App.Logger.t(FreshmanNodeInfoActivity.this, getString(R.string.collect_goods_sucess));
                finish();
            }
        }.execute();
    }

    @Override
    protected void onClickHeaderRight() {
        super.onClickHeaderRight();
        // Reuses the guarded loader, so a tap during a running load has no effect.
        loadStepInfo();
    }

    private void tint(int color) {
        // The status bar can only be tinted from KITKAT onward; on older versions the call does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setTintColor(color);
        }
    }

    /**
     * Saves the current brightness mode and level, then forces manual full brightness so the code
     * can be scanned. The window brightness 255 * (1/255) = 1.0 is the maximum. Any failure to
     * change the system settings is swallowed; the window is still brightened.
     */
    @Override
    protected void onResume() {
        super.onResume();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = Float.valueOf(255) * (1f / 255f);
        getWindow().setAttributes(lp);
        try {
            curBrightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            curBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        } catch (Exception e) {}
    }

    @Override
    protected void onPause() {
        // Writes back the mode and level saved in onResume and sets the window brightness from the
        // saved level. For example, a level of 128 gives 128 / 255, about 0.50. Failures are
        // ignored.
        super.onPause();
        try {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, curBrightnessMode);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, curBrightness);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = Float.valueOf(curBrightness) * (1f / 255f);
            getWindow().setAttributes(lp);
        } catch (Exception e) {}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the refresh chain and cancels an in-flight load so neither runs after the activity
        // is gone.
        handler.removeMessages(1);
        if (loadStepInfoTask != null)
            loadStepInfoTask.cancel(true);
    }

    @Override
    public void onBackPressed() {
        // Back closes the large QR overlay first and leaves the screen only on the next press.
        if (llFreshmanQrBig.getVisibility() == View.VISIBLE)
            llFreshmanQrBig.setVisibility(View.GONE);
        else
            super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnUpdateFreshmanStatus(OnUpdateFreshmanNodeStatusEvent event) {
        FreshmanProcessor.PushedFreshmanNodeInfo newInfo = event.getNodeInfo();
        // Pushes that arrive before the first load, after status 1 is reached, or that repeat the
        // current status are ignored.
        if (nodeInfo == null) return;
        if (nodeInfo.getStatus() == 1) return;
        if (nodeInfo.getStatus() == newInfo.getNodeStatus()) return;//重复状态

        // The pushed status and message overwrite the loaded node, and updateUI then shows the
        // description instead of the code for any nonzero status.
        nodeInfo.setStatus(newInfo.getNodeStatus());
        nodeInfo.setNodeStatusDescription(newInfo.getMessage());
        updateUI();
        showPromptDialog(newInfo.getNodeStatus(), newInfo.getMessage());
    }

    private void showPromptDialog(final int nodeCurrentStatus, String message) {
        new PromptOk(this) {
            @Override
            protected void onOk() {
                // Confirming a prompt for status 1 closes the screen; for other statuses it only
                // dismisses the dialog.
                if (nodeCurrentStatus == 1) {
                    finish();
                }
            }
        }.show(R.string.prompt, message);
    }

    @Override
    protected void onStop() {
        // Each time the screen stops, it posts an event so that listeners for the freshman web
        // page can refresh.
        EventBus.getDefault().post(new UpdateFreshmanWebPageEvent());
        super.onStop();
    }
}
