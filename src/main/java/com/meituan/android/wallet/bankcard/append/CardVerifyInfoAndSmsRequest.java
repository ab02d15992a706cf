package com.meituan.android.wallet.bankcard.append;

import android.text.TextUtils;

import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

import java.util.Map;
import java.util.Set;

public class CardVerifyInfoAndSmsRequest extends BaseBusinessRequest<CardVerifySMS> {

    /**
     * Every map entry with a value becomes a string parameter, so each key must be non-null.
     */
    public CardVerifyInfoAndSmsRequest(Map map, String bankCardNo) {
        super();
        if (map != null && map.size() > 0) {
            Set<Object> keys = map.keySet();
            for (Object key : keys) {
                if (map.get(key) != null) {
                    getParam().put(key.toString(), map.get(key).toString());
                }
            }
        }
        // A non-empty bankCardNo overwrites any "bankcardNo" already copied from the map.
        if (!TextUtils.isEmpty(bankCardNo)) {
            getParam().put("bankcardNo", bankCardNo); //bankCardNo参数有值得情况下才加上这个参数
        }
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
