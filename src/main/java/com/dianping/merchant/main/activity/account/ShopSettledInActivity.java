/*
 * Runs a phone-number registration screen: the user enters a phone number, requests an SMS code,
 * then submits the code and a password. Submitting chains two server calls in order, a code check
 * and then registration. Each request field doubles as an in-flight marker that the callbacks
 * match by identity and reset to null. A registration reply reporting bound accounts opens a
 * dialog offering login instead; otherwise the account is stored and navigation moves on to a
 * screen chosen by the identity id. Separately, a stored single-sign-on token starts a user-info
 * lookup that may offer quick account creation, ending in a password-reset screen whose OK result
 * closes this one.
 */
package com.dianping.merchant.main.activity.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.Request2;
import com.dianping.dataservice.RequestListener2;
import com.dianping.dataservice.Response2;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.main.activity.widget.CenterTextView;
import com.dianping.merchant.main.activity.widget.ShopSettledStateLineView;
import com.dianping.util.KeyboardUtils;
import com.dianping.utils.AccountHistory;
import com.dianping.utils.ActivityStackManager;
import com.dianping.utils.AppNavigator;
import com.dianping.utils.IntentUtils;
import com.dianping.widget.CircleImageView;
import com.dianping.widget.PhoneNumberLayout;
import com.dianping.widget.ResizeLinearLayout;
import com.dianping.widget.view.NovaButton;
import com.dianping.widget.view.NovaCheckBox;
import com.meituan.android.paladin.PaladinResources;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.net.URLDecoder;
import java.util.regex.Pattern;

/**
 * Acts as the listener for the send-code, check-code and registration requests, which are executed
 * with this as listener; the create-account and user-info requests use their own anonymous
 * listeners instead.
 */
