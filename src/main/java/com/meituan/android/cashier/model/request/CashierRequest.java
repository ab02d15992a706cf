/*
 * Builds the /cashier/payinfo request whose result is a Cashier, taking its values from a
 * CashierParams.
 */
package com.meituan.android.cashier.model.request;

import android.text.TextUtils;

import com.meituan.android.cashier.model.bean.Cashier;
import com.meituan.android.cashier.model.params.CashierParams;
import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

/**
 * 收银台获取支付信息 调用
 */
public class CashierRequest extends BaseBusinessRequest<Cashier> {

    private static final String PATH = "/cashier/payinfo";

    public CashierRequest(CashierParams cashierParams) {
        getParam().put("tradeno", cashierParams.tradeNo);
        getParam().put("pay_token", cashierParams.payToken);
    	// installed_apps is sent only for a positive count; 0 or a negative value omits the key,
    	// while 3 is sent as "3".
    	if (cashierParams.installedApps > 0) {
    	    getParam().put("installed_apps", String.valueOf(cashierParams.installedApps));
    	}
    	// callback_url is skipped when null or empty, as TextUtils.isEmpty checks both.
    	if (!TextUtils.isEmpty(cashierParams.callbackUrl)) {
    	    getParam().put("callback_url", cashierParams.callbackUrl);
    	}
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
