/*
 * Inflates the row, then guards the amount in two ways: the filter refuses any edit that would
 * leave more than two digits after the first point, and the checker tells the field's listener
 * after each change whether the text parses to a number above zero.
 */
package com.meituan.android.wallet.widget.item;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.library.R;
import com.meituan.android.wallet.widget.EditTextWithClearButton;

/**
 * A row to type an amount of money in: its title and the amount, at most two places after the
 * point. The amount is usable when it is a number above zero.
 */
public class WalletPrecisionInputItem extends LinearLayout {

    private static final int PRECISION = 2;

    private final TextView title;
    private final EditTextWithClearButton content;

    public WalletPrecisionInputItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.wallet__precision_input_item, this, true);
        title = (TextView) findViewById(R.id.wallet_input_item_title);
        content = (EditTextWithClearButton) findViewById(R.id.wallet_input_item_content);
        content.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        content.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The text as it would read after the edit, so pastes and inserts in the middle
                // are judged whole: "12.3" with "45" typed at the end gives "12.345".
                String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                        + dest.subSequence(dend, dest.length());
                int point = result.indexOf('.');
                // Returning "" drops the edit and null keeps it: in "12.345" the point is at 2 and
                // 6-2-1=3 digits follow it, over two, so the edit is refused.
                return point >= 0 && result.length() - point - 1 > PRECISION ? "" : null;
            }
        }});
        content.setTextChecker(new EditTextWithClearButton.TextChecker() {
            @Override
            public boolean isUsable(String text) {
                try {
                    // Empty text and a lone "." fail to parse and count as unusable; "0.00" parses
                    // but is not above zero.
                    return Double.parseDouble(text) > 0;
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        });
    }

    public void setTitleName(String name) {
        title.setText(name);
    }

    public void setEditTextListener(EditTextWithClearButton.EditTextListener listener) {
        content.setEditTextListener(listener);
    }

    public void setContentEditTextHint(String hint) {
        content.setHint(hint);
    }

    public void clearEditText() {
        content.setText("");
    }

    /** The amount typed. */
    public String genParams() {
        // The raw text, possibly empty or zero; only the listener's flag says whether it is
        // usable.
        return content.getText().toString();
    }
}
