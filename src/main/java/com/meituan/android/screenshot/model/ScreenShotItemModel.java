package com.meituan.android.screenshot.model;

import android.graphics.drawable.Drawable;

import com.meituan.android.screenshot.listener.ScreenShotItemClickListener;

/**
 * One item of the screenshot window: its text and icon (a drawable, or else a drawable
 * resource), and what a tap does: open jumpUrl when it has one, else tell the listener. An item
 * with showActivityName shows only on that page.
 */
public class ScreenShotItemModel {
    public Drawable imageDrawable;
    public int resId;
    public String itemText;
    public String jumpUrl;
    public String showActivityName;
    public ScreenShotItemClickListener listener;

    public ScreenShotItemModel(Drawable imageDrawable, String itemText, ScreenShotItemClickListener listener) {
        this.imageDrawable = imageDrawable;
        this.itemText = itemText;
        this.listener = listener;
    }
}
