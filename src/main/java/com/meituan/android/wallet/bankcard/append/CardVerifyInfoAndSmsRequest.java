package com.meituan.android.wallet.bankcard.append;

import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

import java.util.Map;

public class CardVerifyInfoAndSmsRequest extends BaseBusinessRequest<CardVerifySMS> {

    /**
     * Every map entry with a value becomes a string parameter, so each key must be non-null.
     */
    public CardVerifyInfoAndSmsRequest(Map map, String bankCardNo) {
        super();
        // A non-empty bankCardNo overwrites any "bankcardNo" already copied from the map.
        CardVerifyInfoRequest.putAll(this, map, bankCardNo);
    }

    @Override
    public String createPath() {
        return "/api/wallet/verify-factor-and-sms";
    }

    @Override
    public boolean isNeedFingerPrint() {
        return false;
    }
}
