package com.meituan.android.yoda.widget.tool;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Builds the list dialogs of the pages: a title, the items to pick from and a negative button
 * whose click goes to a view click listener (the dialog's own button view).
 */
public final class DialogBuilder {

    private final AlertDialog.Builder builder;
    private View.OnClickListener negativeListener;

    private DialogBuilder(Activity activity) {
        builder = new AlertDialog.Builder(activity);
    }

    public static DialogBuilder with(Activity activity) {
        return new DialogBuilder(activity);
    }

    public DialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public DialogBuilder setItems(String[] items, DialogInterface.OnClickListener listener) {
        builder.setItems(items, listener);
        return this;
    }

    public DialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
        builder.setNegativeButton(text, null);
        negativeListener = listener;
        return this;
    }

    public AlertDialog create() {
        final AlertDialog dialog = builder.create();
        if (negativeListener != null) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(negativeListener);
                }
            });
        }
        return dialog;
    }
}
