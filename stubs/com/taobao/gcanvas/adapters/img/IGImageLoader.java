package com.taobao.gcanvas.adapters.img;

import android.content.Context;
import android.graphics.Bitmap;

/** Stand-in for the GCanvas SDK's image loader contract (vendor library, not served). */
public interface IGImageLoader {

    interface ImageCallback {
        void onSuccess(Bitmap bitmap);

        void onFail(Object error);
    }

    void load(Context context, String url, ImageCallback callback);
}
