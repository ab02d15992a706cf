/*
 * Builds a login screen with two forms, account-and-password and phone-and-SMS-code, stacked in
 * one container so that only one is visible at a time. The constructor first runs onAttach, which
 * inflates the views, wires the clicks and creates the presenters and the SMS helper. It then runs
 * onCreate, which looks up the input fields inside each form, so it must come after onAttach fills
 * the containers. A login tap must first pass the agreement checkbox and then the active form's
 * empty-field check. It then hands a request built from the inputs and mMode to the matching
 * presenter. onPause and onDestroy forward to the SMS helper and to both presenters.
 */
package com.meituan.epassport.component.waimailogin;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.BizConstants;
import com.meituan.epassport.core.basis.BasicViewController;
import com.meituan.epassport.core.basis.ViewControllerOwner;
import com.meituan.epassport.core.business.sms.WaiMaiSMSLoginOwner;
import com.meituan.epassport.core.controller.extra.ParamMeasureSpec;
import com.meituan.epassport.core.presenter.AbsAccountPresenter;
import com.meituan.epassport.core.presenter.AbsMobilePresenter;
import com.meituan.epassport.core.presenter.LoginPresenterFactory;
import com.meituan.epassport.core.view.InputClearText;
import com.meituan.epassport.core.view.PrettyPasswordInputText;
import com.meituan.epassport.core.view.PrettyUserNameInputText;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.utils.BizPersistUtil;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtils;

public class WaiMaiLoginViewController extends BasicViewController {


    protected ViewControllerOwner<BizApiResponse<User>> mControllerOwner;
    protected FrameLayout mLoginMethodContainer;
    protected Button mLoginBtn;
    protected View mContainerView;
    protected TextView mSwitchBtn;
    protected CheckBox mCheckbox;
    protected TextView mSimpleHint;

    protected TextView mTitleTv;
    /**
     * Mode value given by the caller; it is read only through ParamMeasureSpec checks when login
     * requests are built.
     */
    protected int mMode;

    protected ViewGroup mAccountLoginContainer;
    protected InputClearText mTenantInputText;
    protected PrettyUserNameInputText mUserNameInputText;
    protected PrettyPasswordInputText mPasswordInputText;


    protected ViewGroup mMobileLoginContainer;
    protected TextView mInterCodeTextView;
    protected ImageView mArrowImageView;
    protected InputClearText mPhoneInputClearText;
    protected InputClearText mSmsCodeInputClearText;
    protected WaiMaiSMSLoginOwner mWaiMaiSMSLoginOwner;

    /**
     * Starts true so the account form is active, which matches onAttach hiding the mobile
     * container; switchLoginMethod flips it and performLogin reads it to choose a presenter.
     */
    private boolean isAccountLogin = true;

    private AbsAccountPresenter mAccountPresenter;

    private AbsMobilePresenter mMobilePresenter;

    static {
        b.a("2bc41f8eceb9f8011f7b7243a232e2f5");
    }

    /**
     * The owner is stored before onAttach because onAttach passes it to addControllerView, the SMS
     * helper and the presenter factory.
     */
    public WaiMaiLoginViewController(ViewControllerOwner<BizApiResponse<User>> controllerOwner, ViewGroup viewGroup, int mode) {
        mControllerOwner = controllerOwner;
        mMode = mode;
        onAttach(viewGroup);
        onCreate();
    }

