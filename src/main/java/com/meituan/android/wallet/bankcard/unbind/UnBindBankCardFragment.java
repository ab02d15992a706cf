/*
 * Unbinds a bank card once the user has typed the payment password. The card id comes from the
 * "bankcard" argument, and the keyboard callbacks supply the password. The confirm button stays
 * disabled until the base class reports a complete password, then sends both values in one
 * request. On success a toast is shown and the card list activity is brought back to the top; on
 * failure the error is handled and the password cleared.
 */
package com.meituan.android.wallet.bankcard.unbind;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;

import com.meituan.android.library.R;
import com.meituan.android.paycommon.lib.business.AbstractPasswordKeyboradFragment;
import com.meituan.android.paycommon.lib.request.IRequestCallback;
import com.meituan.android.paycommon.lib.utils.DialogUtils;
import com.meituan.android.paycommon.lib.utils.ExceptionUtils;
import com.meituan.android.wallet.bankcard.bankcardlist.BankCardListActivity;
import com.meituan.android.wallet.index.WalletActivity;

public class UnBindBankCardFragment extends AbstractPasswordKeyboradFragment implements IRequestCallback {
  /**
   * Tag passed to exe and echoed back in the callbacks; onRequestSucc acts only on this tag.
   */
  private static final int TAG_UNBIND = 10;
  private Button mConfirmBtn;
  private String mPassword;
  private int mBankCardId;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // Stays 0 when no arguments are given, and is sent as the string "0" in that case.
      mBankCardId = getArguments().getInt("bankcard");
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The confirm button starts as a ViewStub in the base layout; inflating it with the orange
    // button layout yields the Button used below.
    final ViewStub viewStub = (ViewStub) view.findViewById(R.id.confirm_btn);
    viewStub.setLayoutResource(R.layout.wallet__password_orange_btn);
    mConfirmBtn = (Button) viewStub.inflate();
    mConfirmBtn.setText(getString(R.string.wallet__unbind_submit));
    mConfirmBtn.setEnabled(false);
    mConfirmBtn.setOnClickListener(this);
    topMessage.setText(getString(R.string.wallet__unbind_tip));
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == mConfirmBtn.getId()) {
      final UnBindBankCardRequest request = new UnBindBankCardRequest(mBankCardId + "", mPassword);
      request.exe(this, TAG_UNBIND);
    } else {
      super.onClick(v);
    }
  }

  @Override
  protected void onPasswordInserted(String password) {
    mPassword = password;
  }

  @Override
  protected void onPasswordFieldSet(boolean isPasswordInserted) {
    // The null check covers a callback arriving before onViewCreated inflates the button, and the
    // enabled state is written only when it changes.
    if (null != mConfirmBtn && mConfirmBtn.isEnabled() != isPasswordInserted) {
      mConfirmBtn.setEnabled(isPasswordInserted);
    }
  }

  @Override
  public void onRequestStart(final int tag) {
    showProgress();
  }

  @Override
  public void onRequestSucc(final int tag, final Object response) {
    switch (tag) {
      case TAG_UNBIND:
        // A null response shows no toast and leaves the screen as it is.
        if (null != response) {
          DialogUtils.showToast(getActivity(), getString(R.string.wallet__unbind_succ_toast));
          BankCardListActivity.clearTopToSelf(getActivity());
        }
        break;
    }
  }

  @Override
  public void onRequestException(final int tag, final Exception exception) {
    ExceptionUtils.handleException(getActivity(), exception, WalletActivity.class);
    // Clears the typed password so the user can enter it again.
    resetPassword();
  }

  @Override
  public void onRequestFinal(final int tag) {
    hideProgress();
  }
}
