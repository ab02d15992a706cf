/*
 * Runs the login screen: a ViewPager of password and SMS-code pages chosen by the theme, a login
 * button, and links for closing, forgotten tenant or account, registration and third-party login.
 * Clicks arrive through throttled RxView streams and small action objects that call the
 * package-private on...Clicked methods. Those methods validate the input and delegate to
 * EPassportLoginPresenter, which reports back through the IEPassportLoginView methods. Login
 * results and SMS failures go to the plugin account callback first, and the default toast or
 * finish runs only when it returns false. A failed WeChat login puts the screen in bind mode,
 * after which the login button binds the account instead of logging in.
 */
package com.meituan.epassport.libcore.modules.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.jakewharton.rxbinding.view.RxView;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.error.ErrorTranslator;
import com.meituan.epassport.core.view.extra.TabIndicator;
import com.meituan.epassport.libcore.wxapi.WXUserInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.plugins.callbacks.PluginRegistry;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.utils.LifecycleUtils;
import com.meituan.epassport.utils.PhoneValidator;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.widgets.BottomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@Deprecated
public class EPassportLoginFragment extends BaseFragment implements IEPassportLoginView {

    static {
        PaladinResources.register("82bc468f5ccc0dd214ea9f2d49492cce");
    }

    private ViewPager mViewPager;
    private TabIndicator mTabIndicator;

    private LoginPagerAdapter mPagerAdapter;
    private EPassportLoginPresenter mLoginPresenter;

    private TextView mWaringText;
    private View mForgotTenant;
    private Button loginBtn;

    /**
     * 是否需要显示三方登录
     */
    private boolean isOtherLoginvisible = true;

    private ConstraintLayout otherLoginLayout;

    /**
     * 是否需要绑定三方账号
     */
    private boolean isBind;

    private ConstraintLayout wxInfoLayout;

    private TextView wxName;

    public static EPassportLoginFragment instance() {
        return new EPassportLoginFragment();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built in onCreate, before any view exists, from the SDK's third-party
        // bind type and scan URI. The lifecycle overrides below forward onResume, onPause,
        // onHiddenChanged and onDestroy to it.
        mLoginPresenter = new EPassportLoginPresenter(this,
                EPassportSDK.getInstance().getThirdBindType(),
                EPassportSDK.getInstance().getScanUri());
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(PaladinResources.resolve(R.layout.epassport_fragment_login), container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is rebuilt on every view creation. Its SMS listener routes a code request
        // from a mobile page back to onSmsRequested through LoginSmsListener.
        mPagerAdapter = new LoginPagerAdapter(getChildFragmentManager());
        mPagerAdapter.setSmsListener(LoginSmsListener.create(this));
        mViewPager = (ViewPager) view.findViewById(R.id.login_view_pager);
        mViewPager.setAdapter(mPagerAdapter);
        mTabIndicator = (TabIndicator) view.findViewById(R.id.title_ti);
        mTabIndicator.setViewPager(mViewPager);

        loginBtn = (Button) view.findViewById(R.id.login_btn);
        // throttleFirst keeps only the first click in each one-second window, so a double tap
        // sends one login request.
        RxView.clicks(loginBtn).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(LoginSubmitAction.create(this));

        RxView.clicks(view.findViewById(R.id.close_btn)).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(LoginRegisterAction.create(this));

        mForgotTenant = view.findViewById(R.id.forget_tenant_tv);
        RxView.clicks(mForgotTenant).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(LoginForgotAction.create(this));
        // A forget-tenant mode of 0 hides the link, and any other value shows it.
        if (AccountGlobal.INSTANCE.getAccountParams().getForgetTenantMode() != 0) {
            mForgotTenant.setVisibility(View.VISIBLE);
        } else {
            mForgotTenant.setVisibility(View.GONE);
        }

        RxView.clicks(view.findViewById(R.id.forget_account_tv)).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(LoginAgreementAction.create(this));

        mWaringText = (TextView) view.findViewById(R.id.register_warning_tv);
        mWaringText.setOnClickListener(LoginFragmentClickListener.create(this));
        if (ThemeHolder.theme.isShowRegister()) {
            mWaringText.setVisibility(View.VISIBLE);
            mWaringText.setClickable(true);
            RxView.clicks(mWaringText).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(LoginWechatAction.create(this));
            mWaringText.setTextColor(
                    ContextCompat.getColor(getContext(), ThemeHolder.theme.getThemeColor()));
        } else {
            mWaringText.setVisibility(View.GONE);
        }

        otherLoginLayout = (ConstraintLayout) view.findViewById(R.id.third_platform_layout);
        // The flag starts true and may already have been changed by onWXIconVisible before the
        // view existed. The layout therefore gets the latest known state here.
        if (isOtherLoginvisible) {
            otherLoginLayout.setVisibility(View.VISIBLE);
        } else {
            otherLoginLayout.setVisibility(View.GONE);
        }
        RxView.clicks(view.findViewById(R.id.other_login_icon)).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(LoginOtherAction.create(this));

        wxInfoLayout = (ConstraintLayout) view.findViewById(R.id.wx_info_layout);
        wxName = (TextView) view.findViewById(R.id.wx_name);
    }

    /**
     * Called through the pager's SMS listener. The code is sent only for a non-empty mobile that
     * PhoneValidator accepts; otherwise a toast names the problem and nothing is sent.
     */
    final void onSmsRequested(final int interCode, final String mobile) {
        if (checkSendSmsParams(mobile)) {
            mLoginPresenter.sendSmsCode(interCode, mobile);
        }
    }

    final void onLoginClicked(final Void empty) {
        doLogin();
    }

    final void onCloseClicked(final Void empty) {
        closeActivity();
    }

    final void onForgetTenantClicked(final Void empty) {
        // The plugin gets the first chance, and the built-in forget-tenant flow opens only when it
        // returns false.
        if (!PluginRegistry.getInstance().getAccountCallback().onForgetTenant(getActivity())) {
            toForgotTenant();
        }
    }

    final void onForgetAccountClicked(final Void empty) {
        toForgotAccountOrPassword();
    }

    final void onRegisterClicked(final View view) {
        toRegister();
    }

    final void onRegisterTextClicked(final Void empty) {
        toRegister();
    }

    final void onWxLoginClicked(final Void empty) {
        mLoginPresenter.requestThirdPlatformToken();
    }


    @Override
    public void onResume() {
        super.onResume();
        mLoginPresenter.onResume();
    }

    private boolean checkSendSmsParams(final String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            showToast(R.string.epassport_mobile_can_not_be_null);
            return false;
        } else if (!PhoneValidator.isValid(mobile)) {
            showToast(R.string.epassport_mobile_illegle);
            return false;
        } else {
            return true;
        }
    }

