/*
 * Provides the mobile-number-and-code login page inside the parent's pager. Input is checked for
 * emptiness and then reported through the MobileLoginListener set by the parent: onResult for an
 * SMS code request, onError for a voice code request, and onResultDetail for the login itself.
 * interCode follows the country dropdown, and verifyType records which code channel was requested
 * last so that the login sends it along. The parent calls startCount and setLoginBtnText, which do
 * nothing until onViewCreated has bound the views.
 */
package com.meituan.epassport.libcore.modules.loginv2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.jakewharton.rxbinding.view.RxView;
import com.meituan.android.paladin.Paladin;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.libcore.ui.DropDownHelper;
import com.meituan.epassport.libcore.utils.CountryCodes;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.widgets.dropdown.DropDownCodeItem;
import com.meituan.epassport.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.widgets.edittext.EPassportFormEditText;

import java.util.concurrent.TimeUnit;

public class EPassportMobileLoginFragmentV2 extends BaseFragment {

    private Button loginBtn;
    private EPassportFormEditText phoneForm;
    private CountdownButton codeDownButton;
    private EPassportFormEditText captchaForm;   //验证码输入框
    private EPassportDropDown interCodeDropDown;
    /**
     * Starts at CountryCodes.defaultCode, then holds the selected dropdown item's index, while the
     * dropdown itself shows the item's code.
     */
    private int interCode;

    /**
     * Becomes "VOICE" once a voice code is requested, and goes back to "SMS" when an SMS code is
     * requested.
     */
    private String verifyType = "SMS";   //验证码模式，默认为短信
    /**
     * Null until the parent calls setLoginListener. The code-request paths check for null, but
     * doLogin does not, so the listener must be set before the login button is used.
     */
    private MobileLoginListener loginListener;  //登陆监听
    private TextView voiceVerify;  //语音验证按钮

    // register this class with paladin
    static {
        Paladin.record("6eaef41424646333b29561bd9cd4f80a");
    }

    public void setLoginListener(MobileLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public static EPassportMobileLoginFragmentV2 instance() {
        return new EPassportMobileLoginFragmentV2();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(Paladin.resolve(R.layout.epassport_fragment_mobile_login_v2), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        phoneForm = view.findViewById(R.id.ep_input_mobile);
        captchaForm = view.findViewById(R.id.ep_input_smscode);
        loginBtn = view.findViewById(R.id.mobile_login_btn);
        voiceVerify = view.findViewById(R.id.tv_voice_login);
        // The button background comes from the current theme.
        loginBtn.setBackgroundResource(ThemeHolder.theme.getButtonBackground());

        // Both extra views need phoneForm and captchaForm, so they are attached only after the
        // findViewById calls above.
        showMobileLeftView();
        addCaptchaFormRightView();
        // Each button lets at most one click through per second.
        RxView.clicks(loginBtn)   //点击登录
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(MobileLoginCreatedAction.create(this));
        RxView.clicks(voiceVerify)  //点击语音验证回调
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(MobileLoginReadyAction.create(this));
    }

    final void onLoginClick(Void aVoid) {
        doLogin();
    }
    final void onVoiceVerifyClick(Void aVoid) {
        getVoiceCode();
    }



    private void showMobileLeftView() {
        // Without the phone form no dropdown is built, and interCode keeps its default of 0.
        if (phoneForm == null) {
            return;
        }
        // set default inter code
        interCode = CountryCodes.defaultCode;
        interCodeDropDown = DropDownHelper.createDropDown(getActivity(), CountryCodes.countries,
                getString(R.string.epassport_phone_inter_code_default),
                new DropDownHelper.OnSelectListener() {
                    @Override
                    public void onSelect(Object object) {
                        if (object instanceof DropDownCodeItem) {
                            DropDownCodeItem item = (DropDownCodeItem) object;
                            // The visible text becomes the chosen code, while interCode stores the
                            // item's index.
                            interCodeDropDown.setText(item.getCode());
                            interCode = item.getIndex();
                        }
                    }
                });
        // The dropdown is attached only if the helper actually returned one.
        if (interCodeDropDown != null) {
            phoneForm.addLeftView(interCodeDropDown);
        }
    }

    private void addCaptchaFormRightView() {
        if (captchaForm == null) {
            return;
        }
        // The countdown button is created in code and placed at the right of the captcha field,
        // vertically centred.
        codeDownButton = new CountdownButton(getContext());
        LinearLayout.LayoutParams rightLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        codeDownButton.setLayoutParams(rightLayoutParams);
        codeDownButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.epassport_sign_up_color_get_captcha));
        // The resulting text size is 14.
        codeDownButton.setTextSize(12 + 2);
        codeDownButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.epassport_color_transparent));
        codeDownButton.setText(getString(R.string.epassport_retrieve_code));
        codeDownButton.setNeedThemeColor(true);
        // A click reaches onCaptchaClick to request an SMS code, and completion of the countdown
        // reaches onCountdownCompleted.
        codeDownButton.setOnClickListener(MobileLoginClickListener.create(this));
        codeDownButton.setCompletionListener(CaptchaCountdownListener.create(this));
        captchaForm.addRightView(codeDownButton);
    }

    /**
     * send code
     * @param view clicked view
     */
    final void onCaptchaClick(View view) {
        // Without a listener there is no one to send the code, so the click is ignored.
        if(loginListener == null){
            return;
        }
        String phone = phoneForm.getText();
        //判断是否合法
        if (checkSendSmsParams(phone)) {
            //发送验证码
            verifyType = "SMS";
            loginListener.onResult(interCode, phone);
        }
    }



    final void onCountdownCompleted(){
        // The button is enabled again once its countdown finishes.
        codeDownButton.setButtonEnabled();
    }


    private void doLogin() {
        String phone = phoneForm.getText();
        String smscode = captchaForm.getText();
        //判断手机号是否合法，且验证码是否已输入
        if (checkMobileLoginParams(phone, smscode)) {
            loginListener.onResultDetail(interCode, phone, smscode, verifyType);
        }
    }


    /**
     * The phone is checked first, so with both fields empty only the phone hint is toasted.
     */
    private boolean checkMobileLoginParams(String phone, String smsCode) {
        if (TextUtils.isEmpty(phone)) {
            showToast(R.string.epassport_login_phone_number_hint);
            return false;
        }
        if (TextUtils.isEmpty(smsCode)) {
            showToast(R.string.epassport_retrieve_code_hint);
            return false;
        }
        return true;
    }

    private void getVoiceCode() {
        String phone = phoneForm.getText();
        //判断手机号码输入是否合法
        if (!checkSendSmsParams(phone)) {
            return;
        }
        // Set before notifying the parent, so a later login sends "VOICE" until an SMS code is
        // requested again.
        verifyType = "VOICE";

        if(loginListener!=null){
            loginListener.onError(interCode,phone);
        }
    }

    /**
     * determine whether the phone is not empty
     *
     * @param phone 手机号码
     * @return true if legal
     */
    private boolean checkSendSmsParams(String phone) {
        // Only emptiness is checked; any non-empty text passes, including text that is not a phone
        // number.
        if (TextUtils.isEmpty(phone)) {
            showToast(R.string.epassport_mobile_can_not_be_null);
            return false;
        }
        return true;
    }

    public void startCount() {
        // Called by the parent after a successful SMS send; it is a no-op while the captcha view
        // has not been built.
        if (codeDownButton != null) {
            codeDownButton.stopCountdown();
        }
    }


    public void setLoginBtnText(String text) {
        // Does nothing before onViewCreated has bound the button.
        if (loginBtn == null) {
            return;
        }
        loginBtn.setText(text);
    }
}
