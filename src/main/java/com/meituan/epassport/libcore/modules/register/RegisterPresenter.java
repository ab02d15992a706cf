/*
 * Builds request parameter maps for sending an SMS code and for registering. Each network call is
 * subscribed on the io scheduler, and its result is delivered to RegisterView on the main thread,
 * between showLoading and hideLoading. Every subscription is held in one CompositeSubscription, so
 * destroy cancels all pending requests. SMS errors first pass through ErrorTransformer, which may
 * resend the same parameters; registration errors go straight to the view.
 */
package com.meituan.epassport.libcore.modules.register;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.libcore.modules.base.ErrorTransformer;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.ApiResponseTransformers;
import com.meituan.epassport.network.model.BizApiResponse;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Deprecated
public class RegisterPresenter implements RegisterPresenterContract {

    /**
     * After this composite has been unsubscribed, RxJava unsubscribes any subscription added later
     * at once, so a request made after destroy never reports back.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
    private RegisterView view;

    static {
        PaladinResources.record("d1edbc129e6ce28d5141f6ff627f5baa");
    }

    public RegisterPresenter(RegisterView view) {
        this.view = view;
    }

    public void sendSmsCode(int interCode, String mobile) {
        Map<String, String> params = new HashMap<>();
        params.put("verify_event", "5");
        // The part type is turned into text by concatenating it with an empty string, and the
        // calling code is written as a decimal string, so 86 becomes "86".
        params.put("part_type", AccountGlobal.INSTANCE.getAccountParams().getPartType() + "");
        params.put("mobile", mobile);
        params.put("intercode", String.valueOf(interCode));
        postSmsRequest(params);
    }

    private void postSmsRequest(Map<String, String> params) {
        view.showLoading();
        // observeOn places every handler below on the main thread, which the view callbacks need
        // because they touch widgets.
        subscriptions.add(EPassportApiClient.getInstance().sendSmsCode(params)
                .compose(ApiResponseTransformers.passThroughTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext((throwable) -> {
                    return handleSendSmsError(params, throwable);
                })
                .subscribe((response) -> {
                    handleSendSmsSuccess(response);
                }, (throwable) -> {
                    handleSendSmsFailure(throwable);
                })
        );
    }

    private <T> rx.Observable<BizApiResponse<T>> handleSendSmsError(Map params, Throwable throwable) {
        // Loading is hidden before the transformer runs. A retry goes back through postSmsRequest,
        // which shows loading again and adds a new subscription.
        view.hideLoading();
        // the error handler may retry the request with the same parameters
        return ErrorTransformer.transformError(view.getFragmentActivity(),
                throwable, params, request -> postSmsRequest(request));
    }

    private void handleSendSmsSuccess(BizApiResponse response) {
        view.hideLoading();
        view.onSendSmsSuccess();
    }

    private void handleSendSmsFailure(Throwable throwable) {
        view.hideLoading();
        view.onSendSmsFailed(throwable);
    }

    public void register(String login, int interCode, String mobile, String sms_code, String password) {
        final Map<String, String> params = new HashMap<>();
        params.put("login", login);
        params.put("password", password);
        params.put("mobile", mobile);
        params.put("intercode", String.valueOf(interCode));
        params.put("sms_code", sms_code);
        params.put("part_type", AccountGlobal.INSTANCE.getAccountParams().getPartType() + "");
        signUp(params);
    }

    private void signUp(Map<String, String> params) {
        view.showLoading();
        // This chain has no error hook, so any failure, including one from the pass-through
        // transformer, goes straight to handleRegisterFailure.
        subscriptions.add(EPassportApiClient.getInstance().signUpV2(params)
                .compose(ApiResponseTransformers.passThroughTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((reponse) -> {
                    handleRegisterSuccess(reponse);
                }, (throwable) -> {
                    handleRegisterFailure(throwable);
                })
        );
    }

    private void handleRegisterSuccess(BizApiResponse response) {
        view.hideLoading();
        // The response data is cast to User, so a payload of any other type throws a
        // ClassCastException at this point.
        view.onRegisterSuccess((User) response.getData());
    }

    private void handleRegisterFailure(Throwable throwable) {
        view.hideLoading();
        view.onRegisterFailed(throwable);
    }

    @Override
    public void destroy() {
        subscriptions.unsubscribe();
    }

    @Override
    public void pause() {
    }

    @Override
    public void setHidden(boolean isHidden) {
    }
}
