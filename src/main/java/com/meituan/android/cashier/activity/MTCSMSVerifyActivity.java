/*
 * Collects an SMS verification code and hands it back to the starting screen: a confirmed code is
 * returned through setResult with the extra "smsCode", and the home button returns
 * RESULT_CANCELED. A code is requested with SendSMSCodeRequest, whose outcome arrives in
 * onRequestSucc or onRequestException; only a successful result starts a 60-second
 * ResendCountDownTimer, which keeps the resend button disabled and shows the seconds left. An
 * SmsObserver is started in onStart and on every send and stopped in onStop and when the countdown
 * ends. It reports through the handler made in onCreate, whose message with what 1 fills the code
 * field.
 */
package com.meituan.android.cashier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meituan.android.cashier.R;
import com.meituan.android.cashier.model.bean.SMSCodeResult;
import com.meituan.android.cashier.model.request.SendSMSCodeRequest;
import com.meituan.android.paycommon.lib.paypassword.SmsObserver;
import com.meituan.android.paycommon.lib.activity.PayBaseActivity;
import com.meituan.android.paycommon.lib.analyse.AnalyseUtils;
import com.meituan.android.paycommon.lib.request.IRequestCallback;
import com.meituan.android.paycommon.lib.utils.DialogUtils;
import com.meituan.android.paycommon.lib.utils.ExceptionUtils;
import com.meituan.android.paycommon.lib.utils.ViewUtils;

public class MTCSMSVerifyActivity extends PayBaseActivity implements TextWatcher, View.OnClickListener, IRequestCallback {

