/*
 * The input is made unfocusable, so a tap opens the date dialog instead of the keyboard. The
 * dialog starts at the current year and month, on day 1. The chosen value is written through
 * setText, so the input's watchers and listener hear it as an ordinary change.
 */
package com.meituan.android.pay.widget.bankinfoitem;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * A card's expiry row: the month and year are picked from a date dialog and shown, and sent, as
 * MMyy.
 */
public class DatePickerInfoItem extends SimpleBankInfoItem {

    public DatePickerInfoItem(Context context) {
        super(context);
        contentEditText.setFocusable(false);
        contentEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The month is zero-based, so month 2 is written as 03; the year keeps
                        // only its last two digits, so 2031 gives 31.
                        contentEditText.setText(String.format(Locale.US, "%02d%02d", month + 1, year % 100));
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1).show();
            }
        });
    }
}
