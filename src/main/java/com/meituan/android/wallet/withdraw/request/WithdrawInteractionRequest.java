/*
 * Builds the request for the wallet withdraw endpoint, typed to a WithdrawInteraction reply. The
 * constructor puts the amount string as the user typed it under the withdrawAmount key, and
 * fingerprinting is turned off.
 */
package com.meituan.android.wallet.withdraw.request;

import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class WithdrawInteractionRequest extends BaseBusinessRequest<WithdrawInteraction> {

     public static final String PATH = "/api/wallet/withdraw";
     public static final String WITHDRAW_AMOUNT = "withdrawAmount";

    public WithdrawInteractionRequest(String withdrawAmount) {
        getParam().put(WITHDRAW_AMOUNT, withdrawAmount);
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
