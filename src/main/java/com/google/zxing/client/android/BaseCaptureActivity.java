package com.google.zxing.client.android;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.zxing.Result;

/**
 * A QR code scanning screen: each code the preview decodes is handed to handleDecodeResult, and
 * decoding stays paused until the screen asks for the next code with restartPreviewAfterDelay.
 * The camera preview is the device's; here decoded results come in through onDecoded.
 */
public abstract class BaseCaptureActivity extends FragmentActivity {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean decoding = true;

    protected abstract void handleDecodeResult(Result result);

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
            }
        }, delayMS);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
