package com.dianping.bizcomponent.photoselect.datasource;

import android.app.Activity;
import android.widget.ImageView;

/**
 * Shows pictures of the gallery in image views at a given size, keeping what it decoded in memory
 * until clearMemoryCache.
 */
public interface ImageLoader {
    void displayImage(Activity activity, String url, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
