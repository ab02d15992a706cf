package com.dianping.shield.component.utils;

import android.graphics.PorterDuff;
import android.widget.ImageView;

/**
 * Tints a component's icon (a cell's arrow) in the colour its module gives.
 */
public class TintColorUtil {

    public static void setTintColor(ImageView imageView, int color) {
        if (imageView != null) {
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
