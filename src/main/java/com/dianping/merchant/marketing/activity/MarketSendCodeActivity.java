/*
 * Verification-code screen: it reads the phone from the "phonedetail" DPObject extra, shows it
 * masked and sends a code at once; the user then types the code and submits it for checking.
 * send() and submit() each post one MApi request, kept in sendReq or submitCodeReq.
 * onRequestFinish, onRequestFailed and onProgressDialogCancel tell the two requests apart by
 * reference and null the field once it is settled. A successful send locks the resend button for a
 * 60 s countdown run by the inner TimeCount, which unlocks the button when it ends. A successful
 * check opens the scene-detail screen, passes on the "marketdetail" extra and closes this one.
 */
package com.dianping.merchant.marketing.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.market_dppos.R;
import com.dianping.utils.OtherUtils;

//发送验证码
public class MarketSendCodeActivity extends MerchantActivity implements View.OnClickListener {
    private Button sendCodeButton;
    TextView point;
    EditText codeEditText;
    /**
     * Countdown that keeps the resend button locked; it is built once in initView and restarted
     * after each successful send.
     */
    private TimeCount time;
    MApiRequest submitCodeReq;
    MApiRequest sendReq;
    String countryCode;
    String phone;
    String phoneShow;
    String code;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // getPhoneNo writes to the point view and may call send(), so the views must be bound
        // before it runs.
        getPhoneNo();
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_market_sendcode);
    }

    @Override
    public void onDestroy() {
        // Cancelling stops onTick and onFinish from touching the button after the activity is
        // gone.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.submit) {
            if(checkCode()){
                submit();
            }
        }else if(v == sendCodeButton) {
            send();
        }
    }

    private void initView() {
        sendCodeButton = (Button)findViewById(R.id.send_code);
        point = (TextView)findViewById(R.id.point);
        codeEditText = (EditText) findViewById(R.id.code);
        findViewById(R.id.submit).setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);

        // 60000 ms total with 1000 ms ticks, so the label counts down in whole seconds before
        // onFinish unlocks the button.
        time = new TimeCount(60000, 1000);
    }

    private boolean checkCode(){
        boolean ok = true;
        code =  codeEditText.getText().toString();
        // Only the length is checked: exactly six characters of any kind. For example, "12345" or
        // "1234567" is refused and focus goes back to the field.
        if (TextUtils.isEmpty(code)|| code.length() != 6) {
            ok = false;
            showShortToast("请输入6位验证码");
            codeEditText.requestFocus();
        }
        return ok;
    }

    private void getPhoneNo() {
        DPObject dpObject = getIntent().getParcelableExtra("phonedetail");
        // Without the extra there is no number to show, so the screen closes; the return keeps
        // send() from firing.
        if(dpObject == null){
            showShortToast("未获得手机号");
            finish();
            return;
        }
        countryCode = dpObject.getString("InterCode");
        phone = dpObject.getString("PhoneNo");
        // Only the masked form is shown; the raw number stays in phone.
        phoneShow = OtherUtils.encryptPhoneNumber(phone);
        point.setText("如果手机号错误请联系责任销售修改\n验证码已经发送至手机号：("+ countryCode+")"+phoneShow);
        send();
    }

    private void send(){
        sendReq = mapiPost("https://api.example/gm/solution/sendcreatesolutionverifycode.mp", this);
        mapiService().exec(sendReq, this);
        showProgressDialog("正在发送验证码...");
    }

    private void submit() {
        // The code stored by checkCode is the only parameter posted.
        submitCodeReq = mapiPost("https://api.example/gm/solution/checkcreatesolutionverifycode.mp", this, "verifycode", code);
        mapiService().exec(submitCodeReq, this);
        showProgressDialog("正在验证...");
    }

    @Override
    public void onRequestFinish(MApiRequest req, MApiResponse res) {
        // The dialog is dismissed for either request before the branch decides which one finished.
        dismissDialog();
        // Matching is by identity; nulling the field also tells onProgressDialogCancel that
        // nothing is pending.
        if (req == submitCodeReq) {
            submitCodeReq = null;
            DPObject response = (DPObject) res.result();
            showShortToast(response.getString("Content"));
            Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://pmscenedetail"));
            market.putExtra("marketdetail", getIntent().<DPObject>getParcelableExtra("marketdetail"));
            startActivity(market);
            finish();
        } else if (req == sendReq) {
            sendReq = null;
            // The "(60)" label is set at once so the button looks locked before the first tick
            // replaces it.
            sendCodeButton.setClickable(false);
            sendCodeButton.setTextColor(getResources().getColor(R.color.light_gray));
            sendCodeButton.setText("发送验证码(60)");
            time.start();
        }
    }

    @Override
    public void onRequestFailed(MApiRequest req, MApiResponse err) {
        if (req == submitCodeReq) {
            submitCodeReq = null;
        } else if (req == sendReq) {
            sendReq = null;
        }
        dismissDialog();
        // The server's error message is shown for either request.
        showShortToast(err.message().content());
    }

    @Override
    public void onProgressDialogCancel() {
        // A cancel aborts at most one request, and the submit request is checked first.
        if (submitCodeReq != null) {
            mapiService().abort(submitCodeReq, this, true);
            submitCodeReq = null;
        }else if(sendReq != null){
            mapiService().abort(sendReq, this, true);
            sendReq = null;
        }
    }

    class TimeCount extends CountDownTimer {
        /**
         * @param millisInFuture    总时间
         * @param countDownInterval 倒计时的间隔时间
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        //计时完毕时触发
        @Override
        public void onFinish() {
            sendCodeButton.setTextColor(getResources().getColor(R.color.text_color_blue));
            sendCodeButton.setText("发送验证码");
            sendCodeButton.setClickable(true);
        }

        //计时过程显示
        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setClickable(false);
            sendCodeButton.setTextColor(getResources().getColor(R.color.light_gray));
            // Integer division drops the remainder: 45300 ms left shows "(45)".
            sendCodeButton.setText("发送验证码(" + millisUntilFinished / 1000 + ")");
        }
    }
}
