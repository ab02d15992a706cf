/*
 * Builds the balance history page request: the offset goes into the parameters as a decimal
 * string, the path is fixed and isNeedFingerPrint returns false.
 */
package com.meituan.android.wallet.balancelist;

import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class BalanceListRequest extends BaseBusinessRequest<BalanceListInfo> {

    private static final String PATH = "/api/wallet/creditlist";

    public BalanceListRequest(long offset) {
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
