/*
 * Deprecated phone-only sign-up screen. The user types a phone number and an SMS code, and the
 * fragment wires text and click streams to a SignUpPresenter that sends the code and registers by
 * mobile. The captcha button is enabled only for a valid phone while it shows its idle label. The
 * commit button is enabled only when both fields are filled and the phone is valid. Presenter
 * results return through the SignUpView callbacks, which start the button countdown, save the user
 * and notify the register-toast callback. Subclasses can show the protocol row and handle its two
 * links.
 */
package com.meituan.epassport.modules.signup.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dianping.dppos.R;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.DefaultSchedulerProvider;
import com.meituan.epassport.constants.InterCodeHelper;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.signup.SignUpContract;
import com.meituan.epassport.modules.signup.SignUpHelper;
import com.meituan.epassport.modules.signup.presenter.SignUpPresenterImpl;
import com.meituan.epassport.network.errorhanding.ErrorHandler;
import com.meituan.epassport.plugins.callbacks.PluginRegistry;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.utils.AccountStore;
import com.meituan.epassport.utils.ObservableUtil;
import com.meituan.epassport.utils.PhoneValidator;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

@Deprecated
public class MobileSignUpFragment extends BaseFragment implements SignUpContract.SignUpView {

    private EditText mPhoneEdit;
    private EditText mMsgEdit;
    private Button mCaptchaBtn;
    private ImageView mClearOne;
    private ImageView mClearTwo;
    private Button mCommitBtn;
    private Button privacyConfirm;
    private Button policyConfirm;
    private String mLoginBtnTxt;
    private SignUpContract.SignUpPresenter mPresenter;

    static {
        PaladinResources.record("1cd371db6350670f338a2851c2533d8d");
    }

