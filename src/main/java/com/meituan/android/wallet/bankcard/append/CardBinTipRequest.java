/*
 * Looks up a CardBinTip for a card number by sending it as the "cardbin" parameter to a fixed
 * path, with the fingerprint flag turned off.
 */
package com.meituan.android.wallet.bankcard.append;

import com.meituan.android.cashier.model.bean.CardBinTip;
import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class CardBinTipRequest extends BaseBusinessRequest<CardBinTip> {

    public static final String PATH = "/api/wallet/cardbininfo";

    public CardBinTipRequest(String cardnum) {
        super();
        // The string passed in goes out unchanged, with no trimming or cutting here.
        getParam().put("cardbin", cardnum);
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
