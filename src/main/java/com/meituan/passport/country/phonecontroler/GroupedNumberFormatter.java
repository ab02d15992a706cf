/*
 * Formats a digit string as groups of three separated by single spaces, first cutting it to
 * getInputLimit() digits, and supplies a GroupedTextWatcher bound to itself. The watcher calls
 * formatPhoneNumber on each single-character edit, so the limit and grouping here decide what the
 * field shows. Subclasses change the cap by overriding getInputLimit.
 */
package com.meituan.passport.country.phonecontroler;

import android.text.TextWatcher;
import android.widget.EditText;

import com.meituan.passport.country.textwatcher.GroupedTextWatcher;

public class GroupedNumberFormatter implements PhoneController {
    static {
        com.meituan.android.paladin.b.a("477822530090ff6720625946fc623eb3");
    }

    @Override
    public TextWatcher createTextWatcher(EditText editText) {
        return new GroupedTextWatcher(editText, this);
    }

    @Override
    public String formatPhoneNumber(String phoneText) {
        // phoneText must not be null, since length() would throw here. Input over the limit is cut
        // to its first getInputLimit() characters.
        if (phoneText.length() > getInputLimit()) {
            phoneText = phoneText.substring(0, getInputLimit());
        }
        // Digits are split into groups of three separated by a space
        int spaceCount = phoneText.length() / 3;
        // An exact multiple of three needs one separator fewer, so "123456" gives 2 - 1 = 1 space
        // ("123 456") while "1234567" keeps 2 ("123 456 7"). An empty string gives -1, and the
        // loop then skips.
        if (phoneText.length() % 3 == 0) {
            spaceCount--;
        }
        StringBuilder builder = new StringBuilder(phoneText);
        // Inserting from the highest offset down means earlier inserts never shift the later
        // target positions: for "1234567", index 6 is filled before index 3.
        for (int i = spaceCount; i > 0; i--) {
            builder.insert(i * 3, ' ');
        }
        return builder.toString();
    }

    @Override
    public int getMaxLength() {
        return 5;
    }

    public int getInputLimit() {
        return 15;
    }
}
