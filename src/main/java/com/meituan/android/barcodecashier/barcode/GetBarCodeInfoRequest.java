package com.meituan.android.barcodecashier.barcode;

import android.text.TextUtils;

import com.meituan.android.barcodecashier.barcode.entity.BarCodeInfo;
import com.meituan.android.barcodecashier.base.BaseBarCodeRequest;

/**
 * Asks the pay server for the account's pay code (its tokens, the pay types it can be paid with and
 * the order query's schedule); the query token of the code shown, the pay type and card chosen and
 * the pay apps installed go with it.
 */
public class GetBarCodeInfoRequest extends BaseBarCodeRequest<BarCodeInfo> {

    private static final String PATH = "/paycode/paycodeinfo";

    public GetBarCodeInfoRequest(String queryToken, String payType, String bankCard, int installedApps) {
        if (!TextUtils.isEmpty(queryToken)) {
            getParam().put("query_token", queryToken);
        }
        if (!TextUtils.isEmpty(payType)) {
            getParam().put("pay_type", payType);
        }
        if (!TextUtils.isEmpty(bankCard)) {
            getParam().put("bank_card", bankCard);
        }
        getParam().put("installed_apps", String.valueOf(installedApps));
    }

    @Override
    public String createPath() {
        return PATH;
    }
}
