/*
 * Holds the process-wide login user and keeps its token fresh. getInstance lazily builds the one
 * instance and fills the static context and UserCenter, so entry points reach them through it.
 * initUser loads the stored user, records it, and posts refreshToken to the main thread once the
 * token is at least 30 days old; refreshToken chains the refresh plugin's parameter through
 * requestRefreshToken and fans the shared result out to updateToken and onTokenReady. Changes are
 * announced as null items on loginSubject and, for updates, as a LoginEvent on UserCenter.
 */
package com.meituan.passport;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dianping.titans.utils.TitansStoreUtils;
import com.google.gson.Gson;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.singleton.ContextHolder;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.AccountApiFactory;
import com.meituan.passport.exception.monitor.CrashMonitor;
import com.meituan.passport.plugins.PluginConfig;
import com.meituan.passport.pojo.User;
import com.meituan.passport.service.ServiceLocator;
import com.meituan.passport.sso.SsoCrypto;
import com.meituan.passport.utils.LogUtils;
import com.meituan.passport.utils.LogoutHelper;
import com.meituan.passport.utils.LogoutStateHelper;
import com.meituan.passport.utils.RxUtils;
import com.meituan.passport.utils.UserRecordUtils;
import com.sankuai.android.jarvis.Jarvis;

import rx.Notification;

/**
 * 对 UserCenter 的单例管理
 */
public final class UserCenterImpl {

    /**
     * Volatile so a reference written on one thread is seen by reads on others; replaced by
     * initUser and loadUserFromKnb, and its token rewritten by updateToken.
     */
    private volatile User user;

    /**
     * Filled by initContext from ContextHolder; if that first value is null, the next getInstance
     * tries again.
     */
    private static Context appContext;
    private static UserCenter userCenter;
    /**
     * Created lazily by refreshToken; requestRefreshToken relies on it already being set.
     */
    private AccountApi accountApi;

    private static UserCenterImpl instance;

    /**
     * Emits a null item after each token change or backfill, so subscribers learn only that
     * something changed, not what.
     */
    private rx.subjects.PublishSubject<Object> loginSubject = rx.subjects.PublishSubject.create();

    static {
        PaladinResources.record("e2edcb776dd013716d90f22ab99d6e0e");
    }

    private UserCenterImpl() {
    }

    /**
     * Synchronized so two first callers cannot build two instances; initContext runs on every call
     * but only assigns fields that are still null.
     */
    public static synchronized UserCenterImpl getInstance() {
        if (null == instance) {
            instance = new UserCenterImpl();
        }
        initContext();
        return instance;
    }

    private static void initContext() {
        if (appContext == null) {
            appContext = ContextHolder.getContext();
        }
        // Needs appContext resolved first, which is why the context check comes before this one.
        if (userCenter == null) {
            userCenter = UserCenter.getInstance(appContext);
        }
    }

    /**
     * Logout info is reported before LogoutHelper and LogoutStateHelper run; a missing extra_type
     * falls back to 20000 and a missing extra_token is passed on as null.
     */
    void onLoginIntent(Intent intent) {
        reportLogout();
        UserRecordUtils.recordToken(intent.getStringExtra("extra_token"), intent.getIntExtra("extra_type", 20000));
        LogoutHelper.getInstance().handle(appContext);
        LogoutStateHelper.getInstance().reset();
    }

