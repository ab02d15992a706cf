/*
 * Hosts the tabbed login screen, whose pages from TitlePagerAdapter report account logins and
 * mobile code and login requests back through listeners; the fragment forwards these to
 * LoginPresenter, switching to the WeChat-bound calls once isBind has been set by a failed WeChat
 * re-login. Results come back through the LoginView and IWXLoginView callbacks. Each outcome is
 * first offered to the plugin account callback, and this fragment shows a toast or finishes the
 * activity only when the plugin returns false. isVoiceVerify, isBindMobile and tokenModel carry
 * state between a request and its later callback. Both presenters are built in onCreate and the
 * lifecycle methods forward to them.
 */
package com.meituan.epassport.libcore.modules.loginv2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.jakewharton.rxbinding.view.RxView;
import com.meituan.android.paladin.Paladin;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.core.error.ErrorTranslator;
import com.meituan.epassport.core.view.extra.TabIndicator;
import com.meituan.epassport.libcore.modules.bindphonev2.EPassportBindPhoneActivityV2;
import com.meituan.epassport.libcore.modules.chooseaccount.EPassportChoseAccountFragment;
import com.meituan.epassport.libcore.modules.chooseaccount.LoginCallBack;
import com.meituan.epassport.libcore.modules.loginbywx.IWXLoginView;
import com.meituan.epassport.libcore.modules.loginbywx.WXLoginPresenter;
import com.meituan.epassport.libcore.modules.loginv2.model.AccountInfoNew;
import com.meituan.epassport.libcore.modules.loginv2.model.MobileInfoNew;
import com.meituan.epassport.libcore.networkv2.model.MobileSwitchResponse;
import com.meituan.epassport.libcore.networkv2.model.TokenBaseModel;
import com.meituan.epassport.libcore.wxapi.WXUserInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.plugins.callbacks.PluginRegistry;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.utils.LifecycleUtils;
import com.meituan.epassport.utils.ToastUtils;

import java.util.concurrent.TimeUnit;

public class EPassportLoginFragmentV2 extends BaseFragment implements IWXLoginView,LoginView {
    /**
     * Starts true, is overwritten from the arguments in onCreate, and can be changed later by
     * onWXIconVisible.
     */
    private boolean isOtherLoginvisible=true;
    /**
     * The request code for the bind-phone activity, matched again in onActivityResult.
     */
    public static final int BIND_MOBILE_REQUEST_CODE = 100;
    private TitlePagerAdapter mPagerAdapter;  //登录方式选择页面
    private ViewPager mViewPager;
    private TabIndicator mTabIndicator;
    private TextView mWaringText; //注册入口
    private LinearLayout otherLoginLayout; //三方登录模块
    private ConstraintLayout wxInfoLayout; //展示微信昵称模块
    private TextView wxName; //展示微信昵称的View
    /**
     * Set to true only in onWXLoginFail, and nothing in this class sets it back to false; while it
     * is true, both login paths pass the WeChat access token and openId.
     */
    private boolean isBind=false;
    private boolean isShowRememberLayout = false; //是否显示记住密码
    private boolean isShowInterCode = false; //是否显示国际号码
    /**
     * Written by the mobile listener just before a code is sent, so that onSendSmsSuccess can tell
     * an SMS send from a voice send.
     */
    private boolean isVoiceVerify = false; //是否发送语音通话验证码
    /**
     * Set in onNeedBindPhone and cleared by the next onLoginSuccess, which then keeps the token
     * rather than finishing.
     */
    private boolean isBindMobile = false;

    /**
     * Argument keys that the factory writes and onCreate reads; they must stay identical in both
     * places.
     */
    private static final  String SHOW_OTHER_LOGIN="show_other_login"; //三方快速登录icon是否显示
    private static final String REMEMBER_PW = "remember_pw";
    private static final String SHOW_INTERCODE = "show_intercode";

    /**
     * A token held back during the bind-phone flow and replayed in onActivityResult; it stays null
     * unless a login succeeded while isBindMobile was set.
     */
    private TokenBaseModel tokenModel;

    // register this class with paladin
    static {
        Paladin.record("de716550b67caabda8a55ebe43662131");
    }

    public static EPassportLoginFragmentV2 instance() {
        // Defaults: no international code, no remember-password option, and the third-party login
        // icons shown.
        return instance(false,false,true);
    }

