/*
 * Runs the sign-up screen for a merchant or another identity type: it reads its settings from the
 * launching URI, takes a phone number, SMS code and password, and registers through
 * EpassportRegisterController. Send-code clicks call the controller's sendSMS, and execCountDown
 * starts a 60-second timer that locks the send button. On submit, the controller's onPostSuccess
 * hands back an access token, which is posted with the identity id. onRequestFinish or
 * onRequestFailed then stores the returned account and opens the next page, retries once, or falls
 * back to the login page.
 */
package com.dianping.merchant.main.activity.unifysettlein;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.RequestListener2;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.main.activity.widget.ShopSettledStateLineView;
import com.dianping.utils.ActivityStackManager;
import com.dianping.utils.AppNavigator;
import com.dianping.utils.IntentUtils;
import com.dianping.widget.PhoneNumberLayout;
import com.dianping.widget.ResizeLinearLayout;
import com.dianping.widget.view.NovaCheckBox;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.component.register.CountDownView;
import com.meituan.epassport.component.register.EpassportRegisterController;
import com.meituan.epassport.modules.login.model.User;

import java.net.URLDecoder;
import java.util.regex.Pattern;

public class UnifySettleInActivity extends MerchantActivity implements View.OnClickListener, RequestListener2<MApiRequestSpec, MApiResponse>, CountDownView<User> {

    private ShopSettledStateLineView stateLineView;
    private EditText codeEditText, passwordEditText;
    private Button submitButton, sendCodeButton;
    private EpassportRegisterController controller;
    private SendCodeTimer time;
    private PhoneNumberLayout mPhoneNumberLayout;
    private NovaCheckBox accountRadioButton, privacyRadioButton;
    private TextView agreement, privateAgreement;
    private LinearLayout agreementLayout, privacyAgreementLayout;
    /**
     * Filled by the check methods just before use, so each click reads the current field contents.
     */
    private String phoneNum, smsCode, password, countryCode;

    /**
     * Decides which agreement UI is shown; only the value "merchant" hides the account agreement
     * and skips its check.
     */
    private String source = "merchant";
    private boolean isAccountAgreement = false;
    private boolean isPrivacyAgreement = false;

    private String protocolName = "";
    private String protocolUrl = "";
    /**
     * Sent as the identity id and compared with zero after sign-up; the default "0" leads to the
     * home page branch.
     */
    private String id = "0";
    private String identityName = "商家入驻";

    /**
     * Kept so the response callbacks can match their request; set to null once it is handled.
     */
    private MApiRequestSpec fetchAccountInfoRequest;
    /**
     * Holds the last access token so a failed post can be sent again with it.
     */
    private String EPassportEdper;
    /**
     * Allows one resend: it stays false until the first retry of the post is made.
     */
    private Boolean isRegisterByEpassportFailed = false;

    static {
        PaladinResources.trace("fbc790fd9b4359a5d074e27b97cf2f35");
    }

    /**
     * Each query parameter falls back to its default when it is missing or empty. Because the URI
     * is URL-decoded once before parsing, an encoded query string arrives as plain parameters. Any
     * exception, such as a null intent data URI, is caught and leaves every default in place. The
     * timer counts 60 s in 1 s steps.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.controller = new EpassportRegisterController(this);
        try {
            Uri uri = Uri.parse(URLDecoder.decode(getIntent().getData().toString()));
            source = TextUtils.isEmpty(uri.getQueryParameter("source")) ? "merchant" : uri.getQueryParameter("source");
            identityName = TextUtils.isEmpty(uri.getQueryParameter("identityName")) ? "商家入驻" : uri.getQueryParameter("identityName");
            id = TextUtils.isEmpty(uri.getQueryParameter("id")) ? "0" : uri.getQueryParameter("id");
            protocolName = TextUtils.isEmpty(uri.getQueryParameter("protocolName")) ? "" : uri.getQueryParameter("protocolName");
            protocolUrl = TextUtils.isEmpty(uri.getQueryParameter("protocolUrl")) ? "" : uri.getQueryParameter("protocolUrl");


        } catch (Exception e) {
            e.printStackTrace();
        }
        setTitle(identityName);
        initView();

        time = new SendCodeTimer(60 * 1000, 1 * 1000);
    }

    /**
     * Cancelling the timer first stops onTick and onFinish from touching the send button after the
     * screen is gone.
     */
    @Override
    protected void onDestroy() {
        time.cancel();
        super.onDestroy();
    }

