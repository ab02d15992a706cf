/*
 * Requests the wallet balance summary, parsed as BalanceDetail, from a fixed path with no
 * parameters of its own; isNeedFingerPrint returns false.
 */
package com.meituan.android.wallet.balancelist;

import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class WalletBalanceDetailRequest extends BaseBusinessRequest<BalanceDetail> {

    public final static String PATH = "/api/wallet/balanceinfo";

    @Override
    public String createPath() {
        return PATH;
    }

    @Override
    public boolean isNeedFingerPrint() {
        return false;
    }
}
