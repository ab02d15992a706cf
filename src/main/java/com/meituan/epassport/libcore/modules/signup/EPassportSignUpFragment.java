/*
 * Drives a phone-plus-SMS-code sign-up form. It builds the views, keeps the register and code
 * buttons enabled according to the fields and the privacy checkbox, and hands requests to a
 * SignUpPresenterImpl created in onCreate. The presenter answers through the SignUpView methods.
 * For login clicks, privacy clicks, SMS failures, sign-up success and sign-up failure, the
 * fragment first asks the plugin registry's token callback, then the SignUpCallBack, and acts
 * itself only if both return false. The setters used by instance() must run before onViewCreated,
 * because initView reads their values once. After a code is sent, a weakly referenced
 * CountDownTimer disables the code button for 60 seconds.
 */
package com.meituan.epassport.libcore.modules.signup;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.libcore.networkv2.model.TokenBaseModel;
import com.meituan.epassport.libcore.utils.CountryCodes;
import com.meituan.epassport.libcore.utils.DimenUtils;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.plugins.callbacks.PluginRegistry;
import com.meituan.epassport.utils.LifecycleUtils;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtils;
import com.meituan.epassport.widgets.dropdown.DropDownCodeItem;
import com.meituan.epassport.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.widgets.edittext.EPassportFormEditText;
import com.meituan.epassport.widgets.v2.EPassportTitleBar;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Registered as the text-change listener of both form fields, so each edit re-runs
 * resetRegisterBtnState through afterTextChange.
 */
public class EPassportSignUpFragment extends BaseFragment implements SignUpView, EPassportFormEditText.TextChangeListener {

    static {
        PaladinResources.register("9cc44f60f97d55ab31e0e5dfb3375790");
    }

    private EPassportFormEditText phoneForm;
    private EPassportFormEditText captchaForm;
    private TextView registerButton;
    private TextView loginView;
    private TextView captchaButton;
    private EPassportTitleBar titleBar;
    private SignUpPresenterImpl signUpPresenter;
    /**
     * Holds the selected country's index from the drop-down, not its displayed code, and is sent
     * to the presenter with every SMS and sign-up request.
     */
    private int interCode = CountryCodes.defaultCode;
    private CheckBox privacyCheckView;
    private TextView privacyCheckTextView;
    private TextView privacyCheckErrorView;
    private CaptchaTimer captchaTimer;

    /**
     * Starts as the base callback, whose hooks all return false, so without setSignUpCallBack the
     * fragment always falls through to its own handling.
     */
    private SignUpCallBack signUpCallBack = new SignUpCallBack();
    private String dynamicPrivacyText;
    private TextView titleView;
    private TextView smallTitle;

    /**
     * Eight characters long, including the trailing space, which matches the fixed span start of 8
     * used in initView.
     */
    private String privacyText = "我已阅读并同意 ";
    private boolean isShowLogin = true;
    private String titleName;
    private String smallTitleName;

    /**
     * Values are kept in plain fields rather than fragment arguments, and initView reads them when
     * the view is built.
     */
    public static EPassportSignUpFragment instance(String privacyText, String title, String smallTitle, boolean isShowLoginHint) {
        EPassportSignUpFragment fragment = new EPassportSignUpFragment();
        fragment.setDynamicPrivacyText(privacyText);
        fragment.setShowLogin(isShowLoginHint);
        fragment.setTitleName(title);
        fragment.setSmallTitleName(smallTitle);
        return fragment;
    }
    /**
     * Replaces the default callback; call it before the view can produce clicks or presenter
     * results, since every handler reads this field.
     */
    public void setSignUpCallBack(SignUpCallBack signUpCallBack){
        this.signUpCallBack = signUpCallBack;
    }

