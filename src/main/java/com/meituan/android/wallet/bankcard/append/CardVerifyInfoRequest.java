package com.meituan.android.wallet.bankcard.append;

import android.text.TextUtils;

import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

import java.util.Map;

/**
 * Checks the card's factors (process two's first page); the answer is the form of the texted code
 * that follows. Every map entry with a value goes as a string parameter, with the card number given.
 */
public class CardVerifyInfoRequest extends BaseBusinessRequest<CardStartBind> {
    public static final String PATH = "/api/wallet/verify-factor";

    public CardVerifyInfoRequest(Map<?, ?> map, String bankCardNo) {
        putAll(this, map, bankCardNo);
    }

    /** The form's entries as string parameters; a given card number overrides the form's. */
    static void putAll(BaseBusinessRequest<?> request, Map<?, ?> map, String bankCardNo) {
        if (map != null) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (entry.getValue() != null) {
                    request.getParam().put(entry.getKey().toString(), String.valueOf(entry.getValue()));
                }
            }
        }
        if (!TextUtils.isEmpty(bankCardNo)) {
            request.getParam().put("bankcardNo", bankCardNo);
        }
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