    /**
     * The flags travel in the fragment arguments rather than in fields, so they are read again
     * when the system re-creates the fragment.
     */
    public static EPassportLoginFragmentV2 instance(boolean showIntercode, boolean isShowRemember,boolean isAllOtherLoginIconVisible) {
        EPassportLoginFragmentV2 fragmentV2 = new EPassportLoginFragmentV2();
        Bundle args = new Bundle();
        args.putBoolean(REMEMBER_PW, isShowRemember);
        args.putBoolean(SHOW_INTERCODE, showIntercode);
        args.putBoolean(SHOW_OTHER_LOGIN, isAllOtherLoginIconVisible);
        fragmentV2.setArguments(args);
        return fragmentV2;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the fields keep their initial values: remember false, intercode false,
        // other login true.
        if (null != args) {
            //是否显示记住密码
            isShowRememberLayout = args.getBoolean(REMEMBER_PW);
            //是否显示国际电话号码输入
            isShowInterCode = args.getBoolean(SHOW_INTERCODE);
            //是否显示第三方登录icon
            isOtherLoginvisible=args.getBoolean(SHOW_OTHER_LOGIN);
        }
        // Both presenters have to exist before onResume, onPause and onDestroy run, because those
        // methods dereference them without null checks.
        loginPresenter = new LoginPresenter(this);
        //创建第三方presenter
        wxLoginPresenter=new WXLoginPresenter(this, EPassportSDK.getInstance().getThirdBindType()
                ,EPassportSDK.getInstance().getScanUri());
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(Paladin.resolve(R.layout.epassport_fragment_login_layout_v2), container, false);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the WeChat presenter to attempt a login on every resume; onPause resets that
        // presenter again.
        wxLoginPresenter.requestLogin();
    }

    private void initView(View view) {
        // The adapter receives the intercode and remember flags, so onCreate has to have read the
        // arguments before the view is built.
        mPagerAdapter = new TitlePagerAdapter(getChildFragmentManager(), isShowInterCode, isShowRememberLayout);
        mPagerAdapter.setAccountLoginListener(new AccountLoginListener() {
            @Override
            public void onAccountLogin(String phone, String password, boolean isMobile, int interCode) {
                accountLogin(phone, password, isMobile,interCode);
            }
        });
        mPagerAdapter.setMobileLoginListener(new MobileLoginListener() {
            @Override
            public void onResult(int interCode, String phone) {
                // Clearing the flag before the send makes a successful SMS send call startCount on
                // the mobile pages.
                isVoiceVerify = false;
                loginPresenter.sendSmsCode(interCode, phone);
            }

            @Override
            public void onResultDetail(int interCode, String phone, String captcha, String verifyType) {
                mobileLogin(interCode, phone, captcha, verifyType);
            }

            @Override
            public void onError(int interCode, String phone) {
                // This callback is the voice-code path; setting the flag makes onSendSmsSuccess
                // skip startCount.
                isVoiceVerify = true;
                loginPresenter.sendVoiceCode(interCode, phone);
            }
        });
        mViewPager = view.findViewById(R.id.login_view_pager);
        mViewPager.setAdapter(mPagerAdapter);
        mTabIndicator = view.findViewById(R.id.title_ti);
        mTabIndicator.setViewPager(mViewPager);

        // throttleFirst lets the first click through and drops any further clicks within the next
        // second, which stops double submissions.
        RxView.clicks(view.findViewById(R.id.close_btn))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(LoginInitAction.create(this));
        mWaringText = view.findViewById(R.id.register_warning_tv);
        // This plain listener is registered whether or not the register warning is enabled.
        mWaringText.setOnClickListener(LoginClickListener.create(this));
        // The theme decides whether the register entry is shown at all; when it is, the text takes
        // the theme colour.
        if(ThemeHolder.theme.isRegisterWarningEnabled()) {
            mWaringText.setVisibility(View.VISIBLE);
            mWaringText.setClickable(true);
            //注册提醒是否开启
            RxView.clicks(mWaringText)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(LoginReadyAction.create(this));
            mWaringText.setTextColor(ContextCompat.getColor(getContext(),ThemeHolder.theme.getThemeColor()));
        } else {
            mWaringText.setVisibility(View.GONE);
        }
        otherLoginLayout=view.findViewById(R.id.third_platform_layout);//找到三方快速登录模块
        // Only the initial visibility comes from the arguments; onWXIconVisible can toggle it once
        // the view exists.
        if(isOtherLoginvisible){
            otherLoginLayout.setVisibility(View.VISIBLE);
        }else{
            otherLoginLayout.setVisibility(View.GONE);
        }
        RxView.clicks(view.findViewById(R.id.other_login_icon))//此处为三方快速登录icon的VIEW,不同第三方请区分
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(LoginStartAction.create(this));
        // These views are kept for later WeChat callbacks: the bind-mode panel and the nickname
        // text.
        wxInfoLayout=view.findViewById(R.id.wx_info_layout);
        wxName=view.findViewById(R.id.wx_name);
    }
    /**
     * close the current page when the close button is clicked
     */
    final void onCloseClick(Void aVoid) {
        closeActivity();
    }
    /**
     * open the register page when the register warning is clicked
     */
    final void onRegisterWarningClick(View view) {
        toRegister();
    }
    /**
     * open the register page when the register warning is clicked
     */
    final void onRegisterWarningRxClick(Void aVoid) {
        toRegister();
    }
    /**
     * other login icon is clicked
     * 进行微信登录
     */
    final void onOtherLoginIconClick(Void aVoid) {
        wxLoginPresenter.startWXAuth();
    }
    /**
     * show Toast message
     *
     * @param messageRes String message id
     */
    @Override
    public void showToast(@StringRes int messageRes) {
        ToastUtils.show(getContext(), getString(messageRes));
    }

