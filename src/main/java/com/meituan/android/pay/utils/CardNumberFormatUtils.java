package com.meituan.android.pay.utils;

import android.widget.EditText;

/** Bank card numbers as shown: digits in groups of four, spaces between. */
public final class CardNumberFormatUtils {

    private CardNumberFormatUtils() {
    }

    /** The number in groups of four, e.g. "6222020200112233" gives "6222 0202 0011 2233". */
    public static String getFormatBankNum(String number) {
        String digits = number == null ? "" : number.replace(" ", "");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                builder.append(' ');
            }
            builder.append(digits.charAt(i));
        }
        return builder.toString();
    }

    /**
     * Regroups the field's number in place; the cursor goes to the given place, or to the end for a
     * negative one (or one past the end).
     */
    public static void normalizeBankNo(EditText editText, int selection) {
        String text = editText.getText().toString();
        String formatted = getFormatBankNum(text);
        if (!formatted.equals(text)) {
            editText.setText(formatted);
        }
        editText.setSelection(selection < 0 || selection > formatted.length() ? formatted.length() : selection);
    }
}
