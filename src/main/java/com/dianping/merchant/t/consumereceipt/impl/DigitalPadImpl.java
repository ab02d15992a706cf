/*
 * Lets the digit pad pass a pressed key code to its owner and ask for verification.
 */
package com.dianping.merchant.t.consumereceipt.impl;

public interface DigitalPadImpl {
    /* 往当前号码中添加号码 */
    public void addSerialNumber(int keyCode);

    /* 验证号码 */
    public void verifyClick();
}
