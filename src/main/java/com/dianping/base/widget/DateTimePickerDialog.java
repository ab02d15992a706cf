/*
 * Shows a bottom-anchored picker dialog with six wheels, indexed 0 to 5 as year, month, day, hour,
 * minute and second. setData reads a JSON object with "type", "default", "minDate", "maxDate" and
 * "minuteInterval", shows the wheels for the type, works out the floor and ceiling, and gives each
 * wheel an adapter and starting item. Each change on the first five wheels runs updateDays, which
 * rebuilds the month, day, hour and minute ranges from the selected values so a choice stays
 * between minCalendar and maxCalendar. getValue joins the visible wheels into a zero-padded
 * string. getValue and the listener read adapters that setData installs, so setData has to run
 * before them.
 */
package com.dianping.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dianping.base.widget.wheel.adapter.NumericWheelAdapter;
import com.dianping.base.widget.wheel.widget.OnWheelChangedListener;
import com.dianping.base.widget.wheel.widget.WheelView;
import com.dianping.dppos.R;
import com.dianping.utils.LogUtils3;
import com.meituan.android.hplus.overwatch.track.TrackConfig;
import com.meituan.android.paladin.PaladinResources;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 日期选择对话框
 *
 */
public class DateTimePickerDialog extends Dialog {

    /**
     * Tag passed to LogUtils3 for every parse or lookup failure logged in this class.
     */
    private final String TAG = DateTimePickerDialog.class.getName();

