/*
 * A TextWatcher regroups the digits after every edit and puts the cursor back after the same
 * number of digits it followed before. The formatting flag stops the watcher's own setText from
 * re-entering it. When a backspace deletes a group space, the digit before that space is removed
 * too, so regrouping can't simply put the space back.
 */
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
    /**
     * True while the watcher writes the regrouped text, so the text-change callbacks that setText
     * fires are skipped.
     */
    private boolean formatting;
    private boolean deletedSpace;
    private int changeEnd;

    public BankCardNumEditText(Context context) {
        this(context, null);
    }

    public BankCardNumEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRawInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Marks a one-character delete of a space made by the user rather than by the
                // watcher's own regrouping.
                deletedSpace = !formatting && count == 1 && after == 0 && s.charAt(start) == ' ';
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Where the edit ends in the new text, which becomes the cursor; typing one digit
                // at offset 4 gives 5.
                changeEnd = start + count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                String text = s.toString();
                // Clamped so substring below stays within the text.
                int cursor = Math.min(Math.max(0, changeEnd), text.length());
                if (deletedSpace && cursor > 0) {
                    // Deleting the space in "6222 0202" leaves "62220202" with the cursor at 4;
                    // this drops index 3, giving "6220202" with the cursor at 3, which regroups as
                    // "6220 202".
                    text = text.substring(0, cursor - 1) + text.substring(cursor);
                    cursor--;
                }
                deletedSpace = false;
                String digits = text.replace(" ", "");
                // Digits left of the cursor; spaces are left out because regrouping moves them.
                int digitsBefore = text.substring(0, cursor).replace(" ", "").length();
                String grouped = group(digits);
                // Compared with the text as typed, so an already grouped edit causes no second
                // setText and no cursor jump.
                if (!grouped.equals(s.toString())) {
                    formatting = true;
                    setText(grouped);
                    setSelection(positionOf(grouped, digitsBefore));
                    formatting = false;
                }
                // The listener hears the digits after every user edit, whether or not regrouping
                // changed the text.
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

    /**
     * Walks forward until digitsBefore digits are passed; 5 in "6222 0202" gives 6, just after the
     * first digit of the second group, while 4 gives 4, before the space.
     */
    private static int positionOf(String grouped, int digitsBefore) {
        int pos = 0;
        int seen = 0;
        while (pos < grouped.length() && seen < digitsBefore) {
            if (grouped.charAt(pos) != ' ') {
                seen++;
            }
            pos++;
        }
        return pos;
    }
}
