package com.meituan.android.paybase.common.activity;

import android.app.ProgressDialog;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.activity.BaseActivity;

/**
 * The pay base's page: BaseActivity with a progress dialog, and the name its page reports carry
 * (its class's simple name) that its fragments' names start with.
 */
public class PayBaseActivity extends BaseActivity {

    private ProgressDialog progressDialog;

    public void showProgress() {
        showProgress(false);
    }

    /** A smooth progress can't be cancelled by the back key. */
    public void showProgress(boolean smooth) {
        if (isFinishing() || isActivityDestroyed()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.paycommon__loading));
        }
        progressDialog.setCancelable(!smooth);
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public String getPageName() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        super.onDestroy();
    }
}
