/*
 * Builds the unbind request for the wallet card path. It carries the card id, the payment password
 * and a fixed scene code "104" as string parameters, and needs no fingerprint.
 */
package com.meituan.android.wallet.bankcard.unbind;

import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class UnBindBankCardRequest extends BaseBusinessRequest<UnBindBankCard> {
  private static final String PATH = "/api/wallet/unbindcard";

  public UnBindBankCardRequest(final String bankcard, final String paypass) {
    getParam().put("bankcardId", bankcard);
    getParam().put("paypass", paypass);
    getParam().put("scene", "104");
  }

  @Override
  public String createPath() {
    return PATH;
  }

  @Override
  public boolean isNeedFingerPrint() {
    return false;
  }
}
