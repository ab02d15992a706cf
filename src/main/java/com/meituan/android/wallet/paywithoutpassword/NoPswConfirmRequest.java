/*
 * Request to the enter-nopasspay-verify path, typed to NoPswConfirmResponse; it adds no parameters
 * of its own and returns false from isNeedFingerPrint.
 */
package com.meituan.android.wallet.paywithoutpassword;

import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class NoPswConfirmRequest extends BaseBusinessRequest<NoPswConfirmResponse> {

    public static final String PATH = "/api/wallet/enter-nopasspay-verify";

    @Override
    public String createPath() {
        return PATH;
    }

    @Override
    public boolean isNeedFingerPrint() {
        return false;
    }

}
