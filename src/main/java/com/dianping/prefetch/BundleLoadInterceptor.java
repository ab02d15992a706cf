/*
 * Starts network prefetches when a bundle loads. It scans the bundle's prefetch folder and parses
 * each file as a JSON config. For every config of type mapi it builds a request config bound to
 * the page URI and hands it to the PrefetchManager singleton. A JSON error in one file is logged
 * and the loop moves on to the next file.
 */
package com.dianping.prefetch;

import android.content.Context;
import android.net.Uri;

import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.router.MRNURL;
import com.meituan.android.paladin.b;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BundleLoadInterceptor {
    static final String PREFETCH_DIRECTORY = "prefetch";

    static {
        b.a("6cf6c13e5c1a6e2dd60fb046eb32e347");
    }

    public static void onBundleLoad(Context context, MRNBundle bundle, MRNURL mrnurl){
        onBundleLoad(context, bundle, mrnurl.getUri());
    }

    /**
     * Static synchronized, so overlapping bundle loads run their scans one after another; a null
     * bundle is ignored.
     */
    public static synchronized void onBundleLoad(Context context, MRNBundle bundle, Uri uri){
        if(bundle == null){
            return;
        }
        // For a bundle dir of /a/b, the folder scanned is /a/b/prefetch.
        final String path = String.format("%s/%s", bundle.dir, PREFETCH_DIRECTORY);
        File[] files = new File(path).listFiles();
        // listFiles returns null when the folder is missing or unreadable; that case and an empty
        // folder both mean nothing to prefetch.
        if(files == null || files.length <= 0){
            return;
        }
        for(File file : files){
            try {
                // A directory entry or an unopenable file gives an empty string, which is not
                // valid JSON, so the catch below logs it and skips that entry.
                JSONObject config = new JSONObject(readPrefetchConfig(file));
                prefetch(context, config, uri);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static String readPrefetchConfig(File file){
        if(file == null || file.isDirectory()){
            return "";
        }
        BufferedInputStream bis = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            bis = new BufferedInputStream(new FileInputStream(file));
            int readBytes;
            byte[] buf = new byte[4 * 1024]; // 4K buffer
            // Copies the file in 4 KB chunks until read returns -1 at end of stream.
            while ((readBytes = bis.read(buf)) != -1) {
                baos.write(buf, 0, readBytes);
            }
            baos.flush();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (baos != null){
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The bytes are decoded with the platform default charset; if reading failed partway,
        // whatever was copied before the failure is returned.
        return baos != null ? baos.toString() : "";
    }

    private static void prefetch(Context context, JSONObject config, Uri uri){
        // Only configs whose type is mapi are acted on; a missing or different type is ignored.
        if("mapi".equals(config.optString("type"))){
            MRNMapiConfig mapiConfig = MRNMapiConfig.buildMapiConfig(config.optJSONObject("params"), uri);
            PrefetchManager.getInstance(context).prefetch(mapiConfig);
        }
    }
}
