/*
 * Describes the request for one withdrawal's details. The constructor puts the id, passed through
 * Strings.getFormattedDoubleValue, under objId, and createPath returns the withdrawdetail path;
 * responses are typed WithdrawDetail and need no fingerprint.
 */
package com.meituan.android.wallet.detail.withdrawDetail;

import com.meituan.android.cashier.base.utils.Strings;
import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class WithdrawDetailRequest extends BaseBusinessRequest<WithdrawDetail> {



    public static final String ID = "objId";


    public static final String PATH = "/api/wallet/withdrawdetail";

    public WithdrawDetailRequest(long objId) {
        getParam().put(ID, Strings.getFormattedDoubleValue(objId));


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
