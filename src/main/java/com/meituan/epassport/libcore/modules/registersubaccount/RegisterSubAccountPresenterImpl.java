/*
 * Presenter for sub-account sign-up. signUp packs the form values into a request map, and
 * requestSignUp sends it on an IO thread and delivers the outcome to the view on the main thread.
 * Errors pass through handleSignUpError, which may lead to a retry through RetrySignUpAction with
 * the same map. Every request's subscription is held in one CompositeSubscription, which onDestroy
 * cancels.
 */
package com.meituan.epassport.libcore.modules.registersubaccount;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.libcore.modules.base.ErrorTransformer;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.libcore.network.bean.SubAccountBean;
import com.meituan.epassport.network.ApiResponseTransformers;
import com.meituan.epassport.network.model.BizApiResponse;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class RegisterSubAccountPresenterImpl implements RegisterSubAccountPresenter {

  private RegisterSubAccountView view;
  /**
   * Holds the subscription of each request, retries included, so onDestroy can cancel all of them
   * together.
   */
  private CompositeSubscription subscriptions = new CompositeSubscription();

  static {
    com.meituan.android.paladin.b.a("41f205ed62eaea3fc628fe11aa2339cf");
  }

  public RegisterSubAccountPresenterImpl(RegisterSubAccountView view) {
    this.view = view;
  }

  @SuppressWarnings("unchecked")
  public void signUp(String login, String password, int interCode, String mobile, String nickName) {
    Map<String, String> params = new HashMap<>();
    params.put("login", login);
    params.put("password", password);
    // The token is looked up for the view's activity at the moment of sign-up, not cached.
    params.put("login_token", EPassportSDK.getInstance().getToken(view.getFragmentActivity()));
    params.put("interCode", String.valueOf(interCode));
    params.put("mobile", mobile);
    params.put("name", nickName);
    params.put("part_type", String.valueOf(AccountGlobal.INSTANCE.getAccountParams().getPartType()));
    requestSignUp(params);
  }

  @SuppressWarnings("unchecked")
  void requestSignUp(Map<String, String> params) {
    // observeOn comes before onErrorResumeNext, so handleSignUpError and both subscriber actions
    // run on the main thread.
    subscriptions.add(EPassportApiClient.getInstance()
        .signUpSub(params)
        .compose(ApiResponseTransformers.<SubAccountBean>passThroughTransformer())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .onErrorResumeNext(SignUpErrorFunc.create(this, params))
        .subscribe(SignUpSuccessAction.create(this), SignUpErrorAction.create(this)));
  }

  final Observable handleSignUpError(Map params, Throwable throwable) {
    // The returned Observable replaces the failed stream; whatever it emits or throws goes on to
    // SignUpSuccessAction or SignUpErrorAction.
    return ErrorTransformer.transformError(view.getFragmentActivity(), throwable, params, RetrySignUpAction.create(this));
  }

  @SuppressWarnings("unchecked")
  void onSignUpResponse(BizApiResponse<SubAccountBean> response) {
    // Only the response's data payload reaches the view.
    view.onRegisterSubAccSuccess(response.getData());
  }

  void onSignUpError(Throwable e) {
    view.onRegisterSubAccFailed(e);
  }

  @Override
  public void onDestroy() {
    subscriptions.unsubscribe();
  }

  @Override
  public void onPause() {

  }

  @Override
  public void onHiddenChanged(boolean hidden) {

  }
}
