/*
 * Sends a single cardbin parameter to /cashier/cardbin and expects a CardBinTip; the card number
 * string is sent exactly as passed, with no trimming or length check.
 */
package com.meituan.android.cashier.model.request;

import com.meituan.android.cashier.model.bean.CardBinTip;
import com.meituan.android.paycommon.lib.request.BaseBusinessRequest;

/**
 * 卡对应的银行名称 请求
 */
public class CardBinTipRequest extends BaseBusinessRequest<CardBinTip> {

    public static final String PATH = "/cashier/cardbin";

    /**
     * @param cardNum 卡号
     */
    public CardBinTipRequest(String cardNum) {
        getParam().put("cardbin",cardNum);
    }

    @Override
    public String createPath() {
        return PATH;
    }
}
