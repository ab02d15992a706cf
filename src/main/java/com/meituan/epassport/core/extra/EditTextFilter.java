/*
 * Builds input filters for an EditText: one accepts only ASCII letters, digits and underscores,
 * and setFilter pairs it with a maximum length.
 */
package com.meituan.epassport.core.extra;

import android.text.InputFilter;
import android.widget.EditText;

import com.meituan.android.paladin.b;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditTextFilter {
    static {
        b.a("f632212d692fae5613522a3adeba3a7f");
    }

    //过滤只允许数字、字母和下划线输入，不允许有中文
    public static InputFilter getFilterSpecialText() {
        // The whole source text is matched. Returning "" drops the entire insertion and null keeps
        // it, so pasting "ab-c" inserts nothing rather than "abc". A deletion has an empty source,
        // which fails the + pattern and returns "", so the deletion still goes through.
        return (source, start, end, dest, dstart, dend) -> {
            Pattern pattern = Pattern.compile("[0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_]+");
            Matcher matcher = pattern.matcher(source.toString());
            if (!matcher.matches())
                return "";
            return null;

        };
    }

    public static void setFilter(EditText editText, int maxLength) {
        if (editText == null)
            return;

        editText.setFilters(new InputFilter[]{getFilterSpecialText(),
                new InputFilter.LengthFilter(maxLength)});
    }
}
