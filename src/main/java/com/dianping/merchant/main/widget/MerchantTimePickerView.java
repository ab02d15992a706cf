/*
 * Shows a 12-hour time picker made of three NumberPickers from the inflated layout: a morning or
 * afternoon column, an hour column whose indexes 0 to 11 display 1 to 12, and a minute column
 * showing 00 to 59. setTime turns a Date into these indexes, and getSelectDate turns them back
 * into a 24-hour time on the current date. The confirm and cancel buttons forward to an optional
 * OnButtonClickListener. The pickers and buttons are only looked up in onFinishInflate, so setTime
 * and getSelectDate rely on that having run first.
 */
package com.dianping.merchant.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dianping.dppos.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MerchantTimePickerView extends LinearLayout {


    private OnButtonClickListener mListener;
    private NumberPicker datePicker;
    private NumberPicker timePicker;
    private NumberPicker numPicker;
    private Button confirmBtn;
    private Button cancelBtn;

    private ArrayList<String> timeList = new ArrayList<String>();
    private ArrayList<String> numList = new ArrayList<String>();

    public MerchantTimePickerView(Context context) {
        super(context);

    }

    public MerchantTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    public void setOnButtonClickListener(OnButtonClickListener l) {
        mListener = l;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout must contain children with these ids; the casts and later calls assume each
        // one is present.
        datePicker = (NumberPicker) findViewById(R.id.date_picker);
        timePicker = (NumberPicker) findViewById(R.id.time_picker);
        numPicker = (NumberPicker) findViewById(R.id.num_picker);
        confirmBtn = (Button) findViewById(R.id.confirm_button);
        cancelBtn = (Button) findViewById(R.id.cancel_button);

        datePicker.setWrapSelectorWheel(false);
        datePicker.setInputEnabled(false);
        timePicker.setWrapSelectorWheel(false);
        timePicker.setInputEnabled(false);
        numPicker.setWrapSelectorWheel(false);
        numPicker.setInputEnabled(false);
        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPositiveButtonClick();
                }
            }
        });
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onNegativeButtonClick();
                }
            }
        });


        datePicker.setMinValue(0);
        datePicker.setMaxValue(1);
        datePicker.setWrapSelectorWheel(false);
        // Index 0 is 上午 and index 1 is 下午; setTime and getSelectDate both depend on this order.
        datePicker.setDisplayedValues(new String[]{"上午", "下午"});


        //设置小时NumberPicker
        timePicker.setMinValue(0);
        // Index i displays i + 1, so index 11 shows "12".
        timePicker.setMaxValue(11);
        timePicker.setWrapSelectorWheel(false);
        for (int i = 1; i <= 12; i++) {
            timeList.add(String.valueOf(i));
        }
        timePicker.setDisplayedValues(timeList.toArray(new String[0]));

        //设置分钟NumberPicker
        numPicker.setMinValue(0);
        // The 60 display strings built below must match the 60 values from 0 to 59.
        numPicker.setMaxValue(59);
        numPicker.setWrapSelectorWheel(false);
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < 60; i++) {
            // Single digits get a leading zero: 0 becomes "00" and 9 becomes "09", while 10 to 59
            // are used as they are.
            if (i < 10) {
                stringBuilder.setLength(0);
                stringBuilder.append("0").append(String.valueOf(i));
                numList.add(stringBuilder.toString());
            } else {
                numList.add(String.valueOf(i));
            }
        }
        numPicker.setDisplayedValues(numList.toArray(new String[0]));

    }


    public void setTime(Date date) {
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int hour24 = calendar.get(Calendar.HOUR_OF_DAY);
            // Calendar.HOUR runs 0 to 11 and reports 12 o'clock as 0, which is why 0 is mapped to
            // index 11 ("12") below.
            int hour = calendar.get(Calendar.HOUR);
            int minute = calendar.get(Calendar.MINUTE);

            datePicker.setValue(hour24 < 12 ? 0 : 1);
            // For example, 00:05 gives 上午, index 11 and minute 5, shown as 12:05; 13:30 gives 下午,
            // index 0 and minute 30, shown as 1:30.
            timePicker.setValue(hour == 0 ? 11 : hour - 1);
            numPicker.setValue(minute);
        }
    }

    public Date getSelectDate() {

        // Only the hour and minute are set, so the date, seconds and milliseconds keep the current
        // moment's values.
        Calendar calendar = Calendar.getInstance();
        int hour = timePicker.getValue() + 1;
        int minute = numPicker.getValue();
        // For example, 上午 with index 11 gives 12 and then 0; 下午 with index 2 gives 3 and then 15;
        // 下午 with 12 stays 12.
        if (datePicker.getValue() == 0) {
            if (hour == 12) {
                hour = 0;
            }
        } else {
            if (hour != 12) {
                hour += 12;
            }
        }
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTime();
    }


    /**
     * Both callbacks are optional, and a click with no listener set does nothing.
     */
    public interface OnButtonClickListener {
        void onPositiveButtonClick();

        void onNegativeButtonClick();
    }
}
