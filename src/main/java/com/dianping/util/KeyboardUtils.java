package com.dianping.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;

/**
 *
 * Utility methods for pop-up keyboards.
 *
 */
public class KeyboardUtils {

    static {
        com.meituan.android.paladin.b.a("27b95ff639cb2426f91f3d8ac6ad5c23");
    }

    public static void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // With HIDE_NOT_ALWAYS, a keyboard that was shown with SHOW_FORCED stays open.
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showKeyboardDelayed(View v) {
        ShowKeyboardHandler handler = new ShowKeyboardHandler(v);
        // The handler binds to the calling thread's Looper, so this must be called on a thread
        // that has one. The keyboard is shown after 300 ms.
        handler.sendEmptyMessageDelayed(1, 300);
    }

    private static class ShowKeyboardHandler extends Handler {

        /**
         * The weak reference lets the view be collected during the delay; in that case the message
         * does nothing.
         */
        private final WeakReference<View> viewRef;

        ShowKeyboardHandler(View v) {
            viewRef = new WeakReference<View>(v);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (viewRef.get() != null) {
                        viewRef.get().requestFocus();

                        InputMethodManager imm = (InputMethodManager) viewRef.get().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // This shows the keyboard for the focused view (the given one, or the field
                        // a given layout passed its focus to); an open keyboard stays open.
                        View focused = viewRef.get().findFocus();
                        imm.showSoftInput(focused != null ? focused : viewRef.get(), 0);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
