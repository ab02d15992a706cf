/*
 * Password change screen that validates the original and new password fields and passes both to
 * PasswordPresenterImpl. The presenter calls the server and reports through
 * onModifyPasswordSuccess or onModifyPasswordFailed. It is built in onCreate and receives the
 * pause, hidden and destroy events from here. Results are offered first to the plugin login error
 * callback; only when it declines does the fragment show a toast and close, or show the error.
 */
package com.meituan.epassport.libcore.modules.modifypassword;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.core.error.ErrorTranslator;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.plugins.callbacks.PluginRegistry;
import com.meituan.epassport.utils.LifecycleUtils;
import com.meituan.epassport.utils.PhoneValidator;
import com.meituan.epassport.utils.StringUtils;

import java.util.concurrent.TimeUnit;

public class EPassportModifyPasswordFragment extends BaseFragment implements ModifyPasswordView {
  /**
   * Declared as the interface, but always a PasswordPresenterImpl created in onCreate.
   */
  private ModifyPasswordPresenter mModifyPasswordPresenter;

  private TextView mOriginalPasswordTv;
  private TextView mNewPasswordTv;
  private Button mCompleteBtn;
  private SimpleActionBar mSimpleActionBar;

  static {
    com.meituan.android.paladin.PaladinResources.register("e39362ca768dccca5f6b7f44be2fde14");
  }

  public static EPassportModifyPasswordFragment instance() {
    return new EPassportModifyPasswordFragment();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mModifyPasswordPresenter = new PasswordPresenterImpl(this);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(com.meituan.android.paladin.PaladinResources.resolveResource(R.layout.epassport_fragment_change_pwd), container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    mOriginalPasswordTv = view.findViewById(R.id.origin_pwd);
    mNewPasswordTv = view.findViewById(R.id.new_pwd);
    mCompleteBtn = view.findViewById(R.id.complete_button);

    // Only the first tap in each second triggers a change attempt, so a double tap sends one
    // request.
    com.jakewharton.rxbinding.view.RxView.clicks(mCompleteBtn)
        .throttleFirst(1, TimeUnit.SECONDS)
        .subscribe(v -> doChangePassword());

    mSimpleActionBar = view.findViewById(R.id.action_bar);
    // The action bar's left image closes the host activity unless it is already finishing.
    mSimpleActionBar.setLeftImage(v -> {
      if (!LifecycleUtils.isActivityFinish(getActivity())) {
        getActivity().finish();
      }
    });
  }

  /**
   * Nothing is sent unless checkParams passes; both values are then read again with
   * ViewUtils.getTextOrEmpty.
   */
  private void doChangePassword() {
    if (checkParams()) {
      mModifyPasswordPresenter.changePassword3(ViewUtils.getTextOrEmpty(mOriginalPasswordTv),
          ViewUtils.getTextOrEmpty(mNewPasswordTv));
    }
  }

  /**
   * Checks run in order and stop at the first failure, each with its own toast: empty original,
   * empty new, then the password rule. The rule is applied to the new password only. For example,
   * a filled original with an empty new field shows the enter-new-password message.
   */
  private boolean checkParams() {
    if (TextUtils.isEmpty(ViewUtils.getTextOrEmpty(mOriginalPasswordTv))) {
      showToast(StringUtils.getString(R.string.epassport_please_enter_origin_pwd));
      return false;
    }
    if (TextUtils.isEmpty(ViewUtils.getTextOrEmpty(mNewPasswordTv))) {
      showToast(StringUtils.getString(R.string.epassport_please_enter_new_pwd));
      return false;
    }
    if (!PhoneValidator.isValidPassword(ViewUtils.getTextOrEmpty(mNewPasswordTv))) {
      showToast(R.string.epassport_password_rule);
      return false;
    }
    return true;
  }

  /**
   * A true result from the login error callback means the plugin handled the success, so this
   * screen neither shows a toast nor finishes.
   */
  @Override
  public void onModifyPasswordSuccess() {
    if (LifecycleUtils.isActivityFinish(getActivity()) || PluginRegistry.getInstance().getLoginErrorCallback()
        .handleSuccess(getActivity())) {
      return;
    }
    showToast(StringUtils.getString(R.string.epassport_change_pwd_success));
    getActivity().finish();
  }

  @Override
  public void onModifyPasswordFailed(Throwable e) {
    if (LifecycleUtils.isActivityFinish(getActivity())) {
      return;
    }
    // The translated error is shown only if the callback declines it, the translation is non-null
    // and it is marked for display.
    EpassportException translatedError = ErrorTranslator.getInstance().toEpassportException(e);
    if (!PluginRegistry.getInstance().getLoginErrorCallback()
        .handleFailure(getActivity(), translatedError)) {
      if (translatedError != null && translatedError.isShow()) {
        showToast(translatedError.getShowMessage());
      }
    }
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

  @Override
  public void onPause() {
    super.onPause();
    mModifyPasswordPresenter.onPause();
  }

  /**
   * Unsubscribes the presenter's request so a late result does not reach a destroyed fragment.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    mModifyPasswordPresenter.onDestroy();
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    mModifyPasswordPresenter.onHiddenChanged(hidden);
  }
}