    /**
     * 60 000 ms ticked every 1000 ms, so the resend button counts down from about 59 seconds.
     */
    private static final long COUNT_DOWN_TIME = 60 * 1000l;
    /**
     * Passed to exe and matched again in onRequestSucc to tell which request returned.
     */
    private static final int REQ_SEND_CODE = 0;
    public static final String EXTRA_PHONE = "phone";
    public static final String EXTRA_SEND_IMMEDIATELY = "sendCodeImmediately";
    private static final String TAG_WORER_FRAGMENT = "worker";
    /**
     * Holds at most one live timer: startCountDownTimer cancels the old one before replacing it,
     * and onDestroy cancels whatever is left.
     */
    private ResendCountDownTimer countDownTimer;
    private SmsObserver smsObserver;
    private Handler handler;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cashier__activity_sms_verify);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
        // Created on the UI thread, so handleMessage runs there; a message with what 1 must carry
        // the code as a String in obj, and any other what value is ignored.
        handler = new Handler() {
            @Override public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        ((EditText) findViewById(R.id.edit_cashier_verify_code)).setText((String) msg.obj);
                        break;
                }
            }
        };
        smsObserver = new SmsObserver(handler, getApplicationContext());
    }

    @Override protected void onStart() {
        super.onStart();
        if (smsObserver != null) {
            // Watching runs only while the screen is visible; onStop stops it again.
            smsObserver.startContentResolver();
        }
    }

    @Override protected void onStop() {
        if (smsObserver != null) {
            smsObserver.stopContentResolver();
        }
        super.onStop();
    }

    private void initView() {
        String phone = getIntent().getStringExtra(MTCSMSVerifyActivity.EXTRA_PHONE);
        if (!TextUtils.isEmpty(phone)) {
            ((TextView) findViewById(R.id.txt_cashier_phone_num)).setText(getString(R.string.cashier__sms_phone_num_hint, phone));
        } else {
            ((TextView) findViewById(R.id.txt_cashier_phone_num)).setText(getString(R.string.cashier__sms_hint));
        }

        ((EditText) findViewById(R.id.edit_cashier_verify_code)).addTextChangedListener(this);
        Button submit = (Button) findViewById(R.id.btn_cashier_submit);
        submit.setOnClickListener(this);
        ViewUtils.dealButtonProviderResource(this, submit);

        final Button getCodeBtn = (Button) findViewById(R.id.btn_cashier_get_code);
        getCodeBtn.setOnClickListener(this);
        //为true时直接开始倒计时，否则显示重新发送按钮
        boolean sendCodeImmediately = getIntent().getBooleanExtra(MTCSMSVerifyActivity.EXTRA_SEND_IMMEDIATELY, false);
        // Posting queues the countdown on the main looper, so it starts only after onCreate has
        // returned.
        if (sendCodeImmediately) {
            new Handler().post(new Runnable() {
                @Override public void run() {
                    startCountDownTimer();
                }
            });
        } else {
            // Without the flag no code is sent; the button is enabled at once so the user starts
            // the first send.
            getCodeBtn.setText(R.string.cashier__sms_resend_code);
            getCodeBtn.setEnabled(true);
        }
    }

    /**
     * Cancelling first keeps two timers from driving the button label at the same time.
     */
    public void startCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new ResendCountDownTimer(COUNT_DOWN_TIME, 1000);
        countDownTimer.start();
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override public void afterTextChanged(Editable s) {
        // Submit is enabled only for four or more characters: "123" disables it, "1234" enables
        // it. Spaces count here, but verifyCode trims them, so "    " enables submit and then
        // shows a toast.
        findViewById(R.id.btn_cashier_submit).setEnabled(s.length() > 3);
    }

    @Override public void onClick(View v) {
        if (v.getId() == R.id.btn_cashier_get_code) {
            sendCode();
        } else if (v.getId() == R.id.btn_cashier_submit) {
            AnalyseUtils.mge(getString(R.string.cashier__mge_cid_sms_verify), getString(R.string.cashier__mge_act_click_verify));
            verifyCode();
        }
    }

    /**
     * 通知后台发送验证码
     */
    private void sendCode() {
        // The countdown does not start here; it waits for a successful reply in onRequestSucc. The
        // observer is restarted because the countdown's end stops it.
        new SendSMSCodeRequest().exe(this, REQ_SEND_CODE);
        if (smsObserver != null) {
            smsObserver.startContentResolver();
        }
    }

    /**
     * 将输入的验证码返回给调用方
     */
    private void verifyCode() {
        EditText verifyCodeEdt = (EditText) findViewById(R.id.edit_cashier_verify_code);
        String code = verifyCodeEdt.getText().toString().trim();
        // Catches input that was only spaces, since trim leaves it empty.
        if (TextUtils.isEmpty(code)) {
            DialogUtils.showToast(this, R.string.cashier__sms_enter_code);
            return;
        }
        //此处不做校验

        //回调到创建方
        Intent intent = new Intent();
        // The caller reads the entered code back under this key.
        intent.putExtra("smsCode", code);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Gets whole seconds left, floored by the timer (59 999 ms becomes 59), or -1 when the
     * countdown ends. At the end the button returns to its resend state and SMS watching stops.
     */
    public void onResendTimerTick(long timeRmain) {
        Button getCodeBtn = (Button) findViewById(R.id.btn_cashier_get_code);
        if (timeRmain > -1) {
            getCodeBtn.setText(getString(R.string.cashier__sms_resend_code_remaining, timeRmain));
            getCodeBtn.setEnabled(false);
        } else {
            getCodeBtn.setText(R.string.cashier__sms_resend_code);
            getCodeBtn.setEnabled(true);
            if (smsObserver != null) {
                smsObserver.stopContentResolver();
            }
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Backing out returns no data, unlike verifyCode.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onRequestStart(int requestCode) {

    }

    /**
     * A null result is ignored; a result that is not OK shows a toast and leaves the button as it
     * was, with no countdown.
     */
    @Override public void onRequestSucc(int requestCode, Object result) {
        switch (requestCode) {
            case REQ_SEND_CODE:
                if (result != null) {
                    SMSCodeResult smsResult = (SMSCodeResult) result;
                    if (smsResult != null && smsResult.isOK()) {
                        startCountDownTimer();
                    } else {
                        DialogUtils.showToast(this, R.string.cashier__error_msg_load_later);
                    }
                }
                break;
        }
    }

    @Override public void onRequestException(int requestCode, Exception error) {
        // Send failures are passed to ExceptionUtils together with the MTCashierActivity class.
        ExceptionUtils.handleException(this, error, MTCashierActivity.class);
    }

    @Override public void onRequestFinal(int requestCode) {

    }

    @Override public void onDestroy() {
        // Cancelling keeps late ticks from updating a button on a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }


    /**
     * Inner, not static, so each tick calls the activity's onResendTimerTick directly.
     */
    private class ResendCountDownTimer extends CountDownTimer {

        public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override public void onTick(long millisUntilFinished) {
            onResendTimerTick(millisUntilFinished / 1000);
        }

        @Override public void onFinish() {
            onResendTimerTick(-1);
        }
    }
}
