/*
 * Dialog fragment that collects an SMS code. On open it requests a code and runs the countdown
 * button; on submit it hands a map with the code to the dialog listener. Arguments read in
 * onCreate supply the login, part key, part type and source used for the request, plus the masked
 * phone shown to the user. A subscription on the event bus closes the dialog when its class-name
 * tag arrives. The presenter and the subscription are released in onDestroy, and the presenter is
 * also cancelled on each pause.
 */
package com.meituan.epassport.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.nvnetwork.util.EventBus2;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.core.basis.SimpleDialogFragment;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.modules.password.model.PhoneResult;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;

public class SMSVerificationFragment extends SimpleDialogFragment<PhoneResult, Map<String, String>> {

  private CountdownButton mCountdownButton;
  private EditText mEditText;
  private Button mButton;
  private TextView mTextView;
  private SimpleActionBar actionBar;
  static {
    PaladinResources.record("d2ea21b64803d4785695e1a5908e54b7");
  }
  private rx.subscriptions.CompositeSubscription mSubscriptions;

  public static final String LOGIN = "login";
  public static final String PART_KEY = "partKey";
  public static final String PART_TYPE = "partType";
  public static final String PASSWORD = "password";
  public static final String BG_SOURCE = "mBgSource";
  public static final String MASK_MOBILE = "maskmobile";
  private PasswordSmsPresenter mSMSVerificationPresenter;

  /**
   * These default to empty strings. A missing Bundle leaves them empty, but a Bundle without a
   * given key sets that field to null.
   */
  String login = "";
  String partKey = "";
  String partType = "";
  String bgSource = "";
  String maskPhone = "";

  public static final String EVENT_TAG = SMSVerificationFragment.class.getName();

  @Override
  public int mode() {
    return 0;
  }

  @Override
  public void onPostFailure(EpassportException e) {}

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if (bundle != null) {

      login = bundle.getString(LOGIN);
      partKey = bundle.getString(PART_KEY);
      partType = bundle.getString(PART_TYPE);
      bgSource = bundle.getString(BG_SOURCE);
      maskPhone = bundle.getString(MASK_MOBILE);
    }
    mSubscriptions = new rx.subscriptions.CompositeSubscription();
    mSMSVerificationPresenter = new PasswordSmsPresenter(this);
  }

  @Nullable
  @Override
  public View onCreateView(
      LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view =
        inflater.inflate(PaladinResources.trace(R.layout.epassport_v2_login_verify_sms), container, false);
    view.setFocusableInTouchMode(true);
    view.requestFocus();
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mCountdownButton = (CountdownButton) view.findViewById(R.id.captcha_btn);
    mEditText = (EditText) view.findViewById(R.id.captcha_edit);
    mTextView = (TextView) view.findViewById(R.id.captcha_phone);
    mButton = (Button) view.findViewById(R.id.commit_btn);

    actionBar = (SimpleActionBar) view.findViewById(R.id.action_bar);
    ViewUtils.setThemeBackgroundResource(mButton);
    ViewUtils.setThemeBackground((ViewGroup) view.findViewById(R.id.sms_root));
    initViewAction();
  }

  private void initViewAction() {
    // The phone line is formatted only when a masked phone was passed.
    if (!TextUtils.isEmpty(maskPhone)) {
      mTextView.setText(String.format(getString(R.string.epassport_phone_captcha), maskPhone));
    }
    mCountdownButton.setCompletionListener(() -> onCountdownFinished());
    // Every String event on the bus reaches onEventReceived on the main thread; the subscription
    // is kept in mSubscriptions and cleared in onDestroy.
    mSubscriptions.add(
        EventBus2.getInstance()
            .observe(String.class)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(event -> onEventReceived(event)));
    mButton.setOnClickListener(v -> onCommitClick(v));
    actionBar.setLeftImage(v -> onCloseClick(v));
    mCountdownButton.setOnClickListener(v -> onCaptchaClick(v));
    // The simulated click requests a code as soon as the dialog opens.
    mCountdownButton.performClick();
  }

  final void onCountdownFinished() {
    this.mCountdownButton.setButtonEnabled();
  }

  final void onEventReceived(String event) {
    if (EVENT_TAG.equals(event)) {
      dismissAllowingStateLoss();
    }
  }

  final void onCommitClick(View v) {
    // Empty input shows a toast. With input but no listener, the dialog just closes. Otherwise the
    // listener receives sms_verify=1 and sms_code set to the typed text, and the dialog stays
    // open.
    if (!TextUtils.isEmpty(mEditText.getText())) {
      if (dialogListener == null) {
        dismissAllowingStateLoss();
        return;
      }
      Map<String, String> map = new HashMap<>();
      map.put("sms_verify", "1");
      map.put("sms_code", mEditText.getText().toString());
      dialogListener.onChanged(map);
    } else {
      ToastUtils.show(getContext(), StringUtils.getString(R.string.epassport_error_captcha_blank));
    }
  }

  final void onCloseClick(View v) {
    dismiss();
  }

  final void onCaptchaClick(View v) {
    // The presenter is null after onDestroy, so clicks after that do nothing.
    if (mSMSVerificationPresenter != null) {
      mSMSVerificationPresenter.sendSms(login, partKey, partType, bgSource);
    }
  }

  @Override
  public void onPostSuccess(PhoneResult data) {
    mCountdownButton.stopCountdown();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Submission needs a listener, so without one the dialog closes as soon as it resumes.
    if (dialogListener == null) {
      dismissAllowingStateLoss();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    mSMSVerificationPresenter.cancel();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Clears the bus subscription, detaches and drops the presenter, and drops the listener.
    mSubscriptions.clear();
    mSMSVerificationPresenter.detachView();
    mSMSVerificationPresenter = null;
    dialogListener = null;
  }
}
