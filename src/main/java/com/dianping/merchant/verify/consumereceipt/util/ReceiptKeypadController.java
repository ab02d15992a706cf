/*
 * Connects an on-screen digit pad and its edit field to ConsumeReceiptUtil. Pad events arrive
 * through the KeypadListener and KeypadActions methods and are replayed as key events on the
 * field. After each change, the pad's verify button is enabled once the text has at least 8
 * characters. Verify passes the current text to verifySerial with this controller as the callback,
 * so a lookup that opens a receipt page clears the input through onClear.
 */
package com.dianping.merchant.verify.consumereceipt.util;

import android.content.Context;
import android.view.KeyEvent;

import com.dianping.merchant.verify.consumereceipt.impl.KeypadActions;
import com.dianping.merchant.verify.consumereceipt.impl.KeypadListener;
import com.dianping.merchant.t.consumereceipt.widget.DigitalEditTextLayout;
import com.dianping.merchant.t.consumereceipt.widget.DigitalPadLinearLayout;

public class ReceiptKeypadController implements KeypadActions, KeypadListener {
    static {
        com.meituan.android.paladin.b.a("75aaa6d7688770b1102054e58521a7a2");
    }


    Context context;
    public DigitalPadLinearLayout padView;
    public DigitalEditTextLayout editView;

    ConsumeReceiptUtil receiptUtil;

    public ReceiptKeypadController(Context context) {
        this.context = context;
        padView = new DigitalPadLinearLayout(context, this);
        editView = new DigitalEditTextLayout(context, this);
        receiptUtil = new ConsumeReceiptUtil(context);
    }

    @Override
    public void onBackspace() {
        sendKeyEvent(KeyEvent.KEYCODE_DEL);
        updateVerifyButton();
    }

    @Override
    public void onClear() {
        editView.digitEditText.getEditableText().clear();
        updateVerifyButton();
    }

    protected void updateVerifyButton() {
        String text = getInputText();
        // The button changes only when the length crosses the threshold: going from 7 to 8
        // characters enables it, and 8 to 7 disables it. 8 is the shortest length setSerialNumber
        // classes as HUI.
        if (text.length() >= 8 && !padView.getVerifyButton().isEnabled()) {
            padView.getVerifyButton().setEnabled(true);
        } else if (text.length() < 8 && padView.getVerifyButton().isEnabled()) {
            padView.getVerifyButton().setEnabled(false);
        }
    }

    // Feeds each digit as its Android key code (7 to 16 for '0' to '9')
    public void inputDigits(String text) {
        // Characters other than 0 to 9 are skipped, so "12-34" enters 1234.
        for (int i = 0; i < text.length(); i++) {
            char d = text.charAt(i);
            if (d == '0') {
                onKeyPressed(7);
            } else if (d == '1') {
                onKeyPressed(8);
            } else if (d == '2') {
                onKeyPressed(9);
            } else if (d == '3') {
                onKeyPressed(10);
            } else if (d == '4') {
                onKeyPressed(11);
            } else if (d == '5') {
                onKeyPressed(12);
            } else if (d == '6') {
                onKeyPressed(13);
            } else if (d == '7') {
                onKeyPressed(14);
            } else if (d == '8') {
                onKeyPressed(15);
            } else if (d == '9') {
                onKeyPressed(16);
            }
        }
    }

    @Override
    public void onKeyPressed(int keyCode) {
        // The text is compared before and after the event, so the button updates only when the key
        // actually changed the field.
        String currentText = getInputText();
        sendKeyEvent(keyCode);
        if (!getInputText().equals(currentText)) {
            updateVerifyButton();
        }
    }

    @Override
    public void onVerify() {
        receiptUtil.verifySerial(getInputText(), this);
    }

    protected void sendKeyEvent(int keyCode) {
        // Only an ACTION_DOWN event is created, and it goes straight to the field's onKeyDown with
        // no matching key-up.
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        editView.digitEditText.onKeyDown(keyCode, event);
    }

    protected String getInputText() {
        return editView.getEditText();
    }
}
