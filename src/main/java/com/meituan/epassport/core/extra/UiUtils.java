/*
 * Static UI helpers for hiding the soft keyboard, checking that a controller's activity is still
 * usable, testing groups of strings for emptiness, and asserting the main thread.
 */
package com.meituan.epassport.core.extra;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.meituan.epassport.core.basis.ViewControllerOwner;

public class UiUtils {

  static {
    com.meituan.android.paladin.b.a("0e474ee73c180980c0d691dc8f75d398");
  }

  public static void hideKeyboard(@NonNull Activity activity) {
    hideKeyboard(activity, null);
  }

  /**
   * With no EditText, the decor view's token is used with flags 0. With an EditText,
   * the field's window token is used with flags 0.
   */
  public static void hideKeyboard(Activity activity, EditText editText) {
    if (activity == null) {
      return;
    }
    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (editText == null) {
      if (inputMethodManager != null) {
        inputMethodManager
            .hideSoftInputFromWindow(
                activity.getWindow().getDecorView().getWindowToken(), 0);
      }
    } else {
      inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
  }

  /**
   * True only when the owner and its activity both exist and the activity is not finishing.
   */
  public static boolean isActivityAlive(ViewControllerOwner<?> callback) {
    return callback != null && callback.getActivity() != null && !callback.getActivity().isFinishing();
  }

  /**
   * Returns true as soon as one element is null or empty. An empty argument list returns false.
   */
  public static boolean isAnyEmpty(String... any) {
    for (String s : any) {
      if (TextUtils.isEmpty(s)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Same rule for CharSequence arguments, such as text read from an EditText.
   */
  public static boolean isAnyEmpty(CharSequence... any) {
    for (CharSequence s : any) {
      if (TextUtils.isEmpty(s)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Throws IllegalStateException naming the current thread when called off the main looper. On a
   * thread with no looper, myLooper is null, which also fails the check.
   */
  public static void checkMainThread() {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      throw new IllegalStateException("the login method must be invoked in main thread. the current thread is " +
          Thread.currentThread().getName());
    }
  }
}