    /**
     * to register
     */
    private void toRegister() {
        // Nothing is started when the activity is gone or finishing.
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // 插件劫持
        if (!PluginRegistry.getInstance().getAccountCallback()
                .onSignUp(getActivity())) {
            // A plugin that returns true has handled sign-up itself; otherwise the SDK's sign-up
            // screen opens.
            EPassportSDK.getInstance().startNewSignUpActivity(getContext());
        }
    }

    /**
     * do account login
     *
     * @param account  phone or username
     * @param password password
     */
    private void accountLogin(String account, String password, boolean isMobile,int interCode) {
        //  判断是否走bind接口
        if(isBind&&wxLoginPresenter!=null){
            // Both login paths read the WeChat credentials from the presenter at call time, so
            // they reflect the latest authorization.
            loginPresenter.loginByAccountWithWx(account, password, isMobile,interCode, wxLoginPresenter.getAccessToken(),wxLoginPresenter.getOpenId());
        }else {
            loginPresenter.loginByAccount(account, password, isMobile,interCode);
        }
    }

    /**
     * mobile login captcha, verifyType sms or voice
     *
     * @param phone      phone number
     * @param captcha    captcha
     * @param verifyType "SMS" or "VOICE"
     */
    private void mobileLogin(int interCode, String phone, String captcha, String verifyType) {
        // The same bind-or-plain choice as accountLogin, this time for code-based mobile login.
        if(isBind&&wxLoginPresenter!=null){
            loginPresenter.loginByMobileWithWx(interCode, phone, captcha, verifyType,wxLoginPresenter.getAccessToken(),wxLoginPresenter.getOpenId());
        }else {
            loginPresenter.loginByMobile(interCode, phone, captcha, verifyType);
        }
    }

    @Override
    public void onSendSmsSuccess() {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // The toast appears only when the plugin does not claim the event, but the countdown below
        // runs either way.
        if (!PluginRegistry.getInstance().getAccountCallback().onSendSmsSuccess(getActivity())) {
            showToast(R.string.epassport_login_send_sms_success);
        }
        // A voice send never calls startCount; only SMS sends do, as decided by isVoiceVerify.
        if (!isVoiceVerify) {
            startCount();
        }
    }

    /**
     * start count down
     */
    private void startCount() {
        // getFragments can be null before the pager has created its pages, and only mobile pages
        // are told.
        if (mPagerAdapter != null && mPagerAdapter.getFragments() != null) {
            for (Fragment fragment : mPagerAdapter.getFragments()) {
                if (fragment instanceof EPassportMobileLoginFragmentV2) {
                    ((EPassportMobileLoginFragmentV2) fragment).startCount();
                }
            }
        }
    }

