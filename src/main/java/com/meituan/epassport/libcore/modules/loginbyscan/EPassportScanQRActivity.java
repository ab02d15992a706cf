/*
 * Runs the camera capture screen for login QR codes. Each decoded text is parsed as JSON into an
 * APPScanCodeBean, whose two ids are sent with the SDK token through a ScanLoginPresenter while a
 * progress dialog is shown. On success the ids are handed to EPassportScanConfirmLoginActivity and
 * this screen closes. On failure, or for codes that cannot be read, scanning resumes through
 * restartPreviewAfterDelay.
 */
package com.meituan.epassport.libcore.modules.loginbyscan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Window;

import com.dianping.dppos.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.zxing.client.android.BaseCaptureActivity;
import com.google.zxing.Result;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.libcore.modules.model.APPScanCodeBean;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.utils.ToastUtils;

public class EPassportScanQRActivity extends BaseCaptureActivity implements ScanLoginView {

    private ProgressDialog progressDialog;

    private ScanLoginPresenterContract loginPresenter;

    /**
     * Stored from the last parsed code so appScanSuccess can forward them after the server
     * replies.
     */
    private String uniqueId;

    private String uuid;

    static {
        com.meituan.android.paladin.b.a("117ca87ab541d01afb00b06cc039cf0f");
    }

    @Override
    public void onCreate(Bundle state) {
        // requestWindowFeature must be called before any content is set, so it comes ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(state);

        loginPresenter = new ScanLoginPresenter(this);

        initDialog();
    }

    private void initDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        // Back can dismiss the dialog, but a touch outside it cannot.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.epassport_dialog_loading));
    }

    @Override
    protected void handleDecodeResult(Result result) {
        // Empty or missing text is skipped without a network call, the same as a payload that is
        // not valid JSON.
        if (result == null || TextUtils.isEmpty(result.getText())) {
            restartPreviewAfterDelay(100);
            return;
        }

        String resultString = result.getText();
        APPScanCodeBean APPScanCodeBean;
        try {
            APPScanCodeBean = new Gson().fromJson(resultString, APPScanCodeBean.class);
        } catch (JsonSyntaxException e) {
            APPScanCodeBean = null;
        }

        // fromJson can also return null, for example for a JSON null, so a null result and a
        // syntax error both end here.
        if (APPScanCodeBean == null || loginPresenter == null) {
            restartPreviewAfterDelay(100);
            return;
        }

        uniqueId = APPScanCodeBean.getUniqueId();
        uuid = APPScanCodeBean.getUuid();

        loginPresenter.requestScanLogin(EPassportSDK.getInstance().getToken(this), uniqueId, uuid);
    }

    @Override
    public void showLoading() {
        // The isShowing checks make show and dismiss harmless when either is called more than
        // once.
        if (progressDialog.isShowing()) {
            return;
        }
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        if (!progressDialog.isShowing()) {
            return;
        }
        progressDialog.dismiss();
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return this;
    }

    @Override
    public void appScanSuccess() {
        Intent intent = new Intent(this, EPassportScanConfirmLoginActivity.class);
        intent.putExtra("unique_id", uniqueId);
        intent.putExtra("uuid", uuid);
        startActivity(intent);
        finish();
    }

    @Override
    public void appScanFail(Throwable throwable) {
        if (throwable instanceof ServerException) {
            ServerException exception = (ServerException) throwable;
            // Only this server code shows its message; other failures stay silent before the
            // retry.
            if (exception.code == 12001) {
                ToastUtils.show(this, exception.message);
            }
        }
        // Failures use a delay of 500 rather than the 100 used for codes that cannot be read.
        restartPreviewAfterDelay(500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (loginPresenter != null) {
            loginPresenter.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginPresenter != null) {
            loginPresenter.detach();
        }
    }
}