    private void closeActivity() {
        // Each navigation helper first checks through LifecycleUtils that the host activity is not
        // finishing.
        if (!LifecycleUtils.isActivityFinish(getActivity())) {
            getActivity().finish();
        }
    }

    private void toRegister() {
        if (!LifecycleUtils.isActivityFinish(getActivity())) {
            EPassportSDK.getInstance().startRegisterActivity(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mLoginPresenter.onPause();
    }

    @Override
    public void onDestroy() {
        mLoginPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        mLoginPresenter.onHiddenChanged(isHidden);
    }

    /**
     * Each interceptor returns whatever the plugin callback returns for the forget-password or
     * forget-account case. BottomDialog decides what true or false leads to.
     */
    private void toForgotAccountOrPassword() {
        BottomDialog bottomDialog = new BottomDialog(getContext(), R.style.BottomDialogs);
        bottomDialog.setDialogListener(new BottomDialog.DialogInterceptor() {
            @Override
            public boolean interceptForgetPassword() {
                return PluginRegistry.getInstance().getAccountCallback()
                        .onForgetPassword(getActivity());
            }

            @Override
            public boolean interceptForgetAccount() {
                return PluginRegistry.getInstance().getAccountCallback()
                        .onForgetAccount(getActivity());
            }
        });
        bottomDialog.showDialog();
    }

    private void toForgotTenant() {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }

        EPassportSDK.getInstance().v2ForgetTenant(getActivity());
    }

    @Override
    public void onSendSmsSuccess() {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }

        // Unlike the failure paths, the success toast shows when the plugin callback returns true.
        // The countdown on the mobile pages is started either way.
        if (PluginRegistry.getInstance().getAccountCallback().onSendSmsSuccess(getActivity())) {
            showToast(StringUtils.getString(R.string.epassport_login_send_sms_success));
        }
        startCount();
    }

