package com.meituan.android.barcodecashier.push;

import com.meituan.android.barcodecashier.base.BaseBarCodeRequest;
import com.meituan.android.barcodecashier.push.entity.OrderInfo;

/** Asks the pay server whether a merchant has taken an order with the pay code of the query token. */
public class GetOrderInfoRequest extends BaseBarCodeRequest<OrderInfo> {

    private static final String PATH = "/paycode/queryorder";

    public GetOrderInfoRequest(String queryToken) {
        getParam().put("query_token", queryToken);
    }

    @Override
    public String createPath() {
        return PATH;
    }
}
