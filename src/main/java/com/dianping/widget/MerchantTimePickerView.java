/*
 * A 12-hour time picker made of three NumberPicker wheels (half of day, hour 1–12, minute 00–59)
 * and confirm and cancel buttons that forward clicks to an optional listener. The constructors do
 * no setup; the child views are looked up and configured in onFinishInflate, so the view must come
 * from XML holding those ids. setTime and getSelectDate depend on those lookups and belong after
 * inflation. setTime maps a Date onto the wheels, and getSelectDate maps the wheels back to a
 * Date.
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择器
 */
public class MerchantTimePickerView extends LinearLayout {
    static {
        b.a("8cbc01c9b2d89544e5821b8bbf273fb1");
    }

    private Button confirmBtn;
    private Button cancelBtn;
    private NumberPicker datePicker;
    private NumberPicker timePicker;
    private NumberPicker numPicker;

    private ArrayList<String> timeList = new ArrayList<>();
    private ArrayList<String> numList = new ArrayList<>();

    private OnButtonClickListener mListener;

    public MerchantTimePickerView(Context context) {
        super(context);
    }

    public MerchantTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        datePicker = (NumberPicker) findViewById(R.id.date_picker);
        timePicker = (NumberPicker) findViewById(R.id.time_picker);
        numPicker = (NumberPicker) findViewById(R.id.num_picker);
        confirmBtn = (Button) findViewById(R.id.confirm_button);
        cancelBtn = (Button) findViewById(R.id.cancel_button);

        // Wrapping is turned off so scrolling stops at each wheel's first and last value.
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

        // Index 0 shows morning (上午) and index 1 shows afternoon (下午).
        datePicker.setMinValue(0);
        datePicker.setMaxValue(1);
        datePicker.setWrapSelectorWheel(false);
        datePicker.setDisplayedValues(new String[]{"上午", "下午"});

        // Indexes 0–11 show labels "1" to "12", so an index is the hour label minus one.
        timePicker.setMinValue(0);
        timePicker.setMaxValue(11);
        timePicker.setWrapSelectorWheel(false);

        for (int i = 1; i <= 12; i++) {
            timeList.add(String.valueOf(i));
        }
        // The displayed values must cover the whole range: 12 labels for 0–11 here and 60 for 0–59
        // on the minute wheel.
        timePicker.setDisplayedValues(timeList.toArray(new String[0]));

        numPicker.setMinValue(0);
        numPicker.setMaxValue(59);
        numPicker.setWrapSelectorWheel(false);
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < 60; i++) {
            // Minutes below 10 get a leading zero, so 5 shows as "05".
            if (i < 10) {
                builder.setLength(0);
                builder.append("0");
                builder.append(String.valueOf(i));
                numList.add(builder.toString());
            } else {
                numList.add(String.valueOf(i));
            }
        }

        numPicker.setDisplayedValues(numList.toArray(new String[0]));
    }

    public void setTime(Date time) {
        // A null time leaves the wheels as they are.
        if (time == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        // HOUR_OF_DAY (0–23) chooses the half of day. HOUR (0–11) chooses the hour wheel, with 0
        // (midnight or noon) shown as "12" at index 11. For example, 15:07 gives afternoon, HOUR 3
        // at index 2 and minute index 7 ("07").
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int hour1 = calendar.get(Calendar.HOUR);
        int min = calendar.get(Calendar.MINUTE);
        datePicker.setValue(hour < 12 ? 0 : 1);
        timePicker.setValue(hour1 == 0 ? 11 : hour1 - 1);
        numPicker.setValue(min);
    }

    public Date getSelectDate() {
        Calendar calendar = Calendar.getInstance();
        // The wheel choice is converted to 24-hour time. In the morning 12 becomes 0; in the
        // afternoon 12 is added except to 12. For example, afternoon index 2 gives 3 and then 15,
        // and morning index 11 gives 12 and then 0.
        int hour = timePicker.getValue() + 1;
        int date = datePicker.getValue();
        int min = numPicker.getValue();

        if (date == 0) {
            if (hour == 12) {
                hour = 0;
            }
        } else {
            if (hour != 12) {
                hour += 12;
            }
        }

        // Only hour and minute are set, so the date, seconds and milliseconds come from the moment
        // of this call.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        return calendar.getTime();
    }

    /**
     * onPositiveButtonClick is called for the confirm button and onNegativeButtonClick for the
     * cancel button, each only when a listener is set.
     */
    public interface OnButtonClickListener {
        void onPositiveButtonClick();
        void onNegativeButtonClick();
    }
}
