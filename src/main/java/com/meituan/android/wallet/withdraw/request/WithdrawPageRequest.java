/*
 * Builds a request for the prewithdraw endpoint that takes no parameters and is typed to a
 * WithdrawPage reply, with fingerprinting turned off.
 */
package com.meituan.android.wallet.withdraw.request;

import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class WithdrawPageRequest extends BaseBusinessRequest<WithdrawPage> {

    public static final String PATH = "/api/wallet/prewithdraw";

    @Override
    public String createPath() {
        return PATH;
    }

    @Override
    public boolean isNeedFingerPrint() {
        return false;
    }
}
