package com.meituan.android.pay.utils;

import android.app.Activity;
import android.view.View;

import com.meituan.android.paybase.utils.SoftInputUtils;

/**
 * The pay screens' view helpers.
 */
public final class UiUtils {

    private UiUtils() {
    }

    /**
     * Hides the soft keyboard of the screen's focused view, if any: done before a pay step leaves
     * the page.
     */
    public static void hideKeyBoard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            SoftInputUtils.hideSoftInput(focus);
        }
    }
}