    /**
     * Privacy consent is always required. Account consent is assumed for the merchant source,
     * which also keeps the state line. Any other source hides the state line and shows the
     * protocol name, whose link is protocolUrl with "?id=" and the id appended.
     */
    private void initView() {
        resizeKeyboard();

        stateLineView = (ShopSettledStateLineView) findViewById(R.id.stateLine);

        codeEditText = (EditText) findViewById(R.id.code);
        passwordEditText = (EditText) findViewById(R.id.password);
        submitButton = (Button) findViewById(R.id.submit);
        sendCodeButton = (Button) findViewById(R.id.send_code);
        agreementLayout = (LinearLayout) findViewById(R.id.agreement_layout);
        mPhoneNumberLayout = (PhoneNumberLayout) findViewById(R.id.phone_number);
        accountRadioButton = (NovaCheckBox) findViewById(R.id.account_radio);
        privacyRadioButton = (NovaCheckBox) findViewById(R.id.privacy_radio);
        agreement = (TextView) findViewById(R.id.agreement);
        privateAgreement = (TextView) findViewById(R.id.privacy_agreement);

        submitButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        mPhoneNumberLayout.bindActivity(this);

        privacyRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                isPrivacyAgreement = isChecked;
            }
        });

        privateAgreement.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity("https://rules-center.example/m/detail/112?commonType=3");
            }
        });
        if (source.equals("merchant")) {
            isAccountAgreement = true;
            agreementLayout.setVisibility(View.GONE);
        } else {
            stateLineView.setVisibility(View.GONE);
            agreementLayout.setVisibility(View.VISIBLE);
            accountRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    isAccountAgreement = isChecked;
                }
            });
            agreement.setText(protocolName);
            agreement.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(protocolUrl + "?id=" + id);
                }
            });
        }
    }

    /**
     * State 1 scrolls the form to the top and state -3 scrolls it to the bottom; other states are
     * ignored. Each scroll is posted to the main looper, so it runs as a later message rather than
     * inside the listener call.
     */
    private void resizeKeyboard() {
        final Handler handler = new Handler(this.getMainLooper());
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll);
        ResizeLinearLayout root = (ResizeLinearLayout) findViewById(R.id.root);
        root.setOnkbdStateListener(new ResizeLinearLayout.onKybdsChangeListener() {
            @Override
            public void onKeyBoardStateChange(int state) {
                switch (state) {
                    case 1:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.smoothScrollTo(0, 0);
                            }
                        });
                        break;
                    case -3:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.smoothScrollTo(0, scrollView.getHeight());
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * Stores the number in phoneNum for later use. On an empty number it shows a toast and moves
     * focus to the phone field.
     */
    private boolean checkPhone() {
        phoneNum = mPhoneNumberLayout.getPhoneNumber();
        if (TextUtils.isEmpty(phoneNum) || phoneNum.length() == 0) {
            showShortToast("请输入手机号");
            mPhoneNumberLayout.getEditText().requestFocus();
            return false;
        }
        return true;
    }


    /**
     * Reads only the flag set by initView or the account check box, so the result follows the last
     * state of that box.
     */
    private boolean checkAccountAgreement() {
        if (isAccountAgreement) {
            return true;
        } else {
            showShortToast("请同意账号协议");
            return false;
        }
    }


    /**
     * The flag starts false and changes only through the privacy check box, so the user must tick
     * it on every source.
     */
    private boolean checkPrivacyAgreement() {
        if (isPrivacyAgreement) {
            return true;
        } else {
            showShortToast("请同意隐私协议");
            return false;
        }
    }

    /**
     * Exactly six ASCII digits are accepted: "123456" passes, while "12345" and "12a456" fail.
     */
    private boolean checkCode() {
        smsCode = codeEditText.getText().toString();
        Pattern p = Pattern.compile("^[0-9]{6}$");
        if (p.matches(p.pattern(), smsCode)) {
            return true;
        } else {
            showShortToast("请输入6位验证码");
            return false;
        }
    }

    /**
     * Examples: "abc123" passes, "123456" fails as all digits, "abcdef" fails as all letters, and
     * "abc_12" fails on the underscore.
     */
    private boolean checkPassword() {
        password = passwordEditText.getText().toString();
        // 6-16 letters and digits, not all digits and not all letters
        if (password.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$")) {
            return true;
        } else {
            showShortToast("密码格式不正确");
            return false;
        }
    }

    /**
     * Repeats every input check before posting, so a retry also fails quietly when a field has
     * since become invalid.
     */
    private void registerAndLoginReq(String ePassport) {
        if (checkPhone() && checkCode() && checkPassword() && checkPrivacyAgreement() && checkAccountAgreement()) {
            fetchAccountInfoRequest = mapiPost("https://apie.example/mapi/registerbyepassport.mp", this, "identityid", id, "edper", ePassport);
            mapiService().exec(fetchAccountInfoRequest, this);
        }
    }

    @Override
    protected void onSetContentView() {
        setContentView(PaladinResources.resolveResource(R.layout.shop_settle_in));
    }

    /**
     * The country code is read on every click, before the branch, so both sends use the current
     * selection.
     */
    @Override
    public void onClick(View view) {
        // 获取到的区号是"+86",而epassport请求中传的是"86",故而对其做解析
        countryCode = mPhoneNumberLayout.getCountryCode().substring(1);
        if (view == sendCodeButton) {
            // 看他输入没 有 如果没有的话要求输入手机号码
            if (checkPhone()) {
                controller.sendSMS(mPhoneNumberLayout.getPhoneNumber(), countryCode);
            }
        } else if (view == submitButton) {
            // 检测手机号,密码,验证码
            if (checkPhone() && checkCode() && checkPassword() && checkPrivacyAgreement() && checkAccountAgreement()) {
                controller.registerAccount(countryCode, phoneNum, password, smsCode);
            }
        }
    }

    @Override
    public void addControllerView(View view) {
    }

    /**
     * Inner class so it can reach sendCodeButton directly. onTick keeps the button unclickable and
     * greyed out, and onFinish makes it blue and clickable again.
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

        /**
         * The shown seconds use integer division, so 42800 ms left shows 42.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setClickable(false);
            sendCodeButton.setTextColor(getResources().getColor(R.color.light_gray));
            sendCodeButton.setText("发送验证码(" + millisUntilFinished / 1000 + ")");
        }
    }

    /**
     * CountDownView callback. It restarts the same timer instance, so one countdown runs at a
     * time.
     */
    @Override
    public void execCountDown() {
        time.start();
    }

    @Override
    public FragmentManager getOwnerFragmentManager() {
        return getSupportFragmentManager();
    }

    @Override
    public FragmentActivity getActivity() {
        return this;
    }

    @Override
    public int mode() {
        return 0;
    }

    @Override
    public void showLoading() {
        showProgressDialog("正在注册中...");
    }

    @Override
    public void dismissLoading() {
        dismissDialog();
    }

    /**
     * The token is saved before posting so onRequestFailed can send it again.
     */
    @Override
    public void onPostSuccess(User user) {
        EPassportEdper = user.getAccessToken();
        registerAndLoginReq(user.getAccessToken());
    }

    /**
     * Registration errors are only printed to the stack trace; no toast is shown and the loading
     * dialog is not closed here.
     */
    @Override
    public void onPostFailure(EpassportException throwable) {
        throwable.printStackTrace();
    }


    /**
     * Only the sign-up post is handled. Its "MerchantAccount" object updates the account service.
     * A nonzero id opens a Picasso page; id 0 opens home at tab 0 and then the URL from the
     * result's "Url" field. Both branches finish every activity on the stack.
     */
    @Override
    public void onRequestFinish(MApiRequestSpec mApiRequest, MApiResponse mApiResponse) {
        dismissLoading();
        if (fetchAccountInfoRequest == mApiRequest) {
            fetchAccountInfoRequest = null;
            DPObject result = (DPObject) mApiResponse.getResult();
            accountService().update(result.getObject("MerchantAccount"));
            if (Integer.parseInt(id) != 0) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://mtapicasso?url=key://MTAPicassoJS/src/craftsmanPersonalInfo-bundle.js"));
                startActivity(intent);
                ActivityStackManager.getInstance().finishAllActivities();
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://home"));
                intent.putExtra("currentIndex", 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                IntentUtils.openUrl(this, result.getString("Url"));
                ActivityStackManager.getInstance().finishAllActivities();
            }
        }
    }

    /**
     * First failure with a saved token: the post is sent again and the flag is set. Any later
     * failure, or one with no token, clears the request and opens the unified login page.
     */
    @Override
    public void onRequestFailed(MApiRequestSpec mApiRequest, MApiResponse mApiResponse) {
        if (mApiRequest == fetchAccountInfoRequest) {
            // retry once with the saved epassport token before giving up
            if (!isRegisterByEpassportFailed && EPassportEdper != null) {
                registerAndLoginReq(EPassportEdper);
                isRegisterByEpassportFailed = true;
            } else {
                fetchAccountInfoRequest = null;
                AppNavigator.openUnifyLoginPage(this);
            }
        }
    }

    /**
     * Any child screen that returns OK closes this screen with OK too, whatever the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
