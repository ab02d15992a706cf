/*
 * Confirms a withdrawal with an SMS verification code. onCreate reads amount, productCode,
 * accountId and phoneNum from the intent, shows the formatted amount and masked phone number, and
 * keeps the submit button disabled until the code field holds non-blank text. Tapping send posts a
 * code request, and when it finishes the code button is locked and a 60-second TimeCount started.
 * Tapping submit checks for a six-character code, then posts it with the amount, product code and
 * account id; the response is handed to the result screen and this activity finishes.
 */
package com.dianping.merchant.t.bill;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.utils.TimeCount;
import com.dianping.utils.StringConvertUtils;
import com.dianping.widget.ClearEditText;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.NovaButton;
import com.meituan.android.paladin.b;

public class WithdrawMainActivity extends MerchantActivity {

    /**
     * code holds the text last accepted by checkCode and is the value sent by submitWithdrawInfo;
     * formatAmount stays null when no amount was passed.
     */
    private String phoneNum, code, amount, formatAmount, productCodeStr, accountId;
    private NovaButton submitButton;
    private NovaButton codeButton;
    private ClearEditText codeEditText;
    private TextView phoneNumView;
    /**
     * Compared by identity in both callbacks to tell the two requests apart, and set back to null
     * once each finishes or fails.
     */
    private MApiRequest sendCodeRequest, withDrawRequest;
    /**
     * Built with 60000 ms in total and 1000 ms steps and bound to codeButton; started only after a
     * code request finishes, and cancelled in onDestroy.
     */
    private TimeCount timeCounter;