    public void setDynamicPrivacyText(String dynamicPrivacyText) {
        this.dynamicPrivacyText = dynamicPrivacyText;
    }
    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }
    public void setSmallTitleName(String smallTitleName) {
        this.smallTitleName = smallTitleName;
    }

    public void setShowLogin(boolean showLogin) {
        isShowLogin = showLogin;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before onCreateView, so it already exists when the listeners
        // wired in initView call it.
        signUpPresenter = new SignUpPresenterImpl(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(PaladinResources.resolve(R.layout.epassport_sign_up_fragment_layout), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        titleBar = view.findViewById(R.id.title_bar);
        titleView = view.findViewById(R.id.title_view);
        smallTitle = view.findViewById(R.id.title_view_small);
        // An empty title keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(titleName)){
            titleView.setText(titleName);
        }
        // An empty subtitle removes the view from layout rather than leaving blank space.
        if (TextUtils.isEmpty(smallTitleName)) {
            smallTitle.setVisibility(View.GONE);
        } else {
            smallTitle.setVisibility(View.VISIBLE);
            smallTitle.setText(smallTitleName);
        }


        phoneForm = view.findViewById(R.id.user_register_phone);
        captchaForm = view.findViewById(R.id.user_register_captcha);
        registerButton = view.findViewById(R.id.user_register_button_submit);
        loginView = view.findViewById(R.id.user_register_login);
        privacyCheckView = view.findViewById(R.id.cb_privacy_check);
        privacyCheckTextView = view.findViewById(R.id.tv_privacy_check_text);
        privacyCheckErrorView = view.findViewById(R.id.tv_privacy_error_msg);
        // Html.fromHtml renders the markup in the string resource, so parts of the login hint can
        // be styled.
        loginView.setText(Html.fromHtml(getString(R.string.epassport_sign_up_submit_login)));
        if (isShowLogin) {
            loginView.setVisibility(View.VISIBLE);
        } else {
            loginView.setVisibility(View.GONE);
        }
        // The code button is built in code and starts disabled; resetRegisterBtnState enables it
        // once the phone field's isValid() returns false.
        captchaButton = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        captchaButton.setLayoutParams(layoutParams);
        captchaButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.epassport_sign_up_color_get_captcha));
        captchaButton.setEnabled(false);
        captchaButton.setTextSize(14);
        captchaButton.setText(R.string.epassport_retrieve_code);

        captchaForm.addRightView(captchaButton);
        captchaButton.setOnClickListener(v -> getCaptcha());

        // The country-code drop-down sits at the left edge of the phone field.
        phoneForm.addLeftView(interCodeDropDown());
        registerButton.setOnClickListener(v -> register());
        // A login click is resolved in order: ignore it if the activity is finishing, then the
        // plugin's token callback, then signUpCallBack, and only then the default below.
        loginView.setOnClickListener(v -> {
            if (LifecycleUtils.isActivityFinish(getActivity())) {
                return;
            }
            if (PluginRegistry.getInstance().getTokenCallback().onLoginClick(getActivity())) {
                return;
            }
            if (signUpCallBack.onLoginRequested()) {
                return;
            }
            EPassportSDK.getInstance().startLoginActivityV2(getContext());
            // The default path opens login and then finishes this host activity, so back does not
            // return to sign-up.
            getFragmentActivity().finish();
        });
        phoneForm.setTextChangeListener(this);
        captchaForm.setTextChangeListener(this);

        String fullPrivacyText = privacyText;
        if (!TextUtils.isEmpty(dynamicPrivacyText)) {
            // Appends to a local copy of the prefix, so the span below covers only the dynamic part.
            fullPrivacyText += dynamicPrivacyText;
        }
        // The span runs from index 8 to the end, so only the appended text is clickable. For
        // example, an 8-character prefix plus a 6-character link text gives the range 8 to 14.
        SpannableStringBuilder builder = new SpannableStringBuilder(fullPrivacyText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (LifecycleUtils.isActivityFinish(getActivity())) {
                    return;
                }
                // The span itself does nothing beyond giving the plugin and signUpCallBack a
                // chance to react to the click.
                if (PluginRegistry.getInstance().getTokenCallback().onPrivacyClick(getActivity())) {
                    return;
                }
                if (signUpCallBack.interceptPrivacyClick()) {
                    return;
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super is not called, so the default link color and underline are not applied and
                // the text is drawn plain gray.
                ds.setColor(Color.parseColor("#555555"));
            }
        };
        builder.setSpan(clickableSpan, 8, fullPrivacyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not dispatch touches to the ClickableSpan.
        privacyCheckTextView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyCheckTextView.setText(builder);

        // Checking the box hides the error. Unchecking does not show it again; only register()
        // shows it.
        privacyCheckView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked
                    && privacyCheckErrorView != null) {
                privacyCheckErrorView.setVisibility(View.GONE);
            }
            resetRegisterBtnState();
        });

        captchaForm.setOnKeyListener((v, keyCode, event) -> {
            // Only ACTION_DOWN of Enter submits and is consumed; the matching ACTION_UP and every
            // other key return false and go to the field's default handling.
            if (keyCode == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Perform action on key press
                register();
                return true;
            }
            return false;
        });
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentActivity().finish();
            }
        });
    }

    private View interCodeDropDown() {
        List<DropDownCodeItem> data = CountryCodes.countries;
        EPassportDropDown<DropDownCodeItem> dropDown = new EPassportDropDown<>(getFragmentActivity());
        dropDown.setData(data);
        dropDown.setText(getString(R.string.epassport_phone_inter_code_default));
        dropDown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // setCompoundDrawables uses the drawable's own bounds, so the 12dp square bounds must be
        // set first or the arrow may not show.
        int drawablePx = DimenUtils.dpToPx(getContext(),12);
        dropDown.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Drawable drawable = ContextCompat.getDrawable(getContext(), PaladinResources.resolve(R.drawable.epassport_dropdown_arrow));
        if (drawable != null) {
            drawable.setBounds(0, 0, drawablePx, drawablePx);
            dropDown.setCompoundDrawables(null, null, drawable, null);
        }
        int padding = DimenUtils.dpToPx(getContext(),5);
        dropDown.setPadding(padding, padding, padding, padding);
        dropDown.setOnClickListener(v -> {
            // A second click while the view is selected only clears the selection instead of
            // opening another popup.
            if (v.isSelected()) {
                v.setSelected(false);
            } else {
                dropDown.showPopupAtSelf();
            }
        });
        dropDown.setOnItemClickListener(new EPassportDropDown.OnItemClickListener2() {
            @Override
            public void onItemClick(Object item) {
                if (item instanceof DropDownCodeItem) {
                    DropDownCodeItem codeItem = (DropDownCodeItem) item;
                    dropDown.setText(codeItem.getCode());
                    // The drop-down shows the item's code, while interCode stores its index; these
                    // are two different values of the item.
                    interCode = codeItem.getIndex();
                }
            }
        });
        return dropDown;
    }

    /**
     * Register is enabled only when both fields' isValid() return false and the box is checked.
     * The code button is enabled exactly when the phone field's isValid() returns false.
     */
    private void resetRegisterBtnState() {
        if (phoneForm.isValid() || captchaForm.isValid() || !privacyCheckView.isChecked()) {
            registerButton.setEnabled(false);
        } else {
            registerButton.setEnabled(true);
        }
        if (phoneForm.isValid()) {
            captchaButton.setEnabled(false);
        } else {
            captchaButton.setEnabled(true);
        }
    }

    /**
     * All three checks run before the early return, so the phone, privacy and code errors can all
     * show at once.
     */
    private void register() {
        boolean valid = checkMobile(phoneForm);
        if (!privacyCheckView.isChecked()) {
            privacyCheckErrorView.setVisibility(View.VISIBLE);
            valid = false;
        } else {
            privacyCheckErrorView.setVisibility(View.GONE);
        }
        String captcha = captchaForm.getText();
        if (StringUtils.isEmpty(captcha)) {
            captchaForm.setErrorMsg(getString(R.string.epassport_register_error_need_captcha));
            captchaForm.setErrorViewState();
            valid = false;
        }
        if (!valid) {
            ToastUtils.show(getContext(), getString(R.string.epassport_sign_up_info_error));
            return;
        }
        // Spaces are stripped, so "138 0000 0000" is sent as "13800000000".
        String mobileNumber = phoneForm.getText().replace(" ", "");
        // Disabled to block double submits. Only onSignUpFailed enables it again; a successful
        // sign-up leaves it disabled.
        registerButton.setEnabled(false);
        signUpPresenter.signUp(interCode, mobileNumber, captcha);
    }

    /**
     * Checks only that the number is non-empty after spaces are removed; it does not check length
     * or format. A null field returns false without showing an error.
     */
    boolean checkMobile(EPassportFormEditText pf) {
        if (pf != null) {
            String phoneNumber = pf.getText().replace(" ", "");
            if (StringUtils.isEmpty(phoneNumber)) {
                pf.setErrorMsg(pf.getContext().getString(R.string.epassport_register_error_need_phone));
                pf.setErrorViewState();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Uses the same space-stripped number and interCode that register() sends.
     */
    private void getCaptcha() {
        if (!checkMobile(phoneForm)) {
            return;
        }
        String mobileNumber = phoneForm.getText().replace(" ", "");
        signUpPresenter.sendSmsCode(interCode, mobileNumber);
    }


    @Override
    public void onSendSmsSuccess() {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // The user callback is always told about the sent SMS, before the toast and the timer.
        PluginRegistry.getInstance().getUserCallback().onSmsSent(getActivity());
        if (getContext() != null) {
            ToastUtils.show(getContext(), StringUtils.getString(R.string.epassport_sms_send_success));
        }
        // A running timer is cancelled first, so two timers never update the button at the same
        // time.
        if (captchaTimer != null) {
            captchaTimer.cancel();
        }
        captchaTimer = new CaptchaTimer(this);
        captchaTimer.start();
    }

    @Override
    public void onSendSmsFailed(Throwable e) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        if (PluginRegistry.getInstance().getTokenCallback().onSendSmsFailure(getActivity(), e)) {
            return;
        }
        if (signUpCallBack.handleSmsError(e)) {
            return;
        }
        // Only server exceptions produce a toast; other failures end silently once both callbacks
        // decline.
        if (e instanceof ServerException) {
            ServerException serverException = (ServerException) e;
            if (serverException != null) {
                showToast(serverException.getErrorMsg());
            }
        }
    }

    @Override
    public void onSignUpSuccess(TokenBaseModel model) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        if (PluginRegistry.getInstance().getTokenCallback().onSignUpSuccess(getActivity(), model)) {
            return;
        }
        if (signUpCallBack.handleSignUpSuccess(model)) {
            return;
        }
        // With no handler taking over, success only shows a toast; the fragment neither navigates
        // nor finishes.
        ToastUtils.show(getContext(), getString(R.string.epassport_register_success));
    }

    @Override
    public void onSignUpFailed(Throwable e) {
        // The button is enabled again before the finishing check, so it is reset even when the
        // rest is skipped.
        registerButton.setEnabled(true);
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        if (PluginRegistry.getInstance().getTokenCallback().onSignUpFailure(getActivity(), e)) {
            return;
        }
        if (signUpCallBack.handleSignUpError(e)) {
            return;
        }
        // Server errors with an empty message show nothing; any other throwable gets the generic
        // failure text.
        if (e instanceof ServerException) {
            ServerException serverException = (ServerException) e;
            if (serverException != null) {
                if (!TextUtils.isEmpty(serverException.message)) {
                    ToastUtils.show(getContext(), serverException.message);
                }
            }
        } else {
            ToastUtils.show(getContext(), getString(R.string.epassport_register_failed));
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void showLoading() {
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }
    @Override
    public void onPause() {
        super.onPause();
        signUpPresenter.onStart();
    }

    @Override
    public void onDestroy() {
        // Cancelling here keeps the timer from ticking after the fragment is destroyed.
        if (captchaTimer != null) {
            captchaTimer.cancel();
        }
        super.onDestroy();
        signUpPresenter.onDestroy();
    }

    @Override
    public void afterTextChange(Editable s) {
        resetRegisterBtnState();
    }

    /**
     * Counts down 60 seconds in 1-second ticks. The weak reference lets the fragment be collected
     * while a countdown is still pending.
     */
    private static class CaptchaTimer extends CountDownTimer {

        private WeakReference<EPassportSignUpFragment> fragmentRef;

        public CaptchaTimer(EPassportSignUpFragment fragment) {
            super(60 * 1000, 1000);
            fragmentRef = new WeakReference<EPassportSignUpFragment>(fragment);
        }

        @Override
        public void onFinish() {
            if (fragmentRef == null) {
                return;
            }
            EPassportSignUpFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Re-enables the button when the countdown ends, whatever the phone field's state is
            // at that moment.
            fragment.captchaButton.setText(fragment.getString(R.string.epassport_sign_up_reget_mv));
            fragment.captchaButton.setTextColor(ContextCompat.getColorStateList(fragment.getContext(), R.color.epassport_sign_up_color_get_captcha));
            fragment.captchaButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (fragmentRef == null) {
                return;
            }
            EPassportSignUpFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.captchaButton.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.color_999999));
            fragment.captchaButton.setEnabled(false);
            // Integer division drops fractions, so 59,999 ms left shows as 59 seconds.
            fragment.captchaButton.setText(String.format(fragment.getString(R.string.epassport_sign_up_reget_mv_time), String.valueOf(millisUntilFinished / 1000)));
        }
    }
}
