/*
 * Joins a digit pad to a serial-number field for entering a receipt code. The constructor creates
 * both widgets and passes itself to each of them. Pad presses become simulated key-down events on
 * the field's EditText, and checkVerifyButton runs after changes. That check enables the verify
 * button once the number reaches 8 characters and disables it below that. verifyClick hands the
 * current number and this helper to ConsumeReceiptUtil.verify.
 */
package com.dianping.merchant.t.consumereceipt.util;

import android.content.Context;
import android.view.KeyEvent;

import com.dianping.merchant.t.consumereceipt.impl.DigitalEditTextImpl;
import com.dianping.merchant.t.consumereceipt.impl.DigitalPadImpl;
import com.dianping.merchant.t.consumereceipt.widget.DigitalEditTextLayout;
import com.dianping.merchant.t.consumereceipt.widget.DigitalPadLinearLayout;
import com.meituan.android.paladin.b;

public class ConsumeReceiptHelper implements DigitalEditTextImpl, DigitalPadImpl {
    Context mContext;
    public DigitalPadLinearLayout digitalInput;
    public DigitalEditTextLayout digitalContainer;

    ConsumeReceiptUtil consumeReceiptUtil;

    static {
        b.a("75aaa6d7688770b1102054e58521a7a2");
    }

    public ConsumeReceiptHelper(Context context) {
        this.mContext = context;
        digitalInput = new DigitalPadLinearLayout(mContext, this);
        digitalContainer = new DigitalEditTextLayout(mContext, this);
        consumeReceiptUtil = new ConsumeReceiptUtil(mContext);
    }

    public void deleteSerialNumber() {
        keyPadDown(KeyEvent.KEYCODE_DEL);
        checkVerifyButton();
    }

    public void resetSerialNumber() {
        digitalContainer.digitEditText.getEditableText().clear();
        checkVerifyButton();
    }

    protected void checkVerifyButton() {
        String serialNumber = getSerialNumber();
        // The button changes only when the length crosses the threshold: going from 7 to 8
        // characters enables it, going from 8 to 7 disables it, and any other change leaves it as
        // it is.
        if (serialNumber.length() >= 8 && !digitalInput.getVerifyButton().isEnabled()) {
            digitalInput.getVerifyButton().setEnabled(true);
        } else if (serialNumber.length() < 8 && digitalInput.getVerifyButton().isEnabled()) {
            digitalInput.getVerifyButton().setEnabled(false);
        }

    }

    /**
     * 给digiteditText设置文字
     *
     * @param serialNumber
     */
    public void setDigitEditText(String serialNumber) {
        // Each digit is replayed through addSerialNumber as if it were pressed on the pad, so the
        // field and the button update just as they do for manual input; characters other than
        // digits are skipped.
        for (int i = 0; i < serialNumber.length(); i++) {
            char number = serialNumber.charAt(i);
            if (number == '0') {
                addSerialNumber(KeyEvent.KEYCODE_0);
            } else if (number == '1') {
                addSerialNumber(KeyEvent.KEYCODE_1);
            } else if (number == '2') {
                addSerialNumber(KeyEvent.KEYCODE_2);
            } else if (number == '3') {
                addSerialNumber(KeyEvent.KEYCODE_3);
            } else if (number == '4') {
                addSerialNumber(KeyEvent.KEYCODE_4);
            } else if (number == '5') {
                addSerialNumber(KeyEvent.KEYCODE_5);
            } else if (number == '6') {
                addSerialNumber(KeyEvent.KEYCODE_6);
            } else if (number == '7') {
                addSerialNumber(KeyEvent.KEYCODE_7);
            } else if (number == '8') {
                addSerialNumber(KeyEvent.KEYCODE_8);
            } else if (number == '9') {
                addSerialNumber(KeyEvent.KEYCODE_9);
            }
        }
    }

    /**
     * 添加序列号
     *
     * @param keyCode
     */
    public void addSerialNumber(int keyCode) {
        String beforeText = getSerialNumber();
        keyPadDown(keyCode);

        // The button check is skipped when the key press left the text unchanged.
        if (!getSerialNumber().equals(beforeText)) {
            checkVerifyButton();
        }
    }

    public void verifyClick() {
        consumeReceiptUtil.verify(getSerialNumber(), this);
    }

    protected void keyPadDown(int keyCode) {
        // A synthetic ACTION_DOWN goes straight to the EditText's onKeyDown, so the field edits
        // itself as it would for a hardware key; KEYCODE_DEL removes one character.
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        digitalContainer.digitEditText.onKeyDown(keyCode, keyEvent);
    }

    protected String getSerialNumber() {
        return digitalContainer.getEditText();
    }
}
