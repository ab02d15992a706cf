/*
 * Static settings for downloaded resources: a timeout, the cache directory path, the static
 * archive file name and the current meta info.
 */
package com.soldedor.ad.resource;

import android.text.TextUtils;

import com.dianping.util.FileUtils2;
import com.soldedor.ad.resource.model.MidasMetaInfo;

import java.io.File;

public class ResourceConfig {

    /**
     * Five minutes: 5 × 60 × 1000 = 300000 ms.
     */
    public static int timeoutMillis = 5 * 60 * 1000;

    public final String stylesDir = "ADStyles/";

    public static String cachePath;

    private ResourceConfig() {
    }

    public static String staticZipName = "static.ec570e06db9e3bb66be842a026fce316.zip";

    public static MidasMetaInfo metaInfo;

    public static synchronized void setMetaInfo(MidasMetaInfo info) {
        metaInfo = info;
    }

    /**
     * Returns at once while the recursive delete runs on a new thread, so the directory may still
     * exist after the call returns. cachePath is read when the thread runs, not when this is
     * called, and any error is dropped.
     */
    public static synchronized void deleteCacheDir() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(cachePath)) {
                        FileUtils2.deleteRecursively(new File(cachePath));
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }
}
