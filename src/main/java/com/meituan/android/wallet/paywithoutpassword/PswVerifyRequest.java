/*
 * Sends the payment password as "paypass" to set-nopass-verify, adding "imsi" only when it is
 * non-empty, with isNeedFingerPrint false. The PswVerifyResponse it yields is what
 * SetNoPassPayFragment.newInstance takes.
 */
package com.meituan.android.wallet.paywithoutpassword;

import android.text.TextUtils;

import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class PswVerifyRequest extends BaseBusinessRequest<PswVerifyResponse> {

    public static final String PATH = "/api/wallet/set-nopass-verify";

    public PswVerifyRequest(String password, String imsi) {
        getParam().put("paypass", password);
        if (!TextUtils.isEmpty(imsi)) {
            getParam().put("imsi", imsi);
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
