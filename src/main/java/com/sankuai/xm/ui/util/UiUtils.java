package com.sankuai.xm.ui.util;

import android.app.Activity;
import android.view.View;

import com.sankuai.xm.chatkit.util.DensityUtils;

/**
 * The chat kit screens' soft keyboard, through the chat kit's DensityUtils.
 */
public class UiUtils {

    public static void hideKeyBoard(Activity activity) {
        DensityUtils.hideSoftInput(activity);
    }

    /** Shows the keyboard for the view (flags: InputMethodManager's showSoftInput flags). */
    public static void showKeyBoard(Activity activity, View view, int flags) {
        DensityUtils.showSoftInput(activity, view, flags);
    }
}
