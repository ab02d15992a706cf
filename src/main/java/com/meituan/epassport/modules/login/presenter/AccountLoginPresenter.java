/*
 * Runs the account-and-password login: loginByAccount fills the shared params and errorInfo, then
 * subscribes through ObservablePresenter, for which this class supplies getObservable and the
 * onSubscribe, onNext, onFailed and onCompleted callbacks. The chain sends params, passes errors
 * to AccountErrorHandling and then to recoverFromError, which turns code 2002 into SMS
 * verification, and filters responses with checkResponse. onNext hands responses to
 * handleLoginResponse and onFailed reports errors, each branching on the view's behavior mark: 0
 * reports to the view, 1 to the plugin validate callback.
 */
package com.meituan.epassport.modules.login.presenter;

import android.support.v4.app.Fragment;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.modules.login.AccountLoginContract;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.errorhanding.BizApiException;
import com.meituan.epassport.network.errorhanding.ErrorInfo;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.utils.ObservableUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

@Deprecated
public class AccountLoginPresenter implements com.meituan.epassport.core.ObservablePresenter.DataPresenter, AccountLoginContract.AccountLoginPresenter {
    /** Set by the account component's members injector (DaggerAccountComponent). */
    com.meituan.epassport.network.restfulapi.EPassportApi mEPassportApi;


    private com.meituan.epassport.modules.login.AccountLoginContract.AccountLoginView view;

    /**
     * Holds the login subscription so startAccountLogin can cancel it; clear leaves the composite
     * usable for the next loginByAccount.
     */
    private CompositeSubscription subscriptions;

    /**
     * Written by buildParams and read later by loginWithTokens, handleLoginError and
     * recoverFromError; a new loginByAccount overwrites it even for an attempt still running.
     */
    private Map<String, String> params = new HashMap<>();

    private AccountLoginInfo accountLoginInfo;

    /**
     * Null until the first buildParams, then replaced per attempt, so messages appended during one
     * login are not carried into the next; recoverFromError and reportError skip it while null.
     */
    private ErrorInfo errorInfo;

    private com.meituan.epassport.base.SchedulerProvider schedulerProvider;

    static {
        PaladinResources.register("6970120b61e28cce3f54941e75143228");
    }

    public AccountLoginPresenter(AccountLoginContract.AccountLoginView view, com.meituan.epassport.base.SchedulerProvider schedulerProvider) {
        this.view = view;
        this.schedulerProvider = schedulerProvider;
        this.subscriptions = new CompositeSubscription();
    }

    /**
     * buildParams runs first so params and errorInfo are set before any request; the subscribe
     * call may return null, which is then simply not tracked.
     */
    @Override
    public void loginByAccount(AccountLoginInfo accountLoginInfo) {

        buildParams(accountLoginInfo);

        Subscription subscription =
                com.meituan.epassport.core.ObservablePresenter.of(this)
                .subscribe();
        if (subscription != null) {
            subscriptions.add(subscription);
        }
    }

    @Override
    public void startAccountLogin() {
        this.subscriptions.clear();
    }

    /**
     * Rebuilds params from scratch. part_type is first the info's value, then overwritten with 0
     * in behavior mark 1, which also takes dynamic_bg_source from AccountGlobal and sends no
     * part_key; e.g. mark 1 with part type 2 sends part_type 0 and no part_key, while other marks
     * send part_key and an empty dynamic_bg_source.
     */
    private void buildParams(AccountLoginInfo accountLoginInfo) {

        params.clear();
        params.put("login", accountLoginInfo.getLogin().toString());
        params.put("password", accountLoginInfo.getPassword().toString());

        params.put("part_type", accountLoginInfo.getPartType() + "");
        if (view.getBehaviorMark() == 1) {
            params.put("part_type", "0");
            params.put("dynamic_bg_source", com.meituan.epassport.constants.AccountGlobal.INSTANCE.getVerifyBgsource() + "");
        } else {
            params.put("part_key", accountLoginInfo.getPartKey() + "");
            params.put("dynamic_bg_source", "");
        }

        params.put("remember_password", accountLoginInfo.getRememberPwd() + "");
        this.accountLoginInfo = accountLoginInfo;
        errorInfo = new ErrorInfo();
    }

    /**
     * The two strings go onto the global AccountParams object, not into params; the request itself
     * is built from params alone.
     */
    public rx.Observable<BizApiResponse<User>> loginWithTokens(String customTag, String customData) {

        com.meituan.epassport.constants.AccountParams accountParams = com.meituan.epassport.constants.AccountGlobal.INSTANCE.getAccountParams();
        accountParams.setCustomTag(customTag);
        accountParams.setCustomData(customData);

        return EPassportApiClient.getInstance().loginWithAccount(params);
    }

