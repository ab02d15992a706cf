package com.google.zxing.client.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;

/**
 * A QR code scanning screen: each code the preview decodes is handed to handleDecodeResult, and
 * decoding stays paused until the screen asks for the next code with restartPreviewAfterDelay
 * or comes back to the front.
 * The camera preview is the device's; here decoded results come in through onDecoded. A screen
 * with a layout of its own names it in getViewId and finds its views in createCaptureView.
 */
public abstract class BaseCaptureActivity extends FragmentActivity {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean decoding = true;
    private CameraManager cameraManager;

    protected abstract void handleDecodeResult(Result result);

    /** The screen's layout; 0: none. */
    protected int getViewId() {
        return 0;
    }

    protected void createCaptureView(View view) {
    }

    protected void resetStatusView() {
    }

    public void drawViewfinder() {
    }

    protected void setTipViewPosition() {
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    protected int dp2px(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraManager = new CameraManager(getApplication());
        if (getViewId() != 0) {
            View view = getLayoutInflater().inflate(getViewId(), null);
            setContentView(view);
            createCaptureView(view);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        decoding = true;
        resetStatusView();
        drawViewfinder();
        setTipViewPosition();
    }

    /** A code read by the preview; ignored while a result is being handled. */
    public void onDecoded(Result result) {
        if (!decoding) {
            return;
        }
        decoding = false;
        handleDecodeResult(result);
    }

    public void restartPreviewAfterDelay(long delayMS) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                decoding = true;
                resetStatusView();
            }
        }, delayMS);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
