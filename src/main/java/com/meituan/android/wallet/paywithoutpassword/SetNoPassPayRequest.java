/*
 * Sends the password-free payment change to setnopasspay with every number as a decimal string.
 * For example, a MODIFY from 200 to 500 posts operateType "2", quota "500" and oldQuota "200", and
 * imsi only when it is non-empty.
 */
package com.meituan.android.wallet.paywithoutpassword;

import android.text.TextUtils;

import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class SetNoPassPayRequest extends BaseBusinessRequest<SetNoPassPayResponse> {

    protected static final String PATH = "/api/wallet/setnopasspay";

    public SetNoPassPayRequest(int operateType, int quota, String imsi, int oldQuota) {
        getParam().put("operateType", new Integer(operateType).toString());
        getParam().put("quota", new Integer(quota).toString());
        getParam().put("oldQuota", new Integer(oldQuota).toString());
        if (!TextUtils.isEmpty(imsi)) {
            getParam().put("imsi", imsi);
        }
    }

    @Override
    public String createPath() {
        return PATH;
    }

}
