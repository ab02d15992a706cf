/*
 * Hides the soft keyboard right away, or shows it after a 300 ms delay. The delayed path posts a
 * message to a handler, which then focuses the view and asks the input method to show.
 */
package com.meituan.android.uitool.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;

public class KeyboardUtils {

  static {
    com.meituan.android.paladin.b.a("fed899caed84a7194aa40d21350c51f6");
  }

  public static void hideKeyboard(View view) {
    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    // HIDE_NOT_ALWAYS lets the input method keep a keyboard that the user opened explicitly.
    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
  }

  public static void showKeyboardDelayed(View view) {
    // The handler binds to the calling thread's Looper, so this must be called from a thread that
    // has one, such as the main thread.
    FocusHandler h = new FocusHandler(view);
    h.sendEmptyMessageDelayed(FocusHandler.MESSAGE_FOCUS_VIEW, 300);
  }

  private static class FocusHandler extends Handler {
    public static final int MESSAGE_FOCUS_VIEW = 1;

    /**
     * A weak reference, so a pending message does not keep the view alive. If the view is
     * collected before the delay ends, nothing happens.
     */
    private final WeakReference<View> viewReference;

    FocusHandler(View view) {
      viewReference = new WeakReference<>(view);
    }

    @Override
    public void handleMessage(Message msg) {
      if (msg.what == MESSAGE_FOCUS_VIEW && viewReference.get() != null) {
        viewReference.get().requestFocus();
        InputMethodManager imm = (InputMethodManager) viewReference.get().getContext()
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        // This shows the keyboard; a keyboard that is already open stays open.
        imm.showSoftInput(viewReference.get(), 0);
      }
      super.handleMessage(msg);
    }
  }
}
