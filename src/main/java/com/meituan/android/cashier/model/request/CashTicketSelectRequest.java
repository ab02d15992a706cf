/*
 * Requests a CashTicketSelectListInfo from /cashier/cashticketlist using trade number, pay token,
 * offset and limit.
 */
package com.meituan.android.cashier.model.request;

import com.meituan.android.cashier.model.bean.CashTicketSelectListInfo;
import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class CashTicketSelectRequest extends BaseBusinessRequest<CashTicketSelectListInfo> {

    public static final String PATH = "/cashier/cashticketlist";

    public CashTicketSelectRequest(String tradeNo, String payToken, int offset, int limit) {
        getParam().put("tradeno", tradeNo);
        getParam().put("pay_token", payToken);
        // Ints become decimal text by string concatenation, so offset 20 and limit 10 are sent as
        // "20" and "10".
        getParam().put("offset", offset + "");
        getParam().put("limit", limit + "");
    }

    @Override
    public String createPath() {
        return PATH;
    }
}
