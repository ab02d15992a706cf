/*
 * Describes the request for one object's credit detail. The constructor fills the objId, objType
 * and businessType parameters, each passed through Strings.getFormattedDoubleValue, and createPath
 * points the base request at the creditdetail API path, whose response is typed CommonDetail.
 */
package com.meituan.android.wallet.detail.commonDetail;

import com.meituan.android.cashier.base.utils.Strings;
import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class CommonDetailRequest extends BaseBusinessRequest<CommonDetail> {


    public static final String ID = "objId";
    public static final String TYPE = "objType";
    public static final String BUSINESSTYPE = "businessType";


    public static final String PATH = "/api/wallet/creditdetail";

    public CommonDetailRequest(long objId, int objType, int businessType) {
        getParam().put(ID, Strings.getFormattedDoubleValue(objId));
        getParam().put(TYPE, Strings.getFormattedDoubleValue(objType));
        getParam().put(BUSINESSTYPE, Strings.getFormattedDoubleValue(businessType));

    }

    @Override
    public String createPath() {
        return PATH;
    }

    /**
     * Returns false, so this request is marked as not needing a fingerprint.
     */
    @Override
    public boolean isNeedFingerPrint() {
        return false;

    }
}