    void initUser() {
        // CrashMonitor and ServiceLocator setup is queued on the executor and not awaited, so the
        // code below may run before either is initialised.
        Jarvis.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                CrashMonitor.init(appContext);
                ServiceLocator.getInstance().init(appContext);
            }
        });
        user = userCenter.getUser();
        if (user == null) {
            LogUtils.log("UserCenterImpl.userInit", "user init: user is null", "return");
            return;
        }
        LogUtils.log("UserCenterImpl.userInit", "user init: user isn't null", "user init continues");
        // Record the user only when logged in, its mobile not yet recorded, and fewer than 3
        // records stored; with 3 records already kept nothing is added.
        if (userCenter.isLogin() && !UserRecordUtils.isMobileRecorded(appContext, user.mobile)
                && UserRecordUtils.getRecordCount(appContext) < 3) {
            UserRecordUtils.recordUser(appContext, user, 1);
        }

        // 30*24*60*60*1000 is 2,592,000,000 ms, above int's 2,147,483,647, so the L suffix keeps
        // the product from overflowing. A stored update time of 0 makes the difference the whole
        // current epoch time, so a refresh is posted.
        if (System.currentTimeMillis() - SsoCrypto.getTokenUpdateTime(appContext) >= 30 * 24 * 60 * 60 * 1000L) {
            LogUtils.log("UserCenterImpl.userInit", "token hasn't been updated for more than 30 days", "needs updating");
            // Posted rather than called, so refreshToken runs on the main thread after initUser
            // has returned.
            new Handler(Looper.getMainLooper()).post(RefreshTokenRunnable.create(this));
        } else {
            LogUtils.log("UserCenterImpl.userInit", "token's updated for less than 30 days", "needs no updating");
        }
    }

    void loadUserFromKnb() {
        String json = TitansStoreUtils.getValue(appContext, "Channel.Account.SetUserInfo");
        LogUtils.log("UserCenterImpl.doKNBLoginSuccess", "the user information is empty: ",
                String.valueOf(TextUtils.isEmpty(json)));
        // An empty or missing value returns early and leaves the current user untouched.
        if (TextUtils.isEmpty(json)) {
            return;
        }

        // A parse exception sets user to null, replacing whatever user was held before; a JSON
        // literal null also makes Gson return null.
        try {
            user = new Gson().fromJson(json, User.class);
        } catch (Exception e) {
            user = null;
        }
        if (user != null) {
            LogUtils.log("UserCenterImpl.doKNBLoginSuccess", "the user is: ", String.valueOf(user.id));
            // The parsed user goes to UserCenter with 200 and is recorded with type 2, where
            // initUser and updateToken record with type 1.
            userCenter.setUser(user, 200);
            UserRecordUtils.recordUser(appContext, user, 2);
        } else {
            LogUtils.log("UserCenterImpl.doKNBLoginSuccess", "the user is: ", null);
        }
    }

    final void refreshToken() {
        // If the API cannot be created the refresh is dropped silently; nothing retries until
        // refreshToken is called again.
        if (accountApi == null) {
            try {
                accountApi = AccountApiFactory.getInstance().create();
            } catch (Exception e) {
                return;
            }
        }
        // Probes the refresh plugin; any exception aborts before the pipeline is built, which then
        // calls the same getter again.
        try {
            PluginConfig.getInstance().getRefreshPlugin();
        } catch (Exception e) {
            return;
        }
        LogUtils.log("UserCenterImpl.refreshToken", "refresh token of current user", "start to refresh");
        // materialize turns each item, error and completion into a Notification, so an error
        // reaches subscribers as data instead of ending each chain; share lets the three
        // subscriptions below use one upstream subscription rather than each starting its own
        // request.
        rx.Observable tokenObs = PluginConfig.getInstance().getRefreshPlugin().getRefreshParam()
                .flatMap(RefreshTokenFunc.create(this)).materialize().share();
        tokenObs.filter(IsCompletedMapper.getInstance()).subscribe(RxUtils.createSubscriber(UserNotifyAction.create(this)));
        rx.Observable token = tokenObs.filter(UserNotificationMapper.getInstance()).map(NotificationValueMapper.getInstance())
                .map(TokenMapper.getInstance()).filter(UserTokenFunc.create(this));
        // The token stream is subscribed twice: this branch sends tokens passing UserStringMapper
        // to updateToken, and the next sends null or empty ones, through EmptyStringFilter, to
        // onTokenReady.
        token.filter(UserStringMapper.getInstance()).subscribe(RxUtils.createSubscriber(TokenUpdateAction.create(this)));
        token.filter(EmptyStringFilter.getInstance()).subscribe(RxUtils.createSubscriber(SsoSyncAction.create(this)));
    }

    /**
     * Sends the current user's token together with the refresh token; accountApi and user must
     * both be non-null here or a NullPointerException is thrown.
     */
    rx.Observable requestRefreshToken(String refreshToken) {
        return accountApi.refeshToken(user.token, refreshToken);
    }

    /**
     * The notification is ignored; only a null item is emitted.
     */
    void onNotification(Notification notification) {
        loginSubject.onNext(null);
    }

    /**
     * True only for an onNext notification with a non-null value.
     */
    static Boolean hasNotificationValue(Notification notification) {
        return notification.isOnNext() && notification.getValue() != null;
    }

    /**
     * The token argument is not used; the result depends only on whether a user is held.
     */
    Boolean hasUser(String token) {
        return user != null;
    }

    static Boolean isNotEmpty(String token) {
        return !TextUtils.isEmpty(token);
    }

    /**
     * The token argument is ignored; only the backfill check and loginSubject emission run.
     */
    void onTokenReady(String token) {
        saveSsoToken();
    }

    /**
     * With no user the new token is dropped. Otherwise the order is: set the token, persist the
     * user, emit an update LoginEvent and a loginSubject item, then record the user with type 1.
     */
    final void updateToken(String token) {

        if (user == null) {
            LogUtils.log("UserCenterImpl.updateToken", "user is null", "return");
            return;
        }
        user.token = token;
        LogUtils.log("UserCenterImpl.updateToken", "token updates successfully", "");
        SsoCrypto.saveUser(appContext, user);
        UserCenter.LoginEvent tmp = new UserCenter.LoginEvent(UserCenter.LoginEventType.update, this.user);
        userCenter.loginEventSubject.onNext(tmp);
        loginSubject.onNext(null);
        UserRecordUtils.recordUser(appContext, user, 1);
    }

    private void saveSsoToken() {
        // 尚未保存过时，用当前用户的 token 补存
        if (SsoCrypto.getTokenUpdateTime(appContext) == 0 && SsoCrypto.getSsoToken(appContext) == null) {
            SsoCrypto.saveToken(appContext, user.token, user.id);
        }
        // Emits even when nothing was backfilled; when a backfill does happen, user must be
        // non-null since its token and id are read.
        loginSubject.onNext(null);
    }

    private void reportLogout() {
        // Concatenating with an empty string turns a null logout info into the text "null" rather
        // than passing null on.
        CrashMonitor.getInstance().record("logout", userCenter.getLogoutInfo() + "");
    }
}
