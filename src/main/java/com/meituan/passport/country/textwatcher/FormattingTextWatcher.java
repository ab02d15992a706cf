package com.meituan.passport.country.textwatcher;

import android.text.TextWatcher;
import android.widget.EditText;

import com.meituan.passport.country.phonecontroler.PhoneController;

/**
 * A watcher that regroups its field with the controller's format as the number is typed; the
 * last change's start and lengths are kept for the cursor.
 */
public abstract class FormattingTextWatcher implements TextWatcher {

    protected EditText editText;
    protected PhoneController formatter;

    int changeStart;
    int changeCount;
    int changeBefore;

    public FormattingTextWatcher(EditText editText, PhoneController formatter) {
        this.editText = editText;
        this.formatter = formatter;
    }
}
