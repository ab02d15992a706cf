package com.dianping.utils;

import android.widget.TextView;

/**
 * Small view helpers.
 */
public class ViewUtils {

    /** Shows the text; null shows nothing. */
    public static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text == null ? "" : text);
        }
    }
}
