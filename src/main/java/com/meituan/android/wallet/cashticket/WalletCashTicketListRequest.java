/*
 * Describes one page of the cash ticket list: limit and offset are sent as decimal strings to the
 * cash ticket path, and no fingerprint is needed.
 */
package com.meituan.android.wallet.cashticket;

import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class WalletCashTicketListRequest extends BaseBusinessRequest<WalletCashTicketListInfo> {
  private static final String PATH = "/api/wallet/cashticket";

  public WalletCashTicketListRequest(int limit, int offset) {
    getParam().put("limit", "" + limit);
    getParam().put("offset", "" + offset);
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
