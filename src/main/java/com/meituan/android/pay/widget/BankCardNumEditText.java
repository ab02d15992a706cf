package com.meituan.android.pay.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.meituan.android.pay.utils.CardNumberFormatUtils;

/**
 * A bank card number's input: the digits are shown in groups of four; the listener hears the
 * digits alone after each change.
 */
public class BankCardNumEditText extends EditTextWithClearAndHelpButton {

    public interface AfterTextChanged {
        void afterTextChanged(String text);
    }

    private AfterTextChanged afterTextChanged;
    private boolean formatting;

    public BankCardNumEditText(Context context) {
        this(context, null);
    }

    public BankCardNumEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRawInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                String digits = getCardNumber();
                String grouped = group(digits);
                if (!grouped.equals(s.toString())) {
                    formatting = true;
                    setText(grouped);
                    setSelection(grouped.length());
                    formatting = false;
                }
                if (afterTextChanged != null) {
                    afterTextChanged.afterTextChanged(digits);
                }
            }
        });
    }

    public void setAfterTextChangedListener(AfterTextChanged listener) {
        this.afterTextChanged = listener;
    }

    /** The number typed, without the spaces between its groups. */
    public String getCardNumber() {
        return getText().toString().replace(" ", "");
    }

    private static String group(String digits) {
        return CardNumberFormatUtils.getFormatBankNum(digits);
    }
}
