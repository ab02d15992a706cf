/*
 * Reformats an EditText after each single-character insert or delete through the PhoneController's
 * formatPhoneNumber, then places the cursor past any separator the edit reached. onTextChanged
 * stores the edit range in fields that afterTextChanged reads, so the two methods rely on the
 * platform calling them in that order for each change.
 */
package com.meituan.passport.country.textwatcher;

import android.text.Editable;
import android.widget.EditText;

import com.meituan.passport.country.phonecontroler.PhoneController;

public class GroupedTextWatcher extends FormattingTextWatcher {

    int changeStart;
    int changeCount;
    int changeBefore;

    static {
        com.meituan.android.paladin.b.a("9163984cfa4699f987cbf157b8753bb1");
    }

    public GroupedTextWatcher(EditText editText, PhoneController formatter) {
        super(editText, formatter);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        changeStart = start;
        changeCount = count;
        changeBefore = before;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String originNum = s.toString().replace(" ", "");
        // Only a one-character insert or delete is handled; multi-character changes such as pastes
        // are left unformatted.
        if (changeBefore + changeCount == 1) {
            int cPosition = changeStart + changeCount;
            // Each group is three digits plus a separator, so the cursor skips the separator
            if (changeStart % 4 == 3 && changeCount == 1) {
                cPosition = cPosition + 1;
            } else if (changeStart % 4 == 0 && changeStart != 0 && changeBefore == 1) {
                cPosition = cPosition - 1;
            }
            String afterFormat = formatter.formatPhoneNumber(originNum);
            // The cursor is clamped to the new text length so setSelection gets no out-of-range
            // offset, for example when truncation drops the typed digit.
            if (cPosition >= afterFormat.length()) {
                cPosition = afterFormat.length();
            }
            editText.setText(afterFormat);
            editText.setSelection(cPosition);
        }
    }
}
