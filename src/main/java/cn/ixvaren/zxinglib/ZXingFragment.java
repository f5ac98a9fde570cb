/*
 * Shows a camera preview in a SurfaceView and scans it for barcodes one frame at a time. onResume
 * opens the camera, starts the preview and asks for a single frame; onPreviewFrame decodes that
 * frame on a new thread and posts the outcome back to the main thread. There a miss asks for the
 * next frame, while a hit goes to the callback and no further frame is requested until the next
 * onResume. Surface and camera can become ready in either order, so whichever comes second sets
 * the preview display; onPause releases the camera.
 */
package cn.ixvaren.zxinglib;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫码：打开后置摄像头预览，逐帧用 zxing 识别，识别出一个码后停止并回调 onScanResult；
 * 再次 onResume 时重新开始识别。摄像头打不开（如没有权限）时回调 onCameraError。
 */
public class ZXingFragment extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * onScanResult runs on the main thread with the decoded text; onCameraError reports a failed
     * camera open or preview setup.
     */
    public interface ZXingFragmentCallback {
        void onScanResult(String result);

        void onCameraError();
    }

    private ZXingFragmentCallback callBack;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed, so it is non-null only while the
     * surface exists.
     */
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    /**
     * One reader is reused for every frame and reset after each decode.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Decode results are posted here so the camera is checked and re-armed on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void setCallBack(ZXingFragmentCallback callBack) {
        this.callBack = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SurfaceView surfaceView = new SurfaceView(getActivity());
        surfaceView.getHolder().addCallback(this);
        return surfaceView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (camera == null) {
            try {
                camera = Camera.open();
                // Camera.open() returns null when the device has no back-facing camera.
                if (camera == null) {
                    throw new RuntimeException("no back camera");
                }
                // If the surface does not exist yet, surfaceCreated sets the preview display
                // later.
                if (surfaceHolder != null) {
                    camera.setPreviewDisplay(surfaceHolder);
                }
                camera.startPreview();
            } catch (Exception e) {
                // Releasing the half-set-up camera leaves camera null so the next onResume tries
                // again; the early return skips arming the frame callback.
                releaseCamera();
                if (callBack != null) {
                    callBack.onCameraError();
                }
                return;
            }
        }
        // A one-shot callback delivers just one frame, so frames do not pile up behind a slow
        // decode.
        camera.setOneShotPreviewCallback(this);
    }

    @Override
    public void onPause() {
        releaseCamera();
        super.onPause();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // A null camera also makes any decode result still in flight be dropped when it
            // arrives.
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // The preview size is read here, on the calling thread, so the worker needs only the frame
        // bytes and dimensions.
        final Camera.Size size = cam.getParameters().getPreviewSize();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, size.width, size.height);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null camera means onPause released it after this frame arrived, so the
                        // result is discarded.
                        if (camera == null) {
                            return;
                        }
                        // No code found: request one more frame. A hit is reported without
                        // re-arming, which stops scanning.
                        if (text == null) {
                            camera.setOneShotPreviewCallback(ZXingFragment.this);
                        } else if (callBack != null) {
                            callBack.onScanResult(text);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 识别一帧预览（NV21，前 width*height 字节为亮度），识别不出时返回 null
     */
    private String decode(byte[] data, int width, int height) {
        try {
            // Only the luminance plane is used, cropped to the whole frame and not mirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    0, 0, width, height, false);
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException | IllegalArgumentException e) {
            return null;
        } finally {
            // Reset runs on every path so state from this frame does not carry into the next.
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            try {
                // Covers the case where the camera was opened before the surface was created.
                camera.setPreviewDisplay(holder);
            } catch (Exception e) {
                if (callBack != null) {
                    callBack.onCameraError();
                }
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
    }
}
