package com.meituan.fd.xiaodai.ocr;

import android.app.Activity;
import android.content.Context;

import com.meituan.fd.xiaodai.ocr.compress.ImageCompressor;
import com.meituan.fd.xiaodai.ocr.model.OCRRecord;
import com.meituan.fd.xiaodai.ocr.ui.PhotoSelectorActivity;

/**
 * Holds the identity check in progress (the one OCRRecord the ID-card screens fill and clear) and
 * the picture folders the host set; opens the photo picker for the capture screen.
 */
public class OcrRecordManager {
    private static final OcrRecordManager INSTANCE = new OcrRecordManager();

    private final OCRRecord record = new OCRRecord();
    private OcrConfig config;

    private OcrRecordManager() {
    }

    public static OcrRecordManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, OcrConfig config) {
        this.config = config;
        ImageCompressor.getInstance().init(config.getCacheDir());
    }

    public OcrConfig getConfig() {
        return config;
    }

    public OCRRecord getRecord() {
        return record;
    }

    /** Opens the picker for up to maxCount photos; the paths come back as PHOTO_SELECTED_PATHS. */
    public void selectPhoto(Activity activity, int maxCount, int requestCode) {
        PhotoSelectorActivity.startActivityForResult(activity, maxCount, requestCode);
    }
}
