/*
 * Static helpers for login screens: showing and hiding the soft keyboard, checking that an owner's
 * activity is still usable, testing argument lists for empty strings, and requiring calls on the
 * main thread.
 */
package com.meituan.epassport.core.extra;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.meituan.android.paladin.b;
import com.meituan.epassport.core.basis.ViewControllerOwner;

public class Utils {
    static {
        b.a("0e474ee73c180980c0d691dc8f75d398");
    }
    /**
     * With an EditText flag 0 hides the keyboard through its window token; without one, flag 0
     * hides it through the decor view's window token.
     */
    public static void hideKeybroad(Activity activity, EditText editText) {
        if (activity == null)
            return;

        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (editText != null)
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        else if (inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static void showKeybroad(Context context, EditText editText) {
        if (editText == null || context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any exception thrown while asking the input method service to show the keyboard is
        // swallowed, so the call quietly does nothing.
        try {
            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        } catch (Exception ex) {
            //do noting
        }
    }



    public static boolean isAlive(ViewControllerOwner<?> owner) {
        // The checks run in order, owner, then activity, then finishing state, so each later call
        // only runs on a non-null value.
        return owner != null && owner.getActivity() != null && !owner.getActivity().isFinishing();
    }

    /**
     * Returns true at the first null or empty value, so isEmpty("a", "") is true. With no
     * arguments the loop never runs and the result is false.
     */
    public static boolean isEmpty(String... values) {
        for (String value : values) {
            if (TextUtils.isEmpty(value)) return true;
        }
        return false;
    }

    public static void checkMainThread() {
        // A background thread without a looper gets null from myLooper, which also differs from
        // the main looper and throws.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("the login method must be invoked in main thread. the current thread is "
                    + Thread.currentThread().getName());
        }
    }


    /**
     * 字符串空检查工具
     */
    public static boolean checkEmptyString(CharSequence... strs) {
        // Applies the same rule as isEmpty to any CharSequence, such as an Editable.
        for (CharSequence str : strs) {
            if (TextUtils.isEmpty(str)) {
                return true;
            }
        }
        return false;
    }

    //隐藏键盘
    public static void hideKeyboard(@NonNull Activity activity) {
        Utils.hideKeybroad(activity, null);
    }

}
