package com.meituan.android.paybase.idcard;

import android.os.Bundle;

import com.meituan.fd.xiaodai.ocr.ui.CaptureActivity;

import java.io.File;

/**
 * The pay base's ID-card capture page: the capture page it shares with the loan module, with the
 * page name its reports carry, writing its photos into the pay base's OCR folder when the caller
 * names none (CleanOcrCacheService empties it when the check ends).
 */
public abstract class OcrCaptureActivity extends CaptureActivity {

    public static File outputDir(android.content.Context context) {
        return new File(context.getCacheDir(), "paybase_ocr");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getStringExtra("outputDir") == null) {
            getIntent().putExtra("outputDir", outputDir(this).getPath());
        }
        super.onCreate(savedInstanceState);
    }

    public String getPageName() {
        return getClass().getSimpleName();
    }
}
