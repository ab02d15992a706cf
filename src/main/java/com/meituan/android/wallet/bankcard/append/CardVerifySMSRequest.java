package com.meituan.android.wallet.bankcard.append;

import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

import java.util.Map;

/** Checks the code texted for the card (process two's second page); the answer binds the card. */
public class CardVerifySMSRequest extends BaseBusinessRequest<CardVerifySMS> {
    public static final String PATH = "/api/wallet/verify-sms";

    public CardVerifySMSRequest(Map<?, ?> map, String bankCardNo) {
        CardVerifyInfoRequest.putAll(this, map, bankCardNo);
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
