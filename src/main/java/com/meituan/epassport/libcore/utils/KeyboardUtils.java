/*
 * Shows or hides the soft keyboard for a given view through the system InputMethodManager.
 */
package com.meituan.epassport.libcore.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    static {
        com.meituan.android.paladin.b.a("29f08ba27191a54466b079b28895ac8b");
    }

    /**
     * Focus is requested at once, before the posted runnable runs. The show request waits 666 ms
     * in the view's message queue and then runs on the main thread.
     */
    public static void showSoftInput2(final View view) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(view, 0);
            }
        }, 666);
        view.requestFocus();
    }

    public static void hideSoftInput(View view) {
        // Uses the view's window token, so the view should be attached to a window for the hide to
        // take effect.
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
