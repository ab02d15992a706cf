package com.meituan.android.wallet.bankcard.append;

import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

import java.util.Map;

/**
 * Starts binding the card of the given number (and, once one is picked, bank): the answer is the
 * form of factors the bank asks for. Every entry of the map goes as a string parameter.
 */
public class CardStartBindRequest extends BaseBusinessRequest<CardStartBind> {
    public static final String PATH = "/api/wallet/startbindcard";

    public CardStartBindRequest(Map<?, ?> map) {
        if (map != null) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (entry.getValue() != null) {
                    getParam().put(entry.getKey().toString(), entry.getValue().toString());
                }
            }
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
