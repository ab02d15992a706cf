/*
 * Shows a fingerprint prompt, runs one verification through the verifier built by
 * FingerprintPayFactory, and ends by handing the caller one of the RESULT_ codes via setResult and
 * finish. onCreate reads the VerifyFingerprintParam extra and builds the verifier. onResume
 * rebuilds it when it is absent or reports cancelled, and onPause cancels it. Verifier callbacks
 * either update the retry text or finish with a code. The isForeground flag, toggled by onResume
 * and onPause, decides whether success and sensor-error callbacks are acted on.
 */
package com.meituan.android.paybase.fingerprint;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.activity.BaseActivity;
import com.meituan.android.paybase.common.view.animation.FingerprintIconAnimator;
import com.meituan.android.paybase.fingerprint.auth.sign.model.AuthJsonResult;
import com.meituan.android.paybase.fingerprint.bean.VerifyFingerprintParam;
import com.meituan.android.paybase.fingerprint.core.FingerprintCallback;
import com.meituan.android.paybase.fingerprint.core.FingerprintPayFactory;
import com.meituan.android.paybase.fingerprint.core.FingerprintPayImpl;
import com.meituan.android.paybase.utils.ErrorLogger;

import java.util.HashMap;

/**
 * 验证指纹activity
 */
public class OfflineVerifyFingerprintActivity extends BaseActivity {

    /**
     * Extra key under which the verifyResult map is returned with RESULT_VERIFIED_OK.
     */
    public static final String ARG_RESULT = "verifyResult";
    public static final String ARG_FINGERPRINT_PARAM = "param";

    /**
     * Result codes passed to setResult; each exit path (success, cancel or back, verify failure,
     * missing param, verifier start failure) uses exactly one of them.
     */
    public static final int RESULT_VERIFIED_OK = 10;
    public static final int RESULT_VERIFY_CANCEL = 12;
    public static final int RESULT_VERIFY_FAIL = 13;
    public static final int RESULT_PARAMS_ERROR = 17;
    public static final int RESULT_SENSOR_ERROR = 18;

    private ImageView fingerprintPayIcon;
    private TextView fingerprintPayDesc;

    /**
     * 指纹支付
     */
    private FingerprintPayImpl payFingerprintImpl;
    private VerifyFingerprintParam param;

