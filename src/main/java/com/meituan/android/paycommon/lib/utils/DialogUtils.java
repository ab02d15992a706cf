package com.meituan.android.paycommon.lib.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

/** The pay screens' alerts and toasts. */
public class DialogUtils {

    private static final String OK = "确定";

    public static void showToast(Context context, String message) {
        showToast(context, message, false);
    }

    public static void showToast(Context context, int messageId) {
        showToast(context, context.getString(messageId), false);
    }

    /** A toast of the message (shown longer when asked); an empty message shows none. */
    public static void showToast(Context context, String message, boolean longer) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(context, message, longer ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static Dialog showDialogWithButton(Context context, String title, String message, int iconId,
                                              DialogInterface.OnClickListener okListener) {
        return showDialogWithButton(context, title, message, iconId, OK, null, okListener, null);
    }

    public static Dialog showDialogWithButton(Context context, String title, String message, int iconId,
                                              String okText, DialogInterface.OnClickListener okListener) {
        return showDialogWithButton(context, title, message, iconId, okText, null, okListener, null);
    }

    /**
     * An alert with a button of okText (OK when none is given) and, when negativeText is given, a
     * second one; a button with no listener just closes the alert.
     */
    public static Dialog showDialogWithButton(Context context, String title, String message, int iconId,
                                              String okText, String negativeText,
                                              DialogInterface.OnClickListener okListener,
                                              DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(TextUtils.isEmpty(okText) ? OK : okText, okListener);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (iconId > 0) {
            builder.setIcon(iconId);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * An alert with two buttons whose listeners decide themselves whether it closes; touching
     * outside it never closes it, and the back key does when cancelable.
     */
    public static Dialog showDialogWithButton(Context context, String title, String message,
                                              String leftText, String rightText,
                                              final View.OnClickListener leftListener,
                                              final View.OnClickListener rightListener,
                                              boolean canceledOnTouchOutside, boolean cancelable) {
        final AlertDialog dialog = new AlertDialog.Builder(context).setMessage(message)
                .setNegativeButton(leftText, null)
                .setPositiveButton(rightText, null)
                .create();
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(leftListener);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(rightListener);
        return dialog;
    }
}
