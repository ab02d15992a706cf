package com.meituan.fd.xiaodai.ocr.utils;

import android.content.Context;

import java.io.File;

/** The loan's picture folders in the app's own storage (made when missing). */
public final class OcrPathUtils {
    private OcrPathUtils() {
    }

    /** The loan album: where the ID-card photos are written. */
    public static File getImageDir(Context context) {
        return getImageDir(context, 0);
    }

    /** The loan album's folder of the given kind (0 the photos taken, 1 the photos picked). */
    public static File getImageDir(Context context, int kind) {
        return dir(new File(context.getFilesDir(), kind == 0 ? "xiaodai/ocr" : "xiaodai/ocr" + kind));
    }

    /** Where compressed copies are kept. */
    public static File getCacheDir(Context context) {
        return dir(new File(context.getCacheDir(), "xiaodai/compress"));
    }

    private static File dir(File dir) {
        dir.mkdirs();
        return dir;
    }
}
