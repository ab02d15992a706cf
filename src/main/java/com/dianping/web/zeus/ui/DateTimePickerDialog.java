/*
 * Presents a bottom-anchored dialog of up to six number wheels (year, month, day, hour, minute,
 * second) and returns the picked value as a zero-padded string. setData must run before show or
 * getValue: it reads the JSON options, decides which wheels are visible, turns the "default"
 * string into defaultCalendar, and gives each wheel an adapter whose range and starting item are
 * clamped to minCalendar and maxCalendar. The year and month wheels share one listener that calls
 * updateDays, which rebuilds the month and day ranges from the numbers currently selected.
 * getValue then joins the visible wheels' two-digit values with "-", " " and ":".
 */
package com.dianping.web.zeus.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.widget.wheel.OnWheelChangedListener;
import com.dianping.widget.wheel.WheelView;
import com.dianping.widget.wheel.adapters.NumericWheelAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class DateTimePickerDialog extends Dialog {

    private Context mContext;
    /**
     * Bounds for the year, month and day wheels; setData sets them to twenty years either side of
     * now unless a valid minDate and maxDate pair in epoch milliseconds is given.
     */
    private Calendar maxCalendar;
    private Calendar minCalendar;
    /**
     * Parsed form of the "default" option; the wheels start on it and the adapters highlight its
     * position.
     */
    private Calendar defaultCalendar;
    /**
     * Indexes 0 to 5 hold the year, month, day, hour, minute and second wheels, taken from layout
     * ids wheel1 to wheel6 in that order.
     */
    private WheelView[] wheels;
    private String defaultDatetime;
    /**
     * Minutes per step on the minute wheel; setData replaces 0 with 1.
     */
    private int minuteInterval;
    private Button cancelButton;
    private Button confirmButton;
    private View buttonLayout;
    /**
     * The "type" option: "date", "time", or any other value, including empty, for a date plus
     * hours and minutes.
     */
    private String datetimeType;
    /**
     * Patterns used by wrapDatetime; input parts are zero-padded first so they match these
     * two-digit fields.
     */
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
    private View rootLayout;

    public DateTimePickerDialog(Context context) {
        super(context, R.style.DialogTheme_Pop);
        mContext = context;
        init();
    }

    void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootLayout = inflater.inflate(R.layout.date_time_picker, null);
        // Asks for a minimum width far beyond any screen, so the content stretches to the full
        // width the dialog window allows.
        rootLayout.setMinimumWidth(10000);
        buttonLayout = rootLayout.findViewById(R.id.buttons_layout);
        cancelButton = (Button) buttonLayout.findViewById(R.id.cancel);
        confirmButton = (Button) buttonLayout.findViewById(R.id.confirm);

        wheels = new WheelView[6];
        wheels[0] = (WheelView) rootLayout.findViewById(R.id.wheel1);
        wheels[1] = (WheelView) rootLayout.findViewById(R.id.wheel2);
        wheels[2] = (WheelView) rootLayout.findViewById(R.id.wheel3);
        wheels[3] = (WheelView) rootLayout.findViewById(R.id.wheel4);
        wheels[4] = (WheelView) rootLayout.findViewById(R.id.wheel5);
        wheels[5] = (WheelView) rootLayout.findViewById(R.id.wheel6);

        setContentView(rootLayout);
    }

  /*
   * 需要根据时间 string 得到 Date.
   * yyyy-MM-dd HH:mm
   * yyyy-MM-dd
   * HH:mm
   */

    private Date wrapDatetime(String datetime) {
        // Picks a pattern by shape: a space inside the trimmed text means date and time, a "-"
        // after the first character means date only, otherwise time only. Parts are padded first,
        // so "2024-3-7 9:5" is parsed as "2024-03-07 09:05". Empty input or any parse failure
        // falls back to the current moment, and a time-only string yields a date in 1970, so
        // setData clamps the year index to 0 unless minDate lies before 1970.
        try {
            if (!TextUtils.isEmpty(datetime)) {
                int space = datetime.trim().indexOf(" ");
                if (space > 0) {
                    String date = datetime.split(" ")[0];
                    String time = datetime.split(" ")[1];
                    return dateTimeFormat.parse(wrapDate(date) + " " + wrapTime(time));

                } else if (datetime.indexOf("-") > 0) {
                    return dateFormat.parse(wrapDate(datetime));
                } else {
                    // The time-only string passes through wrapDate, which splits on "-" and so
                    // leaves it unchanged; the lenient parser still accepts one-digit fields such
                    // as "9:5".
                    return timeFormat.parse(wrapDate(datetime));
                }

            }
        } catch (Exception e) {
        }
        return Calendar.getInstance().getTime();
    }

    //yyyy-M-d
    private String wrapDate(String date) {
        // Only strings whose length differs from ten characters are rebuilt; each "-" part of one
        // digit gets a leading zero, so "2024-3-7" becomes "2024-03-07", and the trailing "-"
        // added by the loop is removed.
        if (date.length() != "yyyy-MM-dd".length()) {
            StringBuffer buffer = new StringBuffer();
            String[] dates = date.split("-");
            for (String d : dates) {
                if (d.length() == 1) {
                    buffer.append("0" + d);
                } else {
                    buffer.append(d);
                }
                buffer.append("-");
            }

            date = buffer.deleteCharAt(buffer.length() - 1).toString();
        }
        return date;
    }

    //H:m
    private String wrapTime(String time) {
        // Same padding on ":" parts; the length is compared with eight characters, so "10:30" is
        // also rebuilt but comes out unchanged, while "9:5" becomes "09:05".
        if (time.length() != "HH:mm:ss".length()) {
            StringBuffer buffer = new StringBuffer();
            String[] times = time.split(":");
            for (String t : times) {
                if (t.length() == 1) {
                    buffer.append("0" + t);
                } else {
                    buffer.append(t);
                }
                buffer.append(":");
            }
            time = buffer.deleteCharAt(buffer.length() - 1).toString();
        }
        return time;
    }

    /**
     * Configures the dialog from the JSON keys "default", "type", "minDate", "maxDate" and
     * "minuteInterval", and returns this for chaining. Wheels are only made visible here, never
     * hidden.
     */
    public DateTimePickerDialog setData(JSONObject argsJson) {
        defaultDatetime = argsJson.optString("default");
        datetimeType = argsJson.optString("type");

        // "date" shows year, month and day; "time" shows hour and minute; any other type shows
        // those five. The second wheel is not made visible here.
        if ("date".equals(datetimeType)) {
            wheels[0].setVisibility(View.VISIBLE);
            wheels[1].setVisibility(View.VISIBLE);
            wheels[2].setVisibility(View.VISIBLE);

        } else if ("time".equals(datetimeType)) {
            wheels[3].setVisibility(View.VISIBLE);
            wheels[4].setVisibility(View.VISIBLE);
        } else {
            wheels[0].setVisibility(View.VISIBLE);
            wheels[1].setVisibility(View.VISIBLE);
            wheels[2].setVisibility(View.VISIBLE);
            wheels[3].setVisibility(View.VISIBLE);
            wheels[4].setVisibility(View.VISIBLE);
        }

        // Default range runs from 1 January twenty years back to the last day of December twenty
        // years ahead, keeping the current time of day.
        minCalendar = Calendar.getInstance();
        minCalendar.add(Calendar.YEAR, -20);
        minCalendar.set(Calendar.MONTH, Calendar.JANUARY);
        minCalendar.set(Calendar.DATE, 1);

        maxCalendar = Calendar.getInstance();
        maxCalendar.add(Calendar.YEAR, 20);
        maxCalendar.set(Calendar.MONTH, Calendar.DECEMBER);
        maxCalendar.set(Calendar.DATE, maxCalendar.getActualMaximum(Calendar.DATE));

        // Custom bounds are used only as a pair, when minDate is positive and maxDate is later;
        // otherwise both defaults stay.
        if (argsJson.optLong("minDate") > 0 && argsJson.optLong("maxDate") > argsJson.optLong("minDate")) {
            minCalendar.setTimeInMillis(argsJson.optLong("minDate"));
            maxCalendar.setTimeInMillis(argsJson.optLong("maxDate"));
        }

        defaultCalendar = Calendar.getInstance();
        defaultCalendar.setTime(wrapDatetime(defaultDatetime));

        int minYear = minCalendar.get(Calendar.YEAR);
        int maxYear = maxCalendar.get(Calendar.YEAR);
        // Year wheel item i shows minYear + i, and the index is clamped into range: minYear 2005
        // with a default in 2025 gives index 20, while a default before 2005 gives 0.
        int curYearIndex = defaultCalendar.get(Calendar.YEAR) - minYear;
        if (curYearIndex < 0) {
            curYearIndex = 0;
        }
        if (curYearIndex > maxYear - minYear) {
            curYearIndex = maxYear - minYear;
        }
        wheels[0].setViewAdapter(new DateNumericAdapter(mContext, minYear, maxYear, curYearIndex, "年"));
        wheels[0].setCurrentItem(curYearIndex);
        wheels[0].addChangingListener(listener);

        int minMonth = 1;
        int maxMonth = 12;
        // The month range narrows only when the default falls in a boundary year.
        if (defaultCalendar.get(Calendar.YEAR) == minCalendar.get(Calendar.YEAR)) {
            minMonth = minCalendar.get(Calendar.MONTH) + 1;
        }
        if (defaultCalendar.get(Calendar.YEAR) == maxCalendar.get(Calendar.YEAR)) {
            maxMonth = maxCalendar.get(Calendar.MONTH) + 1;
        }
        // Calendar months are 0-based while the wheel shows 1-based numbers, hence the + 1: with
        // minMonth 3 and a default in April (MONTH 3) the index is 1, the second item.
        int curMonthIndex = defaultCalendar.get(Calendar.MONTH) - minMonth + 1;
        if (curMonthIndex < 0) {
            curMonthIndex = 0;
        }
        if (curMonthIndex > maxMonth - minMonth) {
            curMonthIndex = maxMonth - minMonth;
        }
        wheels[1].setViewAdapter(new DateNumericAdapter(mContext, minMonth, maxMonth, curMonthIndex, "月"));
        wheels[1].setCurrentItem(curMonthIndex);
        wheels[1].addChangingListener(listener);

        int minDay = 1;
        // Days run from 1 to the length of the default's month, narrowed to the bound's day when
        // the default lies in the same year and month as minCalendar or maxCalendar.
        int maxDay = defaultCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (defaultCalendar.get(Calendar.YEAR) == minCalendar.get(Calendar.YEAR) && defaultCalendar.get(Calendar.MONTH) == minCalendar.get(Calendar.MONTH)) {
            minDay = minCalendar.get(Calendar.DATE);
        }
        if (defaultCalendar.get(Calendar.YEAR) == maxCalendar.get(Calendar.YEAR) && defaultCalendar.get(Calendar.MONTH) == maxCalendar.get(Calendar.MONTH)) {
            maxDay = maxCalendar.get(Calendar.DATE);
        }
        int curDayIndex = defaultCalendar.get(Calendar.DATE) - minDay;
        if (curDayIndex < 0) {
            curDayIndex = 0;
        }
        if (curDayIndex > maxDay - minDay) {
            curDayIndex = maxDay - minDay;
        }
        // The day wheel gets no listener; only year and month changes trigger updateDays.
        wheels[2].setViewAdapter(new DateNumericAdapter(mContext, minDay, maxDay, curDayIndex, "日"));
        wheels[2].setCurrentItem(curDayIndex);

        int curHH = defaultCalendar.get(Calendar.HOUR_OF_DAY);
        // Hour items are 0 to 23, so the hour itself is the index.
        wheels[3].setViewAdapter(new DateNumericAdapter(mContext, 0, 23, curHH, "时"));
        wheels[3].setCurrentItem(curHH);

        // A missing key gives 1 and zero is replaced by 1 so the division below cannot fail. With
        // interval 15 and minute 40 the index is 2, the "30" item, since minutes round down to a
        // step.
        minuteInterval = argsJson.optInt("minuteInterval", 1);
        minuteInterval = minuteInterval == 0 ? 1 : minuteInterval;
        int curMM = defaultCalendar.get(Calendar.MINUTE) / minuteInterval;
        wheels[4].setViewAdapter(new IntervalAdapter(mContext, 0, 60, curMM, minuteInterval, "分"));
        wheels[4].setCurrentItem(curMM);

        int curSS = defaultCalendar.get(Calendar.SECOND);
        wheels[5].setViewAdapter(new DateNumericAdapter(mContext, 0, 59, curSS, "秒"));
        wheels[5].setCurrentItem(curSS);

        return this;
    }

    //if datetime type is "date" ,the format is "yyyy-MM-dd";
    //if datetime type is "time" ,the format is "HH:mm";

    public String getValue() {
        // Builds the date part from visible wheels 0 to 2 joined with "-"; for type "date" that is
        // the result. Otherwise "time" discards the date part and other types add a space, then
        // visible wheels 3 to 5 are joined with ":", giving for example "2024-03-07 09:05" or
        // "09:05".
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < 3; i++) {
            if (wheels[i].getVisibility() == View.VISIBLE)
                buffer.append(getWheelValue(wheels[i])).append("-");
        }
        // Drops the trailing "-" left by the loop; the check avoids deleting from an empty buffer
        // when no date wheel is visible.
        if (buffer.length() > 0)
            buffer.deleteCharAt(buffer.length() - 1);
        if ("date".equals(datetimeType)) {
            return buffer.toString();
        } else {
            if ("time".equals(datetimeType)) {
                buffer = new StringBuffer();
            } else {
                buffer.append(" ");
            }
            for (int i = 3; i < 6; i++) {
                if (wheels[i].getVisibility() == View.VISIBLE)
                    buffer.append(getWheelValue(wheels[i])).append(":");
            }
            if (buffer.length() > 0)
                buffer.deleteCharAt(buffer.length() - 1);
            return buffer.toString();
        }
    }

    private String getWheelValue(WheelView wheel) {
        // Works for every wheel because IntervalAdapter extends DateNumericAdapter; the minute
        // wheel returns the stepped minute, not the item index.
        return ((DateNumericAdapter) wheel.getViewAdapter()).getItemValue(wheel.getCurrentItem()).toString();
    }

    private int getWheelNumberValue(WheelView wheel) {
        int value = 0;
        // Returns 0 if the adapter is missing or of another type, or its text is not a number.
        try {
            value = ((DateNumericAdapter) wheel.getViewAdapter()).getNumberValue(wheel.getCurrentItem());
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Does nothing for empty text; otherwise shows the button and the button bar, and a null
     * listener leaves any earlier listener in place.
     */
    public DateTimePickerDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            confirmButton.setText(text);
            confirmButton.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);
            if (listener != null) {
                confirmButton.setOnClickListener(listener);
            }
        }
        return this;
    }

    /**
     * Same rules as setPositiveButton, applied to the cancel button.
     */
    public DateTimePickerDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            cancelButton.setText(text);
            cancelButton.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);
            if (listener != null) {
                cancelButton.setOnClickListener(listener);
            }
        }
        return this;
    }

    @Override
    public void show() {
        // Gravity BOTTOM pins the dialog to the lower screen edge; the attributes are applied
        // before super.show, and touching outside cancels the dialog.
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        onWindowAttributesChanged(lp);
        setCanceledOnTouchOutside(true);
        super.show();
    }

    void updateDays(WheelView year, WheelView month, WheelView day) {
        // Rebuilds the month and day wheels from the numbers currently on the year, month and day
        // wheels.
        Calendar currentCalender = Calendar.getInstance();
        // The day is set to 1 before year and month so the change cannot roll over: from the 31st,
        // moving to February would otherwise land in March. The wanted day is then capped at the
        // month's length, so 31 becomes 28 in February 2023.
        currentCalender.set(Calendar.DATE, 1);
        currentCalender.set(Calendar.YEAR, getWheelNumberValue(year));
        currentCalender.set(Calendar.MONTH, getWheelNumberValue(month) - 1);
        currentCalender.set(Calendar.DATE, Math.min(getWheelNumberValue(day), currentCalender.getActualMaximum(Calendar.DAY_OF_MONTH)));

        //update month
        wheels[1].removeChangingListener(listener);

        // The month wheel's listener is removed just above while its adapter and item change, so
        // this update cannot re-enter updateDays; it is added back once the month wheel is set.
        int minMonth = 1;
        int maxMonth = 12;
        if (currentCalender.get(Calendar.YEAR) == minCalendar.get(Calendar.YEAR)) {
            minMonth = minCalendar.get(Calendar.MONTH) + 1;
        }
        if (currentCalender.get(Calendar.YEAR) == maxCalendar.get(Calendar.YEAR)) {
            maxMonth = maxCalendar.get(Calendar.MONTH) + 1;
        }
        // The highlight keeps marking the default month at its position in the new range, while
        // curMonthIndex, clamped, carries the user's selection.
        int defaultMonthIndex = defaultCalendar.get(Calendar.MONTH) - minMonth + 1;
        int curMonthIndex = currentCalender.get(Calendar.MONTH) - minMonth + 1;
        if (curMonthIndex < 0) {
            curMonthIndex = 0;
        }
        if (curMonthIndex > maxMonth - minMonth) {
            curMonthIndex = maxMonth - minMonth;
        }
        wheels[1].setViewAdapter(new DateNumericAdapter(mContext, minMonth, maxMonth, defaultMonthIndex, "月"));
        wheels[1].setCurrentItem(curMonthIndex, true);
        wheels[1].addChangingListener(listener);

        int minDay = 1;
        // Same bounds rule as in setData, but taken from the selected year and month instead of
        // the default.
        int maxDay = currentCalender.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (currentCalender.get(Calendar.YEAR) == minCalendar.get(Calendar.YEAR) && currentCalender.get(Calendar.MONTH) == minCalendar.get(Calendar.MONTH)) {
            minDay = minCalendar.get(Calendar.DATE);
        }
        if (currentCalender.get(Calendar.YEAR) == maxCalendar.get(Calendar.YEAR) && currentCalender.get(Calendar.MONTH) == maxCalendar.get(Calendar.MONTH)) {
            maxDay = maxCalendar.get(Calendar.DATE);
        }
        // defaultDayIndex is not clamped; like the month, it only marks the default day's position
        // for highlighting.
        int defaultDayIndex = defaultCalendar.get(Calendar.DATE) - minDay;
        int curDayIndex = currentCalender.get(Calendar.DATE) - minDay;
        if (curDayIndex < 0) {
            curDayIndex = 0;
        }
        if (curDayIndex > maxDay - minDay) {
            curDayIndex = maxDay - minDay;
        }
        wheels[2].setViewAdapter(new DateNumericAdapter(mContext, minDay, maxDay, defaultDayIndex, "日"));
        wheels[2].setCurrentItem(curDayIndex, true);

    }


    /**
     * Shared by the year and month wheels; any change on either recomputes both dependent ranges.
     */
    OnWheelChangedListener listener = new OnWheelChangedListener() {
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            updateDays(wheels[0], wheels[1], wheels[2]);
        }

    };


    /**
     * Numeric adapter that appends a unit suffix to displayed text, zero-pads the values returned
     * by getItemValue, and highlights the item at one fixed index.
     */
    private class DateNumericAdapter extends NumericWheelAdapter {
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;

        /**
         * Unit text for display only; getItemValue and getNumberValue read the text without it.
         */
        String suffix;

        /**
         * Constructor
         */
        public DateNumericAdapter(Context context, int minValue, int maxValue, int current, String suffix) {
            super(context, minValue, maxValue);
            // Index to highlight, fixed for the adapter's lifetime.
            currentValue = current;

            this.suffix = suffix;

            setTextSize(16);
        }

        @Override
        protected void configureTextView(TextView view, int index) {
            super.configureTextView(view, index);
            // currentItem is the index getItem recorded just before delegating, so only the item
            // at currentValue gets the highlight colour.
            if (currentItem == currentValue) {
                view.setTextColor(0xFF0000F0);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public CharSequence getItemText(int index) {
            return super.getItemText(index) + suffix;
        }

        /**
         * 7 becomes "07"; longer numbers such as years stay as they are, and empty text gives
         * "00".
         */
        public CharSequence getItemValue(int index) {
            CharSequence value = super.getItemText(index);
            if (!TextUtils.isEmpty(value)) {
                if (value.length() == 1) {
                    value = "0" + value;
                }
            } else {
                value = "00";
            }
            return value;
        }

        public int getNumberValue(int index) {
            int value = 0;
            try {

                // Parses the base adapter's text, which has no suffix; stays 0 if parsing fails.
                value = Integer.parseInt(super.getItemText(index).toString());
            } catch (Exception e) {
            }
            return value;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Recorded before super.getItem so configureTextView can compare it with currentValue.
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }

    /**
     * Minute adapter whose items are multiples of a step instead of consecutive numbers.
     */
    class IntervalAdapter extends DateNumericAdapter {
        /**
         * Own copies of the step and range, since getItemsCount and getItemText are computed from
         * them.
         */
        private int minuteInterval = 1;
        private int maxValue;
        private int minValue;

        /**
         * Constructor
         */
        public IntervalAdapter(Context context, int minValue, int maxValue, int current, int minuteInterval, String suffix) {
            super(context, minValue, maxValue, current, suffix);
            this.maxValue = maxValue;
            this.minValue = minValue;
            // The step is reduced modulo 60 and 0 becomes 1, so 75 gives 15 and 60 gives 1.
            this.minuteInterval = minuteInterval % 60;
            if (this.minuteInterval == 0) {
                this.minuteInterval = 1;
            }

        }

        public IntervalAdapter(Context context, int minValue, int maxValue, int current, String suffix) {
            super(context, minValue, maxValue, current, suffix);
        }

        @Override
        public int getItemsCount() {
            // Range 0 to 60 with step 15 gives 4 items, showing 0, 15, 30 and 45.
            int len = maxValue - minValue;
            return len / minuteInterval;
        }

        @Override
        public CharSequence getItemText(int index) {
            // Text is step times index, so index 2 with step 15 shows 30 plus the suffix; minValue
            // is not added.
            return Integer.toString(minuteInterval * index) + suffix;
        }

        @Override
        public CharSequence getItemValue(int index) {
            // Same two-digit padding as the parent, applied to the stepped minute: index 1 with
            // step 5 returns "05".
            CharSequence value = Integer.toString(minuteInterval * index);
            if (!TextUtils.isEmpty(value)) {
                if (value.length() == 1) {
                    value = "0" + value;
                }
            } else {
                value = "00";
            }
            return value;
        }
    }

}
