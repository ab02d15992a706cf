package com.dianping.titans.js.jshandler;

import android.graphics.Bitmap;

/**
 * The bridge's screen capture: a host that can capture hands the picture to a listener.
 */
public class CaptureJsHandler {

    /** Hears the captured picture, or that capturing failed. */
    public interface BitmapCallbackListener {
        void onBitmapReady(Bitmap bitmap, Bitmap.CompressFormat format);

        void onBitmapFailed();
    }
}
