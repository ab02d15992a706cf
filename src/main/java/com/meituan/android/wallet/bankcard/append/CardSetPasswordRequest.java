/*
 * Builds the wallet request that sets the pay password. The constructor puts the password, its
 * repeat and the bank card number into the request parameters, which go to /api/wallet/setpaypass
 * without a fingerprint.
 */
package com.meituan.android.wallet.bankcard.append;

import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class CardSetPasswordRequest extends BaseBusinessRequest<SetPayPassResultMessage> {
    public CardSetPasswordRequest(String paypass, String repeatPaypass, String cardNo) {
        super();
        getParam().put("paypass", paypass);
        getParam().put("paypass2", repeatPaypass);
        getParam().put("bankcardNo", cardNo);
    }

    @Override
    public String createPath() {
        return "/api/wallet/setpaypass";
    }

    @Override
    public boolean isNeedFingerPrint() {
        return false;
    }
}
