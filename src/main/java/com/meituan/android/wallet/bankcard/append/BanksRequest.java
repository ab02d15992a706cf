/*
 * Request for the bank list at a fixed path; its result type is BankList and it adds no
 * parameters.
 */
package com.meituan.android.wallet.bankcard.append;

import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class BanksRequest extends BaseBusinessRequest<BankList> {
    public static final String PATH = "/api/wallet/getbanklist";

    @Override
    public String createPath() {
        return PATH;
    }

}