    @Override
    public void onAttach(ViewGroup viewGroup) {
        super.onAttach(viewGroup);
        // Inflated with attachToRoot false, so the root is not added to viewGroup here; it is
        // handed to the owner through addControllerView instead.
        mContainerView = LayoutInflater.from(viewGroup.getContext()).inflate(b.a(R.layout.epassport_v2_waimai_login), viewGroup, false);
        mTitleTv = mContainerView.findViewById(R.id.title);
        mLoginMethodContainer = mContainerView.findViewById(R.id.login_method_container);
        mLoginBtn = mContainerView.findViewById(R.id.login_btn);
        mLoginBtn.setBackgroundResource(BizThemeManager.THEME.getButtonBackground());

        mLoginBtn.setOnClickListener(v -> performLogin());

        mSwitchBtn = mContainerView.findViewById(R.id.switch_method_btn);
        mSwitchBtn.setTextColor(ContextCompat.getColor(viewGroup.getContext(), BizThemeManager.THEME.getThemeColor()));
        mSwitchBtn.setOnClickListener(v -> switchLoginMethod());

        mSimpleHint = mContainerView.findViewById(R.id.simple_hint);
        mCheckbox = mContainerView.findViewById(R.id.simple_checkbox);

        // 账号登录布局
        mAccountLoginContainer = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(b.a(R.layout.epassport_v2_waimai_account_login), null);
        // Both forms are inflated without a parent and added to the same FrameLayout on top of
        // each other; hiding the mobile one leaves only the account form showing.
        mMobileLoginContainer = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(b.a(R.layout.epassport_v2_waimai_mobile_login), null);
        mLoginMethodContainer.addView(mAccountLoginContainer);
        mLoginMethodContainer.addView(mMobileLoginContainer);
        mMobileLoginContainer.setVisibility(View.GONE);
        mControllerOwner.addControllerView(mContainerView);
        // The SMS helper gets the mobile form container, and its onPause and onDestroy are called
        // from this controller's own lifecycle methods.
        mWaiMaiSMSLoginOwner = new WaiMaiSMSLoginOwner(mControllerOwner, mMobileLoginContainer);
        mAccountPresenter = LoginPresenterFactory.produceAccountPresenter(mControllerOwner);
        mMobilePresenter = LoginPresenterFactory.produceMobilePresenter(mControllerOwner);
    }

    /**
     * The agreement check runs first, so an unticked box shows only the agreement toast even when
     * fields are empty; any failed check returns without calling a presenter.
     */
    protected void performLogin() {
        if (!onCheckBox()) return;
        if (isAccountLogin) {
            if (onBeforeAccountLogin()) {
                mAccountPresenter.execute(produceAccount());
            }
        } else {
            if (onBeforeMobileLogin()) {
                mMobilePresenter.execute(produceMobile());
            }
        }
    }

    /**
     * A missing checkbox counts as not ticked, so login is blocked and the toast is shown.
     */
    protected boolean onCheckBox() {
        if (mCheckbox != null && mCheckbox.isChecked()) {
            return true;
        }
        showToast(StringUtils.getString(R.string.epassport_read_and_agree_protocol));
        return false;
    }

    protected boolean onBeforeMobileLogin() {
        // Only emptiness is tested, so a value made only of spaces passes; a null field is treated
        // the same as empty input.
        if (mPhoneInputClearText == null || mSmsCodeInputClearText == null ||
                TextUtils.isEmpty(mPhoneInputClearText.getText().toString()) ||
                TextUtils.isEmpty(mSmsCodeInputClearText.getText().toString())) {
            showToast(StringUtils.getString(R.string.epassport_input_phone_and_captcha));
            return false;
        }
        return true;
    }

    protected boolean onBeforeAccountLogin() {
        // Mirrors the mobile check for the password and user name fields; the tenant field is not
        // checked here.
        if (mPasswordInputText == null || mUserNameInputText == null ||
                TextUtils.isEmpty(mPasswordInputText.getText().toString()) ||
                TextUtils.isEmpty(mUserNameInputText.getText().toString())) {
            showToast(StringUtils.getString(R.string.epassport_input_account_and_password));
            return false;
        }
        return true;
    }

    protected void showToast(String toast) {
        // With no owner or activity the message is dropped silently, while the caller still
        // returns false and login stays blocked.
        if (mControllerOwner == null || mControllerOwner.getActivity() == null) {
            return;
        }
        ToastUtils.show(mControllerOwner.getActivity(), toast);

    }

    @Override
    public void onCreate() {
        initAccountLoginView();
        initMobileLoginView();
    }

    private void initAccountLoginView() {
        mTenantInputText = mAccountLoginContainer.findViewById(R.id.tenant);
        mUserNameInputText = mAccountLoginContainer.findViewById(R.id.username);
        mPasswordInputText = mAccountLoginContainer.findViewById(R.id.password);
        // Sends forward focus from the password field to the login button; -1 is used when there
        // is no button.
        mPasswordInputText.setNextFocusForwardId(mLoginBtn != null ? mLoginBtn.getId() : -1);
    }

