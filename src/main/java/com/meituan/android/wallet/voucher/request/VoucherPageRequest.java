/*
 * Builds a request for the precharge endpoint that takes no parameters and is typed to a
 * VoucherPage reply, with fingerprinting turned off.
 */
package com.meituan.android.wallet.voucher.request;

import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class VoucherPageRequest extends BaseBusinessRequest<VoucherPage> {

    public static final String PATH = "/api/wallet/precharge";

    @Override
    public String createPath() {
        return PATH;
    }

    @Override
    public boolean isNeedFingerPrint() {
        return false;
    }
}
