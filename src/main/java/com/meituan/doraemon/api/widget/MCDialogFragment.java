/*
 * Shows an alert dialog whose title, message, two buttons, cancelability and listeners come from a
 * Builder, and build() hands that builder to a new fragment. The fragment keeps the builder by
 * reference and reads it when the dialog is created. It then passes button clicks, cancel and
 * dismiss on to the builder's listeners. The builder is not saved with the instance state, so a
 * recreated instance finds it null and removes itself in onCreate. close() dismisses the dialog
 * without notifying the cancel or dismiss listeners.
 */
package com.meituan.doraemon.api.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

import com.meituan.android.paladin.PaladinResources;

public class MCDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * Set only by Builder.build(); stays null when the system recreates the fragment from saved
     * state.
     */
    private Builder builder;

    static {
        PaladinResources.register("8aca80ae121e8fc5fb6815abd7e03444");
    }

    /**
     * The fragment reads these fields only when it creates the dialog, so setter calls made after
     * build() but before the dialog exists still take effect.
     */
    public static class Builder {

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setDismissListener(DialogInterface.OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        public Builder setCancelListener(DialogInterface.OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public Builder setClickListener(DialogInterface.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public MCDialogFragment build() {
            MCDialogFragment mcDialogFragment = new MCDialogFragment();
            mcDialogFragment.setBuilder(this);
            // DialogFragment applies its own cancelable flag to the dialog it shows, so the flag
            // is set here as well as on the AlertDialog builder.
            mcDialogFragment.setCancelable(cancelable);
            return mcDialogFragment;
        }

        private boolean cancelable = true;
        private String positiveText;
        private String negativeText;
        private String title;
        private String content;
        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnDismissListener dismissListener;
        private DialogInterface.OnClickListener clickListener;
    }

    private void setBuilder(@NonNull Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already restored showsDialog, so an instance restored with the false
        // written in onSaveInstanceState takes this branch. commitAllowingStateLoss lets the
        // removal go through even after the activity's state has been saved.
        if (builder == null || !getShowsDialog()) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both buttons share this fragment as their click listener, and AlertDialog shows no
        // button whose text is left null or empty.
        return new AlertDialog.Builder(getActivity())
                .setCancelable(builder.cancelable)
                .setMessage(builder.content)
                .setTitle(builder.title)
                .setPositiveButton(builder.positiveText, this)
                .setNegativeButton(builder.negativeText, this)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Replaces the flag the superclass just saved, so that a restored instance is removed in
        // onCreate instead of building a dialog from a null builder.
        outState.putBoolean("android:showsDialog", false);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, so a single client listener
        // can tell the two buttons apart.
        if (builder.clickListener != null) {
            builder.clickListener.onClick(dialog, which);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (builder.cancelListener != null) {
            builder.cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super removes the fragment first, and only then is the builder's listener told.
        super.onDismiss(dialog);
        if (builder.dismissListener != null) {
            builder.dismissListener.onDismiss(dialog);
        }
    }

    public void close(boolean executePending) {
        if (this.getDialog() == null) {
            return;
        }
        // Detaching these keeps a programmatic close from calling back into onDismiss and
        // onCancel, and so from reaching the builder's listeners.
        this.getDialog().setOnDismissListener(null);
        this.getDialog().setOnCancelListener(null);
        dismissAllowingStateLoss();
        // Runs the queued removal at once, but only while the activity is alive and not finishing.
        if (executePending && getActivity() != null && !getActivity().isFinishing() && getActivity().getSupportFragmentManager() != null) {
            getActivity().getSupportFragmentManager().executePendingTransactions();
        }
    }
}
