package com.meituan.android.yoda.util;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.meituan.android.yoda.config.ui.UiConfigManager;

/**
 * View helpers of the verification screens.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** A view that shows again is laid out and drawn anew. */
    public static void refreshView(View view) {
        if (view != null) {
            view.requestLayout();
            view.invalidate();
        }
    }

    /** The height of the text as the paint draws it; bounds receives its box. */
    public static float getTextHeight(Paint paint, String text, Rect bounds) {
        if (paint == null || text == null) {
            return 0;
        }
        Rect box = bounds != null ? bounds : new Rect();
        paint.getTextBounds(text, 0, text.length(), box);
        return box.height();
    }

    /** A page title: bold, in the status title colour of the UI config. */
    public static void applyTitleStyle(TextView title) {
        if (title == null) {
            return;
        }
        title.setTypeface(Typeface.DEFAULT_BOLD);
        int color = UiConfigManager.getConfig().getStatusTitleColor();
        if (color != -1) {
            title.setTextColor(color);
        }
    }
}
