package com.meituan.android.yoda.util;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

/**
 * Loads the pictures of a page's list (the history-purchase page) into their views while the page
 * lives: from init() until release(); a view gone meanwhile gets nothing.
 */
public final class ImageLoader {

    private static volatile boolean active;

    private ImageLoader() {
    }

    public static void init() {
        active = true;
    }

    public static void release() {
        active = false;
    }

    public static void load(String url, WeakReference<ImageView> target) {
        ImageView view = target == null ? null : target.get();
        if (!active || view == null || url == null || url.isEmpty()) {
            return;
        }
        Picasso.with(view.getContext()).load(url).into(view);
    }
}
