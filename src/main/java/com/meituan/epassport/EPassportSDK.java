/*
 * Acts as the app's single entry point to the account flows. It stores app-wide settings, starts
 * the login, sign-up, password, phone-binding and account-editing screens, and runs the login,
 * logout and token-refresh network calls itself. install must run first, because it stores the
 * application context, theme, AES key and required params that later calls read through
 * ThemeHolder, AccountGlobal and the managers. Network calls are RxJava chains that do their I/O
 * on the io scheduler and deliver results on the Android main thread, where AccountStore is
 * updated and the caller's callback runs. Callbacks and hooks are not handed to screens directly;
 * they are parked in AccountGlobal or PluginRegistry for the started Activities.
 */
package com.meituan.epassport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.AccountParams;
import com.meituan.epassport.constants.AsyncFetchParam;
import com.meituan.epassport.constants.EPassportManager;
import com.meituan.epassport.constants.InterCodeHelper;
import com.meituan.epassport.core.error.YodaVerifier;
import com.meituan.epassport.libcore.modules.bindphone.EPassportBindPhoneActivity;
import com.meituan.epassport.libcore.modules.login.EPassportLoginActivity;
import com.meituan.epassport.libcore.modules.loginbyscan.EPassportScanQRActivity;
import com.meituan.epassport.libcore.modules.loginv2.EPassportLoginActivityV2;
import com.meituan.epassport.libcore.modules.modifyaccount.EPassportModifyAccountActivity;
import com.meituan.epassport.libcore.modules.modifyname.EPassportModifyNameActivity;
import com.meituan.epassport.libcore.modules.modifypassword.EPassportModifyPasswordActivity;
import com.meituan.epassport.libcore.modules.modifysubaccount.EPassportModifySubAccountActivity;
import com.meituan.epassport.libcore.modules.register.EPassportRegisterActivity;
import com.meituan.epassport.libcore.modules.registersubaccount.EPassportRegisterSubAccountActivity;
import com.meituan.epassport.libcore.modules.signup.EPassportSignUpActivity;
import com.meituan.epassport.libcore.modules.waimaiverify.EPassportWaiMaiVerifyActivity;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.libcore.network.EPassportEnv;
import com.meituan.epassport.libcore.networkv2.EPassportNewApiClient;
import com.meituan.epassport.modules.addAccount.AddAccountActivity;
import com.meituan.epassport.modules.bindphone.model.BizInfoResult;
import com.meituan.epassport.modules.bindphone.view.BindPhoneActivity;
import com.meituan.epassport.modules.bindphone.view.RebindPhoneActivity;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.LogoutResult;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.RefreshToken;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.login.view.LoginActivity;
import com.meituan.epassport.modules.password.view.FindPassWordActivity;
import com.meituan.epassport.modules.password.view.V2FindPasswordActivity;
import com.meituan.epassport.modules.reset.account.ChangeAccountActivity;
import com.meituan.epassport.modules.reset.password.ChangePwdActivity;
import com.meituan.epassport.modules.signup.view.SignUpActivity;
import com.meituan.epassport.network.ApiResponseTransformers;
import com.meituan.epassport.network.BizApiSubscriber;
import com.meituan.epassport.network.EpassportHosts;
import com.meituan.epassport.network.errorhanding.BizApiException;
import com.meituan.epassport.network.errorhanding.ErrorHandler;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.plugins.callbacks.FinishRegisterCallback;
import com.meituan.epassport.plugins.callbacks.PluginRegistry;
import com.meituan.epassport.plugins.callbacks.RegisterCallback;
import com.meituan.epassport.plugins.callbacks.UiCallback;
import com.meituan.epassport.plugins.callbacks.ValidateCallback;
import com.meituan.epassport.plugins.datasource.UserDataSource;
import com.meituan.epassport.theme.BizThemeManager;
import com.meituan.epassport.theme.EPassportTheme;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.track.TrackAdapter;
import com.meituan.epassport.utils.AESUtil;
import com.meituan.epassport.utils.AccountStore;
import com.meituan.epassport.utils.ObservableUtil;
import com.meituan.epassport.utils.EpassportPrint;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Func1;

/**
 * Only one instance exists per process, obtained through getInstance. Its settings fields are
 * plain and unsynchronized; only the token-refresh throttle is guarded, by lock.
 */
public class EPassportSDK {
    /** Set by the account component's members injector (DaggerAccountComponent). */
    com.meituan.epassport.network.restfulapi.EPassportApi mEPassportApi;

    /**
     * Log tag, used when an asynchronous token refresh fails.
     */
    public static final String TAG = "EPassportSDK";
    /**
     * Minimum number of seconds between two refresh requests started by asyncRefreshToken.
     * getToken may ask for a refresh far more often than this.
     */
    private static final int MIN_INTERVAL = 5;

    static {
        PaladinResources.a("46a9f76c77c7a9a214aa99b0192e7715");
    }

    /**
     * Stored only; setTestTracker and isTestTracker are its sole accessors in this class.
     */
    private boolean isTestTracker;
    /**
     * Stored and returned as given by setScanUri; nothing in this class reads it.
     */
    private Uri scanUri;
    /**
     * Request fields for accountLogin. It is a field rather than a local so the captcha retry can
     * add captcha_v_token and captcha_code to the same login fields and send them again.
     */
    private Map<String, String> mAccountLoginMap = new HashMap<>();
    /**
     * Request fields for mobileLogin, reused by its captcha retry in the same way as the account
     * login map.
     */
    private Map<String, String> mMobileLoginMap = new HashMap<>();
    /**
     * False by default. When true, accountLogin also records login history and saves the entered
     * login info.
     */
    private boolean isShowKeepPassword = false;
    /**
     * Stored and returned only; no login or screen start in this class reads it.
     */
    private int thirdBindType;
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance to another thread.
     */
    private static volatile EPassportSDK mInstance;
    /**
     * Application context stored by install, or whatever setContext last supplied. loginInterval
     * and logout use it for background user cleanup, so both depend on it being set.
     */
    private Context mContext;
    /**
     * Stored and returned only; the lane routing itself is configured by setLaneEnv, not by this
     * field.
     */
    private String swimlane;
    private TrackAdapter mTrackAdapter;
    /**
     * 0 until setAccountLoginLayout is called, meaning no custom account-login layout was
     * supplied.
     */
    @LayoutRes
    private int mAccountLoginLayoutId = 0;
    /**
     * Guards the read-compare-write of lastRefreshTime in asyncRefreshToken, so two concurrent
     * callers cannot both pass the interval check and each start a refresh.
     */
    private final Object lock = new Object();

    /**
     * Private so that getInstance is the only way to obtain the SDK.
     */
    private EPassportSDK() {
    }