    @Override
    public void onSendSmsFailed(final Throwable throwable) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }

        // The raw throwable is converted into an EpassportException. Its message is shown only if
        // the plugin does not handle it, the conversion is non-null and the exception is marked to
        // be shown.
        EpassportException e = ErrorTranslator.getInstance().toEpassportException(throwable);
        if (!PluginRegistry.getInstance().getAccountCallback().onSendSmsFailure(getActivity(), e)) {
            if (e != null && e.isShow()) {
                showToast(e.getShowMessage());
            }
        }
    }

    @Override
    public void onLoginSuccess(final User user) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }

        // If the plugin does not take over, the fragment shows a success toast and closes the host
        // activity itself.
        if (!PluginRegistry.getInstance().getAccountCallback().onLoginSuccess(getActivity(), user)) {
            showToast(StringUtils.getString(R.string.epassport_login_success));
            getActivity().finish();
        }
    }

    @Override
    public void onLoginFailed(final Throwable throwable) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }

        // This follows the same rule as SMS failures: the plugin first, then a toast only for a
        // non-null exception marked to be shown.
        EpassportException e = ErrorTranslator.getInstance().toEpassportException(throwable);
        if (!PluginRegistry.getInstance().getAccountCallback().onLoginFailure(getActivity(), e)) {
            if (e != null && e.isShow()) {
                showToast(e.getShowMessage());
            }
        }
    }

    /**
     * Left empty, so these presenter results change nothing on this screen.
     */
    @Override
    public void onWXGetTokenFailed() {

    }

    @Override
    public void onWXGetTokenSuccess(String scanUUID) {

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


    /**
     * The visible pager page decides the login kind, and a page that is neither an account nor a
     * mobile fragment does nothing. getItem reads the adapter's list, which instantiateItem keeps
     * pointing at the attached fragments, so the fields read are the ones on screen.
     */
    private void doLogin() {
        int current = mViewPager.getCurrentItem();
        Fragment fragment = mPagerAdapter.getItem(current);
        if (fragment instanceof EPassportAccountLoginFragment) {
            accountLogin((EPassportAccountLoginFragment) fragment);
        } else if (fragment instanceof EPassportMobileLoginFragment) {
            mobileLogin((EPassportMobileLoginFragment) fragment);
        }
    }

    private void accountLogin(@NonNull final EPassportAccountLoginFragment fragment) {
        if (checkAccountLoginParams(fragment.getTenantId(),
                fragment.getUserName(), fragment.getPassword())) {
            // After onWXLoginFail sets isBind, the same user name and password bind the WeChat
            // account instead. The bind call takes no tenant id.
            if (isBind) {
                mLoginPresenter.wxPasswordBind(1,
                        fragment.getUserName(), fragment.getPassword());
            } else {
                mLoginPresenter.accountLogin(fragment.getTenantId(), fragment.getUserName(),
                        fragment.getPassword(), 0);
            }
        }
    }

    private boolean checkAccountLoginParams(final String tenantId,
                                            final String username, final String password) {
        // Checks run in the order tenant, user name, password, and the first empty value shows its
        // hint toast and stops. The tenant is required only when the theme enables tenants, which
        // matches the hidden tenant row.
        if (ThemeHolder.theme.isTenantEnabled() && TextUtils.isEmpty(tenantId)) {
            showToast(StringUtils.getString(R.string.epassport_login_businessid_hint));
            return false;
        }

        if (TextUtils.isEmpty(username)) {
            showToast(StringUtils.getString(R.string.epassport_login_username_hint));
            return false;
        }

        if (TextUtils.isEmpty(password)) {
            showToast(StringUtils.getString(R.string.epassport_login_password_hint));
            return false;
        }

        return true;
    }

    private void mobileLogin(@NonNull final EPassportMobileLoginFragment fragment) {
        if (checkMobileLoginParams(fragment.getMobile(), fragment.getSmsCode())) {
            if (isBind) {
                mLoginPresenter.wxMobileBind(1,
                        fragment.getInterCode(), fragment.getMobile(), fragment.getSmsCode());
            } else {
                mLoginPresenter.mobileLogin(fragment.getInterCode(),
                        fragment.getMobile(), fragment.getSmsCode());
            }
        }
    }

    private boolean checkMobileLoginParams(final String mobile, final String smsCode) {
        // Only emptiness is checked here. The phone number format is validated only when an SMS
        // code is requested.
        if (TextUtils.isEmpty(mobile)) {
            showToast(StringUtils.getString(R.string.epassport_login_phone_number_hint));
            return false;
        }
        if (TextUtils.isEmpty(smsCode)) {
            showToast(StringUtils.getString(R.string.epassport_retrieve_code_hint));
            return false;
        }
        return true;
    }

    /**
     * Runs after an SMS is sent and calls startCount on each mobile page the adapter currently
     * holds. Nothing happens when the adapter or its list is not there yet.
     */
    private void startCount() {
        if (mPagerAdapter != null && mPagerAdapter.fragments != null) {
            for (Fragment fragment : mPagerAdapter.fragments) {
                if (fragment instanceof EPassportMobileLoginFragment) {
                    ((EPassportMobileLoginFragment) fragment).startCount();
                }
            }
        }
    }

    @Override
    public void onWXIconVisible(boolean hasWXInstalled) {
        // The flag is stored even before the view exists, so onViewCreated can apply it later. The
        // null check lets a call that arrives before onViewCreated return without touching the
        // layout.
        isOtherLoginvisible = hasWXInstalled;
        if (otherLoginLayout == null) return;
        if (hasWXInstalled) {
            otherLoginLayout.setVisibility(View.VISIBLE);
        } else {
            otherLoginLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWXLoginFail(Throwable throwable) {
        // A failed WeChat login switches the screen to bind mode: the button text changes, the
        // WeChat info block appears, and the theme's WeChat login flag is cleared. isBind stays
        // set for the life of this fragment, while the theme flag lives in global theme state
        // beyond it.
        loginBtn.setText(getString(R.string.epassport_login_bind_text));
        isBind = true;
        wxInfoLayout.setVisibility(View.VISIBLE);
        ThemeHolder.theme.setWxLoginEnabled(false);
    }

    @Override
    public void onWXUserInfoSuccess(WXUserInfo info) {
        // A null info leaves the name view unchanged.
        if (info == null) return;
        wxName.setText(info.getNickname());
    }

    @Override
    public void onWXUserInfoFail() {

    }

    /**
     * Holds the login pages in display order, with their tab titles at matching positions. List
     * entries are replaced by the fragments the FragmentManager actually attaches.
     */
    static class LoginPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments = new ArrayList<>();
        private List<String> pageTitles = new ArrayList<>();
        private LoginErrorCallback smsListener;

        LoginPagerAdapter(FragmentManager fm) {
            super(fm);

            // The theme's login type picks the pages. MOBILE or ACCOUNT gives a single page, and
            // MOBILE_ACCOUNT puts the SMS page first. Any other value puts the password page
            // first, followed by the SMS page.
            switch (ThemeHolder.theme.getLoginType()) {
                case MOBILE:
                    fragments.add(createMobileFragment());
                    pageTitles.add(StringUtils.getString(R.string.epassport_login_use_captcha));
                    break;

                case ACCOUNT:
                    fragments.add(EPassportAccountLoginFragment.instance());
                    pageTitles.add(StringUtils.getString(R.string.epassport_login_use_password));
                    break;

                case MOBILE_ACCOUNT:
                    fragments.add(createMobileFragment());
                    pageTitles.add(StringUtils.getString(R.string.epassport_login_use_captcha));

                    fragments.add(EPassportAccountLoginFragment.instance());
                    pageTitles.add(StringUtils.getString(R.string.epassport_login_use_password));
                    break;

                default:
                    fragments.add(EPassportAccountLoginFragment.instance());
                    pageTitles.add(StringUtils.getString(R.string.epassport_login_use_password));

                    fragments.add(createMobileFragment());
                    pageTitles.add(StringUtils.getString(R.string.epassport_login_use_captcha));
                    break;
            }
        }

        @NonNull
        private EPassportMobileLoginFragment createMobileFragment() {
            EPassportMobileLoginFragment fragment = EPassportMobileLoginFragment.instance();
            // The mobile page's send-code callback is built on this adapter. The adapter's
            // requestSms passes a request on to smsListener when one is set.
            fragment.setOnSmsListener(LoginErrorCallbackAdapter.create(this));
            return fragment;
        }

        /**
         * With no listener set, a request is dropped.
         */
        final void requestSms(final int interCode, final String mobile) {
            if (smsListener != null) {
                smsListener.onError(interCode, mobile);
            }
        }

        @Override
        public Fragment getItem(final int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the FragmentManager can hand back a restored fragment instead of
            // the one in the list. The listener is therefore set again on it, and its list slot is
            // overwritten so that doLogin and startCount reach the fragment on screen.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (fragment instanceof EPassportMobileLoginFragment) {
                ((EPassportMobileLoginFragment) fragment)
                        .setOnSmsListener(LoginErrorCallbackAdapter.create(this));
            }
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void setSmsListener(final LoginErrorCallback smsListener) {
            this.smsListener = smsListener;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position past the end of the title list yields an empty title instead of an
            // exception.
            if (pageTitles.size() <= position) {
                return "";
            }
            return pageTitles.get(position);
        }
    }
}
