/*
 * Editing commands a keypad can issue: delete one character, or clear the whole input.
 */
package com.dianping.merchant.verify.consumereceipt.impl;

public interface KeypadActions {
    public void onBackspace();

    public void onClear();
}
