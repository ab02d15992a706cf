package com.meituan.android.paybase.idcard;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;

/** Deletes the photos the ID-card check took or compressed, once the check's demo page closes. */
public class CleanOcrCacheService extends IntentService {

    public CleanOcrCacheService() {
        super("CleanOcrCacheService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        delete(OcrCaptureActivity.outputDir(this));
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