    private void initMobileLoginView() {
        mInterCodeTextView = mMobileLoginContainer.findViewById(R.id.international_code_tv);
        mArrowImageView = mMobileLoginContainer.findViewById(R.id.international_code_arrow);
        mPhoneInputClearText = mMobileLoginContainer.findViewById(R.id.phone_number);
        mSmsCodeInputClearText = mMobileLoginContainer.findViewById(R.id.sms_code);
        // Same focus chaining for the SMS code field.
        mSmsCodeInputClearText.setNextFocusForwardId(mLoginBtn != null ? mLoginBtn.getId() : -1);
    }

    @Override
    public void onPause() {
        // Both presenters are unsubscribed whichever form is active, so requests from either form
        // are dropped on pause.
        mWaiMaiSMSLoginOwner.onPause();
        mAccountPresenter.unSubscribe();
        mMobilePresenter.unSubscribe();
    }

    @Override
    public void onDestroy() {
        mWaiMaiSMSLoginOwner.onDestroy();
        mAccountPresenter.onDestroy();
        mMobilePresenter.onDestroy();
    }

    /**
     * Example: from the initial true, one tap sets false, hides the account form, shows the mobile
     * form, sets the switch button to the account title and sets the heading to the mobile title.
     */
    private void switchLoginMethod() {
        isAccountLogin = !isAccountLogin;
        mAccountLoginContainer.setVisibility(isAccountLogin ? View.VISIBLE : View.GONE);
        mMobileLoginContainer.setVisibility(isAccountLogin ? View.GONE : View.VISIBLE);

        mSwitchBtn.setText(isAccountLogin ? R.string.epassport_waimai_mobile_login_title : R.string.epassport_waimai_account_login_title);
        mTitleTv.setText(isAccountLogin ? R.string.epassport_waimai_account_login_title : R.string.epassport_waimai_mobile_login_title);
    }

    protected AccountLoginInfo produceAccount() {
        AccountLoginInfo accountLoginInfo = new AccountLoginInfo();
        // partType stays 0 in local part-type mode; otherwise it comes from the global account
        // params.
        int partType = 0;
        if (!ParamMeasureSpec.isLocalPartType(mMode)) {
            partType = AccountGlobal.INSTANCE.getAccountParams().getPartType();
        }
        // The tenant defaults to "0". Example: in non-local mode with a nonzero global partType,
        // it is replaced by the stored bound tenant id.
        String tenantId = "0";
        if (partType != 0) {
            tenantId = BizPersistUtil.getBoundTenantId(EPassportSDK.getInstance().getContext());
        }

        // isShown needs the field and all its ancestors to be visible; when it is, the typed text
        // replaces the value chosen above, even if that text is empty.
        if (mTenantInputText.isShown()) {
            tenantId = mTenantInputText.getText().toString();
        }
        accountLoginInfo.setWaiMaiLogin(ParamMeasureSpec.isWaimaiLogin(mMode));
        accountLoginInfo.setLogin(mUserNameInputText.getText().toString());
        accountLoginInfo.setPartKey(tenantId);
        accountLoginInfo.setPassword(mPasswordInputText.getText().toString());
        accountLoginInfo.setPartType(partType);

        return accountLoginInfo;
    }

    protected MobileLoginInfo produceMobile() {
        MobileLoginInfo mobileLoginInfo = new MobileLoginInfo();
        int partType = 0;
        if (!ParamMeasureSpec.isLocalPartType(mMode)) {
            partType = AccountGlobal.INSTANCE.getAccountParams().getPartType();
        }

        // interCode is set on the request only when the region is visible; otherwise the request
        // is sent without one.
        int interCode;
        if (ParamMeasureSpec.isRegionVisible(mMode)) {
            try {
                // substring(1) drops the first character before parsing. Example: "+86" gives
                // "86", which parses to 86; text that is not a number falls back to the default
                // code.
                interCode = Integer.parseInt(mInterCodeTextView.getText().toString().substring(1));
            } catch (NumberFormatException e) {
                interCode = BizConstants.getDefaultInterCode();
            }
            mobileLoginInfo.setInterCode(interCode);
        }
        mobileLoginInfo.setWaiMaiLogin(ParamMeasureSpec.isWaimaiLogin(mMode));
        mobileLoginInfo.setSmsCode(mSmsCodeInputClearText.getText().toString());
        mobileLoginInfo.setMobile(mPhoneInputClearText.getText().toString());
        mobileLoginInfo.setPartType(partType);
        return mobileLoginInfo;
    }
}
