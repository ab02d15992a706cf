/*
 * The setters only record values and return the builder for chaining. build, which create also
 * calls, makes a new framework AlertDialog each time it runs. Both buttons share one wrapper,
 * which dismisses the dialog before calling the listener.
 */
package com.meituan.android.paybase.common.dialog.alert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * paybase's alert: a message (with the server's error code under it when there is one) and up to
 * two buttons, each closing the dialog and then telling its listener.
 */
public class AlertDialogBuilder {

    /** Hears a button of the dialog. */
    public interface OnClickListener {
        void onClick(Dialog dialog);
    }

    private final Context context;
    private String message;
    private String errorCode;
    private String negativeText;
    private OnClickListener negativeListener;
    private String positiveText;
    private OnClickListener positiveListener;
    /**
     * Both default to true, so an unchanged dialog closes on back and on a touch outside it.
     */
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    public AlertDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public AlertDialogBuilder setErrorCode(String errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public AlertDialogBuilder setNegativeButton(String text, OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public AlertDialogBuilder setPositiveButton(String text, OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public AlertDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public Dialog create() {
        return build();
    }

    public Dialog build() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(TextUtils.isEmpty(errorCode) ? message : message + "\n(" + errorCode + ")");
        // A button is added only when its text was set; a null listener still gives a button that
        // just closes the dialog.
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, listener(negativeListener));
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, listener(positiveListener));
        }
        Dialog dialog = builder.setCancelable(cancelable).create();
        // Set on the created dialog because the framework builder has no setter for it.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    /**
     * Static, so the wrapper keeps only the given listener and not this builder.
     */
    private static DialogInterface.OnClickListener listener(final OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is closed before the listener runs, so the listener may open another
                // dialog.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick((Dialog) dialog);
                }
            }
        };
    }
}
