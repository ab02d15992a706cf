/*
 * Sends the old and new passwords to the server. When the account had a remembered password, it
 * saves the new one locally before telling the view. Whether to remember is decided once in the
 * constructor from the stored account info, so the view's activity must be available at
 * construction. Each request's subscription goes into one composite that onDestroy unsubscribes.
 */
package com.meituan.epassport.libcore.modules.modifypassword;

import android.text.TextUtils;

import com.meituan.epassport.libcore.modules.loginv2.model.AccountInfoNew;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.modules.login.model.AccountSavingInfo;
import com.meituan.epassport.network.ApiResponseTransformers;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.utils.AccountStore;

import java.util.HashMap;
import java.util.Map;

import rx.subscriptions.CompositeSubscription;

public class PasswordPresenterImpl implements ModifyPasswordPresenter {

  private ModifyPasswordView view;
  private CompositeSubscription subscriptions;
  private boolean rememberPassword;
  private String accountName;

  static {
    com.meituan.android.paladin.PaladinResources.register("4d42acd2838f872bc312512fc9f0e6f2");
  }

  public PasswordPresenterImpl(ModifyPasswordView view) {
    subscriptions = new CompositeSubscription();
    this.view = view;
    accountName = AccountStore.getAccountName(this.view.getFragmentActivity());
    AccountSavingInfo accountSavingInfo = AccountStore.getSavedAccountInfo(this.view.getFragmentActivity(), accountName);
    // The new password is saved only if a password was remembered for this account
    String password = (accountSavingInfo == null || accountSavingInfo.getRememberPwd() == 0)
        ? ""
        : TextUtils.isEmpty(accountSavingInfo.getPassword()) ? "" : accountSavingInfo.getPassword();
    // True only when saved info exists, its remember flag is nonzero and its stored password is
    // non-empty. For example, a remember flag of 1 with an empty password gives false.
    rememberPassword = !TextUtils.isEmpty(password);
  }

  @Override
  public void changePassword3(String oldPassword, String newPassword) {
    Map<String, String> body = new HashMap<>();
    body.put("oldpassword", oldPassword);
    body.put("newpassword", newPassword);

    // Built before the request so the success handler saves the new password under the same login
    // and remember flag.
    AccountInfoNew AccountInfoNew = new AccountInfoNew();
    AccountInfoNew.setLogin(accountName);
    AccountInfoNew.setPassword(newPassword);
    AccountInfoNew.setRememberPassword(rememberPassword);

    subscriptions.add(EPassportApiClient.getInstance()
        .changePassword(body)
        .compose(ApiResponseTransformers.passThroughTransformer())
        .subscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(
            s -> onChangeSuccess(AccountInfoNew, s),
            throwable -> onChangeError(throwable)
        ));
  }

  private void onChangeSuccess(AccountInfoNew AccountInfoNew, BizApiResponse bizApiResponse) {
    if (rememberPassword) {
      AccountStore.saveAccountInfo(this.view.getFragmentActivity(),AccountInfoNew);
    }
    view.onModifyPasswordSuccess();
  }

  /**
   * Passes the raw error on; the view translates it.
   */
  private void onChangeError(Throwable throwable) {
    view.onModifyPasswordFailed(throwable);
  }

  @Override
  public void onDestroy() {
    // unsubscribe() leaves the composite closed, so anything added after destroy is cancelled at
    // once.
    subscriptions.unsubscribe();
  }

  @Override
  public void onPause() {
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
  }

}
