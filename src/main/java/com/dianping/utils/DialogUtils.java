/*
 * The alert methods all start from the private builder, which sets the message and cancelability
 * and adds a title only when there is one. The create methods add the buttons and build the
 * dialog. Each show method calls its create method, shows the result and returns it, so the caller
 * can dismiss it later. The progress dialog is built on its own path, with no title, and is shown
 * at once.
 */
package com.dianping.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dianping.widget.BeautifulProgressDialog;

/**
 * The app's plain dialogs: an alert with one or two buttons (created, or created and shown) and
 * a progress dialog.
 */
public class DialogUtils {

    /** An alert with one button. */
    public static Dialog createAlertDialog(Context context, String message, String title, String positiveText,
                                           boolean cancelable, DialogInterface.OnClickListener positiveListener) {
        // Only a positive button is set. A null listener still leaves a working button, which just
        // closes the alert.
        return builder(context, message, title, cancelable)
                .setPositiveButton(positiveText, positiveListener)
                .create();
    }

    public static Dialog showAlert(Context context, String message, String title, String positiveText,
                                   boolean cancelable, DialogInterface.OnClickListener positiveListener) {
        // The dialog is shown right away, so the context must be one that can show a window, such
        // as a running Activity.
        Dialog dialog = createAlertDialog(context, message, title, positiveText, cancelable, positiveListener);
        dialog.show();
        return dialog;
    }

    /** An alert with a positive and a negative button. */
    public static Dialog createDialog(Context context, String message, String title, String positiveText,
                                      String negativeText, boolean cancelable,
                                      DialogInterface.OnClickListener positiveListener,
                                      DialogInterface.OnClickListener negativeListener) {
        // Both buttons share the builder's message, title and cancel setting, and either listener
        // may be null.
        return builder(context, message, title, cancelable)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .create();
    }

    /**
     * Differs from the one-button showAlert only by the negative text and listener. With many
     * String arguments in a row, adding or dropping one silently switches overloads.
     */
    public static Dialog showAlert(Context context, String message, String title, String positiveText,
                                   String negativeText, boolean cancelable,
                                   DialogInterface.OnClickListener positiveListener,
                                   DialogInterface.OnClickListener negativeListener) {
        Dialog dialog = createDialog(context, message, title, positiveText, negativeText, cancelable,
                positiveListener, negativeListener);
        dialog.show();
        return dialog;
    }

    /** Shows a progress dialog with the message; cancelling it (when cancelable) calls the listener. */
    public static BeautifulProgressDialog showProgressDialog(Context context, String message,
                                                             DialogInterface.OnCancelListener cancelListener,
                                                             boolean cancelable) {
        BeautifulProgressDialog dialog = new BeautifulProgressDialog(context);
        dialog.setMessage(message);
        // With cancelable false, the back key no longer cancels the dialog, so the listener is
        // reached only when code calls cancel().
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    private static AlertDialog.Builder builder(Context context, String message, String title, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setCancelable(cancelable);
        // Null and "" both leave the title unset, so the alert shows no title area instead of an
        // empty one.
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        return builder;
    }
}
