/*
 * Account-and-password login form: it reads the remember-password and country-code switches from
 * its arguments, wires the two input fields, the login-history dropdown and the buttons, and hands
 * validated input to an AccountLoginListener. Clicks, dropdown picks and the visibility toggle
 * come in through helper callbacks created with this fragment. Picking a past account refills the
 * password only when it was saved with remember-password on. The fragment sends no request itself;
 * setLoginListener must be called before the login button is used.
 */
package com.meituan.epassport.libcore.modules.loginv2;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.libcore.ui.DropDownHelper;
import com.meituan.epassport.libcore.utils.CountryCodes;
import com.meituan.epassport.libcore.utils.DimenUtils;
import com.meituan.epassport.modules.login.model.AccountSavingInfo;
import com.meituan.epassport.plugins.callbacks.PluginRegistry;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.utils.AccountStore;
import com.meituan.epassport.widgets.BottomDialog;
import com.meituan.epassport.widgets.dropdown.DropDownCodeItem;
import com.meituan.epassport.widgets.dropdown.DropDownTextItem;
import com.meituan.epassport.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.widgets.edittext.EPassportFormEditText;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class EPassportAccountLoginFragmentV2 extends BaseFragment {
  /**
   * Argument keys written by instance and read back in onCreate.
   */
  private static final String REMEMBER_PW = "remember_pw";
  private static final String SHOW_INTERCODE = "show_intercode";
  private EPassportFormEditText nameForm;
  private EPassportFormEditText passwordForm;
  private CheckBox pwCheckBox;
  private LinearLayout checkBoxLayout;
  private Button loginBtn;
  private TextView forgetPw;
  private EPassportDropDown interCodedropDown;
  private boolean isShowRememberLayout;
  private boolean isShowInterCode;
  // 国家划分类型
  private int interCode;
  /**
   * Gets validated login input; doLogin calls it without a null check, so it must be set before
   * the first login click.
   */
  private AccountLoginListener loginListener;

  static {
    com.meituan.android.paladin.b.a("96097065cedafcab2654d636cfb3d80d");
  }

  public void setLoginListener(AccountLoginListener loginListener) {
    this.loginListener = loginListener;
  }

  /**
   * Stores both flags as arguments, so they survive fragment re-creation and reach onCreate.
   */
  public static EPassportAccountLoginFragmentV2 instance(boolean showInterCode, boolean showRememberPw) {
    EPassportAccountLoginFragmentV2 fragment = new EPassportAccountLoginFragmentV2();
    Bundle args = new Bundle();
    args.putBoolean(REMEMBER_PW, showRememberPw);
    args.putBoolean(SHOW_INTERCODE, showInterCode);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    // Without arguments both flags stay false, which hides the remember-password row and the
    // country-code dropdown.
    if (bundle == null) {
      return;
    }
    this.isShowRememberLayout = bundle.getBoolean(REMEMBER_PW);
    this.isShowInterCode = bundle.getBoolean(SHOW_INTERCODE);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(com.meituan.android.paladin.b.a(R.layout.epassport_fragment_account_login_v2), container, false);
  }

  @Override
  public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(root, savedInstanceState);
    nameForm = (EPassportFormEditText) root.findViewById(R.id.pfet_input_account);
    passwordForm = (EPassportFormEditText) root.findViewById(R.id.pfet_input_password);
    pwCheckBox = (CheckBox) root.findViewById(R.id.remember_pw);
    checkBoxLayout = (LinearLayout) root.findViewById(R.id.remember_pw_layout);
    loginBtn = (Button) root.findViewById(R.id.account_login_btn);
    forgetPw = (TextView) root.findViewById(R.id.forget_act_and_pwd);
    // ThemeHolder.theme must be set before this view is created.
    loginBtn.setBackgroundResource(ThemeHolder.theme.getButtonBackground());

    passwordForm.addRightView(generatePWDDisplaySwitchView());
    // Starts masked, matching the toggle, which is created unchecked.
    passwordForm.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
    accountRightView();

    // throttleFirst keeps the first tap and drops the rest within one second, so a burst of taps
    // gives one login attempt.
    RxView.clicks(loginBtn)
        .throttleFirst(1L, TimeUnit.SECONDS).subscribe(AccountLoginCreatedAction.create(this));
    RxView.clicks(forgetPw)
        .throttleFirst(1L, TimeUnit.SECONDS).subscribe(AccountLoginReadyAction.create(this));

    // Runs after the fields are bound, since showAccountLeftView returns early when nameForm is
    // null.
    if (isShowInterCode) {
      showAccountLeftView();
    }

    if (isShowRememberLayout) {
      checkBoxLayout.setVisibility(View.VISIBLE);
    } else {
      checkBoxLayout.setVisibility(View.GONE);
    }
  }

  final void onLoginClick(Void aVoid) {
    doLogin();
  }

  final void onForgetClick(Void aVoid) {
    toForgotAccountOrPassword();
  }

  /**
   * A history dropdown is added only when AccountStore has past logins; a null or empty list adds
   * nothing.
   */
  private void accountRightView() {
    List<String> lastAccount = AccountStore.getLoginHistory(getContext());
    if (lastAccount == null || lastAccount.size() == 0) {
      return;
    }
    List items = DropDownHelper.toDropDownItems(lastAccount);
    EPassportDropDown accountDropDown = DropDownHelper.createDropDown(getActivity(), items, null, AccountRightViewListener.create(this));
    nameForm.addRightView(accountDropDown);
  }

  /**
   * Only text items are handled; picking one fills the account and then the password saved for it.
   */
  final void onAccountSelected(Object item) {
    if (item instanceof DropDownTextItem) {
      DropDownTextItem textItem = (DropDownTextItem) item;
      String currentAccount = textItem.getText();
      nameForm.setText(currentAccount);
      displayPassword(currentAccount);
    }
  }

  /**
   * 显示用户名左图
   */
  private void showAccountLeftView() {
    if (nameForm == null) {
      return;
    }
    // 设置默认国际区号
    interCode = CountryCodes.defaultCode;
    // The dropdown starts with the default label while interCode holds CountryCodes.defaultCode; a
    // pick replaces the text with the item's code and interCode with its index.
    interCodedropDown = DropDownHelper.createDropDown(getActivity(),
        CountryCodes.countries,
        getString(R.string.epassport_phone_inter_code_default),
        new DropDownHelper.OnSelectListener() {
          @Override
          public void onSelect(Object item) {
            if (item instanceof DropDownCodeItem) {
              DropDownCodeItem dditem = (DropDownCodeItem) item;
              interCodedropDown.setText(dditem.getCode());
              interCode = dditem.getIndex();
            }
          }
        });
    // With a null dropdown no left view is added and interCode keeps its default.
    if (interCodedropDown != null) {
      nameForm.addLeftView(interCodedropDown);
    }

  }

  /**
   * A 24dp square checkbox whose button drawable is transparent, so only the background image
   * shows; checked means the password is shown.
   */
  private View generatePWDDisplaySwitchView() {
    CheckBox isVisible = new CheckBox(getContext());
    int w = DimenUtils.dpToPx(getContext(), 24.0F);
    isVisible.setLayoutParams(new ViewGroup.LayoutParams(w, w));
    isVisible.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
    isVisible.setBackgroundResource(com.meituan.android.paladin.b.a(R.drawable.epassport_login_password_img_bg));
    isVisible.setOnCheckedChangeListener(PasswordVisibilityListener.create(this));
    isVisible.setChecked(false);
    return isVisible;
  }

  final void onPasswordVisibilityChanged(CompoundButton buttonView, boolean isChecked) {
    if (passwordForm == null) {
      return;
    }

    EditText editText = passwordForm.getEditText();

    if (editText == null) {
      return;
    }

    // HideReturnsTransformationMethod shows the password as plain text.
    if (isChecked) {
      editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    } else {
      editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    // Puts the cursor back at the end after the transformation changes.
    editText.setSelection(editText.length());
  }

  /**
   * interCode stays 0 unless the country-code dropdown was shown.
   */
  private void doLogin() {
    String account = nameForm.getText();
    String password = passwordForm.getText();
    boolean isRememberPw = pwCheckBox.isChecked();
    if (checkAccountLoginParams(account, password)) {
      loginListener.onAccountLogin(account, password, isRememberPw, interCode);
    }
  }

  private void displayPassword(String account) {
    final AccountSavingInfo savingInfo = AccountStore.getSavedAccountInfo(getContext(), account);
    String pwd = "";
    // Any nonzero getRememberPwd counts as remembered; for example 1 with a stored password fills
    // the field and checks the box, while 0 clears the field and unchecks it.
    if (savingInfo != null && savingInfo.getRememberPwd() != 0) {
      pwd = TextUtils.isEmpty(savingInfo.getPassword()) ? "" : savingInfo.getPassword();
    }
    passwordForm.setText(pwd);
    pwCheckBox.setChecked(!TextUtils.isEmpty(pwd));
  }

  /**
   * The account is checked first, so with both fields empty only the username hint is shown.
   */
  private boolean checkAccountLoginParams(String accountNumber, String password) {
    if (TextUtils.isEmpty(accountNumber)) {
      showToast(R.string.epassport_login_username_hint);
      return false;
    }

    if (TextUtils.isEmpty(password)) {
      showToast(R.string.epassport_login_password_hint);
      return false;
    }

    return true;
  }

  /**
   * Each dialog choice is handed to the registered account callback, and its boolean result is
   * returned to BottomDialog.
   */
  private void toForgotAccountOrPassword() {
    BottomDialog dialog = new BottomDialog(getContext(), R.style.BottomDialogs);
    dialog.setDialogListener(new BottomDialog.DialogInterceptor() {
      @Override
      public boolean interceptForgetPassword() {
        return PluginRegistry.getInstance().getAccountCallback().onForgetPassword(getActivity());
      }

      @Override
      public boolean interceptForgetAccount() {
        return PluginRegistry.getInstance().getAccountCallback().onForgetAccount(getActivity());
      }
    });
    dialog.showDialog();
  }

  /**
   * Has no effect until onViewCreated has bound the button.
   */
  public void setLoginBtnText(String text) {
    if (loginBtn == null) {
      return;
    }
    loginBtn.setText(text);
  }
}