    static {
        b.a("e490be2c6843accf9c8f7b74e8d25a8b");
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(b.a(R.layout.activity_bill_withdraw_main));
        this.amount = getIntent().getStringExtra("amount");
        this.productCodeStr = getIntent().getStringExtra("productCode");
        this.accountId = getIntent().getStringExtra("accountId");
        this.phoneNum = getIntent().getStringExtra("phoneNum");
        // Masking is skipped for a null or empty number, so the "--" fallback of
        // encryptPhoneNumber is never reached from here.
        if(this.phoneNum != null && !"".equals(this.phoneNum)){
            this.phoneNum = encryptPhoneNumber(this.phoneNum);
        }
        if(this.amount != null && !"".equals(this.amount)){
            // formatMoney gets the parsed value; if parsing or formatting throws, the raw string
            // is shown instead.
            try {
                this.formatAmount = StringConvertUtils.formatMoney(Double.parseDouble(this.amount));
            } catch (Exception e) {
                this.formatAmount = this.amount;
            }
        }
        TextView amountView = (TextView)findViewById(R.id.withdraw_amount);
        amountView.setText(this.formatAmount);
        this.submitButton = (NovaButton)findViewById(R.id.submit);
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkCode()){
                    GAHelper.instance().contextStatisticsEvent(WithdrawMainActivity.this, "tixian", null, "tap");
                    submitWithdrawInfo();
                }
            }
        });
        // Starts disabled and dimmed to alpha 100 of 255; the text watcher below re-enables it
        // once the field has non-blank text.
        this.submitButton.setClickable(false);
        submitButton.getBackground().setAlpha(submitButton.isClickable()? 255 : 100);
        this.codeButton = (NovaButton) findViewById(R.id.send_code);
        this.codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAHelper.instance().contextStatisticsEvent(WithdrawMainActivity.this, "sendverifycode", null, "tap");
                sendVerifyCode();
            }
        });
        this.codeEditText = (ClearEditText) findViewById(R.id.code);
        this.codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean flag = false;
                // Whitespace-only input counts as empty, so "  " keeps the button disabled; the
                // six-character rule is enforced separately by checkCode on tap.
                if(s != null && !"".equals(s.toString().trim())){
                    flag = true;
                }
                submitButton.setClickable(flag);
                submitButton.getBackground().setAlpha(flag? 255 : 100);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        phoneNumView = (TextView)findViewById(R.id.phone_num);
        phoneNumView.setText(this.phoneNum);
        timeCounter = new TimeCount(60000, 1000, codeButton, this);
    }

    @Override
    public void onDestroy() {
        if (timeCounter != null) {
            timeCounter.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        dismissDialog();
        if(request == sendCodeRequest){
            this.sendCodeRequest = null;
            // The button is locked, greyed and labelled with the initial count of 60 before the
            // timer starts.
            this.codeButton.setClickable(false);
            this.codeButton.setTextColor(getResources().getColor(R.color.light_gray));
            this.codeButton.setText("发送验证码(60)");
            this.timeCounter.start();
            DPObject res = (DPObject)response.result();
            // The server's Msg text is shown as a toast.
            showShortToast(res.getString("Msg"));
        } else if(request == this.withDrawRequest){
            this.withDrawRequest = null;
            DPObject res = (DPObject)response.result();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://withdrawresult"));
            intent.putExtra("withdrawResult", res);
            // FLAG_ACTIVITY_FORWARD_RESULT hands the result screen's result back to whatever
            // started this activity, which is why this one finishes right after launching it.
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse error) {
        // Both requests share this handler: the dialog is closed, the error message is toasted and
        // the matching request field is cleared.
        dismissDialog();
        showShortToast(error.message().content());
        if(request == sendCodeRequest){
            this.sendCodeRequest = null;
        } else if(request == withDrawRequest){
            this.withDrawRequest = null;
        }
    }
    
    /**
     * @Title: checkCode
     * @Description: 检验输入框输入的短信验证码
     * @return boolean
     */
    private boolean checkCode(){
        code = codeEditText.getText().toString();
        // Rejects anything that is not exactly six characters, such as a five-digit code; the
        // characters are not checked to be digits.
        if(TextUtils.isEmpty(code) || code.length() != 6){
            showShortToast("请输入正确的验证码");
            codeEditText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * @Title: sendVerifyCode
     * @Description: 发送短信验证码
     * @return void
     */
    private void sendVerifyCode() {
        // The request carries no parameters.
        sendCodeRequest = mapiPost(WithdrawMainActivity.this, "https://api.example/billapp/sendwithdrawverifycode.mp");
        mapiService().exec(sendCodeRequest, WithdrawMainActivity.this);
    }

    /**
     * @Title: submitWithdrawInfo
     * @Description: 校验短信码是否正确，并提交提现申请 
     * @return void
     */
    private void submitWithdrawInfo() {
        showProgressDialog("正在提交提现申请...");
        // The amount is sent as the raw intent string, not the formatted display value, together
        // with the code captured by checkCode.
        this.withDrawRequest = mapiPost("https://api.example/billapp/verifyandwithdraw.mp", this, 
                "amount", this.amount, 
                "productcodestr", this.productCodeStr, 
                "accountid", this.accountId, 
                "verifycode", this.code);
        mapiService().exec(withDrawRequest, this);
    }
    
    /**
     * @Title: encryptPhoneNumber
     * @Description: 手机号中间四位不可见
     * @param phoneNumber 手机号
     * @return 数字和*号混排的手机号
     */
    public static String encryptPhoneNumber(String phoneNumber) {
        // Masks up to four characters just before the last four: "13812345678" has num 7, len 4
        // and i 3, giving "138****5678"; "123456" has num 2, so only two stars, giving "**3456";
        // four characters or fewer come back unchanged, and null or empty gives "--".
        if (phoneNumber != null && phoneNumber.length() != 0) {
            if (phoneNumber.length() > 4) {
                String startStr = "";
                int num = phoneNumber.length() - 4;
                int len = num > 4 ? 4 : num;
                int i = num - len;
                if (i > 0) {
                    startStr = startStr + phoneNumber.substring(0, i);
                }
                for (i = 0; i < len; ++i) {
                    startStr = startStr + "*";
                }
                return startStr + phoneNumber.substring(num);
            } else {
                return phoneNumber;
            }
        } else {
            return "--";
        }
    }
}
