/*
 * Verifies a phone number by SMS code. The caller passes phone and countrycode extras; the user
 * taps send to POST a code request, then enters a six-digit code, which is POSTed for checking. A
 * successful send disables the send button and starts a TimeCount of 60000 ms on it. A successful
 * check returns RESULT_OK to the caller and closes the screen. sendCodeReq and checkCodeReq each
 * hold their pending request and are cleared when it finishes, fails or is cancelled, so the
 * callbacks tell them apart by identity.
 */
package com.dianping.merchant.t.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.utils.TimeCount;
import com.dianping.utils.OtherUtils;
import com.meituan.android.paladin.b;

/**
 * 短信验证码校验页
 */
public class IntegrityVerificationActivity extends MerchantActivity implements View.OnClickListener {
    TextView phoneTextView;
    EditText codeEditText;
    Button submitButton;
    Button sendCodeButton;

    private MApiRequest sendCodeReq;
    private MApiRequest checkCodeReq;
    /**
     * Built with 60000 ms total and 1000 ms steps on sendCodeButton; started only after a code is
     * sent, and cancelled in onDestroy.
     */
    private TimeCount time;
    private String phoneNo;
    /**
     * Filled by checkCode just before submit sends it.
     */
    private String code;
    private String countryCode;

    static {
        b.a("194122046392b92996605eb9bd4586ba");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Must follow initView, because it takes sendCodeButton, which initView looks up.
        time = new TimeCount(60000L, 1000L, sendCodeButton, this);
        phoneNo = getIntent().getStringExtra("phone");
        countryCode = getIntent().getStringExtra("countrycode");
        // A phone number that fails OtherUtils.checkPhoneNo ends the screen before the number is
        // shown.
        if (!OtherUtils.checkPhoneNo(phoneNo)) {
            showShortToast("缺少必要参数");
            finish();
            return;
        }
        phoneTextView.setText(phoneNo);
    }

    private void initView() {
        phoneTextView = (TextView) findViewById(R.id.phone);
        codeEditText = (EditText) findViewById(R.id.code);
        submitButton = (Button) findViewById(R.id.submit);
        sendCodeButton = (Button) findViewById(R.id.send_code);
        submitButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
    }


    @Override
    protected void onSetContentView() {
        setContentView(b.a(R.layout.integrity_verfication_activity));
    }


    private void sendCode() {
        // The null check blocks a second send while one is pending.
        if (sendCodeReq == null) {
            sendCodeReq = mapiPost("https://apie.dianping.com/mapi/sendverifycode.mp", this, "phoneno", phoneNo, "intercode", countryCode, "mobileverifytype","8");
            mapiService().exec(sendCodeReq, this);
        }
    }

    private void submit() {
        // Unlike sendCode, this has no pending-request check; the progress dialog is shown after
        // the request starts.
        checkCodeReq = mapiPost("https://apie.dianping.com/mapi/checkverifycode.mp", this, "verifycode", code, "phoneno", phoneNo, "intercode", countryCode, "mobileverifytype","8");
        mapiService().exec(checkCodeReq, this);
        showProgressDialog("正在校验验证码...");
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // Runs for both requests, although only submit shows a progress dialog.
        dismissDialog();
        if (request == sendCodeReq) {
            sendCodeReq = null;
            // The button is disabled and greyed, with the 60 label set at once, before the timer's
            // first tick.
            sendCodeButton.setClickable(false);
            sendCodeButton.setTextColor(getResources().getColor(R.color.light_gray));
            sendCodeButton.setText("发送验证码(60)");
            time.start();
            DPObject dpObject = (DPObject) response.result();
            // Shows the server's Content text from the send response.
            showShortToast(dpObject.getString("Content"));
        } else if (request == checkCodeReq) {
            checkCodeReq = null;
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        dismissDialog();
        // The toast comes before the identity check, so a failure of either request shows its
        // message.
        showShortToast(response.message().content());
        if (request == sendCodeReq) {
            sendCodeReq = null;
        } else if (request == checkCodeReq) {
            checkCodeReq = null;
        }
    }


    @Override
    public void onProgressDialogCancel() {
        // checkCodeReq is checked first because only submit shows the dialog that can be
        // cancelled.
        if (checkCodeReq != null) {
            mapiService().abort(checkCodeReq, this, true);
            checkCodeReq = null;
        } else if (sendCodeReq != null) {
            mapiService().abort(sendCodeReq, this, true);
            sendCodeReq = null;
        }
    }


    @Override
    public void onClick(View v) {
        if (v == sendCodeButton) {
            sendCode();
        } else if (v == submitButton) {
            if (checkCode()) {
                submit();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK from a launched screen is passed on to this screen's caller, whatever the
        // requestCode.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private boolean checkCode() {
        code = codeEditText.getText().toString();
        // Only the length is checked: "12345" is rejected, while any six characters, such as
        // "123456", pass.
        if (TextUtils.isEmpty(code) || code.length() != 6) {
            showShortToast("请输入正确的验证码");
            codeEditText.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        if (time != null) {
            // Stops the countdown before the screen is torn down.
            time.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected boolean needCheckLogin() {
        // Opened by the login screens before the login is done.
        return false;
    }
}