    /**
     * True only between onResume and onPause; onSucceeded and onSensorError do nothing while
     * false, whereas onFailed and onVerifyFailed are not checked against it.
     */
    private boolean isForeground;
    /**
     * Built once per instance and filled only in onFingerprintVerified, right before it is
     * returned.
     */
    private HashMap<String, String> verifyResult = new HashMap<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paybase__verify_fingerprint_activity);

        if (getIntent() != null) {
            // The extra must be a VerifyFingerprintParam; any other Serializable type makes this
            // cast throw.
            param = (VerifyFingerprintParam) getIntent().getSerializableExtra(ARG_FINGERPRINT_PARAM);
            /*判断参数错误*/
            if (param == null) {
                // finish() during onCreate makes Android skip onResume, so the verifier is never
                // started without a param.
                paramError();
                return;
            }
        }

        // On a fresh instance the field is always null here, so initialization always runs; the ||
        // short-circuit keeps isCanceled from being called on null.
        if (payFingerprintImpl == null || isCanceled()){
            /*当payFingerprintImpl 空指针时，再次加载，验证失败，返回错误码*/
            if (!initFingerprintPay()){
                ErrorLogger.log(getString(R.string.paybase__verify_fingerprint_page), getString(R.string.paybase__verify_fingerprint_init_error),
                        param.getScene(), String.valueOf(param.getProcess()));
                sensorError();
            }
        }

        getSupportActionBar().hide();
        getWindow().setBackgroundDrawableResource(R.color.paybase__toast_background_color);
        initViews();
        // A non-null bundle means the activity is being recreated (for example after rotation), so
        // the enter event is logged only on the first start.
        if (savedInstanceState == null) { // 横竖屏转换不统计
            ErrorLogger.log(getString(R.string.paybase__verify_fingerprint_page), getString(R.string.paybase__verify_fingerprint_enter),
                    param.getScene(), String.valueOf(param.getProcess()));
        }
    }

    private void initViews() {
        fingerprintPayIcon = findViewById(R.id.fingerprint_pay_icon);
        fingerprintPayDesc = findViewById(R.id.fingerprint_pay_desc);
        TextView fingerprintPayTip = findViewById(R.id.fingerprint_pay_tip);
        findViewById(R.id.cancel).setOnClickListener(this::onCancelClick);
        if (param != null) {
            TextView title = findViewById(R.id.title);
            // Empty title, subtitle or tip leaves the layout's own text in place; an empty tip
            // also hides its view.
            if (!TextUtils.isEmpty(param.getTitle())){
                title.setText(param.getTitle());
            }
            if (!TextUtils.isEmpty(param.getSubTip())){
                fingerprintPayDesc.setText(param.getSubTip());
            }
            if (!TextUtils.isEmpty(param.getTip())) {
                fingerprintPayTip.setText(param.getTip());
                fingerprintPayTip.setVisibility(View.VISIBLE);
            } else {
                fingerprintPayTip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 取消按钮点击
     */
    final void onCancelClick(View view) {
        onCancel();
    }

    @SuppressLint("NewApi")
    private boolean initFingerprintPay() {
        // The callback closes over this activity, so every outcome is routed back into the result
        // methods below.
        payFingerprintImpl = FingerprintPayFactory
                .create(new FingerprintCallback() {
                    @Override
                    public void onSucceeded(FingerprintManager.AuthenticationResult result) {
                        if (isForeground) {
                            // Passes null, so the returned map holds only is_fingerprint_verify_ok
                            // and no auth_json entries.
                            onFingerprintVerified(null);
                        }
                    }

                    @Override
                    public void onFailed() {
                        // A single unmatched finger only shows the retry hint and keeps the page
                        // open for another try.
                        onFingerprintVerifyFail();
                    }

                    @Override
                    public void onSensorError() {
                        if (isForeground) {
                            sensorError();
                            ErrorLogger.log(getString(R.string.paybase__verify_fingerprint_page), getString(R.string.paybase__verify_fingerprint_sensor_error),
                                    param.getScene(), String.valueOf(param.getProcess()));
                        }
                    }

                    @Override
                    public void onVerifyFailed() {
                        // A final failure reported by the verifier ends the page with
                        // RESULT_VERIFY_FAIL.
                        fingerprintVerifyFail();
                    }
                }, param.getProcess(), param.getScene());
        // False when the factory returns null or startVerify refuses to start; the && keeps
        // startVerify from being called on null.
        return payFingerprintImpl != null && payFingerprintImpl.startVerify();
    }

    @Override
    protected void onResume() {
        // Restarts verification after a pause, since onPause cancels it; both checks rely on the
        // same short-circuit as in onCreate.
        if (payFingerprintImpl == null || isCanceled()){
            /*当payFingerprintImpl 空指针时，再次加载，验证失败，返回错误码*/
           if (!initFingerprintPay()){
                ErrorLogger.log(getString(R.string.paybase__verify_fingerprint_page), getString(R.string.paybase__verify_fingerprint_init_error),
                        param.getScene(), String.valueOf(param.getProcess()));
                sensorError();
           }
        }
        // Set after any restart so success and sensor-error callbacks are honoured from here on.
        isForeground = true;
        super.onResume();

    }

    @Override
    protected void onPause() {
        isForeground = false;
        // Verification is cancelled whenever the page leaves the foreground, which makes
        // isCanceled true for the next onResume.
        cancelFingerprintVerify();
        super.onPause();
    }

    /*************************************************
     * 取消按钮处理
     *************************************************/

    private void onCancel(){
        ErrorLogger.log(getString(R.string.paybase__verify_fingerprint_page), getString(R.string.paybase__btn_cancel),
                param.getScene(), String.valueOf(param.getProcess()));
        // Cancel button path; the back key in onBackPressed gives the same code, but without a
        // data Intent.
        setResult(RESULT_VERIFY_CANCEL, new Intent());
        finish();
    }

    /*************************************************
     * 离线指纹validate返回
     *************************************************/
    private void fingerprintVerifyFail() {
        ErrorLogger.log(getString(R.string.paybase__verify_fingerprint_page), "fingerprintVerifyFail",
                param.getScene(), String.valueOf(param.getProcess()));
        setResult(RESULT_VERIFY_FAIL, new Intent());
        finish();
    }

    /**
     * A non-null result adds the signed auth JSON and its signature alongside the success flag.
     */
    private void onFingerprintVerified(AuthJsonResult result) {
        if (result != null) {
            verifyResult.put("auth_json", result.getAuthJson());
            verifyResult.put("auth_json_signature", result.getSignature());
        }

        verifyResult.put("is_fingerprint_verify_ok", "1");
        ErrorLogger.log(getString(R.string.paybase__verify_fingerprint_page), getString(R.string.paybase__verify_fingerprint_success),
                param.getScene(), String.valueOf(param.getProcess()));
        Intent intent = new Intent();
        // HashMap is Serializable, so the whole map travels as one extra.
        intent.putExtra(ARG_RESULT, verifyResult);
        setResult(RESULT_VERIFIED_OK, intent);
        finish();
    }

    private void cancelFingerprintVerify() {
        if (payFingerprintImpl != null) {
            payFingerprintImpl.cancelVerify();
        }
    }

    /**
     * Shakes the icon when it exists and turns the description into the warning-coloured retry
     * text, overwriting any subtitle from param.
     */
    private void onFingerprintVerifyFail() {
        if (fingerprintPayIcon != null) {
            FingerprintIconAnimator.start(fingerprintPayIcon);
        }
        fingerprintPayDesc.setText(R.string.paybase__fingerprint_try_again);
        // Uses the older single-argument getColor, which takes no theme.
        fingerprintPayDesc.setTextColor(getResources().getColor(R.color.paybase__warning_text));
    }

    private void sensorError() {
        ErrorLogger.log(getString(R.string.paybase__verify_fingerprint_page), "sensorError",
                param.getScene(), String.valueOf(param.getProcess()));
        setResult(RESULT_SENSOR_ERROR, new Intent());
        finish();
    }

    @Override
    public void onBackPressed() {
        ErrorLogger.log(getString(R.string.paybase__verify_fingerprint_page), getString(R.string.paybase__btn_cancel),
                param.getScene(), String.valueOf(param.getProcess()));
        setResult(RESULT_VERIFY_CANCEL);
        // The default back handling finishes the activity, which delivers the cancel code set just
        // above.
        super.onBackPressed();
    }

    private boolean isCanceled(){
        // Requires payFingerprintImpl to be non-null; both callers check that before calling.
        return payFingerprintImpl.isCancelled();
    }

    private void paramError(){
        // Logs without scene and process because param is null on this path.
        ErrorLogger.log(getString(R.string.paybase__verify_fingerprint_page), "onUpLoadKeyFail");
        setResult(RESULT_PARAMS_ERROR);
        finish();
    }
}
