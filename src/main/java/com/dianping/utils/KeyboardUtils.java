package com.dianping.utils;

import android.view.View;

/**
 * The soft keyboard: {@link com.dianping.util.KeyboardUtils}, with the names the pay and login
 * screens use for hiding it.
 */
public class KeyboardUtils extends com.dianping.util.KeyboardUtils {

    public static void hideSoftInput(View v) {
        hideKeyboard(v);
    }

    public static void hideSoftKeyboard(View v) {
        hideKeyboard(v);
    }
}
