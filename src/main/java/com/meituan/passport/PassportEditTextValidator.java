/*
 * Shared validator for passport edit texts that defers entirely to
 * DynamicLoginFragment.isInputValid, so changing that static method changes what every user of
 * this instance accepts.
 */
package com.meituan.passport;

import android.text.Editable;

import com.meituan.passport.view.PassportEditText;

final class PassportEditTextValidator implements PassportEditText.Validator {
    private static final PassportEditTextValidator instance = new PassportEditTextValidator();

    private PassportEditTextValidator() {
    }

    public static PassportEditText.Validator getInstance() {
        return instance;
    }

    @Override
    public boolean validate(Editable editable) {
        return DynamicLoginFragment.isInputValid(editable);
    }
}
