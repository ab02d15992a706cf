/*
 * Applies the same single-edit reformatting as the grouped watcher, but for the 3-4-4 mobile
 * layout. The separators are fixed at offsets 3 and 8, and the cursor never goes past 13, the
 * length of a full "xxx xxxx xxxx".
 */
package com.meituan.passport.country.textwatcher;

import android.text.Editable;
import android.widget.EditText;

import com.meituan.passport.country.phonecontroler.PhoneController;

public class SpacedPhoneTextWatcher extends FormattingTextWatcher {
    int changeStart;
    int changeCount;
    int changeBefore;

    static {
        com.meituan.android.paladin.b.a("729f006fac3cf80091cb9c8b6a101c86");
    }

    public SpacedPhoneTextWatcher(EditText editText, PhoneController formatter) {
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
        if (changeBefore + changeCount == 1) {
            int cPosition = changeStart + changeCount;

            // Move the cursor over the separators at positions 3 and 8
            if ((changeStart == 3) || (changeStart == 8)) {
                if (changeCount == 1) {
                    cPosition = cPosition + 1;
                }
            } else if ((changeStart == 4) || (changeStart == 9)) {
                // Deleting the character at offset 4 or 9, just after a separator, pulls the
                // cursor back one place so it sits before that separator.
                if (changeBefore == 1) {
                    cPosition = cPosition - 1;
                }
            }
            String afterFormat = formatter.formatPhoneNumber(originNum);
            if (cPosition >= afterFormat.length()) {
                cPosition = afterFormat.length();
            }
            // A second cap at 13 keeps the cursor inside a full 11-digit formatted number.
            cPosition = (cPosition > 13) ? 13 : cPosition;
            editText.setText(afterFormat);
            editText.setSelection(cPosition);
        }
    }
}
