/*
 * Contact-name change screen that reads a new name from a form field and hands it to
 * ModifyNamePresenterImpl, which calls the server and reports back through changeSuccess or
 * changeFailed. The presenter is created in onCreate, before the views exist, and receives the
 * pause, hidden and destroy events from here. Results are first offered to the plugin verify
 * callback; only when it declines does the fragment show a toast and close, or show the error.
 */
package com.meituan.epassport.libcore.modules.modifyname;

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
import com.meituan.epassport.libcore.ui.fastui.BaseToolBar;
import com.meituan.epassport.plugins.callbacks.PluginRegistry;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.utils.AccountStore;
import com.meituan.epassport.utils.LifecycleUtils;
import com.meituan.epassport.widgets.edittext.EPassportFormEditText;

import java.util.concurrent.TimeUnit;

public class EPassportModifyNameFragment extends BaseFragment implements ModifyNameView {
  /**
   * Created in onCreate with this fragment as its view; onDestroy clears its pending request.
   */
  private ModifyNamePresenterImpl modifyNamePresenter;
  private EPassportFormEditText formEditText;

  static {
    com.meituan.android.paladin.PaladinResources.register("0a74e3c9be0bbe8ad5f5ac4eb111480d");
  }

  public static EPassportModifyNameFragment instance() {
    return new EPassportModifyNameFragment();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    modifyNamePresenter = new ModifyNamePresenterImpl(this);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(com.meituan.android.paladin.PaladinResources.resolveResource(R.layout.epassport_fragment_change_name), container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    BaseToolBar toolBar = view.findViewById(R.id.change_name_tool_bar);
    TextView originAccountName = view.findViewById(R.id.origin_account_name);
    formEditText = view.findViewById(R.id.ep_name_edit);
    // Narrow spacer placed to the left of the input
    View child = new View(getContext());
    // LayoutParams sizes are raw pixels, so the gap is 30 px wide on every screen density.
    child.setLayoutParams(new ViewGroup.LayoutParams(30, 1));
    formEditText.addLeftView(child);
    toolBar.initTitleView();
    // The toolbar back icon closes the host activity unless it is already finishing.
    toolBar.getLeftIconView().setOnClickListener(v -> {
      if (!LifecycleUtils.isActivityFinish(getActivity())) {
        getActivity().finish();
      }
    });
    toolBar.setTitleText("修改联系人姓名");
    originAccountName.setText("原联系人姓名：" + AccountStore.getAccountName(getContext()));
    Button completeBtn = view.findViewById(R.id.new_name_complete_button);
    completeBtn.setBackgroundResource(ThemeHolder.theme.getButtonBackground());
    completeBtn.setOnClickListener(v -> {
      changeName();
    });
    // Only the first tap in each second gets through, so a double tap sends one request. The
    // text-change stream emits the current text as soon as it is subscribed, so an empty field
    // starts with the button disabled.
    com.jakewharton.rxbinding.view.RxView.clicks(completeBtn)
        .throttleFirst(1, TimeUnit.SECONDS)
        .subscribe(v -> changeName());
    // The complete button is enabled only while a name is entered
    com.jakewharton.rxbinding.widget.RxTextView.textChanges(formEditText.getEditText())
        .map(charSequence -> !TextUtils.isEmpty(charSequence))
        .subscribe(completeBtn::setEnabled);
  }

  /**
   * Empty input gets a toast instead of a request; otherwise the presenter shows loading and posts
   * the name.
   */
  private void changeName() {
    if (!TextUtils.isEmpty(formEditText.getText())) {
      modifyNamePresenter.modifyName2(formEditText.getText());
    } else {
      showToast("新联系人姓名不可为空");
    }
  }

  @Override
  public void changeSuccess() {
    // Runs after the presenter has stored the new name locally. A true result from the verify
    // callback means the plugin took over, so no toast or finish happens here.
    if (LifecycleUtils.isActivityFinish(getActivity()) || PluginRegistry.getInstance().getVerifyCallback()
        .handleSuccess(getActivity())) {
      return;
    }
    showToast(R.string.epassport_name_changed);
    getActivity().finish();
  }

  @Override
  public void changeFailed(Throwable e) {
    if (LifecycleUtils.isActivityFinish(getActivity())) {
      return;
    }
    // The raw error is translated first. It is shown only if the plugin declines it, the
    // translation is non-null and it is marked for display.
    EpassportException translatedError = ErrorTranslator.getInstance().toEpassportException(e);
    if (!PluginRegistry.getInstance().getVerifyCallback()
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
    modifyNamePresenter.onPause();
  }

  /**
   * Clears the presenter's subscriptions so a late response does not reach a destroyed fragment.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    modifyNamePresenter.onDestroy();
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    modifyNamePresenter.onHiddenChanged(hidden);
  }
}
