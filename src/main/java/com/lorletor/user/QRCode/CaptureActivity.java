/*
 * Scans QR codes from the camera preview. init makes the activity the surface callback. The
 * preview is started from surfaceCreated and again from a granted permission result. startPreview
 * returns early when the camera is already open or permission is missing, so the camera is never
 * opened twice. Each preview frame goes to onPreviewFrame, which passes the luminance bytes to a
 * ZXing QR reader; the first hit sets decoded, stops the camera and passes the text to onDecoded.
 * The camera field is the shared state: stopPreview releases it and sets it to null, so pause,
 * surface destruction and decoding can all call stopPreview.
 */
package com.lorletor.user.QRCode;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.util.Navigator;

import java.io.IOException;

/**
 * 扫一扫：相机预览中识别二维码，网址用网页打开，其他内容显示在页面上
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Compared in onRequestPermissionsResult to pick out the answer to the camera request.
     */
    private static final int cameraRequestCode = 100;

    @ViewId(R.id.sv_capture)
    private SurfaceView surfaceView;
    @ViewId(R.id.tv_capture_result)
    private TextView tv_capture_result;

    private Camera camera;
    private final QRCodeReader reader = new QRCodeReader();
    /**
     * Set after the first successful decode and never cleared in this class, so frames that arrive
     * later are ignored.
     */
    private boolean decoded;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void init() {
        viewHeadBar.setTitle(R.string.scan);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void initData() {
        // When permission is already granted, nothing happens here and the preview starts from
        // surfaceCreated. Otherwise the system dialog is shown and the answer comes to
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == cameraRequestCode) {
            // An empty result array counts as a denial. A denial shows a toast and closes the
            // page.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startPreview(surfaceView.getHolder());
            } else {
                ToastUtil.show(getString(R.string.capture_no_camera));
                finish();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopPreview();
    }

    private void startPreview(SurfaceHolder holder) {
        // Guard for repeated calls: an open camera is kept as it is, and a missing permission
        // returns quietly.
        if (camera != null || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            camera = Camera.open();
            // Camera.open returns null when the device has no back-facing camera, so report that
            // there is no camera.
            if (camera == null) {
                ToastUtil.show(getString(R.string.capture_no_camera));
                return;
            }
            // Rotates only the displayed preview by 90 degrees; the byte frames passed to
            // onPreviewFrame stay unrotated.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // A failure partway through can leave the camera half set up, so it is released
            // through stopPreview before the toast is shown.
            stopPreview();
            ToastUtil.show(getString(R.string.capture_no_camera));
        }
    }

    private void stopPreview() {
        if (camera != null) {
            // The callback is removed before stopping so no more frames reach onPreviewFrame. The
            // field is set to null so a later startPreview can open the camera again.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 每帧按 NV21 的亮度数据识别一次，识别到后不再处理后面的帧
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // decoded drops frames that were queued after a hit, and null frames are skipped.
        if (decoded || data == null) {
            return;
        }
        // The whole frame is used as the crop area. PlanarYUVLuminanceSource reads only the first
        // width*height bytes, which in NV21 are the luminance plane; for example, 1280x720 gives
        // 921600 bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
            // Set before onDecoded so that any frame delivered during the hand-off is dropped.
            decoded = true;
            onDecoded(result.getText());
        } catch (ReaderException | IllegalArgumentException e) {
            // 这一帧没有二维码
        }
    }

    private void onDecoded(String text) {
        // Released before either branch, so neither opening the web view nor showing the text
        // keeps the camera open.
        stopPreview();
        // URLUtil.isNetworkUrl accepts only http and https. Any other text, including other
        // schemes, replaces the hidden preview in tv_capture_result.
        if (URLUtil.isNetworkUrl(text)) {
            Navigator.openWebView(thisContext, text, getString(R.string.scan));
            finish();
        } else {
            surfaceView.setVisibility(View.GONE);
            tv_capture_result.setText(text);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Released on every pause, not only when the surface is destroyed. The later call from
        // surfaceDestroyed is harmless because stopPreview checks for null.
        stopPreview();
    }

    @Override
    public void onClick(View v) {
    }
}
