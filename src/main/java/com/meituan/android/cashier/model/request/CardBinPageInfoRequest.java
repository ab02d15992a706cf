/*
 * Fetches a CardBinInfo from /cashier/cardbinpageinfo, sending trade number, pay token and an
 * amount, and returns false from isNeedFingerPrint.
 */
package com.meituan.android.cashier.model.request;

import com.meituan.android.cashier.base.utils.Strings;
import com.meituan.android.cashier.model.bean.CardBinInfo;
import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

public class CardBinPageInfoRequest extends BaseBusinessRequest<CardBinInfo> {

    public static final String PATH = "/cashier/cardbinpageinfo";

    public CardBinPageInfoRequest(String tradeNo, String payToken, double outMoney) {
        getParam().put("tradeno", tradeNo);
        getParam().put("pay_token", payToken);
        // The double is passed through Strings.getFormattedDoubleValue before being stored, so the
        // parameter holds that method's text form rather than Double.toString output.
        getParam().put("out_money", Strings.getFormattedDoubleValue(outMoney));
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
