/*
 * Keypad input events: a key code for each digit pressed, and a request to verify.
 */
package com.dianping.merchant.verify.consumereceipt.impl;

public interface KeypadListener {
    public void onKeyPressed(int value);

    public void onVerify();
}
