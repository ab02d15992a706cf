/*
 * Asks the input method manager to hide the keyboard tied to a window token; hideSoftInput only
 * forwards to hideKeyboard.
 */
package com.meituan.fd.xiaodai.ocr.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

/**
 * Closes the soft keyboard that the given window's field opened.
 */
public final class KeyboardUtils2 {
    private KeyboardUtils2() {
    }

    public static void hideKeyboard(Activity activity, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // If the service is missing or the token is null, the method returns without doing
        // anything.
        if (imm != null && windowToken != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    public static void hideSoftInput(Activity activity, IBinder windowToken) {
        hideKeyboard(activity, windowToken);
    }
}
