/*
 * Keeps the parent's groups-of-three formatting but caps input at 9 digits, so "1234567890"
 * becomes "123 456 789". It also reports 9 from getMaxLength instead of 5.
 */
package com.meituan.passport.country.phonecontroler;

import android.text.TextWatcher;
import android.widget.EditText;

import com.meituan.passport.country.textwatcher.GroupedTextWatcher;

public class ShortGroupedNumberFormatter extends GroupedNumberFormatter {
    static {
        com.meituan.android.paladin.b.a("c46508c81a81101e7d395c9a5a154244");
    }

    @Override
    public TextWatcher createTextWatcher(EditText editText) {
        return new GroupedTextWatcher(editText, this);
    }

    @Override
    public int getMaxLength() {
        return 9;
    }

    @Override
    public int getInputLimit() {
        return 9;
    }
}
