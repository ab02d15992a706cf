/*
 * Asks for a card-binding SMS code at a fixed path, with CardSendSMS as the result type and the
 * fingerprint flag turned off.
 */
package com.meituan.android.wallet.bankcard.append;

import android.text.TextUtils;

import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class CardSendSMSRequest extends BaseBusinessRequest<CardSendSMS> {


    public CardSendSMSRequest(String bankcardno) {
        super();
        // A null or empty card number leaves the "bankcardNo" parameter out entirely instead of
        // sending an empty value.
        if(!TextUtils.isEmpty(bankcardno)){
            getParam().put("bankcardNo", bankcardno);
        }
    }

    @Override
    public String createPath() {
        return "/api/wallet/bindcardsmscode";
    }

    @Override
    public boolean isNeedFingerPrint() {
        return false;
    }
}
