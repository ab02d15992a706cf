/*
 * Service-opening status of a shop, each constant carrying the integer code matched against a
 * shop's "ShopOrderStatus" field.
 */
package com.dianping.merchant.membercard.enums;

public enum ShopOrderStatus {
    // 未开通
    UN_OPENED(0),
    // 开通中
    OPENING(1),
    // 开通完成
    OPENED(2);

    private int code;

    ShopOrderStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
