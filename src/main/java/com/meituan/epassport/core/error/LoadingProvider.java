/*
 * Holds one indeterminate ProgressDialog, created with the given context, and shows or hides it on
 * request.
 */
package com.meituan.epassport.core.error;

import android.app.ProgressDialog;
import android.content.Context;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class LoadingProvider {
    /**
     * 加载对话框
     */
    private ProgressDialog progress;

    static {
        b.a("8deb272efcb312e9a3f83e3d301c0989");
    }

    public LoadingProvider(Context context) {
        initDialog(context);
    }

    private void initDialog(Context context) {

        progress = new ProgressDialog(context);
        progress.setIndeterminate(true);
        // The back key can cancel the dialog, but a touch outside it cannot.
        progress.setCancelable(true);
        progress.setCanceledOnTouchOutside(false);
        progress.setMessage(context.getString(R.string.epassport_dialog_loading));
    }

    /**
     * 显示或隐藏加载对话框
     */
    public synchronized void showProgress(boolean isShow) {
        // The isShowing checks make repeated calls harmless: showing twice or dismissing twice
        // does nothing extra.
        if (isShow && !progress.isShowing()) {
            progress.show();
        }
        if (!isShow && progress.isShowing()) {
            progress.dismiss();
        }
    }


}
