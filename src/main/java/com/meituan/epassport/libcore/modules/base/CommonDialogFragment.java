package com.meituan.epassport.libcore.modules.base;

import android.app.ProgressDialog;
import android.support.v4.app.DialogFragment;

import com.dianping.dppos.R;

/**
 * Base of the sign-in pages that show over the current screen as a dialog (choose an account,
 * voice code). A page's request shows the SDK's loading dialog over it while it runs.
 */
public abstract class CommonDialogFragment extends DialogFragment {

    private ProgressDialog mProgressDialog;

    public void showLoading() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setMessage(getString(R.string.epassport_dialog_loading));
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void hideLoading() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