    /**
     * Only wrapDatetime uses these three formats, one for each input shape it accepts; each
     * SimpleDateFormat instance is used only by its own dialog.
     */
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",
            Locale.CHINA);
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);

    private Context mContext;
    /**
     * Holds "date", "time" or anything else, which means both. setData and getValue both branch on
     * it, so they must agree on which wheels are visible.
     */
    private String datetimeType;
    private String defaultDatetime;
    /**
     * Parsed starting value. updateDays also reads it to work out the highlighted item of each
     * rebuilt adapter.
     */
    private Calendar defaultCalendar;
    /**
     * Floor and ceiling of the selectable range. Both are set in setData and compared field by
     * field in updateDays.
     */
    private Calendar minCalendar;
    private Calendar maxCalendar;
    private View rootLayout;
    private View dateLayout;
    private View buttonLayout;
    private Button confirmButton;
    private Button cancelButton;
    private TextView titleName;
    /**
     * Index order is fixed: 0 year, 1 month, 2 day, 3 hour, 4 minute, 5 second. setData, getValue
     * and the listener all rely on it.
     */
    private WheelView wheels[];

    static {
        // Runs once when the class loads, before any instance resolves its layout through
        // PaladinResources.getResourceId in init.
        PaladinResources.register("504ea8e536a2421cd878b7ffb1cef9d1");
    }

    /**
     * The constructor calls init, so every view and wheel reference exists before a caller reaches
     * setData, setTitle or the button setters.
     */
    public DateTimePickerDialog(Context context) {
        super(context, R.style.DialogTheme_Pop);
        this.mContext = context;
        init();
    }

    public View getDateLayout() {
        return dateLayout;
    }

    /**
     * Inflates with a null parent, so the root's own layout parameters are not applied until
     * setContentView installs it in the dialog window.
     */
    void init() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootLayout = inflater.inflate(PaladinResources.getResourceId(R.layout.date_time_picker), null);

        // A minimum width far above any screen width makes the content ask for as much width as
        // the dialog window allows.
        rootLayout.setMinimumWidth(10000);
        dateLayout = rootLayout.findViewById(R.id.date_layout);
        buttonLayout = rootLayout.findViewById(R.id.buttons_layout);
        cancelButton = (Button) buttonLayout.findViewById(R.id.cancel);
        confirmButton = (Button) buttonLayout.findViewById(R.id.confirm);
        titleName = (TextView) rootLayout.findViewById(R.id.title);

        // The array is filled here and never replaced, so later wheel lookups by index cannot go
        // out of range before index 6.
        wheels = new WheelView[6];
        wheels[0] = (WheelView) rootLayout.findViewById(R.id.wheel1);
        wheels[1] = (WheelView) rootLayout.findViewById(R.id.wheel2);
        wheels[2] = (WheelView) rootLayout.findViewById(R.id.wheel3);
        wheels[3] = (WheelView) rootLayout.findViewById(R.id.wheel4);
        wheels[4] = (WheelView) rootLayout.findViewById(R.id.wheel5);
        wheels[5] = (WheelView) rootLayout.findViewById(R.id.wheel6);
        setContentView(rootLayout);
    }

    /**
     * Parses the "default" string. Empty input, or any exception such as ParseException or a
     * missing part after a space, falls back to the current time.
     */
    private Date wrapDatetime(String dateTimeStr) {
        try {
            if (!TextUtils.isEmpty(dateTimeStr)) {
                // A space after the first character marks a date-and-time value. For example
                // "2024-1-5 9:30" becomes "2024-01-05" and "09:30" before parsing.
                if (dateTimeStr.trim().indexOf(" ") > 0) {
                    String ymd = dateTimeStr.split(" ")[0];
                    String hms = dateTimeStr.split(" ")[1];
                    ymd = wrapDate(ymd);
                    hms = wrapTime(hms);
                    // parse(String) stops once the pattern is matched, so a seconds part such as
                    // ":03" left by wrapTime is ignored.
                    return dateTimeFormat.parse(ymd + " " + hms);
                } else if (dateTimeStr.indexOf("-") > 0) {
                    String ymd = wrapDate(dateTimeStr);
                    return dateFormat.parse(ymd);
                } else {
                    // With no space and no dash, wrapDate finds no dash to split on and returns
                    // the string unchanged. The string is then parsed as hours and minutes only.
                    String hms = wrapDate(dateTimeStr);
                    return timeFormat.parse(hms);
                }
            }
        } catch (Exception e) {
            LogUtils3.logError(TAG, e.getMessage());
        }
        return Calendar.getInstance().getTime();
    }

    /**
     * Zero-pads each dash-separated part that is one character long. "2024-1-5" becomes
     * "2024-01-05". A 10-character string is returned as is.
     */
    private String wrapDate(String dateStr) {
        if (dateStr.length() == 10) {
            return dateStr;
        }
        StringBuffer sb = new StringBuffer();
        String[] dates = dateStr.split("-");
        for (String date : dates) {
            if (date.length() == 1) {
                sb.append("0");
                sb.append(date);
            } else {
                sb.append(date);
            }
            sb.append("-");
        }
        // The loop adds a dash after every part, so the last one is removed.
        return sb.deleteCharAt(sb.length() - 1).toString();
    }

    /**
     * Same padding as wrapDate, but split on colons. "9:5" becomes "09:05". An 8-character
     * "HH:mm:ss" string is returned unchanged.
     */
    private String wrapTime(String timeStr) {
        if (timeStr.length() == 8) {
            return timeStr;
        }
        StringBuffer sb = new StringBuffer();
        String[] times = timeStr.split(":");
        for (String time : times) {
            if (time.length() == 1) {
                sb.append("0");
                sb.append(time);
            } else {
                sb.append(time);
            }
            sb.append(":");
        }
        return sb.deleteCharAt(sb.length() - 1).toString();
    }

    /**
     * data must be non-null. optString gives "" for a missing key, so a missing "default" means
     * the current time and a missing "type" falls to the combined date-and-time branch.
     */
    public DateTimePickerDialog setData(JSONObject data) {
        defaultDatetime = data.optString("default");
        datetimeType = data.optString("type");

        // This only sets wheels to VISIBLE and never hides any. Wheel 5 (seconds) is not touched
        // here, and getValue decides by visibility.
        if ("date".equals(datetimeType)) {
            wheels[0].setVisibility(View.VISIBLE);
            wheels[1].setVisibility(View.VISIBLE);
            wheels[2].setVisibility(View.VISIBLE);
        } else if ("time".equals(datetimeType)) {
            wheels[3].setVisibility(View.VISIBLE);
            wheels[4].setVisibility(View.VISIBLE);
        } else {
            // Any other type, including an empty one, shows the date wheels and the hour and
            // minute wheels.
            wheels[0].setVisibility(View.VISIBLE);
            wheels[1].setVisibility(View.VISIBLE);
            wheels[2].setVisibility(View.VISIBLE);
            wheels[3].setVisibility(View.VISIBLE);
            wheels[4].setVisibility(View.VISIBLE);
        }

        // The default range runs from 1 January twenty years back to 31 December twenty years
        // ahead. The floor starts at midnight, so a time-only default, dated 1970 and so brought
        // up to the floor's day, keeps every hour; the ceiling keeps the current time of day.
        minCalendar = Calendar.getInstance();
        minCalendar.add(Calendar.YEAR, -20);
        minCalendar.set(Calendar.MONTH, 0);
        minCalendar.set(Calendar.DATE, 1);
        minCalendar.set(Calendar.HOUR_OF_DAY, 0);
        minCalendar.set(Calendar.MINUTE, 0);

        maxCalendar = Calendar.getInstance();
        maxCalendar.add(Calendar.YEAR, 20);
        maxCalendar.set(Calendar.MONTH, 11);
        // After the month is set to December, the actual maximum is 31, so the ceiling is the last
        // day of that year.
        maxCalendar.set(Calendar.DATE, maxCalendar.getActualMaximum(Calendar.DATE));

        // A missing "minDate" defaults to the current floor, so the bound stays the same. A
        // minDate later than the ceiling is ignored.
        if (maxCalendar.getTimeInMillis() >= data.optLong("minDate", minCalendar.getTimeInMillis())) {
            minCalendar.setTimeInMillis(data.optLong("minDate", minCalendar.getTimeInMillis()));
        }
        // "maxDate" is epoch milliseconds, like "minDate". It is compared with the floor as just
        // updated, so a maxDate before the new floor is ignored and the old ceiling stays.
        if (data.optLong("maxDate", maxCalendar.getTimeInMillis()) >= minCalendar.getTimeInMillis()) {
            maxCalendar.setTimeInMillis(data.optLong("maxDate", maxCalendar.getTimeInMillis()));
        }

        defaultCalendar = Calendar.getInstance();
        defaultCalendar.setTime(wrapDatetime(defaultDatetime));

        // Every wheel adapter below takes a minimum, a maximum and a highlighted index. The
        // current item is an index from the minimum, not the value itself.
        int minYear = minCalendar.get(Calendar.YEAR);
        int maxYear = maxCalendar.get(Calendar.YEAR);
        // Converts the year to a wheel index and clamps it to [0, maxYear - minYear]. Year 2024
        // with minYear 2006 gives 18.
        int defaultYear = defaultCalendar.get(Calendar.YEAR) - minYear >= 0 ? defaultCalendar
                .get(Calendar.YEAR) - minYear : 0;
        // Caps the index so it never passes the last year item.
        defaultYear = defaultYear <= maxYear - minYear ? defaultYear : maxYear - minYear;
        // year
        DateNumericAdapter yearAdapter = new DateNumericAdapter(mContext, minYear, maxYear,
                defaultYear, "年");
        // Year 2024 with a floor year of 2006 selects item 18. The adapter shows items 2006
        // through maxYear.
        wheels[0].setViewAdapter(yearAdapter);
        wheels[0].setCurrentItem(defaultYear);
        wheels[0].addChangingListener(listener);

        // month
        int minMonth = defaultCalendar.get(Calendar.YEAR) <= minCalendar.get(Calendar.YEAR) ? minCalendar
                .get(Calendar.MONTH) + 1 : 1;
        // The month range is narrowed at the bottom only when the default falls in or before the
        // floor's year, and at the top only when floor and ceiling share a year. updateDays
        // re-derives both from the selected year when setData ends.
        int maxMonth = minCalendar.get(Calendar.YEAR) == maxCalendar.get(Calendar.YEAR) ? maxCalendar
                .get(Calendar.MONTH) + 1 : 12;
        // Calendar.MONTH is zero-based and minMonth one-based, so the index is MONTH minus
        // (minMonth - 1). March (2) with minMonth 1 gives 2. With minMonth 5 it gives -2, which
        // becomes 0.
        int defaultMonth = defaultCalendar.get(Calendar.MONTH) - minMonth + 1 >= 0 ? defaultCalendar
                .get(Calendar.MONTH) - minMonth + 1 : 0;
        defaultMonth = defaultMonth <= maxMonth - minMonth ? defaultMonth : maxMonth - minMonth;
        wheels[1].setViewAdapter(new DateNumericAdapter(mContext, minMonth, maxMonth, defaultMonth,
                "月"));
        wheels[1].setCurrentItem(defaultMonth);
        wheels[1].addChangingListener(listener);

        // day
        int defaultDayOfMonth = defaultCalendar.getActualMaximum(Calendar.DATE);
        // The range starts at the floor's day only when the default is in or before the floor's
        // year and month. For example, floor 2006-01-15 and default 2006-01-20 give days 15
        // onward, and index 5.
        int minDay = defaultCalendar.get(Calendar.YEAR) <= minCalendar.get(Calendar.YEAR)
                && defaultCalendar.get(Calendar.MONTH) <= minCalendar.get(Calendar.MONTH) ? minCalendar
                .get(Calendar.DATE) : 1;
        int maxDay = minCalendar.get(Calendar.YEAR) == maxCalendar.get(Calendar.YEAR)
                && minCalendar.get(Calendar.MONTH) == maxCalendar.get(Calendar.MONTH) ? maxCalendar
                .get(Calendar.DATE) : defaultDayOfMonth;
        int defaultDay = defaultCalendar.get(Calendar.DATE) - minDay >= 0 ? defaultCalendar
                .get(Calendar.DATE) - minDay : 0;
        defaultDay = defaultDay > maxDay - minDay ? maxDay - minDay : defaultDay;
        wheels[2].setViewAdapter(new DateNumericAdapter(mContext, minDay, maxDay, defaultDay, "日"));
        wheels[2].setCurrentItem(defaultDay);
        wheels[2].addChangingListener(listener);

        // hour
        int minHour = defaultCalendar.get(Calendar.YEAR) <= minCalendar.get(Calendar.YEAR)
                && defaultCalendar.get(Calendar.MONTH) <= minCalendar.get(Calendar.MONTH)
                && defaultCalendar.get(Calendar.DATE) <= minCalendar.get(Calendar.DATE) ? minCalendar
                .get(Calendar.HOUR_OF_DAY) : 0;
        // The hour range is 0 to 23 unless floor and ceiling are on the same day. In that case it
        // stops at the ceiling's hour.
        int maxHour = minCalendar.get(Calendar.YEAR) == maxCalendar.get(Calendar.YEAR)
                && minCalendar.get(Calendar.MONTH) == maxCalendar.get(Calendar.MONTH)
                && minCalendar.get(Calendar.DATE) == maxCalendar.get(Calendar.DATE) ? maxCalendar
                .get(Calendar.HOUR_OF_DAY) : 23;

        // Index from minHour, clamped at 0 here and at maxHour - minHour on the next line.
        int defaultHour = defaultCalendar.get(Calendar.HOUR_OF_DAY) - minHour >= 0 ? defaultCalendar
                .get(Calendar.HOUR_OF_DAY) - minHour : 0;
        defaultHour = defaultHour > maxHour - minHour ? maxHour - minHour : defaultHour;

        wheels[3].setViewAdapter(new DateNumericAdapter(mContext, minHour, maxHour, defaultHour,
                "时"));
        wheels[3].setCurrentItem(defaultHour);
        wheels[3].addChangingListener(listener);

        // minute
        int minMinute = defaultCalendar.get(Calendar.YEAR) <= minCalendar.get(Calendar.YEAR)
                && defaultCalendar.get(Calendar.MONTH) <= minCalendar.get(Calendar.MONTH)
                && defaultCalendar.get(Calendar.DATE) <= minCalendar.get(Calendar.DATE)
                && defaultCalendar.get(Calendar.HOUR_OF_DAY) <= minCalendar
                        .get(Calendar.HOUR_OF_DAY) ? minCalendar.get(Calendar.MINUTE) : 0;
        // Minutes run to 59 unless floor and ceiling share the same hour.
        int maxMinute = minCalendar.get(Calendar.YEAR) == maxCalendar.get(Calendar.YEAR)
                && minCalendar.get(Calendar.MONTH) == maxCalendar.get(Calendar.MONTH)
                && minCalendar.get(Calendar.DATE) == maxCalendar.get(Calendar.DATE)
                && minCalendar.get(Calendar.HOUR_OF_DAY) == maxCalendar.get(Calendar.HOUR_OF_DAY) ? maxCalendar
                .get(Calendar.MINUTE) : 59;

        // Same clamp as for hours. The result is still a minute offset, divided by the interval
        // when it is used below.
        int defaultMinute = defaultCalendar.get(Calendar.MINUTE) - minMinute >= 0 ? defaultCalendar
                .get(Calendar.MINUTE) - minMinute : 0;
        defaultMinute = defaultMinute > maxMinute - minMinute ? maxMinute - minMinute
                : defaultMinute;

        // Must be non-zero. It divides minutes here and in updateDays, so 0 maps to 1 as it does
        // in the adapter's own copy.
        minuteInterval = data.optInt("minuteInterval", 1);
        minuteInterval = minuteInterval == 0 ? 1 : minuteInterval;

        // The minute wheel lists only multiples of the interval. Minute 37 with interval 15 and a
        // zero minimum gives index 2, which IntervalAdapter shows as 30.
        wheels[4].setViewAdapter(new IntervalAdapter(mContext, minMinute, maxMinute, defaultMinute
                / minuteInterval, minuteInterval, "分"));
        wheels[4].setCurrentItem(defaultMinute / minuteInterval);
        wheels[4].addChangingListener(listener);

        // Sec
        int min = defaultCalendar.get(Calendar.SECOND);
        // Index equals the second because the range starts at 0. This wheel gets no change
        // listener, so it never triggers updateDays.
        wheels[5].setViewAdapter(new DateNumericAdapter(mContext, 0, 59, min, "秒"));
        wheels[5].setCurrentItem(min);
        // 初始化时间文案
        updateDays(wheels[0], wheels[1], wheels[2], wheels[3], wheels[4]);
        return this;
    }

    /**
     * 获取控件当前选中值
     */
    public String getValue() {
        // The date part uses wheels 0 to 2, joined with dashes. Values come from getItemValue, so
        // March 5 reads "2024-03-05".
        StringBuffer wheelvalues = new StringBuffer();
        for (int i = 0; i < 3; i++) {
            if (wheels[i].getVisibility() == View.VISIBLE) {
                wheelvalues.append(getWheelValue(wheels[i]));
                wheelvalues.append("-");
            }
        }
        if (wheelvalues.length() > 0) {
            wheelvalues.deleteCharAt(wheelvalues.length() - 1);
        }

        // For "date" the time wheels are never read, even if visible.
        if ("date".equals(datetimeType)) {
            return wheelvalues.toString();
        }

        // For "time" the date part is thrown away and only the hour, minute and second wheels
        // count. Otherwise a space separates the two halves, as in "2024-03-05 09:30".
        if ("time".equals(datetimeType)) {
            wheelvalues = new StringBuffer();
        } else {
            wheelvalues.append(" ");
        }
        // Seconds are included only if wheel 5 is visible, and setData never makes it visible.
        for (int k = 3; k < 6; k++) {
            if (wheels[k].getVisibility() == View.VISIBLE) {
                wheelvalues.append(getWheelValue(wheels[k]));
                wheelvalues.append(":");
            }
        }
        // Removes the last colon. If no time wheel is visible in the combined type, it removes the
        // space instead.
        if (wheelvalues.length() > 0) {
            wheelvalues.deleteCharAt(wheelvalues.length() - 1);
        }
        return wheelvalues.toString();
    }

    /**
     * Overloads rather than overrides Dialog.setTitle(CharSequence). A String argument uses the
     * title view inside the layout. Empty text leaves that view as it was.
     */
    public void setTitle(String text) {
        if (!TextUtils.isEmpty(text)) {
            titleName.setVisibility(View.VISIBLE);
            titleName.setText(text);
        }
    }

    /**
     * Casting to DateNumericAdapter still dispatches to IntervalAdapter.getItemValue for the
     * minute wheel, so the minute text is the interval multiple, such as "30".
     */
    private String getWheelValue(WheelView wheel) {
        return ((DateNumericAdapter) wheel.getViewAdapter()).getItemValue(wheel.getCurrentItem())
                .toString();
    }

    /**
     * Returns 0 when the lookup or parse fails, for example on a ClassCastException. updateDays
     * then treats that field as 0.
     */
    private int getWheelNumberValue(WheelView wheel) {
        try {
            return ((DateNumericAdapter) wheel.getViewAdapter())
                    .getNumberValue(wheel.getCurrentItem());
        } catch (Exception e) {
            LogUtils3.logError(TAG, e.getMessage());
        }
        return 0;
    }

    /**
     * Empty text changes nothing. A null listener updates the text and visibility but keeps any
     * click listener already set. Returns this for chaining.
     */
    public DateTimePickerDialog setPositiveButton(final CharSequence text,
            View.OnClickListener listener) {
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
    public DateTimePickerDialog setNegativeButton(final CharSequence text,
            View.OnClickListener listener) {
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
        // The gravity is applied through onWindowAttributesChanged before super.show, so the
        // dialog first appears anchored to the bottom.
        WindowManager.LayoutParams wml = getWindow().getAttributes();
        wml.gravity = Gravity.BOTTOM;
        onWindowAttributesChanged(wml);
        setCanceledOnTouchOutside(true);
        super.show();
        // Registration with TrackConfig happens only after the dialog is showing.
        TrackConfig.getInstance().addDialog(this);
    }

    /**
     * Attached to wheels 0 to 4 by setData. Any scroll of those re-runs updateDays with the five
     * current wheels.
     */
    OnWheelChangedListener listener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            updateDays(wheels[0], wheels[1], wheels[2], wheels[3], wheels[4]);
        }
    };

    /**
     * Rebuilds the month, day, hour and minute adapters in that order. Each level's range depends
     * on the values fixed at the levels above it, so each clamped value is written back to the
     * calendar before the next level is computed.
     */
    void updateDays(WheelView year, WheelView month, WheelView day, WheelView hour, WheelView minute) {
        // Starts from now. Only the year to minute fields are overwritten, and seconds keep the
        // current value.
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, getWheelNumberValue(year));
        calendar.set(Calendar.MONTH, getWheelNumberValue(month) - 1);
        calendar.set(Calendar.DATE, getWheelNumberValue(day));
        calendar.set(Calendar.HOUR_OF_DAY, getWheelNumberValue(hour));
        calendar.set(Calendar.MINUTE, getWheelNumberValue(minute));

        // month
        wheels[1].removeChangingListener(listener);
        // A month range starts at the floor's month only in the floor's year, and ends at the
        // ceiling's month only in the ceiling's year. With a floor of 2006-03, choosing 2006 gives
        // months 3 to 12.
        int minMonth = calendar.get(Calendar.YEAR) == minCalendar.get(Calendar.YEAR) ? minCalendar
                .get(Calendar.MONTH) + 1 : 1;
        int maxMonth = calendar.get(Calendar.YEAR) == maxCalendar.get(Calendar.YEAR) ? maxCalendar
                .get(Calendar.MONTH) + 1 : 12;
        // Highlight index only. It is not clamped, so it can fall outside the rebuilt range, in
        // which case no item matches.
        int defaultMonth = defaultCalendar.get(Calendar.MONTH) - minMonth + 1;
        // Moving from 2007 with January selected to 2006 with minMonth 3 gives 1 - 3 = -2. The
        // next line clamps that to 0, which is March.
        int currentMonth = getWheelNumberValue(month) - minMonth;
        currentMonth = currentMonth >= 0 ? currentMonth : 0;
        currentMonth = currentMonth > maxMonth - minMonth ? maxMonth - minMonth : currentMonth;
        wheels[1].setViewAdapter(new DateNumericAdapter(mContext, minMonth, maxMonth, defaultMonth,
                "月"));
        // The month listener was detached just above, so resetting this item cannot call back into
        // updateDays through it. It is attached again once the month is fixed.
        wheels[1].setCurrentItem(currentMonth, true);
        // Writes the clamped month back, so the day bounds below use the month the wheel now
        // shows.
        calendar.set(Calendar.MONTH, currentMonth + minMonth - 1);
        wheels[1].addChangingListener(listener);

        // day
        int maxDay = calendar.getActualMaximum(Calendar.DATE);
        int minDay = calendar.get(Calendar.YEAR) == minCalendar.get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == minCalendar.get(Calendar.MONTH) ? minCalendar
                .get(Calendar.DATE) : 1;
        if (calendar.get(Calendar.YEAR) == maxCalendar.get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == maxCalendar.get(Calendar.MONTH)) {
            maxDay = maxCalendar.get(Calendar.DATE);
        }
        // Highlight index for the day adapter, measured from minDay and not clamped.
        int defaultDay = defaultCalendar.get(Calendar.DATE) - minDay;
        int currentDay = getWheelNumberValue(day) - minDay;
        currentDay = currentDay < 0 ? 0 : currentDay;
        currentDay = currentDay > maxDay - minDay ? maxDay - minDay : currentDay;
        wheels[2].setViewAdapter(new DateNumericAdapter(mContext, minDay, maxDay, defaultDay, "日"));
        wheels[2].setCurrentItem(currentDay, true);
        // The clamped day is stored so the hour comparisons against floor and ceiling use it.
        calendar.set(Calendar.DATE, currentDay + minDay);

        // hour 初始化控件
        int minHour = calendar.get(Calendar.YEAR) == minCalendar.get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == minCalendar.get(Calendar.MONTH)
                && calendar.get(Calendar.DATE) == minCalendar.get(Calendar.DATE) ? minCalendar
                .get(Calendar.HOUR_OF_DAY) : 0;
        // The hour range is limited only on the exact floor day or ceiling day. Otherwise it is 0
        // to 23.
        int maxHour = calendar.get(Calendar.YEAR) == maxCalendar.get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == maxCalendar.get(Calendar.MONTH)
                && calendar.get(Calendar.DATE) == maxCalendar.get(Calendar.DATE) ? maxCalendar
                .get(Calendar.HOUR_OF_DAY) : 23;

        // Highlight index for the hour adapter, not clamped.
        int defaulthour = defaultCalendar.get(Calendar.HOUR_OF_DAY) - minHour;
        int currentHour = getWheelNumberValue(hour) - minHour;
        currentHour = currentHour < 0 ? 0 : currentHour;
        currentHour = currentHour > maxHour - minHour ? maxHour - minHour : currentHour;
        wheels[3].setViewAdapter(new DateNumericAdapter(mContext, minHour, maxHour, defaulthour,
                "时"));
        wheels[3].setCurrentItem(currentHour, true);
        // Writes the clamped hour back so the minute bounds compare the hour actually shown.
        calendar.set(Calendar.HOUR_OF_DAY, currentHour + minHour);

        // Minutes are limited only within the floor's or the ceiling's exact hour.
        int minMinute = calendar.get(Calendar.YEAR) == minCalendar.get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == minCalendar.get(Calendar.MONTH)
                && calendar.get(Calendar.DATE) == minCalendar.get(Calendar.DATE)
                && calendar.get(Calendar.HOUR_OF_DAY) == minCalendar.get(Calendar.HOUR_OF_DAY) ? minCalendar
                .get(Calendar.MINUTE) : 0;
        int maxMinute = calendar.get(Calendar.YEAR) == maxCalendar.get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == maxCalendar.get(Calendar.MONTH)
                && calendar.get(Calendar.DATE) == maxCalendar.get(Calendar.DATE)
                && calendar.get(Calendar.HOUR_OF_DAY) == maxCalendar.get(Calendar.HOUR_OF_DAY) ? maxCalendar
                .get(Calendar.MINUTE) : 59;

        int defaultMinute = defaultCalendar.get(Calendar.MINUTE) - minMinute;
        // getWheelNumberValue reads this wheel through NumericWheelAdapter's own item text, which
        // skips IntervalAdapter's multiplication. So the offset is multiplied by minuteInterval,
        // clamped against the minute range, then divided back into an index.
        int currentMinute = (getWheelNumberValue(minute) - minMinute) * minuteInterval;
        currentMinute = currentMinute < 0 ? 0 : currentMinute;
        currentMinute = (currentMinute > maxMinute - minMinute ? maxMinute - minMinute
                : currentMinute) / minuteInterval;
        // Turns the highlight minute offset into an index. With interval 15, an offset of 37
        // becomes 2.
        defaultMinute = defaultMinute / minuteInterval;

        wheels[4].setViewAdapter(new IntervalAdapter(mContext, minMinute, maxMinute,
                defaultMinute, minuteInterval, "分"));
        // The new minute adapter has the interval stored in the dialog. That interval is not
        // reduced modulo 60, while IntervalAdapter reduces its own copy.
        wheels[4].setCurrentItem(currentMinute, true);
    }

    /**
     * Adds a unit suffix to each displayed item. Its value methods return the plain number, so
     * what getValue reports has no suffix.
     */
    private class DateNumericAdapter extends NumericWheelAdapter {

        /**
         * Index of the item most recently requested through getItem.
         */
        int currentItem;
        /**
         * Index of the item to highlight, the starting value passed in by setData or updateDays.
         */
        int currentValue;
        String suffix;

        public DateNumericAdapter(Context context, int minValue, int maxValue, int current,
                String suffix) {
            super(context, minValue, maxValue);
            // current is an index from minValue, not a value. configureTextView compares it with
            // item indexes.
            this.currentValue = current;
            this.suffix = suffix;
            setTextSize(20);
        }

        @Override
        protected void configureTextView(TextView view, int index) {
            super.configureTextView(view, index);
            // Colours the item whose index equals the highlight index. Every other item keeps the
            // colour the superclass set.
            if (currentItem == currentValue) {
                view.setTextColor(0xFF0000F0);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public CharSequence getItemText(int index) {
            // Shown text only. For example 3 with suffix "月" displays as "3月".
            return super.getItemText(index) + suffix;
        }

        /**
         * Uses the superclass text without the suffix. A single character is padded, so "3"
         * becomes "03", and empty text becomes "00".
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

        /**
         * Parses the text without the suffix. A failed parse is logged and gives 0.
         */
        public int getNumberValue(int index) {
            try {
                return Integer.parseInt(super.getItemText(index).toString());
            } catch (Exception e) {
                LogUtils3.logError(TAG, e.getMessage());
            }
            return 0;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // getItem records the index before delegating, so configureTextView, if reached during
            // that call, compares against the item being drawn.
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }

    /**
     * Shared by setData and updateDays. It is set in setData and defaults to 1 when the key is
     * missing or 0. It is not reduced modulo 60.
     */
    private int minuteInterval;

    /**
     * Lists only multiples of the interval between the minimum and maximum minute. It replaces the
     * count, text and value of the numeric superclass.
     */
    class IntervalAdapter extends DateNumericAdapter {

        /**
         * Shadows the dialog's field of the same name inside this adapter. It stays 1 when the
         * second constructor is used.
         */
        private int minuteInterval = 1;

        public IntervalAdapter(Context context, int minValue, int maxValue, int current,
                int interval, String suffix) {
            super(context, minValue, maxValue, current, suffix);
            // These fields hold minute values, not item indexes. The superclass range is still
            // passed to super for everything not overridden here.
            maxIndex = maxValue;
            minimumIndex = minValue;
            // An interval of 75 becomes 15. An interval of 60 becomes 0, which the next line
            // replaces with 1.
            minuteInterval = interval % 60;
            minuteInterval = minuteInterval == 0 ? 1 : minuteInterval;
        }

        /**
         * Leaves the interval at 1 and both bounds at 0. getItemsCount then gives 0 - (0 - 1) = 1.
         */
        public IntervalAdapter(Context context, int minValue, int maxValue, int current,
                String suffix) {
            super(context, minValue, maxValue, current, suffix);
        }

        @Override
        public int getItemsCount() {
            // Counts the multiples of the interval in [minimumIndex, maxIndex]: floor(max/i) -
            // ceil(min/i) + 1. For minimum 0, maximum 59 and interval 15 that is 3 - (-1) = 4,
            // giving 0, 15, 30 and 45.
            return maxIndex / minuteInterval
                    - (minimumIndex % minuteInterval == 0 ? minimumIndex / minuteInterval - 1
                            : minimumIndex / minuteInterval);
        }

        /**
         * Minute bounds as given to the first constructor. They feed every count and text
         * calculation here.
         */
        private int maxIndex;
        private int minimumIndex;

        @Override
        public CharSequence getItemText(int index) {
            // The first item is the smallest multiple at or above minimumIndex. With minimum 10
            // and interval 15, index 0 is 15 and index 1 is 30.
            return ((index + minimumIndex / minuteInterval + (minimumIndex % minuteInterval == 0 ? 0
                    : 1)) * minuteInterval) + suffix;
        }

        @Override
        public CharSequence getItemValue(int index) {
            // Same multiple as getItemText, zero-padded to two digits, so 0 gives "00" and 5 gives
            // "05".
            CharSequence value = Integer.toString((index + minimumIndex / minuteInterval + (minimumIndex % minuteInterval == 0 ? 0
                    : 1)) * minuteInterval);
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
