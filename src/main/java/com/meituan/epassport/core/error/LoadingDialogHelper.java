/*
 * Owns one indeterminate ProgressDialog built at construction. setLoadingVisible shows or
 * dismisses it only when its showing state differs, so repeated calls with the same value do
 * nothing.
 */
package com.meituan.epassport.core.error;

import android.app.ProgressDialog;
import android.content.Context;

import com.dianping.dppos.R;

public class LoadingDialogHelper {
    private ProgressDialog dialog;

    static {
        com.meituan.android.paladin.b.a("8deb272efcb312e9a3f83e3d301c0989");
    }

    public LoadingDialogHelper(Context context) {
        initDialog(context);
    }

    private void initDialog(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        // Back can cancel the dialog but a touch outside cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(context.getString(R.string.epassport_dialog_loading));
    }

    public synchronized void setLoadingVisible(boolean visible) {
        if (visible && !dialog.isShowing()) {
            dialog.show();
        }

        if (!visible && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
