/*
 * Formats a mobile number in a 3-4-4 layout, for example "13812345678" becomes "138 1234 5678",
 * and supplies a SpacedPhoneTextWatcher that applies this on each single-character edit.
 */
package com.meituan.passport.country.phonecontroler;

import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.meituan.passport.country.textwatcher.SpacedPhoneTextWatcher;

public class PhoneNumberFormatter implements PhoneController {
    static {
        com.meituan.android.paladin.b.a("d4195d5236c851235f3dce5fce6529a5");
    }

    @Override
    public TextWatcher createTextWatcher(EditText editText) {
        return new SpacedPhoneTextWatcher(editText, this);
    }

    @Override
    public String formatPhoneNumber(String phoneText) {
        // A null input gives an empty string, while an empty or 1 to 3 digit input is returned
        // unchanged.
        if (phoneText == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(phoneText);
        if (TextUtils.isEmpty(phoneText) || phoneText.length() < 4) {
            return phoneText;
        } else if (phoneText.length() < 8) {
            builder.insert(3, ' ');
            return builder.toString();
        } else if (phoneText.length() <= 11) {
            builder.insert(3, ' ');
            // The separator goes at 8, not 7, because the first inserted space has already shifted
            // the digits right by one.
            builder.insert(8, ' ');
            return builder.toString();
        } else {
            builder.insert(3, ' ');
            builder.insert(8, ' ');
            String re = builder.toString();
            // Longer input is cut to 13 characters, which is 11 digits plus two spaces, so extra
            // digits are dropped.
            return re.substring(0, 13);
        }
    }

    @Override
    public int getMaxLength() {
        return 11;
    }
}
