package com.dianping.utils;

import android.view.View;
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

    /** Makes the view visible; null is skipped. */
    public static void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
