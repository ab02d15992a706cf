/*
 * Logs a merchant in with a phone number and an SMS code. The send button requests a code for the
 * number and country code taken from PhoneNumberLayout, sent with mobileverifytype "7", then locks
 * itself for 60 seconds through SendCodeTimer. Submit sends the six-character code for a server
 * check. A successful check records the phone number in account history, hands the reply to the
 * account service, opens the launch page and finishes the activities held by ActivityStackManager.
 * countryCode is refreshed on every click before either request is built.
 */
package com.dianping.merchant.main.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.ActivityStackManager;
import com.dianping.utils.AccountHistory;
import com.dianping.utils.AppNavigator;
import com.dianping.widget.PhoneNumberLayout;
import com.meituan.android.paladin.b;

public class LoginByPhoneActivity extends MerchantActivity implements OnClickListener {

    private String phoneNo;
    private String code;
    private String countryCode;

    EditText codeEditText;
    Button submitButton;
    Button sendCodeButton;
    private PhoneNumberLayout mPhoneNumberLayout;

    private MApiRequestSpec sendCodeReq;
    private MApiRequestSpec checkCodeReq;

    /**
     * Built in onCreate with a 60,000 ms span and 1,000 ms ticks, and cancelled in onDestroy so no
     * tick touches the button after the screen is gone.
     */
    private SendCodeTimer time;

    static {
        b.a("6adb9d9cad1d791887bee089a04be38c");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        time = new SendCodeTimer(60000, 1000);
    }

    @Override
    public void onDestroy() {
        time.cancel();
        super.onDestroy();
    }

    @Override
    protected void onSetContentView() {
        setContentView(b.a(R.layout.login_by_phone_activity));
    }

    @Override
    public void onClick(View view) {
        countryCode = mPhoneNumberLayout.getCountryCode();

        if (view == sendCodeButton) {
            if (checkPhone()) {
                sendCode();
            }
        } else if (view == submitButton) {
            // The phone is checked first; && skips the code check and its toast when the phone is
            // empty.
            if (checkPhone() && checkCode()) {
                submit();
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Any OK result, whatever its request code, is passed on to the screen that started this
        // one, and this screen closes.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void initView() {
        codeEditText = (EditText) findViewById(R.id.code);
        submitButton = (Button) findViewById(R.id.submit);
        sendCodeButton = (Button) findViewById(R.id.send_code);
        submitButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);

        mPhoneNumberLayout = (PhoneNumberLayout) findViewById(R.id.phone_number);
        mPhoneNumberLayout.bindActivity(this);
    }

    private boolean checkPhone() {
        phoneNo = mPhoneNumberLayout.getPhoneNumber();
        // Only emptiness is tested; any non-empty string passes.
        if (!TextUtils.isEmpty(phoneNo) && phoneNo.length() != 0)
            return true;
        else {
            showShortToast("请输入正确的手机号");
            mPhoneNumberLayout.getEditText().requestFocus();
            return false;
        }
    }

    private void sendCode() {
        // A non-null sendCodeReq means a send is pending, so repeat taps do nothing until a
        // callback clears it.
        if (sendCodeReq == null) {
            sendCodeReq = mapiPost("https://merchant-api.example/mapi/sendverifycode.mp", this, "phoneno", phoneNo, "intercode", countryCode, "mobileverifytype", "7");
            mapiService().exec(sendCodeReq, this);
        }
    }

    private boolean checkCode() {
        code = codeEditText.getText().toString();
        // Exactly six characters are required, e.g. "12345" fails and "123456" passes.
        if (!TextUtils.isEmpty(code) && code.length() == 6)
            return true;
        else {
            showShortToast("请输入正确的验证码");
            codeEditText.requestFocus();
            return false;
        }
    }

    private void submit() {
        // Re-reads the number, so the request carries what the field holds now.
        if (checkPhone()) {
            checkCodeReq = mapiPost("https://merchant-api.example/mapi/checkverifycode.mp", this, "verifycode", code, "phoneno", phoneNo, "intercode", countryCode, "mobileverifytype", "7");
            mapiService().exec(checkCodeReq, this);
            showProgressDialog("正在登录...");
        }
    }

    @Override
    public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
        dismissDialog();
        if (request == sendCodeReq) {
            sendCodeReq = null;
            // The button is locked and shows 60 at once, before the timer's first tick. The toast
            // shows the server's Content text.
            sendCodeButton.setClickable(false);
            sendCodeButton.setTextColor(getResources().getColor(R.color.light_gray));
            sendCodeButton.setText("发送验证码(60)");
            time.start();
            showShortToast(((DPObject) response.getResult()).getString("Content"));
        } else if(request == checkCodeReq) {
            checkCodeReq = null;
            // Records the phone number, not a username, as the remembered account.
            AccountHistory.getInstance(this).addHistory(this, phoneNo);
            accountService().login((DPObject) response.getResult());
            AppNavigator.openLaunchPage(this);
            ActivityStackManager.getInstance().finishAllActivities();
        }
    }

    @Override
    public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
        dismissDialog();
        showShortToast(response.getMsg().content());
        if (request == sendCodeReq){
            sendCodeReq = null;
        } else if (request == checkCodeReq) {
            checkCodeReq = null;
        }
    }

    @Override
    protected boolean needCheckLogin() {
        return false;
    }

    @Override
    public void onProgressDialogCancel() {
        // Only submit shows the progress dialog, so the code check is aborted first.
        if (checkCodeReq != null) {
            mapiService().abort(checkCodeReq, this, true);
            checkCodeReq = null;
        } else if (sendCodeReq != null) {
            mapiService().abort(sendCodeReq, this, true);
            sendCodeReq = null;
        }
    }

    /**
     * Inner class so its callbacks can reach sendCodeButton. onTick keeps the button locked with
     * the seconds left, and onFinish restores the blue colour, plain label and clickability.
     */
    class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCodeButton.setTextColor(getResources().getColor(R.color.text_color_blue));
            sendCodeButton.setText("发送验证码");
            sendCodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setClickable(false);
            sendCodeButton.setTextColor(getResources().getColor(R.color.light_gray));
            // Integer division truncates, e.g. 59,400 ms left shows 59.
            sendCodeButton.setText("发送验证码(" + millisUntilFinished / 1000 + ")");
        }
    }
}
