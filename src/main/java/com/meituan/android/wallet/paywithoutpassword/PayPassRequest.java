/*
 * Request to /api/wallet/paypass whose reply is a PayPassResponse; the imsi parameter is added
 * only when the given value is non-empty, so null or an empty string sends none.
 */
package com.meituan.android.wallet.paywithoutpassword;

import android.text.TextUtils;

import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class PayPassRequest extends BaseBusinessRequest<PayPassResponse> {

    public static final String PATH = "/api/wallet/paypass";

    public PayPassRequest(String imsi) {
        if (!TextUtils.isEmpty(imsi)) {
            getParam().put("imsi", imsi);
        }
    }

    @Override
    public String createPath() {
        return PATH;
    }
}
