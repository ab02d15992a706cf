package com.meituan.passport.country.phonecontroler;

import android.text.TextWatcher;
import android.widget.EditText;

/**
 * How one country's phone numbers are typed: their grouping, and the watcher that keeps a field
 * grouped while the number is entered.
 */
public interface PhoneController {

    TextWatcher createTextWatcher(EditText editText);

    String formatPhoneNumber(String phoneText);

    int getMaxLength();
}
