/*
 * Sub-account registration screen: it collects a login, password, confirmation, mobile number,
 * nickname and international dialing code, and hands them to RegisterSubAccountPresenterImpl.
 * Clicks and text changes arrive as RxBinding streams that call package-private hooks on this
 * fragment through small wrapper classes. The register button is enabled only while all five text
 * fields are non-empty, and a tap runs checkParams before signUp. Results come back through the
 * RegisterSubAccountView methods, where a plugin callback may take over before the default toast
 * and activity close.
 */
package com.meituan.epassport.libcore.modules.registersubaccount;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.constants.InterCodeHelper;
import com.meituan.epassport.core.error.ErrorTranslator;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.libcore.network.bean.SubAccountBean;
import com.meituan.epassport.plugins.callbacks.PluginRegistry;
import com.meituan.epassport.utils.LifecycleUtils;
import com.meituan.epassport.utils.EpassportPrint;
import com.meituan.epassport.utils.PhoneValidator;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;
import com.meituan.epassport.widgets.popupListWindow.PopupListWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class EPassportRegisterSubAccountFragment extends BaseFragment implements RegisterSubAccountView {

  /**
   * Dialing code sent with the mobile number. It starts from InterCodeHelper's current code and is
   * overwritten by initInterCodePop and by each popup selection.
   */
  private int mInterCode;
  private EditText mLoginTv;//Login text
  private EditText mPasswordTv;//password
  private EditText mConfirmPasswordTv;//confirm password
  private Button mRegisterBtn;
  private EditText mMobileTv;
  private EditText mNickNameTv;
  private TextView mInterCodeTv;
  private ImageView mInterCodeArrowIv;

  /**
   * Created lazily in initInterCodePop; it stays null if the activity was finishing then, which
   * makes showInterCodePop do nothing.
   */
  private PopupListWindow mPopupListWindowManager;
  private SimpleActionBar mActionBar;

  private RegisterSubAccountPresenterImpl mRegisterSubAccountPresenter;

  static {
    com.meituan.android.paladin.b.a("e3971c65d546ee4d08ed80336740a811");
  }

  public static EPassportRegisterSubAccountFragment instance() {
    return new EPassportRegisterSubAccountFragment();
  }

  {
    // Runs at construction, before any view exists, so getInterCode has a value even if
    // initInterCodePop returns early.
    mInterCode = InterCodeHelper.getCurrentInterCode();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The lifecycle forwards below and doRegister all call through this field, so it must be set
    // here before any of them run.
    mRegisterSubAccountPresenter = new RegisterSubAccountPresenterImpl(this);

  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(com.meituan.android.paladin.b.a(R.layout.epassport_fragment_register_sub_account), container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mLoginTv = (EditText) view.findViewById(R.id.login_et);
    mPasswordTv = (EditText) view.findViewById(R.id.password_et);
    mConfirmPasswordTv = (EditText) view.findViewById(R.id.confirm_password_et);
    mMobileTv = (EditText) view.findViewById(R.id.mobile_et);
    mNickNameTv = (EditText) view.findViewById(R.id.nickname_et);
    mRegisterBtn = (Button) view.findViewById(R.id.register_btn);
    mInterCodeArrowIv = (ImageView) view.findViewById(R.id.international_code_arrow);
    mInterCodeTv = (TextView) view.findViewById(R.id.international_code_tv);
    // Must follow the findViewById calls, because the popup listener and the initial label write
    // to mInterCodeTv and mInterCodeArrowIv.
    initInterCodePop(view.findViewById(R.id.mobile_container));
    // throttleFirst passes the first click and drops further clicks for one second, so a quick
    // double tap opens the popup or submits the form only once.
    RxView.clicks(view.findViewById(R.id.international_code_container)).throttleFirst(1, TimeUnit.SECONDS)
        .subscribe(InterCodeClickAction.create(this));
    RxView.clicks(mRegisterBtn).throttleFirst(1, TimeUnit.SECONDS).subscribe(RegisterClickAction.create(this));

    mActionBar = (SimpleActionBar) view.findViewById(R.id.action_bar);
    mActionBar.setLeftImage(LeftImageClickListener.create(this));
    // Runs last because EditPatternAction calls setEnabled on mRegisterBtn, which must already be
    // bound.
    initEditPattern();

  }

  final void onInterCodeClick(Void v) {
    showInterCodePop();
  }

  final void onRegisterClick(Void v) {
    doRegister();
  }

  final void onLeftImageClick(View v) {
    // When the activity is already reported as finished, the back tap is ignored instead of
    // calling finish again.
    if (LifecycleUtils.isActivityFinish(getActivity())) {
      return;
    }
    getActivity().finish();
  }

  private void initEditPattern() {
    List<rx.Observable<CharSequence>> charSequenceList = new ArrayList<>();
    charSequenceList.add(RxTextView.textChanges(mLoginTv));
    charSequenceList.add(RxTextView.textChanges(mPasswordTv));
    charSequenceList.add(RxTextView.textChanges(mConfirmPasswordTv));
    charSequenceList.add(RxTextView.textChanges(mMobileTv));
    charSequenceList.add(RxTextView.textChanges(mNickNameTv));
    // combineLatest emits only after each of the five streams has produced a value; textChanges
    // emits the current text on subscribe, so the button state is set at once and recomputed on
    // every edit in any field.
    rx.Observable.combineLatest(charSequenceList, AllNotEmptyFunc.getInstance()).subscribe(EditPatternAction.create(this));
  }

  /**
   * Returns false as soon as an element is not a CharSequence or is null or empty, for example
   * ["a", "", "b"] gives false; an empty array gives true.
   */
  static Boolean isAllNotEmpty(Object[] views) {
    for (Object view : views) {
      if (!(view instanceof CharSequence) || TextUtils.isEmpty((CharSequence) view)) {
        return false;
      }
    }
    return true;
  }

  final void onEditPatternChanged(Boolean enable) {

    EpassportPrint.d("enable", "is enable:" + enable);
    mRegisterBtn.setEnabled(enable);
  }

  private void doRegister() {
    // The nickname is not validated here; its only requirement is the non-empty rule that gates
    // the button.
    if (checkParams()) {
      mRegisterSubAccountPresenter.signUp(getLogin(), getPassword(), getInterCode(), getMobile(), getNickName());
    }
  }

  /**
   * Checks run in this order and stop at the first failure, showing that failure's toast: empty
   * login, username rule, password rule, confirmation mismatch, then mobile rule. The password and
   * its confirmation must match exactly, as compared by TextUtils.equals.
   */
  private boolean checkParams() {
    if (TextUtils.isEmpty(getLogin())) {
      showToast(R.string.epassport_login_can_not_be_null);
      return false;
    }
    if (!PhoneValidator.isValidUsername(getLogin())) {
      showToast(R.string.epassport_username_rule);
      return false;
    }
    if (!PhoneValidator.isValidPassword(getPassword())) {
      showToast(R.string.epassport_password_rule);
      return false;
    }
    if (!TextUtils.equals(getPassword(), getConfirmPassword())) {
      showToast(R.string.epassport_confirm_password_not_same);
      return false;
    }
    if (!PhoneValidator.isValidMobile(getMobile())) {
      showToast(R.string.epassport_mobile_illegle);
      return false;
    }
    return true;
  }

  private void showInterCodePop() {
    if (mPopupListWindowManager != null) {
      mPopupListWindowManager.showPopup(true);
    }

  }

  private void initInterCodePop(View anchor) {
    if (LifecycleUtils.isActivityFinish(getActivity())) {
      return;
    }
    if (mPopupListWindowManager == null) {
      mPopupListWindowManager = new PopupListWindow<>(getActivity());
    }

    @SuppressWarnings("unchecked") PopupListWindow.PopupListListener<Integer>
        mListener = new PopupListWindow.PopupListListener<Integer>() {
      @Override
      public void onShow() {
        mInterCodeArrowIv.setImageResource(com.meituan.android.paladin.b.a(R.drawable.epassport_ic_arrow_up));
      }

      @Override
      public void onItemSelected(PopupListAdapter.Item2<Integer> item) {
        // A selection without a value is ignored, so mInterCode is never unboxed from null.
        if ((item == null) || (item.getValue() == null)) {
          return;
        }
        // The label shows the code with a leading plus sign, for example a value of 86 becomes
        // "+86".
        mInterCodeTv.setText(String.format(Locale.getDefault(), "+%d", item.getValue()));
        mInterCode = item.getValue();
      }

      @Override
      public void onDismiss() {
        mInterCodeArrowIv.setImageResource(com.meituan.android.paladin.b.a(R.drawable.epassport_ic_arrow_down));
      }
    };
    mPopupListWindowManager.setListener(mListener);
    mPopupListWindowManager
        .showAt(anchor, InterCodeHelper.interCodeItems, com.meituan.android.paladin.b.a(R.layout.epassport_poplist_item));
    // The initial label and mInterCode are taken from the popup's current selection, replacing the
    // value set at construction.
    mInterCodeTv.setText(InterCodeHelper.stripInterCodeSuffix(mPopupListWindowManager.getSelectedCode()));
    mInterCode = InterCodeHelper.parseInterCode(mPopupListWindowManager.getSelectedCode());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Lets the presenter cancel pending sign-up requests so their results do not reach a destroyed
    // view.
    mRegisterSubAccountPresenter.onDestroy();
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    mRegisterSubAccountPresenter.onHiddenChanged(hidden);
  }

  @Override
  public void onPause() {
    super.onPause();
    mRegisterSubAccountPresenter.onPause();
  }

  private String getLogin() {
    return ViewUtils.getTextOrEmpty(mLoginTv);
  }

  private String getPassword() {
    return ViewUtils.getTextOrEmpty(mPasswordTv);
  }

  private String getConfirmPassword() {
    return ViewUtils.getTextOrEmpty(mConfirmPasswordTv);
  }

  private String getMobile() {
    return ViewUtils.getTextOrEmpty(mMobileTv);
  }

  private String getNickName() {
    return ViewUtils.getTextOrEmpty(mNickNameTv);
  }

  private int getInterCode() {
    // Last value set by the initializer, initInterCodePop or a popup selection.
    return mInterCode;
  }

  @Override
  public void onRegisterSubAccSuccess(SubAccountBean signUpResp) {
    // Results that arrive after the activity has finished are dropped.
    if (LifecycleUtils.isActivityFinish(getActivity())) {
      return;
    }
    // A plugin callback returning true takes over: no toast is shown and the activity is left
    // open.
    if (PluginRegistry.getInstance().getSubAccountCallback().onRegisterSubAccSuccess(getFragmentActivity(), signUpResp)) {
      // intercepted
      return;
    }
    showToast(StringUtils.getString(R.string.epassport_sub_account_register_success));
    getActivity().finish();
  }

  @Override
  public void onRegisterSubAccFailed(Throwable e) {
    if (LifecycleUtils.isActivityFinish(getActivity())) {
      return;
    }
    // The failure is translated first, so the plugin and the toast both work with an
    // EpassportException rather than the raw Throwable.
    EpassportException exception = ErrorTranslator.getInstance().toEpassportException(e);
    if (PluginRegistry.getInstance().getSubAccountCallback().onRegisterSubAccFailed(getActivity(), exception)) {
      return;
    }
    // A toast appears only when the translated exception exists and is flagged for display;
    // otherwise the failure stays silent.
    if (exception != null && exception.isShow()) {
      showToast(exception.getShowMessage());
    }
  }

  @Override
  public FragmentActivity getFragmentActivity() {
    return getActivity();
  }

  @Override
  public void showLoading() {
    // Loading state maps onto BaseFragment's progress indicator, true to show it and false to hide
    // it.
    showProgress(true);
  }

  @Override
  public void hideLoading() {
    showProgress(false);
  }
}
