/*
 * Shows the confirm-or-cancel screen reached after a QR code is scanned, and sends the user's
 * choice to the server through a ScanConfirmLoginPresenter. The identifiers arrive as intent
 * extras put there by the scan screen, and either button sends them with the SDK token and a type
 * code. The presenter reports back through confirmSuccess or confirmFail on the main thread. The
 * activity closes on success, and on failure only when cancel was pressed.
 */
package com.meituan.epassport.libcore.modules.loginbyscan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.utils.ToastUtils;

public class EPassportScanConfirmLoginActivity
        extends FragmentActivity implements ScanConfirmView {

    private static final int CONFIRM_TYPE = 1;

    private static final int CANCEL_TYPE = 2;

    private TextView confirmBtn, cancelBtn;

    private ScanConfirmPresenter loginPresenter;

    /**
     * Set when cancel is pressed so confirmFail knows to close the screen; a failed confirm leaves
     * it false and the screen open for another try.
     */
    private boolean isCancelBtn = false;

    private ProgressDialog progressDialog;

    private String uniqueId;

    private String uuid;

    static {
        com.meituan.android.paladin.b.a("100fddbe144ec7f75c15e23f9a98ed9d");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loginPresenter = new ScanConfirmLoginPresenter(this);

        setContentView(com.meituan.android.paladin.b.a(R.layout.epassport_scan_confirm_activity_layout));

        initView();
        initData();
        initDialog();
    }

    private void initView() {
        cancelBtn = (TextView) findViewById(R.id.cancel_btn);
        confirmBtn = (TextView) findViewById(R.id.confirm_btn);

        int confirmColor = ThemeHolder.theme.getThemeColor();
        // A value of -1 means the theme gives no color, and the layout's own button background is
        // kept.
        if (confirmColor != -1) {
            confirmBtn.setBackgroundColor(ContextCompat.getColor(this, confirmColor));
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountLogin(CANCEL_TYPE);
                // Setting the flag after the request starts is still in time: the reply is
                // delivered later on the main thread, after this handler returns.
                isCancelBtn = true;
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountLogin(CONFIRM_TYPE);
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        // Without an intent both ids stay null and are sent as null.
        if (intent == null) {
            return;
        }

        // These keys match the ones set by EPassportScanQRActivity.appScanSuccess.
        uniqueId = intent.getStringExtra("unique_id");
        uuid = intent.getStringExtra("uuid");
    }

    private void initDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.epassport_dialog_loading));
    }

    private void accountLogin(int confirmType) {
        if (loginPresenter == null) {
            return;
        }

        loginPresenter.confirmLogin(EPassportSDK.getInstance().getToken(this),
                confirmType, uniqueId, uuid);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return this;
    }

    @Override
    public void confirmSuccess() {
        isCancelBtn = false;
        finish();
    }

    @Override
    public void confirmFail(Throwable throwable) {
        // Only server errors carry a message shown to the user; other failures show nothing.
        if (throwable instanceof ServerException) {
            ServerException exception = (ServerException) throwable;
            ToastUtils.show(this, exception.message);
        }
        if (isCancelBtn) {
            isCancelBtn = false;
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        loginPresenter.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the presenter cancels any pending request, so no result reaches a destroyed
        // activity.
        loginPresenter.detach();
    }
}
