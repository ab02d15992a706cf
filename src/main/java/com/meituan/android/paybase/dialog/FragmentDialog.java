/*
 * A plain dialog with one extra field, the dialog fragment set on it, so code that holds only the
 * dialog can reach the fragment showing it.
 */
package com.meituan.android.paybase.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.DialogFragment;

/** A dialog that knows the dialog fragment showing it. */
public class FragmentDialog extends Dialog {

    /**
     * Null until setDialogFragment is called.
     */
    private DialogFragment dialogFragment;

    public FragmentDialog(Context context) {
        super(context);
    }

    public FragmentDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setDialogFragment(DialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    public DialogFragment getDialogFragment() {
        return dialogFragment;
    }
}
