/*
 * Builds the request for the charge result endpoint, typed to a VoucherResultPage reply. The
 * constructor puts the trade number, order id and out number under their own keys, and
 * fingerprinting is turned off.
 */
package com.meituan.android.wallet.voucher.request;

import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class VoucherResultRequest extends BaseBusinessRequest<VoucherResultPage> {

    public static final String PATH = "/api/wallet/chargeresult";

    public VoucherResultRequest(String tradeNo, String orderId, String outNo) {
        getParam().put("tradeNo", tradeNo);
        getParam().put("orderId", orderId);
        getParam().put("outNo", outNo);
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