public class ShopSettledInActivity extends MerchantActivity implements
        View.OnClickListener {
    EditText codeEditText, passwordEditText;
    Button submitButton, sendCodeButton;
    private PhoneNumberLayout mPhoneNumberLayout;
    private NovaCheckBox radioButton;
    private ShopSettledStateLineView stateLineView;
    private LinearLayout agreement_layout;
    private TextView agreement;
    private String countryCode;
    private String phoneNo;
    private String code;
    private String password;

    /**
     * Default launch source; the value "merchant" hides the agreement row and counts the agreement
     * as accepted in initView.
     */
    private String source = "merchant";
    private String identityName;
    /**
     * Kept as a string from the launch URI; it is sent as both identityid and sourcetype and
     * parsed with Integer.parseInt after registration to pick the next screen.
     */
    private String id = "0";
    private String protocolName = "";//协议的名字
    private String protocolUrl = "";
    /**
     * Must be true before submitting; set once for the "merchant" source, otherwise tracks the
     * agreement checkbox.
     */
    private boolean isAgreement = false;

    /**
     * Each request field is non-null only while that request is pending, which lets callbacks tell
     * replies apart and lets cancel abort the pending one.
     */
    private MApiRequestSpec sendCodeReq;
    private MApiRequestSpec checkCodeReq;
    private MApiRequestSpec registerAndLoginReq;

    private String token;// sso token
    /**
     * The SSO fields are filled by the user-info reply and later passed to createAccount and
     * goReset.
     */
    private String phoneNoSSO;//sso返回值
    private String countryCodeSSO = "+86";
    private String userId;//sso返回值

    /**
     * Drives the 60-second resend countdown shown on the send-code button.
     */
    private SendCodeTimer time; //发送验证码定时器

    private CircleImageView userImage;

    private String userImageUrl;
    private MApiRequestSpec createAccountReq;
    private MApiRequestSpec getUserInfoReq;

    static {
        PaladinResources.register("86e59cab94b152a85f5d642c31802cfb");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences preferences = getSharedPreferences(getPackageName(),
                MODE_PRIVATE);
        // An empty default means no stored token, so the lookup below is skipped.
        token = preferences.getString("sso_token", "");

        if (token != null && !("").equals(token)) {
            getUserInfo();

            // The token is removed right after the lookup starts, so a stored token triggers at
            // most one lookup.
            preferences.edit().remove("sso_token").apply();
        }


        try {
            // The intent data is URL-decoded before parsing; if there is no data URI the call
            // throws, the catch leaves source, id and the protocol fields at their initializers,
            // and identityName stays unset.
            Uri uri = Uri.parse(URLDecoder.decode(getIntent().getData().toString()));
            // Each query parameter falls back to its default when missing or empty, so an empty
            // "source" still counts as "merchant".
            if (TextUtils.isEmpty(uri.getQueryParameter("source"))) {
                source = "merchant";
            } else {
                source = uri.getQueryParameter("source");
            }
            if (TextUtils.isEmpty(uri.getQueryParameter("identityName"))) {
                identityName = "商家入驻";
            } else {
                identityName = uri.getQueryParameter("identityName");
            }

            if (TextUtils.isEmpty(uri.getQueryParameter("id"))) {
                id = "0";
            } else {
                id = uri.getQueryParameter("id");
            }
            if (TextUtils.isEmpty(uri.getQueryParameter("protocolName"))) {
                protocolName = "";
            } else {
                protocolName = uri.getQueryParameter("protocolName");
            }
            if (TextUtils.isEmpty(uri.getQueryParameter("protocolUrl"))) {
                protocolUrl = "";
            } else {
                protocolUrl = uri.getQueryParameter("protocolUrl");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        setTitle(identityName);

        // Must run after the URI is parsed, since initView branches on source and reads
        // protocolName, protocolUrl and id.
        initView();

        //创建验证码倒计时，60秒
        time = new SendCodeTimer(60000, 1000);
    }

    @Override
    protected void onSetContentView() {
        setContentView(PaladinResources.resolve(R.layout.shop_settle_in));
    }

    @Override
    public void onClick(View v) {
        // The country code is re-read on every click so both the send-code request and the checks
        // use the current selection.
        countryCode = mPhoneNumberLayout.getCountryCode();
        if (v == sendCodeButton) {
            if (checkPhone()) {
                sendCodeReq();
            }
        } else if (v == submitButton) {
            // The checks short-circuit left to right and each one toasts its own message, so only
            // the first failing rule is reported; checkPhone and checkCode also store phoneNo and
            // code for the requests.
            if (checkAgreement() && checkPhone() && checkCode() && checkPassword()) {
                verifyCodeuthorizeReq();
            }
        }
    }

    @Override
    public boolean canBack() {
        return super.canBack();
    }

    /**
     * Binds the views and sets the agreement UI according to source; radioButton and agreement are
     * looked up twice, and the second lookup returns the same views.
     */
    private void initView() {
        resizeKeyboard();
        stateLineView = (ShopSettledStateLineView) findViewById(R.id.stateLine);
        codeEditText = (EditText) findViewById(R.id.code);
        passwordEditText = (EditText) findViewById(R.id.password);
        submitButton = (Button) findViewById(R.id.submit);
        sendCodeButton = (Button) findViewById(R.id.send_code);
        agreement_layout = (LinearLayout) findViewById(R.id.agreement_layout);

        submitButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        mPhoneNumberLayout = (PhoneNumberLayout) findViewById(R.id.phone_number);
        radioButton = (NovaCheckBox) findViewById(R.id.radio);
        agreement = (TextView) findViewById(R.id.agreement);
        mPhoneNumberLayout.bindActivity(this);

        // A "merchant" source needs no agreement; any other source hides the state line and shows
        // the checkbox and protocol link.
        if (source.equals("merchant")) {
            isAgreement = true;
            agreement_layout.setVisibility(View.GONE);
        } else {
            stateLineView.setVisibility(View.GONE);
            agreement_layout.setVisibility(View.VISIBLE);
            radioButton = (NovaCheckBox) findViewById(R.id.radio);
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    isAgreement = isChecked;
                }
            });

            agreement = (TextView) findViewById(R.id.agreement);
            agreement.setText(protocolName);
            agreement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     // Appends the id as a query parameter, so protocolUrl "p" with id "7" opens
                     // "p?id=7".
                     startActivity(protocolUrl + "?id=" + id);
                }
            });
        }
    }

    /**
     * Scrolls the form when the root layout reports a keyboard state change, so the fields near
     * the bottom stay visible while typing.
     */
    private void resizeKeyboard() {
        final Handler handler = new Handler(getMainLooper());
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll);
        ResizeLinearLayout root = (ResizeLinearLayout) findViewById(R.id.root);
        root.setOnkbdStateListener(new ResizeLinearLayout.onKybdsChangeListener() {
            @Override
            public void onKeyBoardStateChange(int state) {
                // -3: scroll to the bottom, 1: scroll back to the top
                switch (state) {
                    case -3: {
                        // Posting to the main handler defers the scroll to a later main-thread
                        // message, after the resize that raised the event.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Asking for the view's own height as the offset scrolls as far
                                // down as the content allows, because ScrollView clamps the
                                // target.
                                scrollView.smoothScrollTo(0, scrollView.getHeight());
                            }
                        });
                    }
                    break;
                    case 1: {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.smoothScrollTo(0, 0);
                            }
                        });
                    }
                    break;
                }
            }
        });
    }

    /**
     * Also stores the current number in phoneNo, which the requests read; on failure it moves
     * focus to the phone field.
     */
    private boolean checkPhone() {
        phoneNo = mPhoneNumberLayout.getPhoneNumber();
        if (TextUtils.isEmpty(phoneNo) || phoneNo.length() == 0) {
            showShortToast("请输入手机号");
            mPhoneNumberLayout.getEditText().requestFocus();
            return false;
        } else {
            return true;
        }
    }

    private boolean checkAgreement() {
        if (isAgreement) {
            return true;
        } else {
            showShortToast("请同意账号协议");
            return false;
        }
    }

    /**
     * Accepts exactly six digits: "012345" passes, while "12345" or "12345a" fail.
     */
    private boolean checkCode() {
        code = codeEditText.getText().toString();
        if (!Pattern.matches("^[0-9]{6}$", code)) {
            showShortToast("请输入6位验证码");
            return false;
        }
        return true;
    }

    private boolean checkPassword() {
        password = passwordEditText.getText().toString();
        // Requires 6 to 16 letters or digits and rejects all-digit or all-letter input through the
        // two lookaheads: "abc123" passes, "123456" and "abcdef" fail.
        if (!password.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$")) {
            showShortToast("密码格式不正确");
            return false;
        }
        return true;
    }

    private void sendCodeReq() {
        // While a send-code request is pending the field is non-null, so further taps send nothing
        // until the reply or failure clears it.
        if (sendCodeReq == null) {
            sendCodeReq = mapiPost("https://api.merchant.example/mapi/newsendverifycode.mp", this,
                    "phoneno", phoneNo, "intercode", countryCode, "mobileverifytype", "6");
            mapiService().exec(sendCodeReq, this);
        }
    }

    /**
     * Only sends the code check; registration starts from onRequestFinish once the check succeeds,
     * and the progress dialog stays up across both calls.
     */
    private void verifyCodeuthorizeReq() {
        if (checkPhone() && checkCode() && checkPassword()) {
            checkCodeReq = mapiPost("https://api.merchant.example/mapi/checkverifycode.mp",
                    this, "verifycode", code, "phoneno", phoneNo, "intercode", countryCode, "mobileverifytype", "6");
            mapiService().exec(checkCodeReq, this);
        }
        showProgressDialog("正在注册中...");
    }

    /**
     * Re-runs every check when the code check returns, so it uses the field values current at that
     * moment; a failing check leaves the progress dialog open.
     */
    private void registerAndLoginReq() {
        if (!checkAgreement()) {
            return;
        }
        if (!checkPhone()) {
            return;
        }
        if (!checkCode()) {
            return;
        }
        if (!checkPassword()) {
            return;
        }

        registerAndLoginReq = mapiPost("https://api.merchant.example/mapi/registerphoneaccount.mp",
                this, "phoneno", phoneNo, "intercode", countryCode, "password", password, "identityid", id, "sourcetype", id);
        mapiService().exec(registerAndLoginReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
        // On success the button is disabled and shows a 60 label at once, because the timer's
        // first tick only arrives after it starts; the server's Content text is shown as a toast.
        if (request == sendCodeReq) {
            sendCodeReq = null;
            sendCodeButton.setClickable(false);
            sendCodeButton.setTextColor(getResources().getColor(R.color.light_gray));
            sendCodeButton.setText("发送验证码(60)");
            time.start();
            DPObject dpObject = (DPObject) response.result();
            showShortToast(dpObject.getString("Content"));
        } else if (request == checkCodeReq) {
            checkCodeReq = null;
            // A successful code check leads straight to registration; the check reply's content is
            // not read.
            registerAndLoginReq();
        } else if (request == registerAndLoginReq) {
            dismissDialog();
            registerAndLoginReq = null;
            DPObject obj = (DPObject) response.result();
            // One or more existing accounts on this number means the new account is not logged in
            // here; the dialog lets the user change the number or go to login.
            if (obj.getInt("BindAccountCount") >= 1) {
                createDialog(obj);
            } else {
                // Records the number in the account history and marks the login origin before
                // saving the returned account.
                AccountHistory.getInstance(this).addHistory(this, phoneNo);
                preferences().edit().putString(
                        "loginfrom", "dp").commit();
                // save the account info
                accountService().update(obj.getObject("MerchantAccount"));

                // A non-zero id goes to a specific follow-up page; id "0" goes home on the first
                // tab, clearing the task stack, and then also opens the Url the server returned.
                if (Integer.parseInt(id) != 0) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("dpmer://mtapicasso?url=key://MTAPicassoJS/src/craftsmanPersonalInfo-bundle.js")));
                    ActivityStackManager.getInstance().finishAllActivities();
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://home"));
                    intent.putExtra("currentIndex", 0);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    IntentUtils.openUrl(this, obj.getString("Url"));
                    ActivityStackManager.getInstance().finishAllActivities();
                }
            }

        }
    }

    @Override
    public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
        // Any failure dismisses the dialog, shows the server message and clears the matching field
        // so the user can retry.
        dismissDialog();
        showShortToast(response.getMsg().content());
        if (request == sendCodeReq) {
            sendCodeReq = null;
        } else if (request == checkCodeReq) {
            checkCodeReq = null;
        } else if (request == registerAndLoginReq) {
            registerAndLoginReq = null;
        }
    }

    @Override
    public void onProgressDialogCancel() {
        // Aborts only the first pending request in this order, so if two were pending the later
        // ones keep running.
        if (checkCodeReq != null) {
            this.mapiService().abort(checkCodeReq, this, true);
            checkCodeReq = null;
        } else if (registerAndLoginReq != null) {
            this.mapiService().abort(registerAndLoginReq, this, true);
            registerAndLoginReq = null;
        } else if (createAccountReq != null) {
            this.mapiService().abort(createAccountReq, this, true);
            createAccountReq = null;
        } else if (getUserInfoReq != null) {
            this.mapiService().abort(getUserInfoReq, this, true);
            getUserInfoReq = null;
        } else if (sendCodeReq != null) {
            this.mapiService().abort(sendCodeReq, this, true);
            sendCodeReq = null;
        }
    }

    /**
     * Counts down the resend delay; constructed with 60000 ms and 1000 ms ticks, it re-enables the
     * button in onFinish.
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
            // Integer division truncates the remaining time, so 59400 ms left shows 59.
            sendCodeButton.setText("发送验证码(" + millisUntilFinished / 1000 + ")");
        }
    }

    /**
     * Builds the account-exists dialog from the registration reply, showing the avatar and name of
     * the MerchantAccount object, with a default header image when the avatar URL is empty or
     * fails to load.
     */
    private Dialog createDialog(DPObject obj) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(PaladinResources.resolve(R.drawable.default_header))
                .showImageOnFail(PaladinResources.resolve(R.drawable.default_header))
                .build();
        final Dialog dialog = new Dialog(this, R.style.shop_settled_in_dialog);
        dialog.setContentView(PaladinResources.resolve(R.layout.dialog_account_exist));
        dialog.setCancelable(false);
        // 设置窗口的宽度
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager m = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The dialog takes 80 percent of the display width, so a 1080-pixel-wide display gives
        // 864.
        attributes.width = (int) (d.getWidth() * 0.8);
        window.setAttributes(attributes);
        dialog.setCancelable(true);

        CircleImageView user_head_portrait = (CircleImageView) dialog.findViewById(R.id.ci_head_portrait);
        ImageLoader.getInstance().displayImage(obj.getObject("MerchantAccount").getString("BigFace"), user_head_portrait, options);

        TextView tv_username = (TextView) dialog.findViewById(R.id.tv_username);
        tv_username.setText(obj.getObject("MerchantAccount").getString("AccountName"));

        // With exactly one bound account the hint keeps the layout's own text; only counts above
        // one replace it.
        if (obj.getInt("BindAccountCount") > 1) {
            CenterTextView tv_hint = (CenterTextView) dialog.findViewById(R.id.tv_hint);
            tv_hint.setText("该手机号已绑定多个账号");
        }
        //改号码
        Button btn_change_phone = (Button) dialog.findViewById(R.id.btn_change_phone);
        //登录
        Button btn_login = (Button) dialog.findViewById(R.id.btn_login);
        // Returns the user to the phone field with the keyboard shown so another number can be
        // entered.
        btn_change_phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPhoneNumberLayout.getEditText().requestFocus();
                KeyboardUtils.showKeyboardDelayed(mPhoneNumberLayout);
                dialog.dismiss();
            }

        });

        // Records the number in the account history before opening the login screen, so that
        // screen can offer it.
        btn_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AccountHistory.getInstance(ShopSettledInActivity.this).addHistory(
                        ShopSettledInActivity.this, phoneNo);
                AppNavigator.openLoginByEnv(ShopSettledInActivity.this);
            }
        });

        dialog.show();
        return dialog;
    }

    @Override
    protected boolean needCheckLogin() {
        return false;
    }

    @Override
    protected void onDestroy() {

        // Cancelling the timer stops later ticks from updating the button once the activity is
        // gone.
        EventBus.getDefault().unregister(mPhoneNumberLayout);
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The only request started for a result here is the password reset from goReset; its OK
        // result is passed up and this screen closes.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Shows the quick-registration prompt for the SSO user, filling name and avatar only when the
     * reply has non-empty values; its register button calls createAccount.
     */
    private void showSSOAlert(DPObject obj) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window win = dialog.getWindow();
        win.setContentView(PaladinResources.resolve(R.layout.sso_alertdialog));

        String userName = obj.getString("UserName");
        if (!("").equals(userName) && userName != null)
            ((TextView) win.findViewById(R.id.sso_username)).setText(userName);

        userImageUrl = obj.getString("UserImageUrl");
        if (userImageUrl != null && !("").equals(userImageUrl)) {
            userImage = (CircleImageView) win.findViewById(R.id.sso_imageview);
            ImageLoader.getInstance().displayImage(userImageUrl, userImage);
        }

        TextView point = (TextView) win.findViewById(R.id.point);
        point.setText("快速注册");

        TextView point1 = (TextView) win.findViewById(R.id.pointlong);
        point1.setText("您的示例网账号已登录，可以快速登录到示例商家");

        NovaButton novaButton = (NovaButton) win.findViewById(R.id.login);

        novaButton.setText("快速注册");
        novaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAccount();
                dialog.dismiss();
            }
        });
        final NovaButton novaButton1 = (NovaButton) win.findViewById(R.id.close);
        novaButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Creates an account from the SSO phone, the "+86" country code and the user id, with its own
     * listener; the progress dialog is shown after the request is started.
     */
    private void createAccount() {

        createAccountReq = mapiPost("https://api.merchant.example/mapi/createshopaccount.mp",
                this, "phoneno", phoneNoSSO, "intercode", countryCodeSSO, "userid", userId);
        mapiService().exec(createAccountReq, new RequestListener2() {

            @Override
            public void onRequestFailed(Request2 arg0, Response2 arg1) {
                this.handleFailure((MApiRequestSpec) arg0, (MApiResponse) arg1);

            }

            @Override
            public void onRequestFinish(Request2 arg0, Response2 arg1) {
                this.handleSuccess((MApiRequestSpec) arg0, (MApiResponse) arg1);

            }

            public void handleSuccess(MApiRequestSpec request, MApiResponse response) {
                dismissDialog();
                // Identity match against the field ignores a stale reply after cancel has cleared
                // it.
                if (request == createAccountReq) {
                    createAccountReq = null;
                    DPObject obj = (DPObject) response.result();

                    goReset(obj);
                }
            }

            public void handleFailure(MApiRequestSpec request, MApiResponse response) {
                dismissDialog();
                showShortToast(response.getMsg().content());
                if (request == createAccountReq) {
                    createAccountReq = null;
                }
            }

        });
        showProgressDialog("正在创建商户...");

    }

    /**
     * Looks up the user behind the stored SSO token; only a reply whose CreateFlag is true leads
     * to the quick-registration prompt.
     */
    private void getUserInfo() {
        getUserInfoReq = mapiPost("https://api.merchant.example/mapi/getuserinfo.mp", this, "token", token);
        mapiService().exec(getUserInfoReq, new RequestListener2() {

            @Override
            public void onRequestFailed(Request2 arg0, Response2 arg1) {
                this.handleFailure((MApiRequestSpec) arg0, (MApiResponse) arg1);

            }

            @Override
            public void onRequestFinish(Request2 arg0, Response2 arg1) {
                this.handleSuccess((MApiRequestSpec) arg0, (MApiResponse) arg1);

            }

            public void handleSuccess(MApiRequestSpec request, MApiResponse response) {
                dismissDialog();
                if (request == getUserInfoReq) {
                    getUserInfoReq = null;
                    DPObject obj = (DPObject) response.result();
                    if (obj.getBoolean("CreateFlag")) {
                        phoneNoSSO = obj.getString("UserPhone");
                        // The numeric UserId is turned into a string for the create-account
                        // request parameters.
                        userId = obj.getInt("UserId") + "";
                        showSSOAlert(obj);
                    }
                }
            }

            public void handleFailure(MApiRequestSpec request, MApiResponse response) {
                dismissDialog();
                showShortToast(response.getMsg().content());
                if (request == getUserInfoReq) {
                    getUserInfoReq = null;
                }
            }

        });

    }

    /**
     * Hands the SSO phone, country code and creation result to the password-reset screen under
     * request code 1, which onActivityResult handles.
     */
    private void goReset(DPObject obj) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://resetpassword"));
        intent.putExtra("phone", phoneNoSSO);
        intent.putExtra("countrycode", countryCodeSSO);
        intent.putExtra("dpcreateaccountresult", obj);
        startActivityForResult(intent, 1);
    }
}
