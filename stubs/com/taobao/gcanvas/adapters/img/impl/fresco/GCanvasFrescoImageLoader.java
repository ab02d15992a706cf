package com.taobao.gcanvas.adapters.img.impl.fresco;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.taobao.gcanvas.adapters.img.IGImageLoader;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for the GCanvas SDK's Fresco image loader (vendor library, not served): reads the
 * picture from its url (http(s), file, or a plain path) on a worker thread and decodes it; the
 * answer comes on the main thread.
 */
public class GCanvasFrescoImageLoader implements IGImageLoader {

    @Override
    public void load(Context context, final String url, final ImageCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String error = null;
                try (InputStream in = url.contains("://") ? new URL(url).openStream() : new FileInputStream(url)) {
                    bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null) {
                        error = "not a picture: " + url;
                    }
                } catch (Exception e) {
                    error = e.toString();
                }
                final Bitmap result = bitmap;
                final String failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFail(failure);
                        }
                    }
                });
            }
        }, "gcanvas-image").start();
    }
}