    @Override
    public void onSendSmsFailed(Throwable error) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // The translated exception can be null, so a toast is shown only for a non-null exception
        // marked for display.
        EpassportException exception = ErrorTranslator.getInstance().toEpassportException(error);
        if (!PluginRegistry.getInstance().getAccountCallback()
                .onSendSmsFailed(getActivity(), exception)) {
            if (exception != null && exception.isShow()){
                showToast(exception.getShowMessage());
            }
        }
    }

    @Override
    public void onLoginSuccess(TokenBaseModel tokenModel) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // While binding a phone, the token is stored and the flag cleared without finishing;
        // onActivityResult completes the login later.
        if (isBindMobile) {
            this.tokenModel = tokenModel;
            isBindMobile = false;
            return;
        }
        String message = getString(R.string.epassport_login_success);
        if (!PluginRegistry.getInstance().getAccountCallback()
                .onLoginSuccess(getFragmentActivity(), tokenModel)) {

            // The message comes from a string resource and is toasted only when it is non-empty.
            if (!TextUtils.isEmpty(message)) {
                showToast(message);
            }
            // Finishing the hosting activity ends the login screen.
            getActivity().finish();
        }
    }

    @Override
    public void onNeedChooseAccount(MobileInfoNew mobileInfo, MobileSwitchResponse mobileSwitchResponse, boolean isMobileLogin, String username, String password) {
        // Account choice is shown as a child fragment. The callback always returns true, and it
        // toasts and finishes only while attached and when the plugin does not handle the choice.
        EPassportChoseAccountFragment.of(getChildFragmentManager(), null, mobileInfo, mobileSwitchResponse, isMobileLogin, username, password, new LoginCallBack() {
            @Override
            public boolean interceptLoginSuccess(MobileSwitchResponse mobileSwitchResponse) {
                if (getActivity() instanceof FragmentActivity) {
                    if (!PluginRegistry.getInstance().getAccountCallback()
                            .onChooseAccountSuccess(getFragmentActivity(), mobileSwitchResponse)) {
                        showToast(R.string.epassport_login_success);
                        getActivity().finish();
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onNeedBindPhone(AccountInfoNew accountInfo, String accountToken) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // The flag is set before launching, so the token from the login that follows is stored
        // rather than acted on.
        isBindMobile = true;
        Intent intent = new Intent(getContext(), EPassportBindPhoneActivityV2.class);
        intent.putExtra("INTENT_KEY_ACCOUNT_INFO", accountInfo);
        intent.putExtra("INTENT_KEY_ACCOUNT_TOKEN", accountToken);
        // The activity is started from the hosting activity with BIND_MOBILE_REQUEST_CODE, so the
        // result is first delivered to that activity.
        getFragmentActivity().startActivityForResult(intent, BIND_MOBILE_REQUEST_CODE);
    }

    /**
     * close the page
     */
    private void closeActivity() {
        // Guards against finishing an activity that is already finishing.
        if (!LifecycleUtils.isActivityFinish(getActivity())) {
            getActivity().finish();
        }
    }

    @Override
    public void onLoginFailed(Throwable error) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // The same translate, plugin-first and toast-if-shown handling as onSendSmsFailed.
        EpassportException exception = ErrorTranslator.getInstance().toEpassportException(error);
        if (!PluginRegistry.getInstance().getAccountCallback()
                .onLoginFailed(getActivity(), exception)) {
            if (exception != null && exception.isShow()) {
                showToast(exception.getShowMessage());
            }
        }
    }

    @Override
    public void accountNotExisted(String message) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        if (!PluginRegistry.getInstance().getAccountCallback()
                .onAccountNotExisted(getActivity(), message)) {
            // The negative button opens registration and then closes this screen; the positive
            // button has a null listener, so it only dismisses the dialog.
            new AlertDialog.Builder(getContext())
                    .setTitle("帐号不存在")
                    .setMessage(message)
                    .setNegativeButton("去注册", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EPassportSDK.getInstance().startRegisterActivity(getContext());
                            closeActivity();
                        }
                    })
                    .setPositiveButton("更换手机号", null)
                    .show();

        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }
    @Override
    public void showLoading() {
        // Loading calls are dropped once the activity is finishing, so the progress UI is never
        // touched on a dead screen.
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        showProgress(false);
    }

    @Override
    public void onPause() {
        loginPresenter.onCreate();
        // Resetting the WeChat presenter pairs with requestLogin in onResume, so every resume
        // starts a fresh attempt.
        wxLoginPresenter.reset();
        super.onPause();

    }

    @Override
    public void onDestroy() {
        // Presenters are released before super.onDestroy.
        loginPresenter.unsubscribe(); /*访问loginPresenter*/
        wxLoginPresenter.onDestroy(); /*访问wxLoginPresenter*/
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The hidden state is forwarded to both presenters.
        loginPresenter.onConfigChanged(hidden);
        wxLoginPresenter.onHiddenChanged(hidden);
    }

    private LoginPresenter loginPresenter;  //登录presenter
    private WXLoginPresenter wxLoginPresenter; //微信登录presenter

    @Override
    public void onWXGetTokenFailed() {
    }
    /**
     *控制第三方登录view显示隐藏
     * @param isautoWXLogin 是否展示第三方登录view
     */
    @Override
    public void onWXIconVisible(boolean isautoWXLogin) {
        // The value is stored even before the view exists; initView then applies it, because
        // otherLoginLayout is null until then.
        isOtherLoginvisible = isautoWXLogin;
        if (otherLoginLayout == null) {
            return;
        }
        if(isOtherLoginvisible){
            otherLoginLayout.setVisibility(View.VISIBLE);
        }else{
            otherLoginLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 微信续登失败，显示绑定按钮
     * @param throwable
     */
    @Override
    public void onWXLoginFail(Throwable throwable) {
        // A failed WeChat re-login switches both pages' buttons to bind text and sets isBind, so
        // the next login binds; the nickname panel is shown and the theme's bind switch is turned
        // off.
        setLoginBtnText(getString(R.string.epassport_login_bind_text));
        isBind=true;
        wxInfoLayout.setVisibility(View.VISIBLE);
        //关闭绑定switch按钮
        ThemeHolder.theme.setWxBindMode(false);
    }

    @Override
    public void onWXGetTokenSuccess(String s) {

    }

    @Override
    public void onWXUserInfoSuccess(WXUserInfo wxUserInfo) {
        // A null user info leaves the nickname text unchanged.
        if (wxUserInfo == null) {
            return;
        }
        wxName.setText(wxUserInfo.getNickname());
    }

    @Override
    public void onWXUserInfoFail() {
    }

    @Override
    public void onWXLoginSuccess(User user) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // The plugin can take over a WeChat success; otherwise the fragment toasts and finishes.
        if (!PluginRegistry.getInstance().getAccountCallback()
                .onWXLoginSuccess(getActivity(), user)) {
                showToast(R.string.epassport_login_success);
            getActivity().finish();
        }
    }

    @Override
    public void onWxBindSuccess() {

    }


    public void onWXLoginFailed(Throwable exception) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }
        // The same translate, plugin-first and toast-if-shown handling as onLoginFailed.
        EpassportException epassportException = ErrorTranslator.getInstance().toEpassportException(exception);
        if (!PluginRegistry.getInstance().getAccountCallback()
                .onWXLoginFailed(getActivity(), epassportException)) {
            if (epassportException != null && epassportException.isShow()) {
                showToast(epassportException.getShowMessage());
            }
        }
    }

    @Override
    public void onWxBindFail(Throwable exception) {

    }

    private void setLoginBtnText(String text) {
        // The text is applied to both mobile and account pages; nothing happens while the adapter
        // has no fragments.
        if (mPagerAdapter != null && mPagerAdapter.getFragments() != null) {
            for (Fragment fragment : mPagerAdapter.getFragments()) {
                if (fragment instanceof EPassportMobileLoginFragmentV2) {
                    ((EPassportMobileLoginFragmentV2) fragment).setLoginBtnText(text);
                } else if (fragment instanceof EPassportAccountLoginFragmentV2) {
                    ((EPassportAccountLoginFragmentV2) fragment).setLoginBtnText(text);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the bind-phone request is handled, and only when a token was stored by
        // onLoginSuccess during binding; the resultCode is not checked.
        if (requestCode == BIND_MOBILE_REQUEST_CODE) {
            if (getFragmentActivity() instanceof FragmentActivity && tokenModel != null) {
                if (!PluginRegistry.getInstance().getAccountCallback()
                        .onLoginSuccess(getFragmentActivity(), tokenModel)) {
                    showToast(R.string.epassport_login_success);
                    getActivity().finish();
                }
            }
        }
    }
}