    /**
     * Only a ServerException with code 2002 is absorbed: progress is hidden, errorInfo records the
     * code, is marked consumed and gets the message, and SMS verification opens with the stored
     * params, where part_key is null after a mark 1 build. The empty Observable ends the chain
     * without onNext; any other error is re-emitted.
     */
    rx.Observable<BizApiResponse<User>> recoverFromError(Throwable ex) {
        if (ex instanceof ServerException) {
            ServerException serverException = (ServerException) ex;
            if (serverException.code == 2002) {
                //视为登陆失败, 判, 再启动二次验证Activity
                view.showProgress(false);

                if (errorInfo != null) {
                    errorInfo.setErrorCode(2002);
                    errorInfo.setConsumed(true);
                    errorInfo.appendErrorMessage(ex.getMessage());
                }
                view.startSmsVerifyActivity(params.get("login"), params.get("password"), serverException.getMaskMobile(), params.get("part_key"), params.get("dynamic_bg_source"), params.get("part_type"));
                return rx.Observable.empty();
            }
        }
        return rx.Observable.error(ex);
    }

    /**
     * Predicate for the final filter. Mark 1 passes everything. Otherwise a successful response
     * saves the account in mark 0, and a weak password hides progress, redirects and returns false
     * so the response is dropped; failed or null responses pass.
     */
    Boolean checkResponse(BizApiResponse<User> evt) {
        if (view.getBehaviorMark() == 1) {
            return Boolean.TRUE;
        }

        if (evt != null
                && evt.isSuccess()) {
            if (view.getBehaviorMark() == 0) {
                view.saveAccountInfo(evt.getData());
            }


            if (evt.getData().isWeakPassword()) {

                view.showProgress(false);
                //跳转修改密码页
                view.redirectToChangePwd(view.getBehaviorMark());

                return false;
            }
        }

        return true;
    }

    final rx.Observable callLoginWithTokens(String customTag, String customData) {
        return loginWithTokens(customTag, customData);
    }

    /**
     * Order matters: errors go first to handleLoginError, then any error it leaves goes to
     * recoverFromError, both on the main thread because they touch the view; only then does
     * checkResponse filter what remains.
     */
    @Override
    public rx.Observable getObservable() {


        return ObservableUtil
                .appendParams(com.meituan.epassport.modules.login.presenter.AccountLoginFunc.create(this)).compose(com.meituan.epassport.network.ApiResponseTransformers.<User>passThroughTransformer())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorResumeNext(com.meituan.epassport.modules.login.presenter.AccountErrorMapFunc.create(this))
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorResumeNext(com.meituan.epassport.modules.login.presenter.AccountErrorRecoveryFunc.create(this))
                .filter(com.meituan.epassport.modules.login.presenter.AccountResponseCheckFunc.create(this));
    }


    /**
     * Whatever Observable AccountErrorHandling returns replaces the failed request in
     * getObservable.
     */
    rx.Observable handleLoginError(Throwable throwable) {
        return com.meituan.epassport.modules.AccountErrorHandling.handleLoginErrorWithCallback(view,
                throwable,
                params,
                errorInfo
        );
    }



    /**
     * Mark 0 saves account info and the accountLoginInfo kept by buildParams, then reports
     * success; mark 1 needs a Fragment view and passes its activity to the plugin callback.
     */
    public void handleLoginResponse(BizApiResponse<User> evt) {
        view.showProgress(false);

        User user = evt.getData();


        switch (view.getBehaviorMark()) {
            case 0:
                view.saveAccountInfo(evt.getData());
                view.savePwdInfo(this.accountLoginInfo);

                view.loginSuccess(user);
                break;
            case 1:
                Fragment fragment = (Fragment) view;
                com.meituan.epassport.plugins.callbacks.PluginRegistry
                        .getInstance().getValidateCallback().onAccountLoginSuccess(fragment.getActivity(), user);
                break;
            default:
                break;
        }
    }

    /**
     * The error is shown for every mark; only mark 0 converts it to a BizApiException, appends its
     * message, uploads the report and tells the view.
     */
    @Override
    public void onFailed(Throwable e) {
        view.showProgress(false);
        com.meituan.epassport.network.errorhanding.ErrorHandler.showErrorWithCode(view, e, view.getBehaviorMark());
        switch (view.getBehaviorMark()) {
            case 0:
                BizApiException bizApiException = com.meituan.epassport.network.errorhanding.ExceptionMapper.toBizApiException(e);
                if (errorInfo != null) {
                    errorInfo.appendErrorMessage(e.getMessage());
                }
                reportError(bizApiException);
                view.loginFailure(e);
                break;
            case 1:
                Fragment fragment = (Fragment) view;
                com.meituan.epassport.plugins.callbacks.PluginRegistry
                        .getInstance().getValidateCallback().onAccountLoginFailure(fragment.getActivity(), e);
                break;
            default:
                break;
        }
    }

    /**
     * Fills errorInfo with the mapped code, display message and this class before the view uploads
     * it.
     */
    private void reportError(BizApiException bizApiException) {
        if (errorInfo == null) return;
        errorInfo.setErrorCode(bizApiException.getErrorCode());
        errorInfo.appendErrorMessage(bizApiException.getShowMessage());
        errorInfo.setErrorClass(AccountLoginPresenter.class);
        view.uploadErrorEnvelope(errorInfo);
    }


    @Override
    public void onCompleted() {
    }

    @Override
    public void onSubscribe() {
        view.showProgress(true);
    }


    @Override
    public void onNext(Object o) {
        this.handleLoginResponse((BizApiResponse<User>) o);
    }
}
