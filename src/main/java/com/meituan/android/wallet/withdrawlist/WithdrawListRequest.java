/*
 * Builds the wallet withdrawal-list request: the path is fixed, the only parameter is the page
 * offset as a decimal string, and no fingerprint is required.
 */
package com.meituan.android.wallet.withdrawlist;

import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class WithdrawListRequest extends BaseBusinessRequest<WithdrawListInfo> {

    private static final String PATH = "/api/wallet/withdrawlist";

    public WithdrawListRequest(long offset) {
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
