/*
 * Runs the add-account login: fills a parameter map from the form, sends it, and reports the
 * outcome to the view and to the registered register callback. getObservable builds the chain:
 * LoginFunc sends the request and RetryOnErrorFunc offers a captcha retry. ErrorFallbackFunc sends
 * error 2002 to SMS verification, and PersistUserFunc saves the user, dropping the response if
 * saving fails. The helper Func classes call back into the package-private methods here. They all
 * share loginParams, which each loginByAccount clears and refills.
 */
package com.meituan.epassport.modules.addAccount;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.AccountParams;
import com.meituan.epassport.core.ObservablePresenter;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.modules.AccountErrorHandling;
import com.meituan.epassport.modules.login.AccountLoginContract;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.ApiResponseTransformers;
import com.meituan.epassport.network.errorhanding.ErrorHandler;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.plugins.callbacks.PluginRegistry;
import com.meituan.epassport.plugins.datasource.UserDataSource;
import com.meituan.epassport.utils.ObservableUtil;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

@Deprecated
public class AddAccountPresenter implements ObservablePresenter.DataPresenter, AccountLoginContract.AccountLoginPresenter {
    /** Set by the account component's members injector (DaggerAccountComponent). */
    com.meituan.epassport.network.restfulapi.EPassportApi mEPassportApi;


    private AccountLoginContract.AccountLoginView loginView;
    /**
     * Reused across attempts and passed to AccountErrorHandling, which adds captcha fields to it;
     * fillLoginParams clears it before each login.
     */
    private Map<String, String> loginParams = new HashMap<>();
    private Context context;
    /**
     * Tracks the login subscriptions; startAccountLogin clears it, which unsubscribes any pending
     * request.
     */
    private CompositeSubscription subscriptions;

    static {
        PaladinResources.register("f4bd28897de83d710c51dbcf5d6d7959");
    }

    public AddAccountPresenter(AccountLoginContract.AccountLoginView loginView, Context context) {
        this.loginView = loginView;
        this.context = context;
        subscriptions = new CompositeSubscription();
    }

    @Override
    public void loginByAccount(AccountLoginInfo loginInfo) {
        fillLoginParams(loginInfo);
        // A null subscription is skipped, so only started requests are tracked for clearing.
        Subscription subscription = ObservablePresenter.of(this).subscribe();
        if (subscription != null) {
            subscriptions.add(subscription);
        }
    }

    @Override
    public void startAccountLogin() {
        subscriptions.clear();
    }

    private void fillLoginParams(AccountLoginInfo loginInfo) {
        loginParams.clear();
        // getLogin and getPassword are turned into text with toString, so both must be non-null;
        // the part fields and the remember flag are stored as string forms, for example true
        // becomes "true".
        loginParams.put("login", loginInfo.getLogin().toString());
        loginParams.put("password", loginInfo.getPassword().toString());
        loginParams.put("part_type", loginInfo.getPartType() + "");
        loginParams.put("part_key", loginInfo.getPartKey() + "");
        loginParams.put("remember_password", loginInfo.getRememberPwd() + "");
    }

    final Observable<BizApiResponse<User>> requestLogin(String customTag, String customData) {
        AccountGlobal global = AccountGlobal.INSTANCE;
        AccountParams accountParams = global.getAccountParams();
        // The tag and data are written into the global AccountParams before sending, and they stay
        // set there after this request.
        accountParams.setCustomTag(customTag);
        accountParams.setCustomData(customData);
        return EPassportApiClient.getInstance().loginWithAccount(loginParams);
    }

    Observable<BizApiResponse<User>> handleLoginError(Throwable error) {
        if (error instanceof ServerException) {
            ServerException serverException = (ServerException) error;
            // Error 2002 is not rethrown: it opens SMS verification with the stored login,
            // password, part key and part type, plus the masked mobile and the original background
            // source. It then returns empty, so the chain completes without a result.
            if (serverException.code == 2002) {
                loginView.showProgress(false);
                loginView.startSmsVerifyActivity(loginParams.get("login"),
                        loginParams.get("password"), serverException.getMaskMobile(), loginParams.get("part_key"),
                        AccountGlobal.INSTANCE.getOriginalBgSource() + "", loginParams.get("part_type"));
                return Observable.empty();
            }
        }
        // Any other error, including ones that are not ServerExceptions, is passed downstream
        // unchanged.
        return Observable.error(error);
    }

    @Override
    public Observable getObservable() {
        // Order matters: the captcha handler sees the first error, and only an error it lets
        // through reaches the 2002 check. Each observeOn(main) runs those handlers on the main
        // thread because they touch the view, persistence runs on io, and results come back on
        // main.
        return ObservableUtil.appendParams(LoginFunc.create(this))
                .compose(ApiResponseTransformers.<User>passThroughTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(RetryOnErrorFunc.create(this))
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(ErrorFallbackFunc.create(this))
                .observeOn(Schedulers.io())
                .filter(PersistUserFunc.create(this))
                .observeOn(AndroidSchedulers.mainThread());
    }

    Observable<BizApiResponse<User>> handleError(Throwable err) {
        return AccountErrorHandling.handleLoginError(loginView, err, loginParams);
    }

    Boolean persistUser(BizApiResponse<User> userAccountResponse) {
        User user = userAccountResponse.getData();
        // This runs on the io thread, so a failed save posts the retry toast to the main looper;
        // it also returns false, so the filter drops the response and onNext never runs.
        boolean saveSuccess = UserDataSource.getInstance().saveUser(user);
        if (!saveSuccess) {
            new Handler(Looper.getMainLooper()).post(ToastRetryRunnable.create(this));
        }
        return saveSuccess;
    }

    final void showRetryMessage() {
        // post toast
        ToastUtils.show(context, StringUtils.getString(R.string.epassport_register_add_account_failure_retry));
    }

    @Override
    public void onNext(Object o) {
        // The unchecked cast holds because only BizApiResponse<User> items that passed persistUser
        // reach here.
        BizApiResponse<User> userResponse = (BizApiResponse<User>) o;
        onLoginSuccess(userResponse);
    }

    public void onLoginSuccess(BizApiResponse<User> userResponse) {
        loginView.showProgress(false);
        User user = userResponse.getData();
        // The context given to the constructor must be a FragmentActivity for this cast;
        // AddAccountActivity passes itself.
        PluginRegistry.getInstance().getRegisterCallback().onSuccess((FragmentActivity) context, user);
    }

    @Override
    public void onCompleted() {
        // Also hides progress after the 2002 path, which completes without emitting a result.
        loginView.showProgress(false);
    }

    @Override
    public void onSubscribe() {
        loginView.showProgress(true);
    }

    @Override
    public void onFailed(Throwable err) {
        loginView.showProgress(false);
        ErrorHandler.showError(loginView, err);
        PluginRegistry.getInstance().getRegisterCallback().onFailure((FragmentActivity) context, err);
    }
}
