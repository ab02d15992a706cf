package com.sankuai.xm.ui.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The chat kit screens' soft keyboard.
 */
public class UiUtils {

    /** Hides the keyboard of the screen's focused view, if it shows. */
    public static void hideKeyBoard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /** Shows the keyboard for the view (flags: InputMethodManager's showSoftInput flags). */
    public static void showKeyBoard(Activity activity, View view, int flags) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, flags);
    }
}
