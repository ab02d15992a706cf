/*
 * Drives login by phone number and SMS code. onCreate pre-fills the phone field from the launch
 * intent, then the mobile saved at the last login, then the SIM line number, and the text watcher
 * keeps both buttons enabled only for input of plausible length. Tapping the code button posts an
 * SMS-code request; a negative answer switches to an image captcha, which is validated before the
 * SMS request is sent again. A registered receiver copies a code parsed from an incoming SMS into
 * the empty code field. A successful login stores the phone and token in preferences and opens a
 * view intent inside this package.
 */
package com.meituan.fd.xiaodai.ocr.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.fd.xiaodai.base.ApiCallback;
import com.meituan.fd.xiaodai.base.ApiClient;
import com.meituan.fd.xiaodai.base.model.NetResponse;
import com.meituan.fd.xiaodai.base.ui.BaseActivity;
import com.meituan.fd.xiaodai.base.utils.ErrorLogger;
import com.meituan.fd.xiaodai.base.widgets.ClearEditText;
import com.meituan.fd.xiaodai.base.widgets.CountDownTextView;
import com.meituan.fd.xiaodai.ocr.model.LoginDataBean;
import com.meituan.fd.xiaodai.ocr.model.SmsCodeDataBean;
import com.meituan.fd.xiaodai.ocr.utils.ImageLoader2;
import com.meituan.fd.xiaodai.ocr.utils.KeyboardUtils2;
import com.meituan.fd.xiaodai.ocr.utils.LoginUtils;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements TextWatcher, View.OnClickListener, View.OnLayoutChangeListener {
    static {
        b.a("8cf965767c08ce9a39af283ed1ca5ef4");
    }

    /**
     * Request codes passed to requestPermissions; only the read-phone-state code is checked in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_RECEIVE_SMS_REQ = 10;
    private static final int PERMISSION_READ_PHONE_STATE_REQ = 11;
    /**
     * Broadcast action the receiver is registered for in onCreate, and checked again in onReceive.
     */
    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * onCreate overwrites this from the base config preferences, with true as the default. It is
     * set to false after a failed test login, so the repeated click takes the normal SMS route
     * instead of trying the test login again.
     */
    private boolean autoLogin = true;

    private ClearEditText edit_phone; // 手机号
    private EditText edit_verify_code; // 验证码
    private EditText edit_img_verify_code; // 图像验证码
    private ImageView img_verify_code; // 图像验证码
    private CountDownTextView txt_get_verify_code; // 获取验证码
    private TextView txt_login; // 登录
    private View lay_img_verify; // 图像验证码布局
    private TextView txt_change_img; // 重新生成图像验证码
    private ScrollView scroll_view; // 滚动view
    private SmsBroadcastReceiver smsBroadcastReceiver;
    private ImageView img_login_bg;

    /**
     * Set when the SMS-code endpoint answers with a negative result. It is cleared on a positive
     * result, or when the clicked number differs from lastPhone, so a captcha demanded for one
     * number is not required for another.
     */
    private boolean isNeedImgVerify;
    /**
     * Both come from the negative SMS-code response; they are reused to reload the captcha image
     * and are sent back with the typed captcha answer.
     */
    private String captchaUrl;
    private String requestCode;
    /**
     * Number from the previous code-button click, compared on the next click to reset
     * isNeedImgVerify.
     */
    private String lastPhone;
    /**
     * Sent URL-encoded in the post-login intent; when it is empty the API base URL is sent
     * instead.
     */
    private String redirectUrl;

    /**
     * Both extras may be empty: an empty phone falls back to the stored or SIM number, and an
     * empty redirectUrl falls back to the base URL.
     */
    public static void startActivity(Activity activity, String phone, String redirectUrl) {
        Intent i = new Intent(activity, LoginActivity.class);
        i.putExtra("phone", phone);
        i.putExtra("redirectUrl", redirectUrl);
        activity.startActivity(i);
    }

    @Override
    protected int getLayoutId() {
        return b.a(R.layout.xiaodai_usercenter_activity_login);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scroll_view = findViewById(R.id.scroll_view);
        edit_phone = findViewById(R.id.edit_phone);
        edit_verify_code = findViewById(R.id.edit_verify_code);
        edit_img_verify_code = findViewById(R.id.edit_img_verify_code);
        img_verify_code = findViewById(R.id.img_verify_code);
        txt_get_verify_code = findViewById(R.id.txt_get_verify_code);
        txt_login = findViewById(R.id.txt_login);
        lay_img_verify = findViewById(R.id.lay_img_verify);
        txt_change_img = findViewById(R.id.txt_change_img);
        img_login_bg = findViewById(R.id.img_login_bg);

        txt_change_img.setOnClickListener(this);
        txt_get_verify_code.setOnClickListener(this);
        txt_login.setOnClickListener(this);
        try {
            // Only the bounds of the logo are decoded, to size the banner at screen width ×
            // outHeight / outWidth. For example, a 750×400 image on a 1080-pixel screen gives
            // scale 1.44 and height 576. The bitmap itself is then loaded at half those sizes, and
            // any failure is only logged so the screen still opens.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.mipmap.xiaodai_usercenter_bg_login_logo, options);
            int w = getResources().getDisplayMetrics().widthPixels;
            float scale = w / (float) options.outWidth;
            int h = (int) (options.outHeight * scale);

            ViewGroup.LayoutParams layoutParams = img_login_bg.getLayoutParams();
            layoutParams.height = h;
            img_login_bg.setLayoutParams(layoutParams);
            ImageLoader2.load(img_login_bg, R.mipmap.xiaodai_usercenter_bg_login_logo, w / 2, h / 2);
        } catch (Exception e) {
            ErrorLogger.log(getClass(), e);
        }
        autoLogin = getSharedPreferences("XIAODAI_BASE_CONFIG_PRE", MODE_PRIVATE)
                .getBoolean("XIAODAI_BASE_CONFIG_TEST_AUTO_LOGIN_KEY", true);
        redirectUrl = getIntent().getStringExtra("redirectUrl");
        String p = getIntent().getStringExtra("phone");
        // When the SIM number needs READ_PHONE_STATE to be requested first, the field stays empty
        // here and is filled later in onRequestPermissionsResult.
        if (!TextUtils.isEmpty(p)) {
            edit_phone.setText(p);
            // Moves the cursor to the end of the pre-filled number.
            edit_phone.setSelection(edit_phone.getText().toString().length());
        } else {
            String phone = getSharedPreferences("XIAODAI_USER_INFO_PRE", MODE_PRIVATE).getString("USER_INFO_MOBILE_KEY", null);
            if (TextUtils.isEmpty(phone)) {
                if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_READ_PHONE_STATE_REQ);
                } else {
                    phone = getLine1Number();
                    edit_phone.setText(phone);
                    edit_phone.setSelection(edit_phone.getText().toString().length());
                }
            } else {
                edit_phone.setText(phone);
                edit_phone.setSelection(edit_phone.getText().toString().length());
            }
        }

        // The watchers are attached after pre-filling, so updateloginStatus is called once
        // explicitly to set the initial button states.
        edit_phone.addTextChangedListener(this);
        edit_verify_code.addTextChangedListener(this);

        updateloginStatus();

        scroll_view.addOnLayoutChangeListener(this);

        // Registered for the activity's lifetime and unregistered in onDestroy.
        smsBroadcastReceiver = new SmsBroadcastReceiver();
        IntentFilter filter = new IntentFilter(SMS_RECEIVED);
        registerReceiver(smsBroadcastReceiver, filter);
    }

    /**
     * Returns the last 11 characters of the SIM line number. For example, the 14-character
     * "+0012345678901" becomes "12345678901". A null value, a value shorter than 11 characters, or
     * a missing permission gives "".
     */
    private String getLine1Number() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        String line1Number = tm.getLine1Number();
        if (!TextUtils.isEmpty(line1Number) && line1Number.length() >= 11) {
            line1Number = line1Number.substring(line1Number.length() - 11, line1Number.length());
        } else {
            line1Number = "";
        }
        return line1Number;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Fills the field only if it is still empty, so a number the user typed while the dialog
        // was open is kept.
        if (requestCode == PERMISSION_READ_PHONE_STATE_REQ && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            String phone = getLine1Number();
            if (TextUtils.isEmpty(edit_phone.getText().toString())) {
                edit_phone.setText(phone);
                edit_phone.setSelection(edit_phone.getText().toString().length());
            }
        }
    }

    /**
     * Posting queues the scroll to run after the current layout callback has returned, rather than
     * inside it.
     */
    private void changeScrollView(final int scrollY) {
        scroll_view.post(new Runnable() {
            @Override
            public void run() {
                scroll_view.smoothScrollTo(0, scrollY);
            }
        });
    }

    /**
     * Login needs a phone of at least 11 characters and a code of at least 6. The code button also
     * needs at least 11 phone characters, and it is only re-enabled while its countdown is not
     * running, so typing cannot unlock it mid-countdown.
     */
    private void updateloginStatus() {
        String phone = edit_phone.getText().toString();
        String verifyCode = edit_verify_code.getText().toString();

        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(verifyCode)
                || phone.length() < 11 || verifyCode.length() < 6) {
            txt_login.setEnabled(false);
        } else {
            txt_login.setEnabled(true);
        }

        if (TextUtils.isEmpty(phone)) {
            txt_get_verify_code.setEnabled(false);
        } else {
            if (phone.length() < 11) {
                txt_get_verify_code.setEnabled(false);
            } else {
                if (!txt_get_verify_code.isRunning()) {
                    txt_get_verify_code.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs for both the phone and code fields, so each edit re-evaluates both buttons.
        updateloginStatus();
    }

    @Override
    public void onClick(View v) {
        // Validates the phone, then either takes the test login or requests an SMS code. The
        // request goes through captcha validation first when the last response for this same
        // number demanded it.
        if (v.getId() == R.id.txt_get_verify_code) {
            clickStat(getIdFromActivityMetaData("captcha_evt_id"));
            String phone = edit_phone.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                edit_phone.setError("手机号不能为空");
                return;
            }
            if (!LoginUtils.isValidPhone(phone)) {
                edit_phone.setError("手机号格式不正确");
                return;
            }

            // Test environments log in directly without an SMS code
            if (autoLogin && ApiClient.getInstance().getBaseUrl().contains("test")) {
                loginTestReq(phone);
                return;
            }
            if (!TextUtils.equals(phone, lastPhone)) {
                isNeedImgVerify = false;
            }
            lastPhone = phone;
            if (isNeedImgVerify) {
                String imgCode = edit_img_verify_code.getText().toString();
                if (TextUtils.isEmpty(imgCode) || TextUtils.isEmpty(imgCode.trim())) {
                    edit_img_verify_code.setError("动态码不能为空");
                    return;
                }
                // The countdown starts before the request; the response handlers stop it when the
                // captcha fails or is demanded, so the button can be pressed again.
                txt_get_verify_code.start();
                edit_verify_code.requestFocus();
                smscodeWithImgReq(phone, requestCode, imgCode.trim());
            } else {
                txt_get_verify_code.start();
                smscodeReq(phone);
                // RECEIVE_SMS is requested only on this path, after the request is sent; without
                // it the SMS broadcast is not delivered and the code must be typed.
                if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS}, PERMISSION_RECEIVE_SMS_REQ);
                }
            }
        } else if (v.getId() == R.id.txt_login) {
            clickStat(getIdFromActivityMetaData("login_evt_id"));
            String phone = edit_phone.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                edit_phone.setError("手机号不能为空");
                return;
            }
            if (!LoginUtils.isValidPhone(phone)) {
                edit_phone.setError("手机号格式不正确");
                return;
            }

            String smsCode = edit_verify_code.getText().toString();
            if (TextUtils.isEmpty(smsCode)) {
                edit_verify_code.setError("验证码不能为空");
                return;
            }

            loginReq(phone, smsCode, "101");
        } else if (v.getId() == R.id.txt_change_img) {
            edit_img_verify_code.requestFocus();
            v.setEnabled(false);
            updateImgVerifySrc(captchaUrl, requestCode);
            v.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown and unregisters the receiver from onCreate, so the registration does
        // not outlive the activity.
        scroll_view.removeOnLayoutChangeListener(this);
        txt_get_verify_code.stop();
        unregisterReceiver(smsBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Builds "<captchaUrl>?request_code=<code>&action=login&t=<millis>". The millis value makes
     * each URL distinct, so Picasso fetches a fresh image rather than returning a cached one for
     * an identical URL.
     */
    private void updateImgVerifySrc(String captchaUrl, String requestCode) {
        StringBuilder sb = new StringBuilder();
        sb.append(captchaUrl)
                .append("?")
                .append("request_code=").append(requestCode)
                .append("&action=login")
                .append("&t=").append(System.currentTimeMillis());

        Picasso.with(LoginActivity.this).load(sb.toString()).into(img_verify_code);
    }

    /**
     * A true result hides the captcha row and moves focus to the code field. A false result is
     * treated as a demand for an image captcha: it shows the row, stores the captcha URL and
     * request code, loads the image and stops the countdown. A null body only shows a data-error
     * toast.
     */
    private void smscodeReq(final String phone) {
        Map<String, String> _params = new HashMap<>();
        _params.put("fdMobile", phone);
        ApiClient.getInstance().post(this, SmsCodeDataBean.class, "api/v1/account/login/smscode", _params, new ApiCallback(this) {
            @Override
            public void getSuccessData(Object o) {
                onSmsCodeResult((SmsCodeDataBean) o);
            }

            public void onSmsCodeResult(SmsCodeDataBean smsCodeDataBean) {
                super.getSuccessData(smsCodeDataBean);
                if (smsCodeDataBean != null) {
                    if (smsCodeDataBean.isResult()) {
                        isNeedImgVerify = false;
                        lay_img_verify.setVisibility(View.GONE);
                        edit_verify_code.requestFocus();
                        showToast("发送验证码成功");
                    } else {
                        isNeedImgVerify = true;
                        lay_img_verify.setVisibility(View.VISIBLE);
                        edit_img_verify_code.requestFocus();
                        captchaUrl = smsCodeDataBean.getCaptchaUrl();
                        requestCode = smsCodeDataBean.getRequestCode();
                        updateImgVerifySrc(captchaUrl, requestCode);
                        txt_get_verify_code.stop();
                    }
                } else {
                    showToast(R.string.xiaodai_base_data_error);
                }
            }

            @Override
            public void getErrorData(NetResponse.ErrorBean errorBean) {
                super.getErrorData(errorBean);
            }
        });
    }

    /**
     * Sends the phone, the stored request code and the trimmed captcha answer. A true result sends
     * the plain SMS-code request, which may demand a captcha again; otherwise a toast is shown and
     * the countdown stops so the user can retry.
     */
    private void smscodeWithImgReq(final String phone, String requestCode, String fdCaptchaCode) {
        Map<String, String> _params = new HashMap<>();
        _params.put("fdMobile", phone);
        _params.put("fdRequestCode", requestCode);
        _params.put("fdCaptchaCode", fdCaptchaCode);
        ApiClient.getInstance().post(this, SmsCodeDataBean.class, "api/v1/account/login/captcha/validate", _params, new ApiCallback(this) {
            @Override
            public void getSuccessData(Object o) {
                onImgCaptchaResult((SmsCodeDataBean) o);
            }

            public void onImgCaptchaResult(SmsCodeDataBean captchaBean) {
                super.getSuccessData(captchaBean);
                if (captchaBean != null && captchaBean.isResult()) {
                    smscodeReq(phone);
                } else {
                    showToast("图片验证失败");
                    txt_get_verify_code.stop();
                }
            }

            @Override
            public void getErrorData(NetResponse.ErrorBean errorBean) {
                super.getErrorData(errorBean);
            }
        });
    }

    /**
     * Test login by GET with only the phone; its success path matches loginReq. On a false result
     * or an error response, autoLogin is cleared and the code button is clicked programmatically,
     * so onClick skips the test branch and asks for a real SMS code.
     */
    private void loginTestReq(final String phone) {
        showProgressDialog("正在登陆中...");
        KeyboardUtils2.hideKeyboard(this, edit_verify_code.getWindowToken());
        Map<String, String> _params = new HashMap<>();
        _params.put("fdMobile", phone);
        _params.put("fdLoginType", "101");
        ApiClient.getInstance().get(this, LoginDataBean.class, "api/v1/account/login/test", _params, new ApiCallback(this) {
            @Override
            public void getSuccessData(Object o) {
                onLoginResult((LoginDataBean) o);
            }

            public void onLoginResult(LoginDataBean smsCodeDataBean) {
                super.getSuccessData(smsCodeDataBean);
                hideProgressDialog();
                if (smsCodeDataBean != null && smsCodeDataBean.isResult()) {
                    // The stored mobile is what onCreate pre-fills next time; the login token is
                    // saved alongside it.
                    SharedPreferences.Editor editor = getSharedPreferences("XIAODAI_USER_INFO_PRE", MODE_PRIVATE).edit();
                    editor.putString("USER_INFO_MOBILE_KEY", phone);
                    editor.putString("USER_INFO_LOGIN_TOKEN_KEY", smsCodeDataBean.getFdToken());
                    editor.apply();

                    // setPackage restricts the view intent to this app, so only a handler inside
                    // it receives the target URL.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage(getPackageName());
                    if (TextUtils.isEmpty(redirectUrl)) {
                        intent.setData(Uri.parse("loanapp://loan.example/app_index?url=" + URLEncoder.encode(ApiClient.getInstance().getBaseUrl())));
                    } else {
                        intent.setData(Uri.parse("loanapp://loan.example/app_index?url=" + URLEncoder.encode(redirectUrl)));
                    }
                    startActivity(intent);
                    finish();
                } else {
                    showToast("自动登录失败");
                    autoLogin = false;
                    txt_get_verify_code.performClick();
                }
            }

            @Override
            public void getErrorData(NetResponse.ErrorBean errorBean) {
                super.getErrorData(errorBean);
                hideProgressDialog();
                showToast("自动登录失败");
                autoLogin = false;
                txt_get_verify_code.performClick();
            }
        });
    }

    /**
     * Unlike the test login, a false result here only shows a toast and leaves the entered code
     * for editing. Error responses only dismiss the progress dialog after the base handling.
     */
    private void loginReq(final String phone, String smsCode, String fdLoginType) {
        showProgressDialog("正在登陆中...");
        KeyboardUtils2.hideKeyboard(this, edit_verify_code.getWindowToken());
        Map<String, String> _params = new HashMap<>();
        _params.put("fdMobile", phone);
        _params.put("fdSmsCode", smsCode);
        _params.put("fdLoginType", fdLoginType);
        ApiClient.getInstance().post(this, LoginDataBean.class, "api/v1/account/login/validate", _params, new ApiCallback(this) {
            @Override
            public void getSuccessData(Object o) {
                onLoginResult((LoginDataBean) o);
            }

            public void onLoginResult(LoginDataBean smsCodeDataBean) {
                super.getSuccessData(smsCodeDataBean);
                hideProgressDialog();
                if (smsCodeDataBean != null && smsCodeDataBean.isResult()) {
                    SharedPreferences.Editor editor = getSharedPreferences("XIAODAI_USER_INFO_PRE", MODE_PRIVATE).edit();
                    editor.putString("USER_INFO_MOBILE_KEY", phone);
                    editor.putString("USER_INFO_LOGIN_TOKEN_KEY", smsCodeDataBean.getFdToken());
                    editor.apply();

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage(getPackageName());
                    if (TextUtils.isEmpty(redirectUrl)) {
                        intent.setData(Uri.parse("loanapp://loan.example/app_index?url=" + URLEncoder.encode(ApiClient.getInstance().getBaseUrl())));
                    } else {
                        intent.setData(Uri.parse("loanapp://loan.example/app_index?url=" + URLEncoder.encode(redirectUrl)));
                    }
                    startActivity(intent);
                    finish();
                } else {
                    showToast("登录失败");
                }
            }

            @Override
            public void getErrorData(NetResponse.ErrorBean errorBean) {
                super.getErrorData(errorBean);
                hideProgressDialog();
            }
        });
    }


    // Scroll when the layout shrinks, e.g. when the soft keyboard opens
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Scrolls to the new bottom value used as a y offset. For example, a bottom shrinking from
        // 1800 to 1000 scrolls to y=1000; a growing layout is ignored.
        if (bottom < oldBottom) {
            changeScrollView(bottom);
        }
    }

    /**
     * Reads the PDUs of an SMS broadcast and parses a code from the message body with LoginUtils.
     * The code field is filled only when it is empty and the activity is not finishing; any
     * exception is logged rather than thrown.
     */
    class SmsBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (SMS_RECEIVED.equals(intent.getAction())) {
                    if (null == intent.getExtras()) {
                        return;
                    }
                    if (!intent.getExtras().containsKey("pdus")) {
                        return;
                    }
                    Object[] pduses = (Object[]) intent.getExtras().get("pdus");
                    if (null == pduses || pduses.length <= 0) {
                        return;
                    }
                    SmsMessage smsMessage;
                    if (pduses.length > 0) {
                        // Only the first PDU is decoded, so a code in a later part of a multi-part
                        // message is not seen.
                        smsMessage = SmsMessage.createFromPdu((byte[]) pduses[0]);
                        String code = LoginUtils.parseSmsCode(smsMessage.getDisplayMessageBody());
                        if (!TextUtils.isEmpty(code)) {
                            if (isFinishing()) {
                                return;
                            }
                            if (TextUtils.isEmpty(edit_verify_code.getText().toString())) {
                                edit_verify_code.setText(code);
                                edit_verify_code.setSelection(edit_verify_code.getText().toString().length());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                ErrorLogger.log(getClass(), e);
            }
        }
    }
}
