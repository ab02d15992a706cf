package com.meituan.android.paybase.common.activity;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.activity.BaseActivity;
import com.meituan.android.paybase.dialog.progressdialog.MTProgressDialog;

/**
 * The pay base's page: BaseActivity with a progress dialog, and the name its page reports carry
 * (its class's simple name) that its fragments' names start with.
 */
public class PayBaseActivity extends BaseActivity {

    private ProgressDialog progressDialog;
    /** A page's own progress dialog with a picture, which hideProgress closes too. */
    protected MTProgressDialog mtProgressDialog;
    protected boolean isDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        customTheme();
        super.onCreate(savedInstanceState);
    }

    /** Where a page sets its own theme, before it is created. */
    protected void customTheme() {
    }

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
        if (mtProgressDialog != null && mtProgressDialog.isShowing()) {
            mtProgressDialog.dismiss();
        }
    }

    public String getPageName() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        isDestroyed = true;
        super.onDestroy();
    }
}
