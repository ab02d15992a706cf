/*
 * Declares two deprecated contracts for a password flow: PasswordViewCallbacks carries user
 * actions such as sending and verifying SMS codes, looking up accounts and submitting passwords,
 * while PasswordVerifyView is the screen side that shows account lists, masked phones, countdowns
 * and a finish dialog.
 */
package com.meituan.epassport.modules.password;

import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.base.BaseView;
import com.meituan.epassport.modules.password.model.AccInfo;
import com.meituan.epassport.modules.password.model.PhoneInfo;

@Deprecated

public interface PasswordViews {

  interface PasswordViewCallbacks {

    void showProgress(boolean show);

    void onFinish();

    void onAccountSelected(String uid);

    void onSubmit(String username, String verifyCode, String password);

    void onSendSms(String username);

    void onVerifySms(String username, String verifyCode);

    void onSubmitPassword(String username, String password);

    void onRequestMaskMobile(String username);

    void onAccountLookup(String username);

    void onResetPassword(String token);

  }

  /**
   * Extends BaseView, so implementors also supply that base contract, plus a host activity.
   */
  interface PasswordVerifyView extends BaseView {

    FragmentActivity getFragmentActivity();

    void showAccountList(AccInfo accInfo);

    void getMaskPhoneSuccess(PhoneInfo phoneInfo);

    void showNextPager();

    void showFinishDialog();

    void countdownSmsCode();

    void countdownSmsPassword();

  }
}
