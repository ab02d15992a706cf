/*
 * Static helpers that show a long toast centred on screen, either with styled text or with a view
 * the caller supplies or one inflated from a layout resource. Every overload returns without
 * showing anything when the context is null.
 */
package com.meituan.android.uitool.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class ToastHelper {
  static {
    b.a("7378cc7a66f366e468cdcc5c3cb0cbf9");
  }

  public static void showToast(final Context context, String text) {
    if (context == null) {
      return;
    }
    Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
    toast.setGravity(Gravity.CENTER, 0, 0);
    View toastView = toast.getView();
    // getView can return null; the styling is then skipped and the plain text toast is shown.
    if (toastView != null) {
      toastView.setBackgroundResource(b.a(R.drawable.pxe_theme_dark_circle_bg));
      // android.R.id.message is the text view of the standard toast layout.
      TextView message = toastView.findViewById(android.R.id.message);
      message.setTextSize(14);
      message.setTextColor(Color.WHITE);
    }
    toast.show();
  }

  public static void showToast(Context context, View customView) {
    if (context == null || customView == null) {
      return;
    }
    Toast toast = new Toast(context);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.setDuration(Toast.LENGTH_LONG);
    toast.setView(customView);
    toast.show();
  }

  public static void showToast(Context context, int customResId) {
    if (context == null) {
      return;
    }
    // Inflated without a parent, then passed to the view overload, which shows it as the toast.
    showToast(context, LayoutInflater.from(context).inflate(customResId, null));
  }
}