    /**
     * The label travels in the fragment arguments, so it is kept when the system re-creates the
     * fragment; onCreate reads it back.
     */
    public static MobileSignUpFragment newInstance(String loginBtnTxt) {
        Bundle bundle = new Bundle();
        bundle.putString("loginBtnTxt", loginBtnTxt);
        MobileSignUpFragment fragment = new MobileSignUpFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built without newInstance. mLoginBtnTxt then
        // stays null and the layout's default label is kept.
        if (getArguments() != null){
            mLoginBtnTxt = getArguments().getString("loginBtnTxt");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(PaladinResources.resolveLayout(R.layout.epassport_sign_up_fragment), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before initEvent, whose click handlers call mPresenter.
        mPresenter = createPresenter();
        initView(view);
        initEvent();
        if (!TextUtils.isEmpty(mLoginBtnTxt)){
            mCommitBtn.setText(mLoginBtnTxt);
        }
        // Runs after initEvent, whose combineLatest subscriptions may already have set the enabled
        // state from the initial text. This forces the button off until a later text change emits
        // again.
        mCommitBtn.setEnabled(false);
    }

    /**
     * Override point for supplying another presenter. It is called once in each onViewCreated.
     */
    protected SignUpContract.SignUpPresenter createPresenter() {
        return new SignUpPresenterImpl(this, DefaultSchedulerProvider.getInstance());
    }

    private void initView(View view) {
        // The international-code picker is hidden. Requests send
        // InterCodeHelper.getCurrentInterCode() instead.
        view.findViewById(R.id.inter_code_layout).setVisibility(View.GONE);
        mPhoneEdit = view.findViewById(R.id.phone_edit);
        mMsgEdit = view.findViewById(R.id.msg_edit);
        mCaptchaBtn = view.findViewById(R.id.captcha_btn);
        mClearOne = view.findViewById(R.id.clear_one);
        mClearTwo = view.findViewById(R.id.clear_two);
        mCommitBtn = view.findViewById(R.id.commit_btn);
        mCommitBtn.setBackgroundResource(ThemeHolder.theme.getButtonBackground());
        privacyConfirm = view.findViewById(R.id.privacy_confirm);
        policyConfirm = view.findViewById(R.id.policy_confirm);
        privacyConfirm.setTextColor(ContextCompat.getColor(getContext(), ThemeHolder.theme.getTextColor()));
        policyConfirm.setTextColor(ContextCompat.getColor(getContext(), ThemeHolder.theme.getTextColor()));
        // isVisibleProtocol returns false here, so the protocol row stays hidden unless a subclass
        // overrides it.
        if (isVisibleProtocol()) {
            view.findViewById(R.id.protocol_confirm).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.protocol_confirm).setVisibility(View.GONE);
        }
    }

    private void initEvent() {
        // share() lets the several phone-text subscribers below use one upstream text-change
        // subscription.
        Observable<CharSequence> phoneText = RxTextView.textChanges(mPhoneEdit).share();
        Observable<CharSequence> msgText = RxTextView.textChanges(mMsgEdit);
        // These two streams emit focus changes of the phone and code fields, not text.
        Observable<Boolean> phoneEmpty = RxView.focusChanges(mPhoneEdit);
        Observable<Boolean> msgEmpty = RxView.focusChanges(mMsgEdit);
        ObservableUtil.handleClearBtn(mClearOne, phoneText, phoneEmpty);
        ObservableUtil.handleClearBtn(mClearTwo, msgText, msgEmpty);
        ObservableUtil.handleClearBtnClick(mClearOne, mPhoneEdit);
        ObservableUtil.handleClearBtnClick(mClearTwo, mMsgEdit);
        // 初始化mCaptchaBtn
        phoneText.map(this::isCaptchaButtonEnabledFor)
                .subscribe(this::setCaptchaButtonEnabled);
        // 初始化mCommitBtn
        Observable.combineLatest(phoneText, msgText, new Func2<CharSequence, CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence phone, CharSequence msg) {
                // The code field is checked only for being non-empty. Example: a valid phone with
                // an empty code gives false, and a valid phone with code "1" gives true.
                return !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(msg) && PhoneValidator.isValid(phone.toString());
            }
        })
        .subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                mCommitBtn.setEnabled(aBoolean);
            }
        });
        // 点击监听
        RxView.clicks(mCaptchaBtn).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Reads the phone from the field at tap time and pairs it with the current
                // international code.
                mPresenter.sendSmsCode4(mPhoneEdit.getText().toString(), String.valueOf(InterCodeHelper.getCurrentInterCode()));
            }
        });
        // Applies the same rule as isCaptchaButtonEnabledFor in a second subscription, so both
        // write the same value on each phone change.
        phoneText.map(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence charSequence) {
                return PhoneValidator.isValid(charSequence.toString()) && TextUtils.equals(mCaptchaBtn.getText(), getString(R.string.epassport_retrieve_code));
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                mCaptchaBtn.setEnabled(aBoolean);
            }
        });
        // Repeats the commit-button rule above in a second subscription; both set the same value.
        Observable.combineLatest(phoneText, msgText, new Func2<CharSequence, CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence phone, CharSequence msg) {
                return !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(msg) && PhoneValidator.isValid(phone.toString());
            }
        })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        mCommitBtn.setEnabled(aBoolean);
                    }
                });
        // Hides the keyboard before submitting. The phone and SMS code are read from the fields at
        // tap time.
        RxView.clicks(mCommitBtn).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                SignUpHelper.hideKeyboard(getContext(), mMsgEdit);
                mPresenter.signUpByMobile(mPhoneEdit.getText().toString(), String.valueOf(InterCodeHelper.getCurrentInterCode()), mMsgEdit.getText().toString());
            }
        });
        privacyConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrivacyClick();
            }
        });
        policyConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPolicyClick();
            }
        });
    }

    /**
     * Compares the button text with the idle label. During a countdown the label differs, so
     * typing a valid phone can't re-enable the button early. Example: a valid phone while the
     * label shows the retry text gives false.
     */
    final Boolean isCaptchaButtonEnabledFor(CharSequence phone) {
        return PhoneValidator.isValid(phone.toString()) && TextUtils.equals(mCaptchaBtn.getText(), getString(R.string.epassport_retrieve_code));
    }

    final void setCaptchaButtonEnabled(Boolean aBoolean) {
        mCaptchaBtn.setEnabled(aBoolean);
    }

    /**
     * Called by the presenter only after a send with result == 1. The countdown disables and
     * relabels the button until it resets.
     */
    @Override
    public void countdownMsgCode() {
        SignUpHelper.startCountdown(mCaptchaBtn);
    }

    /**
     * Persists the user with the application context, then hands off to the register-toast
     * callback from PluginRegistry.
     */
    @Override
    public void signUpSuccess(User user) {
        AccountStore.saveUser(getContext().getApplicationContext(), user);
        PluginRegistry.getInstance().getRegisterToastCallback().onRegisterSuccess(getActivity(), user);
    }

    /**
     * Has no effect on this screen, so a verified SMS code triggers nothing here.
     */
    @Override
    public void showNextPager() {
    }

    /**
     * The presenter calls this after handleThrowable for the same error, so the callback runs
     * after ErrorHandler has shown it.
     */
    @Override
    public void signUpFailure(Throwable throwable) {
        PluginRegistry.getInstance().getRegisterToastCallback().onRegisterFailure(getActivity(), throwable);
    }

    @Override
    public void handleThrowable(Throwable e) {
        ErrorHandler.showError(this, e);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Subclasses return true to show the protocol row. It is read once in initView.
     */
    protected boolean isVisibleProtocol(){
        return false;
    }
    /**
     * Hooks for the privacy and policy links. Both are empty here.
     */
    protected void onPrivacyClick(){}
    protected void onPolicyClick(){}

}
