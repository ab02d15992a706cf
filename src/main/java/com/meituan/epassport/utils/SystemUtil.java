/*
 * Android helpers for network status and the soft keyboard: they check for an active connected
 * network, hide the keyboard from an activity, a view or an edit text, and judge whether the
 * keyboard is shown by comparing window sizes.
 */
package com.meituan.epassport.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SystemUtil {
    static {
        com.meituan.android.paladin.b.a("73de685bf04bb63539ef43163c72dbe5");
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo networkInfo2 = getActiveNetworkInfo2(context);
        // A device with no active network gives null info, which counts as not connected.
        return networkInfo2 != null && networkInfo2.isConnected();
    }


    private static NetworkInfo getActiveNetworkInfo2(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }


    public static void hideKeyboard(Activity activity) {
        // peekDecorView returns null when the window's decor has not been created yet. In that
        // case there is no token to hide against and the call does nothing.
        View view = activity.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputManger = (InputMethodManager) activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputManger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboard(Context context, EditText editText) {
        // Focus is cleared before hiding. The edit text must not be null.
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 判断键盘是否在显示着：根视图高度与可见区域高度之差超过 128dp
     */
    public static boolean isKeyboardShowing(Activity mActivity) {
        View decorView = mActivity.getWindow().getDecorView();
        View contentView = decorView.findViewById(android.R.id.content);
        Rect outRect = new Rect();
        contentView.getWindowVisibleDisplayFrame(outRect);
        DisplayMetrics displayMetrics = contentView.getResources().getDisplayMetrics();
        // The threshold scales with density. At density 3.0 it is 384 px, so a root height of 2000
        // px against a visible frame of 1200 px (difference 800) reports the keyboard as shown,
        // while a difference of 100 px does not.
        float visibleThreshold = displayMetrics.density * 128.0F;

        return contentView.getRootView().getHeight() - outRect.height()
                > visibleThreshold;
    }

}
