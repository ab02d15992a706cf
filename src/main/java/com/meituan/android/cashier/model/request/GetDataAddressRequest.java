/*
 * Requests a DataAddress from /cashier/CardnoFile with pay token and trade number.
 */
package com.meituan.android.cashier.model.request;

import com.meituan.android.cashier.model.bean.DataAddress;
import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class GetDataAddressRequest extends BaseBusinessRequest<DataAddress> {
    private static String PATH = "/cashier/CardnoFile";

    /**
     * Argument order is payToken then tradeNo, the reverse of the other requests in this package.
     */
    public GetDataAddressRequest(String payToken, String tradeNo) {
        getParam().put("pay_token", payToken);
        getParam().put("tradeno", tradeNo);
    }

    @Override
    public String createPath() {
        return GetDataAddressRequest.PATH;
    }
}
