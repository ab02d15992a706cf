/*
 * Defines the request that fetches the bank cards from /api/wallet/bankcard, parsed as
 * BankCardList, with no fingerprint required.
 */
package com.meituan.android.wallet.bankcard.bankcardlist;

import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class BankCardListRequest extends BaseBusinessRequest<BankCardList> {

    @Override
    public String createPath() {
        return PATH;
    }


    @Override
    public boolean isNeedFingerPrint() {
        return false;
    }

    private static final String PATH = "/api/wallet/bankcard";
}
