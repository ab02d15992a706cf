/*
 * Inflates its own layout in place of the plain row's. That layout's input must be a
 * BankCardNumEditText, since the listener setter and getContent cast to it. The help-button
 * setters pass straight to the input.
 */
package com.meituan.android.pay.widget.bankinfoitem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.meituan.android.pay.R;
import com.meituan.android.pay.widget.BankCardNumEditText;
import com.meituan.android.pay.widget.EditTextWithClearAndHelpButton;

/**
 * The bank card number's row: the number in groups of four, sent without the spaces; its help
 * button may open the card scanner.
 */
public class BankCardInfoItem extends SimpleBankInfoItem {

    public BankCardInfoItem(Context context) {
        super(context);
    }

    @Override
    protected View inflateView(Context context) {
        // Runs from the superclass constructor, before this class's fields are set, so it may use
        // only its argument.
        return LayoutInflater.from(context).inflate(R.layout.mpay__bankcard_info_item, this);
    }

    public void setDrawableHelpButton(Drawable drawable) {
        contentEditText.setDrawableHelpButton(drawable);
    }

    public void setOnClickHelpButton(EditTextWithClearAndHelpButton.ClickHelpButtonListener listener) {
        contentEditText.setOnClickHelpButton(listener);
    }

    public void setAfterTextChangedListener(BankCardNumEditText.AfterTextChanged listener) {
        ((BankCardNumEditText) contentEditText).setAfterTextChangedListener(listener);
    }

    @Override
    protected String getContent() {
        // Replaces the base's trimmed text with the digits alone, so both the sent value and
        // hasContent ignore the group spaces.
        return ((BankCardNumEditText) contentEditText).getCardNumber();
    }
}
