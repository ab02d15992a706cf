/*
 * Image presenter that shows a placeholder first. After the base lookup, it passes the placeholder
 * path to the view together with a flag marking long images, then shows the full preview if a
 * local file for it exists.
 */
package com.sankuai.xm.integration.mediapreviewer.preview.presenter;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.sankuai.xm.base.util.UriUtils;
import com.sankuai.xm.integration.mediapreviewer.preview.base.ImagePreviewContract;
import com.sankuai.xm.integration.mediapreviewer.preview.base.PreviewContract;

/**
 * Desc: PlaceHolderPresenter 带占位图功能Presenter
 */
public class PlaceHolderPresenter extends BasePresenter<ImagePreviewContract.ImagePreviewView> implements PreviewContract.PreviewPresenter {
    static {
        com.meituan.android.paladin.b.a("ee9fb6b43eb9901df9604f0b2eb6bbde");
    }

    public PlaceHolderPresenter(ImagePreviewContract.ImagePreviewView value) {
        super(value);
    }

    @Override
    public void start() {
        // Guards the base start(), which dereferences message and value.
        if (null == message || null == value || value.isFinishing()) {
            return;
        }
        super.start();
        if (!TextUtils.isEmpty(placeHolderPath)) {
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            // Compares height-to-width ratios: a 1080x1920 screen gives 1.78 and a 1000x3000 image
            // gives 3.0, so that placeholder is flagged as long.
            float screenScale = ((float) screenHeight) / screenWidth;
            int imgWidth = UriUtils.getImageWidth(message.getOriginUrl());
            int imgHeight = UriUtils.getImageHeight(message.getOriginUrl());
            // The dimensions come from the origin URL; a zero width gives 0, so the image is then
            // never treated as long.
            float scale = imgWidth != 0 ? (float) imgHeight / imgWidth : 0;
            value.showPlaceHolder(placeHolderPath, scale > screenScale);
        }
        if (!TextUtils.isEmpty(previewPath)) {
            value.showPreview(previewPath);
        }
    }
}
