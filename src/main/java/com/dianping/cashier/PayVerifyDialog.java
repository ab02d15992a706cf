package com.dianping.cashier;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Asks for the code texted to the account's phone before a payment goes on: the server's text,
 * the code input, a button that sends a code (locked while its countdown runs), an error line,
 * and OK / cancel.
 */
public class PayVerifyDialog extends Dialog {

    private final TextView content;
    private final EditText code;
    private final TextView error;
    private final Button getCode;
    private final Button ok;
    private final Button cancel;

    public PayVerifyDialog(Context context) {
        super(context);
        setContentView(R.layout.pay_verify_dialog);
        setCanceledOnTouchOutside(false);
        content = (TextView) findViewById(R.id.pay_verify_content);
        code = (EditText) findViewById(R.id.pay_verify_code);
        error = (TextView) findViewById(R.id.pay_verify_error);
        getCode = (Button) findViewById(R.id.pay_verify_get_code);
        ok = (Button) findViewById(R.id.pay_verify_ok);
        cancel = (Button) findViewById(R.id.pay_verify_cancel);
    }

    public void setContent(String text) {
        content.setText(text);
    }

    public PayVerifyDialog setGetCodeButton(View.OnClickListener listener) {
        getCode.setOnClickListener(listener);
        return this;
    }

    public PayVerifyDialog setOkButton(View.OnClickListener listener) {
        ok.setOnClickListener(listener);
        return this;
    }

    public PayVerifyDialog setCancelButton(View.OnClickListener listener) {
        cancel.setOnClickListener(listener);
        return this;
    }

    public void setGetCodeButtonText(String text) {
        getCode.setText(text);
    }

    public void setGetCodeButtonEnable(boolean enable) {
        getCode.setEnabled(enable);
    }

    public Editable getCode() {
        return code.getText();
    }

    public EditText getCodeInputText() {
        return code;
    }

    /** Shows the server's complaint about the code; an empty one hides the line. */
    public void setError(String text) {
        error.setText(text);
        error.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