    /**
     * The first, unlocked null check keeps calls after creation lock-free. The second check,
     * inside the lock, stops two threads that both saw null from each creating an instance.
     */
    public static EPassportSDK getInstance() {
        if (mInstance == null) {
            synchronized (EPassportSDK.class) {
                if (mInstance == null) {
                    mInstance = new EPassportSDK();
                }
            }
        }
        return mInstance;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Replaces the context stored by install. Later background cleanup in loginInterval and logout
     * uses whichever context was set last.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    public String getSwimlane() {
        return swimlane;
    }

    public void setSwimlane(String swimlane) {
        this.swimlane = swimlane;
    }

    public boolean isShowKeepPassword() {
        return isShowKeepPassword;
    }

    public void setTrackAdapter(TrackAdapter adapter) {
        mTrackAdapter = adapter;
    }

    public TrackAdapter getTrackAdapter() {
        return mTrackAdapter;
    }

    public int getThirdBindType() {
        return thirdBindType;
    }

    public void setThirdBindType(int thirdBindType) {
        this.thirdBindType = thirdBindType;
    }

    public Uri getScanUri() {
        return scanUri;
    }

    public void setScanUri(Uri scanUri) {
        this.scanUri = scanUri;
    }

    public void setTestTracker(boolean isTestTracker) {
        this.isTestTracker = isTestTracker;
    }

    public boolean isTestTracker() {
        return isTestTracker;
    }

    /**
     * Besides setting the flag read by accountLogin, this also sets the agreement-checked state on
     * ThemeHolder.theme, so a theme must already be installed.
     */
    public void showKeepPassword(boolean isShowKeepPassword) {
        this.isShowKeepPassword = isShowKeepPassword;
        ThemeHolder.theme.setAgreementChecked(this.isShowKeepPassword);
    }

    /**
     * Order matters here. The application context is stored before AESUtil derives its key from
     * it, and the theme is published to both ThemeHolder and BizThemeManager before params are
     * initialized. Only the application context is kept, so passing an Activity does not hold that
     * Activity.
     */
    @Deprecated
    public void install(@NonNull Context context, @NonNull EPassportTheme theme, @NonNull IRequiredParams params) {
        EpassportManager.context = context.getApplicationContext();
        V2SdkDelegate.application = context.getApplicationContext();
        EpassportPrint.LOG_DEBUG = params.getLogDebug();
        mContext = context.getApplicationContext();
        AESUtil.key = AESUtil.installSeed(mContext);

        ThemeHolder.theme = theme;
        BizThemeManager.THEME = theme;
        // The fingerprint and uuid observables read the params from here; EPassportManager then
        // sets the account params of this SDK version.
        AsyncFetchParam.getInstance().setParamInterface(params);
        EPassportManager.getInstance().init(params);
        EpassportManager.getInstance().registerYodaPlugin();
    }

    /**
     * Builds a default theme with register, guide, account login and SMS enabled. Its left click
     * listener opens signUp. The method then delegates to the theme-taking install.
     */
    public void install(@NonNull Context context, @NonNull IRequiredParams params) {
        install(context, new EPassportTheme.Builder()
                .setShowRegister(true)
                .setStatusColor(R.color.epassport_unchecked)
                .setButtonBackground(PaladinResources.a(R.drawable.epassport_default_btn_bg))
                .setStyleRes(R.style.AppCompatThemeActionBar)
                .setTitleRes(R.string.epassport_free_register)
                .setGuideEnabled(true)
                .setAccountLoginEnabled(true)
                .setSmsEnabled(true)
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EPassportSDK.getInstance().signUp(v.getContext());
                    }
                })
                .build(),
                params);
    }

    /**
     * Updates only the debug-log flag and re-runs EPassportManager.init. The theme, context, AES
     * key and the params object given to AsyncFetchParam keep their install-time values.
     */
    public void refreshRequiredParams(IRequiredParams params) {
        EpassportPrint.LOG_DEBUG = params.getLogDebug();
        EPassportManager.getInstance().init(params);
    }

    /**
     * @param context 调用上下文
     */
    @Deprecated
    public void login(@NonNull Context context) {
        // Each login and customLogin overload routes to loginInterval. The default NEW_TASK |
        // CLEAR_TASK flags start LoginActivity as the root of a fresh task, replacing the
        // Activities the task held.
        loginInterval(context, LoginActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK, null);
    }

    /**
     * @param context       调用上下文
     * @param loginCallback 登录回调
     */
    @Deprecated
    public void login(@NonNull Context context, @NonNull ILoginCallback loginCallback) {
        loginInterval(context, LoginActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK, loginCallback);
    }

    /**
     * @param context 调用上下文
     * @param flag    指定Activity的启动模式
     */
    @Deprecated
    public void login(@NonNull Context context, int flag) {
        // A flag of -1 adds no launch flags at all; any other value is added as given.
        loginInterval(context, LoginActivity.class, flag, null);
    }

    /**
     * @param context       调用上下文
     * @param flag          指定Activity的启动模式
     * @param loginCallback 登录回调
     */
    @Deprecated
    public void login(@NonNull Context context, int flag, @NonNull ILoginCallback loginCallback) {
        loginInterval(context, LoginActivity.class, flag, loginCallback);
    }

    /**
     * @param context       调用上下文
     * @param activityClass 应用自定义的LoginActivity
     * @param loginCallback 登录回调
     */
    @Deprecated
    public void customLogin(@NonNull Context context,
                            @NonNull Class<? extends FragmentActivity> activityClass,
                            int flag,
                            @NonNull ILoginCallback loginCallback) {
        // A custom Activity goes through the same local logout steps in loginInterval as the
        // built-in LoginActivity.
        loginInterval(context, activityClass, flag, loginCallback);
    }

    /**
     * @param context       调用上下文
     * @param activityClass 应用自定义的LoginActivity
     * @param flag          指定Activity的启动模式
     */
    @Deprecated
    public void customLogin(@NonNull Context context,
                            @NonNull Class<? extends FragmentActivity> activityClass,
                            int flag) {
        loginInterval(context, activityClass, flag, null);
    }

    /**
     * Logs the current user out locally before showing the login screen. A non-null callback is
     * handed to AccountGlobal, stored account data is cleared on the calling thread, and the
     * added-user list is cleared on a new thread via mContext, so install must have run. The
     * Intent carries Behavior=0.
     */
    @Deprecated
    private void loginInterval(Context context,
                               @NonNull Class<? extends Activity> activityClass,
                               int flag,
                               ILoginCallback loginCallback) {

        if (loginCallback != null) {
            AccountGlobal.INSTANCE.initLoginCallback(loginCallback);
        }
        // 点击登录时一定要清空当前的用户信息。
        AccountStore.clearAccount(context);
        // Runs off the calling thread, matching the WorkerThread mark on clearAddAccount, which
        // wraps the same call. The login Activity may therefore start before the user list is
        // cleared.
        new Thread(() -> UserDataSource.getInstance().clearUsers(mContext)).start();
        Intent intent = new Intent(context, activityClass);
        Bundle mBundle = new Bundle();
        mBundle.putInt("Behavior", 0);
        intent.putExtras(mBundle);
        if (flag != -1) {
            intent.addFlags(flag);
        }
        context.startActivity(intent);
    }

    /**
     * Shared by the start*Activity methods. A flag of -1 leaves the Intent's flags untouched; any
     * other value is applied with setFlags. Because the Intent is new and has no flags yet,
     * setting and adding give the same result. Callers add any extras themselves.
     */
    @NonNull
    private Intent createIntent(@NonNull Context context,
                                Class<? extends Activity> activityClass,
                                int flag) {
        Intent intent = new Intent(context, activityClass);
        if (flag != -1) {
            intent.setFlags(flag);
        }
        return intent;
    }


    /**
     * @param context 调用上下文
     */
    @Deprecated
    public void startLoginActivity(@NonNull Context context) {
        // Delegates with -1, so EPassportLoginActivity starts without flags.
        startLoginActivity(context, -1);
    }

    /**
     * @param context 调用上下文
     * @param flag    指定Activity的启动模式
     */
    @Deprecated
    public void startLoginActivity(@NonNull Context context, int flag) {
        context.startActivity(createIntent(context, EPassportLoginActivity.class, flag));
    }

    /**
     * @param context 调用上下文
     */
    public void startLoginActivityV2(@NonNull Context context) {
        // From a non-Activity context, Android needs FLAG_ACTIVITY_NEW_TASK to start an Activity,
        // which only the flag-taking overload can supply.
        context.startActivity(createIntent(context, EPassportLoginActivityV2.class, -1));
    }

    /**
     * @param context 调用上下文
     * @param flag    指定Activity的启动模式
     */
    public void startLoginActivityV2(@NonNull Context context, int flag) {
        context.startActivity(createIntent(context, EPassportLoginActivityV2.class, flag));
    }

    /**
     * 跳转注册页面
     *
     * @param context 调用上下文
     */
    public void startRegisterActivity(@NonNull Context context) {
        // Uses -1 for the flag, so EPassportRegisterActivity starts with default launch behavior.
        startRegisterActivity(context, -1);
    }

    /**
     * 跳转注册页面
     *
     * @param context 调用上下文
     * @param flag    指定Activity的启动模式
     */
    public void startRegisterActivity(@NonNull Context context, int flag) {
        context.startActivity(createIntent(context, EPassportRegisterActivity.class, flag));
    }

    /**
     * 跳转新的注册页面
     *
     * @param context 调用上下文
     */
    public void startNewSignUpActivity(@NonNull Context context) {
        // There is no flag overload for this screen; it always starts with default launch
        // behavior.
        context.startActivity(createIntent(context, EPassportSignUpActivity.class, -1));
    }

    /**
     * 跳转子账号注册页
     *
     * @param context 调用上下文
     */
    public void startRegisterSubAccActivity(@NonNull Context context) {
        // Uses -1 for the flag, leaving the Intent's flags unset.
        startRegisterSubAccActivity(context, -1);
    }

    /**
     * 跳转子账号注册页
     *
     * @param context 调用上下文
     * @param flag    指定Activity的启动模式
     */
    public void startRegisterSubAccActivity(@NonNull Context context, int flag) {
        context.startActivity(createIntent(context, EPassportRegisterSubAccountActivity.class, flag));
    }

    /**
     * 跳转子账号修改页
     *
     * @param context     调用上下文
     * @param subAccountId 子账号的Id
     */
    public void startModifySubAccActivity(@NonNull Context context, String subAccountId) {
        // Uses -1 for the flag and forwards subAccountId unchanged, null included.
        startModifySubAccActivity(context, -1, subAccountId);
    }

    /**
     * 跳转子账号修改页
     *
     * @param context     调用上下文
     * @param flag        指定Activity的启动模式
     * @param subAccountId 子账号的Id
     */
    public void startModifySubAccActivity(@NonNull Context context, int flag, String subAccountId) {
        Intent intent = createIntent(context, EPassportModifySubAccountActivity.class, flag);
        // The id travels as an extra under InterCodeHelper.subAccountIdKey. A null id is stored as
        // a null extra rather than being left out.
        intent.putExtra(InterCodeHelper.subAccountIdKey, subAccountId);
        context.startActivity(intent);
    }

    /**
     * 修改密码
     *
     * @param context 调用上下文
     */
    public void startModifyPasswordActivity(@NonNull Context context) {
        // Uses -1 for the flag, so the password screen starts with default launch behavior.
        startModifyPasswordActivity(context, -1);
    }

    /**
     * 修改密码
     *
     * @param context 调用上下文
     * @param flag    指定Activity的启动模式
     */
    public void startModifyPasswordActivity(@NonNull Context context, int flag) {
        context.startActivity(createIntent(context, EPassportModifyPasswordActivity.class, flag));
    }

    /**
     * 修改账号
     *
     * @param context 调用上下文
     */
    public void startModifyAccountActivity(@NonNull Context context) {
        // Uses -1 for the flag. modifyAccount opens the older ChangeAccountActivity instead.
        startModifyAccountActivity(context, -1);
    }

    /**
     * 修改账号
     *
     * @param context 调用上下文
     * @param flag    指定Activity的启动模式
     */
    public void startModifyAccountActivity(@NonNull Context context, int flag) {
        context.startActivity(createIntent(context, EPassportModifyAccountActivity.class, flag));
    }

    /**
     * 修改名字
     *
     * @param context 调用上下文
     * @param flag    指定Activity的启动模式
     */
    public void startModifyNameActivity(@NonNull Context context, int flag) {
        // Unlike the other screens, this one has no overload without a flag; pass -1 to leave the
        // flags unset.
        context.startActivity(createIntent(context, EPassportModifyNameActivity.class, flag));
    }

    /**
     * 进入外卖身份验证页面
     *
     * @param context 调用上下文
     */
    public void startWaiMaiVerifyActivity(@NonNull Context context) {
        // Uses -1 for the flag, leaving the Intent's flags unset.
        startWaiMaiVerifyActivity(context, -1);
    }

    /**
     * 进入外卖身份验证页面
     *
     * @param context 调用上下文
     * @param flag    指定Activity的启动模式
     */
    public void startWaiMaiVerifyActivity(@NonNull Context context, int flag) {
        context.startActivity(createIntent(context, EPassportWaiMaiVerifyActivity.class, flag));
    }

    /**
     * app扫码登录
     *
     * @param context 调用上下文
     */
    public void startAppScanActivity(@NonNull Context context) {
        // Uses -1 for the flag; the scan screen then starts in the caller's task.
        startAppScanActivity(context, -1);
    }

    /**
     * app扫码登录
     *
     * @param context 调用上下文
     * @param flag    指定Activity的启动模式
     */
    public void startAppScanActivity(@NonNull Context context, int flag) {
        context.startActivity(createIntent(context, EPassportScanQRActivity.class, flag));
    }

    /**
     * With no stored token, this reports the not-logged-in text and sends no request. Otherwise
     * the server logout runs on the io scheduler. Local account data is cleared only after a
     * successful response, so a failed request leaves the user logged in locally.
     */
    public void logout(@NonNull Context context, @NonNull final ILogoutCallback logoutCallback) {
        if (TextUtils.isEmpty(AccountStore.getAccountToken(context))) {
            logoutCallback.onLogoutFailure(StringUtils.getString(R.string.epassport_login_unlogin));
            return;
        }
        EPassportApiClient.getInstance().logout()
                .compose(ApiResponseTransformers.<LogoutResult>dataTransformer())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .filter(new Func1<LogoutResult, Boolean>() {
                    @Override
                    public Boolean call(LogoutResult logoutResult) {
                        if (ThemeHolder.theme.isAccountLoginEnabled()) {
                            clearAddAccount(mContext);
                        }
                        return true;
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BizApiSubscriber<LogoutResult>(context) {

                    @Override
                    protected void onSuccess(LogoutResult response) {
                        // Clearing waits for the server's confirmation, so getToken keeps
                        // returning the old token until this point.
                        AccountStore.clearAccount(context);
                        logoutCallback.onLogoutSuccess();
                    }

                    @Override
                    protected void onFailure(BizApiException e) {
                        // Shows the server-provided message when there is one, otherwise the
                        // generic logout-failed text.
                        logoutCallback.onLogoutFailure(
                                e.getShowMessage(StringUtils.getString(R.string.epassport_logout_failed)));
                    }
                });
    }

    /**
     * 跳转注册页面
     *
     * @param context 调用上下文
     */
    public void signUp(@NonNull Context context) {
        // Nothing starts while AccountGlobal has no account params, which install sets up through
        // EPassportManager. In that case the call returns silently.
        if (AccountGlobal.INSTANCE.getAccountParams() != null) {
            context.startActivity(new Intent(context, SignUpActivity.class));
        }
    }

    /**
     * @param context        调用上下文
     * @param iSignUpCallback 注册回调
     */
    public void signUp(@NonNull Context context, ISignUpCallback iSignUpCallback) {

        // The first non-null callback wins: a later one is ignored while AccountGlobal still holds
        // a sign-up callback.
        if (iSignUpCallback != null && AccountGlobal.INSTANCE.getSignUpCallback() == null) {
            AccountGlobal.INSTANCE.initSignUpCallback(iSignUpCallback);
        }

        signUp(context);
    }

    public void signUp(@NonNull Context context,FinishRegisterCallback finishRegisterCallback){
        // Passed to PluginRegistry without a null check, before the same AccountParams guard in
        // signUp applies.
        PluginRegistry.getInstance().setFinishRegisterCallback(finishRegisterCallback);
        signUp(context);
    }

    /**
     * 修改账号
     *
     * @param context 调用上下文
     */
    public void modifyAccount(@NonNull Context context) {
        // Starts the older ChangeAccountActivity with no flags; startModifyAccountActivity opens
        // EPassportModifyAccountActivity instead.
        context.startActivity(new Intent(context, ChangeAccountActivity.class));
    }

    /**
     * 修改密码
     *
     * @param context 调用上下文
     */
    public void modifyPassword(@NonNull Context context) {
        // Starts the older ChangePwdActivity with no flags; startModifyPasswordActivity opens
        // EPassportModifyPasswordActivity instead.
        context.startActivity(new Intent(context, ChangePwdActivity.class));
    }


    /**
     * 忘记账号
     *
     * @param context 调用上下文
     */
    @Deprecated
    public void forgetAccount(@NonNull Context context) {
        // In FindPassWordActivity, launch_type 1 selects this flow; forgetAccAndPwd passes 2 and
        // forgetTenant passes 3.
        Intent intent = new Intent(context, FindPassWordActivity.class);
        intent.putExtra("launch_type", 1);
        context.startActivity(intent);
    }

    /**
     * 忘记账号
     *
     * @param context 调用上下文
     * @param callback 找回密码成功的回调
     */
    @Deprecated
    public void forgetAccount(@NonNull Context context, IForgotCallback callback) {
        // The callback is stored before the screen starts, so it is in place when the flow reports
        // success.
        setForgotCallback(callback);
        forgetAccount(context);
    }

    /**
     * 忘记账号和密码
     *
     * @param context 调用上下文
     */
    @Deprecated
    public void forgetAccAndPwd(@NonNull Context context) {
        Intent intent = new Intent(context, FindPassWordActivity.class);
        intent.putExtra("launch_type", 2);
        context.startActivity(intent);
    }

    /**
     * 忘记账号和密码
     *
     * @param context 调用上下文
     * @param callback 找回密码成功的回调
     */
    @Deprecated
    public void forgetAccAndPwd(@NonNull Context context, IForgotCallback callback) {
        setForgotCallback(callback);
        forgetAccAndPwd(context);
    }

    /**
     * 设置找回密码回调
     *
     * @param callback 找回密码成功的回调
     */
    public void setForgotCallback(IForgotCallback callback) {
        // A null callback is ignored and the previous one kept. A non-null one always replaces it,
        // unlike the sign-up and bind-phone callbacks, which keep the first one registered.
        if (callback != null) {
            AccountGlobal.INSTANCE.mIForgotCallback = callback;
        }
    }

    /**
     * @param context 调用上下文
     */
    @Deprecated
    public void forgetTenant(@NonNull Context context) {
        Intent intent = new Intent(context, FindPassWordActivity.class);
        intent.putExtra("launch_type", 3);
        // From a FragmentActivity, the screen starts for a result with request code 1, so that
        // Activity's onActivityResult sees it finish. Any other context starts it without a
        // result.
        if (context instanceof FragmentActivity) {
            ((FragmentActivity) context).startActivityForResult(intent, 1);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * 忘记账号和密码
     *
     * @param context 调用上下文
     */
    public void v2ForgetAccountAndPassword(@NonNull Context context) {
        // The v2 flows pass launch_type 1 for password, 2 for account and password, and 3 for
        // tenant, all through v2ForgetPassword.
        v2ForgetPassword(context, 2);
    }

    /**
     * 忘记账号和密码
     *
     * @param context 调用上下文
     * @param callback 找回密码成功的回调
     */
    public void v2ForgetAccountAndPassword(@NonNull Context context, IForgotCallback callback) {
        setForgotCallback(callback);
        v2ForgetPassword(context, 2);
    }

    /**
     * 忘记密码
     *
     * @param context 调用上下文
     */
    public void forgetPassword(@NonNull Context context) {
        // launch_type 1 with V2FindPasswordActivity, so the same preconditions as v2ForgetPassword
        // apply.
        v2ForgetPassword(context, 1);
    }

    /**
     * 忘记密码
     *
     * @param context 调用上下文
     * @param callback 找回密码成功的回调
     */
    public void forgetPassword(@NonNull Context context, IForgotCallback callback) {
        setForgotCallback(callback);
        v2ForgetPassword(context, 1);
    }

    /**
     * 忘记登录户名
     *
     * @param context 调用上下文
     */
    public void v2ForgetTenant(@NonNull Context context) {
        // launch_type 3, the same value the older forgetTenant passes to FindPassWordActivity.
        v2ForgetPassword(context, 3);
    }

    /**
     * 忘记登录户名
     * @param context 调用上下文
     * @param callback 找回密码成功的回调
     */
    public void v2ForgetTenant(@NonNull Context context, IForgotCallback callback) {
        setForgotCallback(callback);
        v2ForgetPassword(context, 3);
    }

    /**
     * Starts V2FindPasswordActivity for a result with request code 100, and only when context is a
     * FragmentActivity. With any other context nothing starts and no error is reported.
     */
    public void v2ForgetPassword(@NonNull Context context, int launch_type) {
        Intent intent = new Intent(context, V2FindPasswordActivity.class);
        intent.putExtra("launch_type", launch_type);
        if (context instanceof FragmentActivity) {
            ((FragmentActivity) context).startActivityForResult(intent, 100);
        }
    }

    /**
     * A null callback is replaced with a default RegisterCallback, so PluginRegistry always holds
     * one before AddAccountActivity starts.
     */
    public void addAccount(@NonNull Context context, RegisterCallback registerCallback) {
        if (registerCallback == null) {
            registerCallback = new RegisterCallback();
        }
        getInstance().registerEpassportAccountaddHook(registerCallback);
        context.startActivity(new Intent(context, AddAccountActivity.class));
    }

    /**
     * 绑定手机号
     *
     * @param context 调用上下文
     */
    public rx.Subscription bindPhoneV2(@NonNull final Context context) {
        // Fetches the current account info first and stores it in AccountGlobal before the screen
        // opens, so EPassportBindPhoneActivity starts with it available. The returned Subscription
        // lets the caller unsubscribe, which also drops the pending screen start.
        rx.Subscription jSubscription = EPassportApiClient.getInstance().getCurrentAccountInfo()
                .compose(ApiResponseTransformers.<BizInfoResult>dataTransformer())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    AccountGlobal.INSTANCE.setBindPhoneData(result);
                    int bindMobile = result.getBindMobile();
                    Intent intent = new Intent(context, EPassportBindPhoneActivity.class);
                    // When bindMobile is 1, the intercode, the phone and bindedAccountKey=true go
                    // along as extras. Any other value opens the same screen with no extras.
                    if (bindMobile == 1) {
                        intent.putExtra(InterCodeHelper.interCodeKey, result.getIntercode());
                        intent.putExtra(InterCodeHelper.phoneNumKey, result.getPhone());
                        intent.putExtra(InterCodeHelper.bindedAccountKey, true);
                    }
                    context.startActivity(intent);
                },throwable -> {
                    // Only ServerException errors reach the user, as a toast with the server
                    // message. Other errors, such as network failures, end the chain without any
                    // feedback.
                    if(throwable instanceof ServerException){
                        ToastUtils.show(context.getApplicationContext(),((ServerException)throwable).message);
                    }
                });
        return jSubscription;
    }

    /**
     * 绑定手机号
     *
     * @param context 调用上下文
     * @deprecated 使用 {@link EPassportSDK#bindPhoneV2(Context context)}
     */
    @Deprecated
    public rx.Subscription bindPhone(@NonNull final Context context) {
        // When bindMobile is 1, RebindPhoneActivity opens with the current intercode and phone;
        // any other value opens BindPhoneActivity. Either way, the account info is stored in
        // AccountGlobal first.
        return EPassportApiClient.getInstance().getCurrentAccountInfo()
                .compose(ApiResponseTransformers.<BizInfoResult>dataTransformer())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BizApiSubscriber<BizInfoResult>(context) {
                    @Override
                    protected void onSuccess(final BizInfoResult accountResult) {
                        AccountGlobal.INSTANCE.setBindPhoneData(accountResult);
                        if (accountResult.getBindMobile() == 1) {
                            Intent intent = new Intent(context, RebindPhoneActivity.class);
                            intent.putExtra(InterCodeHelper.interCodeKey, accountResult.getIntercode());
                            intent.putExtra(InterCodeHelper.phoneNumKey, accountResult.getPhone());
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, BindPhoneActivity.class);
                            context.startActivity(intent);
                        }

                    }

                    @Override
                    protected void onFailure(BizApiException e) {
                        //TODO 绑定手机失败处理
                    }
                });


    }


    /**
     * 绑定手机号
     *
     * @param context      调用上下文
     * @param callback     绑定手机号回调
     * @param backCallback 点击返回时的回调
     */
    public rx.Subscription bindPhone(@NonNull Context context,
                          IBindPhoneCallback callback,
                          IBackPressedCallback backCallback) {
        // As with signUp, each callback is stored only while AccountGlobal holds none of that
        // kind, so the first registration is kept.
        if (callback != null && AccountGlobal.INSTANCE.getBindPhoneCallback() == null) {
            AccountGlobal.INSTANCE.initBindPhoneCallback(callback);
        }

        if (backCallback != null && AccountGlobal.INSTANCE.getBackPressedCallback() == null) {
            AccountGlobal.INSTANCE.initBackPressedCallback(backCallback);
        }

        // Delegates to the deprecated bindPhone, so BindPhoneActivity or RebindPhoneActivity
        // opens, not EPassportBindPhoneActivity.
        return bindPhone(context);
    }

    /**
     * 账号登录
     */
    public rx.Subscription accountLogin(final FragmentActivity activity,
                             final AccountLoginInfo accountLoginInfo,
                             final ILoginCallback loginCallback) {
        // The map is an instance field reused across calls, so clearing it drops captcha fields
        // left from an earlier attempt.
        mAccountLoginMap.clear();

        if (loginCallback != null) {
            AccountGlobal.INSTANCE.initLoginCallback(loginCallback);
        }

        // appendParams supplies the identify and extra strings, which are written into the shared
        // AccountParams as custom tag and data before the login request is created.
        rx.Subscription jSubscription = ObservableUtil.appendParams(new rx.functions.Func2<String, String, rx.Observable<BizApiResponse<User>>>() {
            @Override
            public rx.Observable<BizApiResponse<User>> call(String identify, String extra) {
                AccountParams accountParams = AccountGlobal.INSTANCE.getAccountParams();
                accountParams.setCustomTag(identify);
                accountParams.setCustomData(extra);
                mAccountLoginMap.put("login", accountLoginInfo.getLogin().toString());
                mAccountLoginMap.put("password", accountLoginInfo.getPassword().toString());
                mAccountLoginMap.put("part_type", accountLoginInfo.getPartType() + "");
                mAccountLoginMap.put("part_key", accountLoginInfo.getPartKey() + "");
                mAccountLoginMap.put("remember_password", accountLoginInfo.getRememberPwd() + "");
                // Non-string fields are concatenated with an empty string so they fit the
                // String-to-String map.
                return EPassportApiClient.getInstance().loginWithAccount(mAccountLoginMap);
            }
        })
                .compose(ApiResponseTransformers.<User>passThroughTransformer())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorResumeNext(new Func1<Throwable, rx.Observable<? extends BizApiResponse<User>>>() {
                    // observeOn the main thread comes before this handler, so the captcha handling
                    // that receives the activity runs on the main thread.
                    @Override
                    public rx.Observable<? extends BizApiResponse<User>> call(Throwable throwable) {
                        // On an error, ErrorHandler.retryOnCaptchaErrorInActivity receives the
                        // activity and a retry function. That function adds the captcha code and
                        // verification token to the same map and resends the login on the io
                        // scheduler.
                        return ErrorHandler.retryOnCaptchaErrorInActivity(throwable, activity, 1, new rx.functions.Func2<String, String, rx.Observable<BizApiResponse<User>>>() {
                            @Override
                            public rx.Observable<BizApiResponse<User>> call(String captha_code, String captcha_v_token) {
                                mAccountLoginMap.put("captcha_v_token", captcha_v_token);
                                mAccountLoginMap.put("captcha_code", captha_code);
                                return EPassportApiClient.getInstance().loginWithAccount(mAccountLoginMap)
                                        .compose(ApiResponseTransformers.<User>passThroughTransformer())
                                        .subscribeOn(rx.schedulers.Schedulers.io());
                            }
                        });
                    }
                }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BizApiSubscriber<BizApiResponse<User>>(activity) {

                    @Override
                    protected void onSuccess(BizApiResponse<User> userBizApiResponse) {
                        // passThroughTransformer keeps the whole BizApiResponse, so the User is
                        // read through getData. The user is saved on every success; login history
                        // and the entered AccountLoginInfo are saved only when isShowKeepPassword
                        // is true.
                        User user = userBizApiResponse.getData();
                        AccountStore.saveUser(activity, user);
                        if (isShowKeepPassword) {
                            AccountStore.addLoginHistory(activity, user.getLogin());
                            AccountStore.saveLoginInfo(activity, accountLoginInfo);
                        }
                        // With a null loginCallback, a success shows up only in AccountStore and a
                        // failure is not reported to the caller.
                        if (loginCallback != null) {
                            loginCallback.onLoginSuccess(activity, user);
                        }
                    }

                    @Override
                    protected void onFailure(BizApiException e) {
                        if (loginCallback != null) {
                            loginCallback.onLoginFailure(activity, e);
                        }
                    }
                });


        // The caller can unsubscribe, for example when the activity is destroyed mid-request, so
        // no callback reaches a finished screen.
        return jSubscription;
    }

    /**
     * 手机号登录
     */
    public rx.Subscription mobileLogin(final FragmentActivity activity,
                            final MobileLoginInfo mobileLoginInfo,
                            final ILoginCallback loginCallback) {
        // Clearing first drops the captcha fields from any earlier mobile attempt kept in this
        // shared map.
        mMobileLoginMap.clear();
        if (loginCallback != null) {
            AccountGlobal.INSTANCE.initLoginCallback(loginCallback);
        }

        rx.Subscription jSubscription = ObservableUtil.appendParams(new rx.functions.Func2<String, String, rx.Observable<BizApiResponse<User>>>() {
            @Override
            public rx.Observable<BizApiResponse<User>> call(String identify, String extra) {
                AccountParams accountParams = AccountGlobal.INSTANCE.getAccountParams();
                accountParams.setCustomTag(identify);
                accountParams.setCustomData(extra);
                // The request sends mobile, sms_code, intercode and part_type; the captcha retry
                // below adds its two fields to this same map.
                mMobileLoginMap.put("mobile", mobileLoginInfo.getMobile().toString());
                mMobileLoginMap.put("sms_code", mobileLoginInfo.getSmsCode().toString());
                mMobileLoginMap.put("intercode", mobileLoginInfo.getInterCode() + "");
                mMobileLoginMap.put("part_type", mobileLoginInfo.getPartType() + "");
                return EPassportApiClient.getInstance().loginWithMobile(mMobileLoginMap);
            }
        })
                .compose(ApiResponseTransformers.<User>passThroughTransformer())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorResumeNext(new Func1<Throwable, rx.Observable<? extends BizApiResponse<User>>>() {
                    @Override
                    public rx.Observable<? extends BizApiResponse<User>> call(Throwable throwable) {
                        return ErrorHandler.retryOnCaptchaErrorInActivity(throwable, activity, 1, new rx.functions.Func2<String, String, rx.Observable<BizApiResponse<User>>>() {
                            @Override
                            public rx.Observable<BizApiResponse<User>> call(String captha_code, String captcha_v_token) {
                                mMobileLoginMap.put("captcha_v_token", captcha_v_token);
                                mMobileLoginMap.put("captcha_code", captha_code);
                                return EPassportApiClient.getInstance().loginWithMobile(mMobileLoginMap)
                                        .compose(ApiResponseTransformers.<User>passThroughTransformer()).subscribeOn(rx.schedulers.Schedulers.io());
                            }
                        });
                    }
                }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BizApiSubscriber<BizApiResponse<User>>(activity) {

                    @Override
                    protected void onSuccess(BizApiResponse<User> response) {
                        User user = response.getData();
                        AccountStore.saveUser(activity, user);
                        // Unlike accountLogin, login history is recorded on every successful
                        // mobile login, whatever isShowKeepPassword says, and no login info is
                        // saved.
                        AccountStore.addLoginHistory(activity, user.getLogin());
                        if (loginCallback != null) {
                            loginCallback.onLoginSuccess(activity, user);
                        }
                    }

                    @Override
                    protected void onFailure(BizApiException e) {
                        if (loginCallback != null) {
                            loginCallback.onLoginFailure(activity, e);
                        }
                    }
                });
        return jSubscription;
    }


    /**
     * 获取当前登录的用户信息
     *
     * @param context 调用上下文
     * @return 当前登录的用户信息
     */
    public User getUser(@NonNull Context context) {
        // Reads from AccountStore only; no request is made.
        return AccountStore.getUser(context);
    }


    /**
     * 获取用户Token
     *
     * @param context 调用上下文
     * @return token
     */
    public String getToken(@NonNull Context context) {
        // Times are in seconds. A refresh starts only strictly between the stored refresh time and
        // expiry time: with refreshIn 1000 and expireIn 2000, now 1500 triggers one, while 900 or
        // 2000 do not. The returned token is the one stored now, because the refresh saves its
        // result later.
        long now = System.currentTimeMillis() / 1000L;
        if (now > AccountStore.getRefreshIn2(context) && now < AccountStore.getExpireIn2(context)) {
            asyncRefreshToken(context);
        }
        return AccountStore.getAccountToken(context);
    }

    /**
     * Returns without sending when either the access token or the refresh token is empty. Success
     * saves the new tokens through AccountStore.saveRefreshToken. Both outcomes reset
     * lastRefreshTime to 0, so the next due refresh is not throttled.
     */
    private void asyncRefreshToken(Context context) {
        final String token = AccountStore.getAccountToken(context);
        final String refreshToken = AccountStore.getRefreshToken2(context);
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(refreshToken)) {
            return;
        }
        int now = (int) (System.currentTimeMillis() / 1000L);

        // 两次刷新间隔不足MIN_INTERVAL秒时不再发起
        synchronized (lock) {
            // A value of 0 skips the check. With lastRefreshTime at 100, a call at 103 returns,
            // since 3 < 5, while a call at 105 proceeds and records 105.
            if (lastRefreshTime != 0) {
                if (now - lastRefreshTime < MIN_INTERVAL) {
                    return;
                }
            }
            lastRefreshTime = now;
        }
        ObservableUtil.appendParams(new rx.functions.Func2<String, String, rx.Observable<BizApiResponse<RefreshToken>>>() {
            @Override
            public rx.Observable<BizApiResponse<RefreshToken>> call(String identify, String extra) {
                AccountParams accountParams = AccountGlobal.INSTANCE.getAccountParams();
                accountParams.setCustomTag(identify);
                accountParams.setCustomData(extra);
                Map<String, String> map = new HashMap<>();
                // Tokens are read again here instead of reusing the values checked above, so the
                // request carries whatever AccountStore holds when the observable is subscribed.
                map.put("access_token", AccountStore.getAccountToken(context));
                map.put("refresh_token", AccountStore.getRefreshToken2(context));
                return EPassportApiClient.getInstance()
                        .refreshToken(map);
            }
        })
                .compose(ApiResponseTransformers.<RefreshToken>dataTransformer())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BizApiSubscriber<RefreshToken>(context) {

                    @Override
                    protected void onSuccess(RefreshToken refreshToken) {
                        AccountStore.saveRefreshToken(context, refreshToken);
                        lastRefreshTime = 0;
                    }

                    @Override
                    protected void onFailure(BizApiException e) {
                        // A failure is only logged. The stored tokens stay as they were, and
                        // getToken will try again on a later call inside the refresh window.
                        EpassportPrint.e(TAG, "asyncRefreshToken fail,exception=" + e.getShowMessage());
                        lastRefreshTime = 0;
                    }
                });
    }


    /**
     * Epoch seconds at which the last refresh started, or 0 when none is pending. volatile because
     * the Rx callbacks reset it on the main thread outside the lock.
     */
    private static volatile int lastRefreshTime = 0;


    /**
     * 获取登录账号信息
     *
     * @param context 调用上下文
     */
    public String getLogin(@NonNull Context context) {
        // Read directly from AccountStore; empty or stale after clearUser or logout, depending on
        // what AccountStore keeps.
        return AccountStore.getLogin(context);
    }


    /**
     * 是否是弱密码
     *
     * @param context 调用上下文
     */
    public int isWeakPassword(@NonNull Context context) {
        // Returns AccountStore's stored flag as an int rather than a boolean.
        return AccountStore.getWeakPasswordFlag(context);
    }

    /**
     * 清除用户信息
     *
     * @param context 调用上下文
     */
    public void clearUser(@NonNull Context context) {
        // Clears only AccountStore data. Unlike loginInterval, this leaves the added-user list in
        // UserDataSource untouched.
        AccountStore.clearAccount(context);
    }

    /**
     * 设置账号登录布局
     *
     * @param layoutId 布局id
     */
    public void setAccountLoginLayout(@LayoutRes int layoutId) {
        // Stored only; getAccountLoginLayoutId hands it back, with 0 meaning none was set.
        mAccountLoginLayoutId = layoutId;
    }

    /**
     * 获取账号登录布局
     */
    public
    @LayoutRes
    int getAccountLoginLayoutId() {
        return mAccountLoginLayoutId;
    }

    /**
     * 设置用户登录回调
     *
     * @param loginCallback 回调对象
     */
    public void setLoginCallback(ILoginCallback loginCallback) {
        // Only a non-null callback reaches AccountGlobal; null leaves the current registration in
        // place.
        if (loginCallback != null) {
            AccountGlobal.INSTANCE.initLoginCallback(loginCallback);
        }
    }

    /**
     * 设置手机号登录时候，是否展示输入区号的View.
     */
    public void showTenantInput(boolean showInterCode) {
        // Sets the SMS-enabled flag of ThemeHolder.theme from the argument, so a theme must
        // already be installed.
        ThemeHolder.theme.setSmsEnabled(showInterCode);
    }

    /**
     * 绑定Tenant id
     *
     * @param context 调用上下文
     */
    public void bindTenantId(Context context) {
        // No tenant id is passed; AccountStore works with only the context.
        AccountStore.saveBindedTenantId(context);
    }

    /**
     * 解绑定Tenant id
     *
     * @param context 调用上下文
     */
    public void unbindTenantId(Context context) {
        AccountStore.clearBindedTenantId(context);
    }

    public void registerEpassportAccountLoginHook(UiCallback uiCallback) {
        // Stored in PluginRegistry; unregisterEpassportAccountLoginHook clears it again.
        PluginRegistry.getInstance().setUiCallback(uiCallback);
    }

    public void unregisterEpassportAccountLoginHook() {
        PluginRegistry.getInstance().clearUiCallback();
    }

    public void registerEpassportAccountaddHook(RegisterCallback registerCallback) {
        // addAccount also calls this, with a default RegisterCallback when given null.
        PluginRegistry.getInstance().setRegisterCallback(registerCallback);
    }

    public void registerEpassportVerifyUserHook(ValidateCallback validateCallback) {
        PluginRegistry.getInstance().setValidateCallback(validateCallback);
    }

    public void unregisterEpassportVerifyUserHook(ValidateCallback validateCallback) {
        PluginRegistry.getInstance().clearValidateCallback();
    }

    @WorkerThread
    public boolean clearAddAccount(Context context) {
        return UserDataSource.getInstance().clearUsers(context);
    }

    @WorkerThread
    public List<User> getAllUsers(Context context) {
        // Also marked WorkerThread; the list comes straight from UserDataSource.
        return UserDataSource.getInstance().getUsers();
    }

    public boolean changeUserName(Context context, User user) {
        // Saves the given user as the current one in UserDataSource and returns that call's
        // success flag.
        return UserDataSource.getInstance().saveCurrentUser(user);
    }


    /**
     * 环境设置
     * @param type 超出范围时取0；4 使用https
     */
    public void setEnv(int type) {
        // Out-of-range types fall back to 0: -1 becomes 0 and selects hosts[0] over http. Only
        // type 4 switches the scheme to https; every other index uses http. The same resolved
        // index goes to YodaVerifier.applyNetEnv.
        if (type < 0 || type >= EpassportHosts.hosts.length) {
            type = 0;
        }
        EPassportEnv.INSTANCE.setScheme(type == 4 ? "https" : "http");
        EPassportEnv.INSTANCE.setHost(EpassportHosts.hosts[type]);
        YodaVerifier.applyNetEnv(type);
    }

    /**
     * 泳道设置
     * @param value 泳道地址；缺少scheme时使用http，缺少host时使用默认的host
     */
    public void setLaneEnv(String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }

        Uri uri = Uri.parse(value);
        if (uri == null) {
            return;
        }

        EPassportEnv.INSTANCE.setScheme(TextUtils.isEmpty(uri.getScheme()) ?
                "http" : uri.getScheme());
        EPassportEnv.INSTANCE.setHost(TextUtils.isEmpty(uri.getHost()) ?
                EpassportHosts.hosts[1]: uri.getHost());
        EPassportEnv.INSTANCE.setSwLineName("15221-einlv");
        YodaVerifier.applyNetEnv(1);
    }

    /**
     * 临时关闭Shark
     */
    public void disableShark() {
        // Pauses the older API client and disables the newer client's channel together;
        // enableShark undoes both, so the two calls belong in pairs.
        EPassportApiClient.getInstance().pause();
        EPassportNewApiClient.getInstance().disableChannel();
    }

    /**
     * 重新启用Shark
     */
    public void enableShark() {
        // Resumes the older client and re-enables the newer client's channel, reversing
        // disableShark.
        EPassportApiClient.getInstance().resume();
        EPassportNewApiClient.getInstance().enableChannel();
    }


    /**
     * accountLogin and mobileLogin call this on the main thread after the user is saved.
     * loginInterval and setLoginCallback instead park it in AccountGlobal for the started screen.
     */
    public interface ILoginCallback {


        /**
         * 如果是需要在activity中登录，需要在这里finish掉当前登录的activity
         *
         * @param activity 当前登录的activity
         */
        void onLoginSuccess(FragmentActivity activity, User user);

        void onLoginFailure(FragmentActivity activity, BizApiException e);
    }

    /**
     * Failure is reported either before any request, with the not-logged-in text, or after a
     * failed request, with the server's message or the generic logout-failed text.
     */
    public interface ILogoutCallback {
        void onLogoutSuccess();

        void onLogoutFailure(String msg);
    }

    /**
     * Stored in AccountGlobal by setForgotCallback; the forget* and v2Forget* overloads that take
     * it set it before starting their screen.
     */
    public interface IForgotCallback {
        void onResetPasswordSuccess(final FragmentActivity activity);
    }

    /**
     * Held in AccountGlobal by the three-argument bindPhone, which keeps only the first instance
     * registered.
     */
    public interface IBindPhoneCallback {
        /**
         * 绑定手机号成功回调
         */
        void onBindPhoneSuccess(final FragmentActivity activity, BizInfoResult result, String bindWay);

        /**
         * 绑定手机号失败回调
         */
        void onBindPhoneFailure(final FragmentActivity activity, final Throwable e);
    }

    /**
     * Registered alongside IBindPhoneCallback by the three-argument bindPhone, under the same
     * first-one-wins rule.
     */
    public interface IBackPressedCallback {
        /**
         * 点击返回时的回调
         */
        void onBackPressed(FragmentActivity activity, BizInfoResult accountResult);
    }

    /**
     * Registered by signUp only while AccountGlobal holds no sign-up callback yet.
     */
    public interface ISignUpCallback {
        /**
         * 注册成功回调
         */
        void onSignUpSuccess(final FragmentActivity activity, final User user);

        /**
         * 注册失败回调
         */
        void onSignUpFailure(final FragmentActivity activity, final Throwable e);
    }

    public interface LoginBtnClickListener {
        //当前账号登录
        void onAccountLoginClick(AccountLoginInfo accountLoginInfo);

        //当前手机号登录
        void onMobileLoginClick(MobileLoginInfo mobileLoginInfo);
    }

    /**
     * Handed to AsyncFetchParam and EPassportManager.init by install, and to EPassportManager.init
     * again by refreshRequiredParams. getLogDebug is copied into EpassportPrint.LOG_DEBUG both
     * times. getUUID and getFingerPrint may throw IOException.
     */
    public interface IRequiredParams {
        /**
         * 获取用户UUID
         *
         * @throws IOException
         */
        String getUUID() throws IOException;

        /**
         * 获取唯一识别码
         */
        String getFingerPrint() throws IOException;

        /**
         * 获取App_Key
         */
        String getAppKey();

        /**
         * 获取App_Secret
         */

        String getAppSecret();

        /**
         * 获取app_version
         */
        String getAppVersion();

        /**
         * 获取 bizService_Phone
         */

        String getBizServicePhone();

        /**
         * 获取是否是Debug模式
         */
        boolean getLogDebug();

        /**
         * 获取语言设置
         */
        String getLanguageEnv();

        /**
         * 获取国际化区号设置
         */
        String getInterCodeEnv();

        String getSubBrandWaimaiAppKey();

        String getSubBrandWaimaiAppSecret();

        int getBgSource();

        /**
         * 获取partType
         */
        int getPartType();
    }
}
