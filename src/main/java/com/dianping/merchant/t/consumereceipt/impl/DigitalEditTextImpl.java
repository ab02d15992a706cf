/*
 * Lets the number field ask its owner to delete one digit or clear them all.
 */
package com.dianping.merchant.t.consumereceipt.impl;

public interface DigitalEditTextImpl {
    /* 用于删除单个号码 */
    public void deleteSerialNumber();

    /* 清除当前输入的号码 */
    public void resetSerialNumber();
}
