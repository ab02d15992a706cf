/*
 * Shows a non-cancelable alert with a message and continue and cancel buttons. SimpleTipsBuilder
 * writes the message and button texts into the arguments bundle and sets the two click listeners
 * directly on the fragment. doBuildDialog reads the texts back from the bundle, falling back to
 * string resources for missing button texts, then fills the AlertDialog.Builder. If the message is
 * empty, the builder is left untouched.
 */
package com.meituan.passport.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.dianping.dppos.R;

@Deprecated
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SimpleTipsWithContinueButton extends AlertDialogFragment {

    static {
        com.meituan.android.paladin.b.a("45d1162a204167f7bee48906cfa96501");
    }

    /**
     * Filled from the arguments in doBuildDialog; if the arguments lack it, it stays null and
     * doBuildDialog returns early.
     */
    private String message;
    private String continueButtonText;
    private String cancelButtonText;
    /**
     * These listeners are not stored in the arguments, so they exist only through the setters or
     * SimpleTipsBuilder.build.
     */
    private DialogInterface.OnClickListener continueButtonClickListener;
    private DialogInterface.OnClickListener cancelButtonClickListener;

    private static SimpleTipsWithContinueButton newInstance() {
        SimpleTipsWithContinueButton fragment = new SimpleTipsWithContinueButton();
        return fragment;
    }

    public void setCancelButtonClickListener(DialogInterface.OnClickListener clickListener) {
        this.cancelButtonClickListener = clickListener;
    }

    public void setContinueButtonListener(DialogInterface.OnClickListener continueButtonClickListener) {
        this.continueButtonClickListener = continueButtonClickListener;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both flags are turned off, so neither back nor a touch outside cancels the dialog.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    protected void doBuildDialog(AlertDialog.Builder builder) {

        if (getArguments() != null) {
            Bundle bundle = getArguments();
            if (bundle.containsKey("message")) {
                message = bundle.getString("message");
            }
            if (bundle.containsKey("continueButtonText")) {
                // The default applies only when the key maps to null; SimpleTipsBuilder stores
                // only non-empty texts, so this normally yields the stored text.
                continueButtonText = bundle.getString("continueButtonText", getString(R.string.passport_continue));
            } else {
                continueButtonText = getString(R.string.passport_continue);
            }
            if (bundle.containsKey("cancelButtonText")) {
                cancelButtonText = bundle.getString("cancelButtonText", getString(R.string.passport_cancel));
            } else {
                cancelButtonText = getString(R.string.passport_cancel);
            }
        }

        // With no message nothing is set, not even the buttons; for example, a builder whose
        // setMessage was never called leaves the AlertDialog.Builder untouched.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        builder.setMessage(message).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Back on key-down calls the cancel listener with which set to 0, so one press
                // triggers it once rather than again on release. Returning false leaves normal
                // back handling in place, but the dialog is not cancelable, so it stays open
                // unless that listener closes it.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (cancelButtonClickListener != null) {
                        cancelButtonClickListener.onClick(dialogInterface, 0);
                    }
                    return false;
                }
                return false;
            }
        })
                .setCancelable(false)
                .setPositiveButton(continueButtonText, continueButtonClickListener)
                .setNegativeButton(cancelButtonText, cancelButtonClickListener);
    }

    /**
     * Collects texts and listeners; build splits them between the arguments bundle and the new
     * fragment's setters.
     */
    public static class SimpleTipsBuilder {
        private String message;
        private String continueButtonText;
        private String cancelButtonText;
        private DialogInterface.OnClickListener continueButtonClickListener;
        private DialogInterface.OnClickListener cancelButtonClickListener;

        public static SimpleTipsBuilder create() {
            return new SimpleTipsBuilder();
        }

        private SimpleTipsBuilder() {
        }

        public SimpleTipsBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public SimpleTipsBuilder setContinueButtonText(String continueButtonText) {
            this.continueButtonText = continueButtonText;
            return this;
        }

        public SimpleTipsBuilder setContinueButtonClickListener(DialogInterface.OnClickListener continueButtonClickListener) {
            this.continueButtonClickListener = continueButtonClickListener;
            return this;
        }

        public SimpleTipsBuilder setCancelButtonClickListener2(DialogInterface.OnClickListener cancelButtonClickListener) {
            this.cancelButtonClickListener = cancelButtonClickListener;
            return this;
        }

        public SimpleTipsWithContinueButton build() {
            SimpleTipsWithContinueButton dialog = SimpleTipsWithContinueButton.newInstance();
            Bundle args = new Bundle();
            // Empty or null texts are left out of the bundle, so doBuildDialog falls back to the
            // default resource strings for the button texts.
            if (!TextUtils.isEmpty(message)) {
                args.putString("message", message);
            }
            if (!TextUtils.isEmpty(continueButtonText)) {
                args.putString("continueButtonText", continueButtonText);
            }
            if (!TextUtils.isEmpty(cancelButtonText)) {
                args.putString("cancelButtonText", cancelButtonText);
            }
            dialog.setArguments(args);
            // The listeners are set on the fragment directly; the bundle holds only the texts.
            dialog.setContinueButtonListener(continueButtonClickListener);
            dialog.setCancelButtonClickListener(cancelButtonClickListener);
            return dialog;
        }
    }

}
