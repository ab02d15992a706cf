/*
 * Builds the request for the wallet charge endpoint, typed to a VoucherInteraction reply. The
 * constructor puts the amount string, unparsed, under the chargeAmount key, and fingerprinting is
 * turned off.
 */
package com.meituan.android.wallet.voucher.request;

import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class VoucherInteractionRequest extends BaseBusinessRequest<VoucherInteraction> {

    public static final String PATH = "/api/wallet/charge";
    public static final String CHARGE_AMOUNT = "chargeAmount";

    public VoucherInteractionRequest(String chargeAmount) {
        getParam().put(CHARGE_AMOUNT, chargeAmount);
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
