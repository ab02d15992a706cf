/*
 * Shows a dialog anchored at the bottom of the screen with up to six number wheels for picking a
 * date, a time, or both, and returns the choice as a zero-padded string. Call setData before show
 * or getValue. setData parses the JSON default, uses the type to choose which wheels are visible,
 * fixes the minimum and maximum bounds, and builds every wheel's adapter. After that, turning the
 * year or month wheel fires the shared listener, which calls updateDays to rebuild the month and
 * day ranges inside the bounds. getValue joins the padded values of the visible wheels with dashes
 * and colons.
 */
package com.dianping.widget;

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
import com.dianping.utils.DSLog;
import com.dianping.widget.wheel.OnWheelChangedListener;
import com.dianping.widget.wheel.WheelView;
import com.dianping.widget.wheel.adapters.NumericWheelAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class DateTimePickerDialog extends Dialog {

	private final String TAG = DateTimePickerDialog.class.getName();
	/**
	 * wrapDatetime picks one of these three patterns by whether the text holds a space, a dash, or
	 * neither.
	 */
	private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
	private Context mContext;
	private View rootLayout;
	private View buttonLayout;
	private Button confirmButton;
	private Button cancelButton;
	private TextView titleName;
	private WheelView[] wheels;
	private String defaultDatetime;
	/**
	 * A value of "date" or "time" selects that mode, and any other value, empty included, selects
	 * date plus time.
	 */
	private String datetimeType;
	/**
	 * Step between minute entries. setData turns 0 into 1 because the default minute is divided by
	 * this value.
	 */
	private int minuteInterval;
	/**
	 * Selectable date bounds. setData sets them, and updateDays reads them again on every year or
	 * month change.
	 */
	private Calendar minCalendar;
	private Calendar maxCalendar;
	/**
	 * Parsed default. updateDays reads its month and day to set the adapters' highlight position.
	 */
	private Calendar defaultCalendar;


	public DateTimePickerDialog(Context context) {
		super(context, R.style.DialogTheme_Pop);
		mContext = context;
		init();
	}

	/**
	 * Called once from the constructor. The wheel order fixed here (indexes 0 to 5 for year,
	 * month, day, hour, minute, second) is the order that setData, getValue and the listener index
	 * into.
	 */
	void init() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootLayout = inflater.inflate(R.layout.date_time_picker, null);
		// A very large minimum width makes the root layout ask for all the width the dialog window
		// allows.
		rootLayout.setMinimumWidth(10000);
		buttonLayout = rootLayout.findViewById(R.id.buttons_layout);
		cancelButton = (Button) buttonLayout.findViewById(R.id.cancel);
		confirmButton = (Button) buttonLayout.findViewById(R.id.confirm);
		titleName = (TextView) rootLayout.findViewById(R.id.title);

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
	 * Pads single-digit fields first so the fixed-width patterns match. For example, "9:3" pads to
	 * "09:03", and a date part "1" becomes "01". Text with a space is split into date and time and
	 * parsed with dateTimeFormat. Text with a dash goes to dateFormat, and anything else goes to
	 * timeFormat. Empty input or any parse failure is logged and yields the current time.
	 */
	private Date wrapDatetime(String datetime) {
		try {
			if (!TextUtils.isEmpty(datetime)) {
				int space = datetime.trim().indexOf(" ");
				if (space > 0) {
					String date = datetime.split(" ")[0];
					String time = datetime.split(" ")[1];
					return dateTimeFormat.parse(wrapDate(date) + " " + wrapTime(time));
				}
				if (datetime.indexOf("-") > 0) {
					return dateFormat.parse(wrapDate(datetime));
				}
				return timeFormat.parse(wrapDate(datetime));
			}
		} catch (Exception e) {
			DSLog.e(TAG, e.getMessage());
		}
		return Calendar.getInstance().getTime();
	}

	/**
	 * Text already 10 characters long is returned unchanged. Otherwise each dash-separated part of
	 * length one gets a leading zero and the parts are joined again.
	 */
	private String wrapDate(String date) {
		if (date.length() != 10) {
			StringBuffer buffer = new StringBuffer();
			String[] dates = date.split("-");
			for (String d : dates) {
				if (d.length() == 1) {
					buffer.append("0").append(d);
				} else {
					buffer.append(d);
				}
				buffer.append("-");
			}
			// Drops the dash that the loop appends after the last part.
			date = buffer.deleteCharAt(buffer.length() - 1).toString();
		}
		return date;
	}

	/**
	 * Same padding for colon-separated parts. An 8-character value is returned as is, and "9:3"
	 * becomes "09:03".
	 */
	private String wrapTime(String time) {
		if (time.length() != 8) {
			StringBuffer buffer = new StringBuffer();
			String[] times = time.split(":");
			for (String t : times) {
				if (t.length() == 1) {
					buffer.append("0").append(t);
				} else {
					buffer.append(t);
				}
				buffer.append(":");
			}
			// Drops the colon that the loop appends after the last part.
			time = buffer.deleteCharAt(buffer.length() - 1).toString();
		}
		return time;
	}

	/**
	 * Returns this so calls can be chained.
	 */
	public DateTimePickerDialog setData(JSONObject argsJson) {
		defaultDatetime = argsJson.optString("default");
		datetimeType = argsJson.optString("type");

		// getValue reads only the wheels made visible here. This method never changes the seconds
		// wheel's visibility.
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

		// Default bounds run from January 1 twenty years back to the last day of December twenty
		// years ahead.
		minCalendar = Calendar.getInstance();
		minCalendar.add(Calendar.YEAR, -20);
		minCalendar.set(Calendar.MONTH, 0);
		minCalendar.set(Calendar.DATE, 1);
		maxCalendar = Calendar.getInstance();
		maxCalendar.add(Calendar.YEAR, 20);
		maxCalendar.set(Calendar.MONTH, 11);
		maxCalendar.set(Calendar.DATE, maxCalendar.getActualMaximum(Calendar.DATE));
		// Caller bounds, read as epoch milliseconds, replace the defaults only when minDate is
		// positive and maxDate is not earlier than it.
		if (argsJson.optLong("minDate") > 0 && argsJson.optLong("maxDate") >= argsJson.optLong("minDate")) {
			minCalendar.setTimeInMillis(argsJson.optLong("minDate"));
			maxCalendar.setTimeInMillis(argsJson.optLong("maxDate"));
		}
		defaultCalendar = Calendar.getInstance();
		defaultCalendar.setTime(wrapDatetime(defaultDatetime));

		int minYear = minCalendar.get(Calendar.YEAR);
		int maxYear = maxCalendar.get(Calendar.YEAR);
		// The year index is the default year's offset from minYear, clamped to the wheel. For
		// example, a default 45 years after minYear with a 40-year span clamps to index 40, the
		// last year.
		int defaultYearIndex = defaultCalendar.get(Calendar.YEAR) - minYear;
		if (defaultYearIndex < 0) {
			defaultYearIndex = 0;
		}
		if (defaultYearIndex > (maxYear - minYear)) {
			defaultYearIndex = maxYear - minYear;
		}
		wheels[0].setViewAdapter(new DateNumericAdapter(mContext, minYear, maxYear, defaultYearIndex, "年"));
		wheels[0].setCurrentItem(defaultYearIndex);
		wheels[0].addChangingListener(listener);

		// The month range narrows to a bound's month only in that bound's year. In any other year
		// it runs from 1 to 12.
		int minMonth = 1;
		int maxMonth = 12;
		if (defaultCalendar.get(Calendar.YEAR) <= minCalendar.get(Calendar.YEAR)) {
			minMonth = minCalendar.get(Calendar.MONTH) + 1;
		}
		if (minYear + defaultYearIndex == maxYear) {
			maxMonth = maxCalendar.get(Calendar.MONTH) + 1;
		}
		// Calendar.MONTH is zero-based, hence the +1. For example, June (5) with minMonth 3 gives
		// index 5 - 3 + 1 = 3, the fourth entry.
		int defaultMonthIndex = defaultCalendar.get(Calendar.MONTH) - minMonth + 1;
		if (defaultMonthIndex < 0) {
			defaultMonthIndex = 0;
		}
		if (defaultMonthIndex > (maxMonth - minMonth)) {
			defaultMonthIndex = maxMonth - minMonth;
		}
		wheels[1].setViewAdapter(new DateNumericAdapter(mContext, minMonth, maxMonth, defaultMonthIndex, "月"));
		wheels[1].setCurrentItem(defaultMonthIndex);
		wheels[1].addChangingListener(listener);

		int minDay = 1;
		// The day range is the length of the default's month, narrowed to a bound's day only in
		// that bound's month.
		int maxDay = defaultCalendar.getActualMaximum(Calendar.DATE);
		if (defaultCalendar.get(Calendar.YEAR) <= minCalendar.get(Calendar.YEAR) && defaultCalendar.get(Calendar.MONTH) <= minCalendar.get(Calendar.MONTH)) {
			minDay = minCalendar.get(Calendar.DATE);
		}
		// minMonth - 1 + defaultMonthIndex recovers the zero-based month that the month wheel now
		// points at.
		if (minYear + defaultYearIndex == maxYear && minMonth - 1 + defaultMonthIndex == maxCalendar.get(Calendar.MONTH)) {
			maxDay = maxCalendar.get(Calendar.DATE);
		}
		int defaultDayIndex = defaultCalendar.get(Calendar.DATE) - minDay;
		if (defaultDayIndex < 0) {
			defaultDayIndex = 0;
		}
		if (defaultDayIndex > (maxDay - minDay)) {
			defaultDayIndex = maxDay - minDay;
		}
		wheels[2].setViewAdapter(new DateNumericAdapter(mContext, minDay, maxDay, defaultDayIndex, "日"));
		wheels[2].setCurrentItem(defaultDayIndex);

		// The hour wheel starts at 0, so its index equals the hour. The same holds for the second
		// wheel below.
		int defaultHourIndex = defaultCalendar.get(Calendar.HOUR_OF_DAY);
		wheels[3].setViewAdapter(new DateNumericAdapter(mContext, 0, 23, defaultHourIndex, "时"));
		wheels[3].setCurrentItem(defaultHourIndex);

		minuteInterval = argsJson.optInt("minuteInterval", 1);
		minuteInterval = minuteInterval == 0 ? 1 : minuteInterval;
		// Minute entries are multiples of the interval, so integer division maps a minute to its
		// entry. For example, minute 37 with interval 15 gives index 2, which shows 30.
		int defaultMinuteIndex = defaultCalendar.get(Calendar.MINUTE) / minuteInterval;
		// A range of 0 to 60 with interval 15 gives 60/15 = 4 entries: 0, 15, 30, 45.
		wheels[4].setViewAdapter(new IntervalAdapter(mContext, 0, 60, defaultMinuteIndex, minuteInterval, "分"));
		wheels[4].setCurrentItem(defaultMinuteIndex);

		int defaultSecondIndex = defaultCalendar.get(Calendar.SECOND);
		wheels[5].setViewAdapter(new DateNumericAdapter(mContext, 0, 59, defaultSecondIndex, "秒"));
		wheels[5].setCurrentItem(defaultSecondIndex);
		return this;
	}

	/**
	 * Date parts are joined by dashes and time parts by colons, with a space between them when
	 * both are present. For example, hour 9 and minute 5 in "time" mode give "09:05".
	 */
	public String getValue() {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < 3; i++) {
			if (wheels[i].getVisibility() == View.VISIBLE) {
				buffer.append(getWheelValue(wheels[i])).append("-");
			}
		}
		// An empty buffer is skipped because deleteCharAt would throw on it.
		if (buffer.length() > 0) {
			buffer.deleteCharAt(buffer.length() - 1);
		}
		if ("date".equals(datetimeType)) {
			return buffer.toString();
		}

		if ("time".equals(datetimeType)) {
			// In "time" mode the date text is discarded, so only the time parts remain.
			buffer = new StringBuffer();
		} else {
			buffer.append(" ");
		}

		for (int i = 3; i < 6; i++) {
			if (wheels[i].getVisibility() == View.VISIBLE) {
				buffer.append(getWheelValue(wheels[i])).append(":");
			}
		}
		if (buffer.length() > 0) {
			buffer.deleteCharAt(buffer.length() - 1);
		}
		return buffer.toString();
	}

	/**
	 * An empty title leaves the title view as the layout set it.
	 */
	public void setTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			titleName.setVisibility(View.VISIBLE);
			titleName.setText(title);
		}
	}

	private String getWheelValue(WheelView wheel) {
		// The cast holds because every wheel gets a DateNumericAdapter or its IntervalAdapter
		// subclass. The result is the padded text without the suffix.
		return ((DateNumericAdapter)wheel.getViewAdapter()).getItemValue(wheel.getCurrentItem()).toString();
	}

	/**
	 * Gives the selected entry as an int. A parse failure is logged and gives 0.
	 */
	private int getWheelNumberValue(WheelView wheel) {
		int numberValue = 0;
		try {
			numberValue = ((DateNumericAdapter)wheel.getViewAdapter()).getNumberValue(wheel.getCurrentItem());
		} catch (Exception e) {
			DSLog.e(TAG, e.getMessage());
		}
		return numberValue;
	}

	/**
	 * The button and the button row appear only for non-empty text. With a null listener the
	 * button still appears, but no click handler is set here.
	 */
	public DateTimePickerDialog setPositiveButton(final CharSequence text, final android.view.View.OnClickListener listener) {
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
	public DateTimePickerDialog setNegativeButton(final CharSequence text, final android.view.View.OnClickListener listener) {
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

	/**
	 * Moves the window to the bottom and lets a touch outside the dialog dismiss it before
	 * showing.
	 */
	public void show() {
		Window w = getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		onWindowAttributesChanged(lp);
		setCanceledOnTouchOutside(true);
		super.show();
	}

	/**
	 * Registered on the year and month wheels, so any change to either one rebuilds the month and
	 * day wheels.
	 */
	OnWheelChangedListener listener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			updateDays(wheels[0], wheels[1], wheels[2]);
		}
	};

	/**
	 * Rebuilds the month and day wheels for the chosen year and month within the bounds, keeping
	 * the chosen month and day where they still fit.
	 */
	void updateDays(WheelView year, WheelView month, WheelView day) {
		Calendar currentCalender = Calendar.getInstance();
		currentCalender.set(Calendar.YEAR, getWheelNumberValue(year));
		currentCalender.set(Calendar.MONTH, getWheelNumberValue(month) - 1);
		// Fixing the date at 1 keeps the month set above from rolling over when the current day
		// exceeds the chosen month's length.
		currentCalender.set(Calendar.DATE, 1);

		// Detached so that rebuilding the month wheel does not trigger this method again. It is
		// attached again after setCurrentItem.
		wheels[1].removeChangingListener(listener);

		int minMonth = 1;
		int maxMonth = 12;
		if (currentCalender.get(Calendar.YEAR) == minCalendar.get(Calendar.YEAR)) {
			minMonth = minCalendar.get(Calendar.MONTH) + 1;
		}
		if (currentCalender.get(Calendar.YEAR) == maxCalendar.get(Calendar.YEAR)) {
			maxMonth = maxCalendar.get(Calendar.MONTH) + 1;
		}

		// tempMonthIndex only feeds the adapter's highlight, while the selection comes from the
		// chosen month, clamped. For example, August (7) with minMonth 4 gives index 7 - 4 + 1 =
		// 4.
		int tempMonthIndex = defaultCalendar.get(Calendar.MONTH) - minMonth + 1;
		int defaultMonthIndex = currentCalender.get(Calendar.MONTH) - minMonth + 1;
		if (defaultMonthIndex < 0) {
			defaultMonthIndex = 0;
		}
		if (defaultMonthIndex > (maxMonth - minMonth)) {
			defaultMonthIndex = maxMonth - minMonth;
		}
		// Writes the clamped month back so the day range below matches the month the wheel will
		// show.
		currentCalender.set(Calendar.MONTH, minMonth - 1 + defaultMonthIndex);
		wheels[1].setViewAdapter(new DateNumericAdapter(mContext, minMonth, maxMonth, tempMonthIndex, "月"));
		wheels[1].setCurrentItem(defaultMonthIndex, true);
		wheels[1].addChangingListener(listener);

		int minDay = 1;
		int maxDay = currentCalender.getActualMaximum(Calendar.DATE);
		if (currentCalender.get(Calendar.YEAR) == minCalendar.get(Calendar.YEAR) && currentCalender.get(Calendar.MONTH) == minCalendar.get(Calendar.MONTH)) {
			minDay = minCalendar.get(Calendar.DATE);
		}
		if (currentCalender.get(Calendar.YEAR) == maxCalendar.get(Calendar.YEAR) && currentCalender.get(Calendar.MONTH) == maxCalendar.get(Calendar.MONTH)) {
			maxDay = maxCalendar.get(Calendar.DATE);
		}
		int tempDayIndex = defaultCalendar.get(Calendar.DATE) - minDay;
		// The day keeps its number when it still fits. Day 31 moving into a 30-day month clamps to
		// index 29, which is day 30.
		int defaultDayIndex = getWheelNumberValue(day) - minDay;
		if (defaultDayIndex < 0) {
			defaultDayIndex = 0;
		}
		if (defaultDayIndex > (maxDay - minDay)) {
			defaultDayIndex = maxDay - minDay;
		}
		wheels[2].setViewAdapter(new DateNumericAdapter(mContext, minDay, maxDay, tempDayIndex, "日"));
		wheels[2].setCurrentItem(defaultDayIndex, true);
	}


	/**
	 * Number adapter that appends a unit suffix to the shown text. getItem records each requested
	 * index, and configureTextView colors the entry whose recorded index equals the current value
	 * passed to the constructor.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		int currentItem;
		int currentValue;
		String suffix;

		public DateNumericAdapter(Context context, int minValue, int maxValue, int current, String suffix) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			this.suffix = suffix;
			setTextSize(20);
		}

		protected void configureTextView(TextView view, int index) {
			super.configureTextView(view, index);
			if (currentItem == currentValue) {
				view.setTextColor(-16776976);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		public CharSequence getItemText(int index) {
			return super.getItemText(index) + suffix;
		}

		/**
		 * Returns the entry's text without the suffix, padded to two digits. For example, 5 gives
		 * "05", and empty text gives "00".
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
		 * Parses the entry's text without the suffix. A failure is logged and gives 0.
		 */
		public int getNumberValue(int index) {
			int numberValue = 0;
			try {
				numberValue = Integer.parseInt(super.getItemText(index).toString());
			} catch (Exception e) {
				DSLog.e(TAG, e.getMessage());
			}
			return numberValue;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}


	/**
	 * Shows multiples of minuteInterval computed from the index alone, ignoring minValue. A range
	 * of 0 to 60 with interval 10 gives 6 items, from 0 to 50.
	 */
	class IntervalAdapter extends DateNumericAdapter {

		private int minuteInterval = 1;
		private int maxValue, minValue;

		public IntervalAdapter(Context context, int minValue, int maxValue, int current, int minuteInterval, String suffix) {
			super(context, minValue, maxValue, current, suffix);
			this.maxValue = maxValue;
			this.minValue = minValue;
			// The interval is reduced modulo 60 and a 0 becomes 1, so 60 or 120 behave like 1.
			this.minuteInterval = minuteInterval % 60;
			if (this.minuteInterval == 0) {
				this.minuteInterval = 1;
			}
		}

		/**
		 * This constructor leaves maxValue and minValue at 0, so getItemsCount returns 0.
		 */
		public IntervalAdapter(Context context, int minValue, int maxValue, int current, String suffix) {
			super(context, minValue, maxValue, current, suffix);
		}

		@Override
		public int getItemsCount() {
			// Items count is the range divided by the interval, rounded down by integer division.
			int len = this.maxValue - this.minValue;
			return len/this.minuteInterval;
		}

		@Override
		public CharSequence getItemText(int index) {
			return Integer.toString(minuteInterval * index) + suffix;
		}

		@Override
		public CharSequence getItemValue(int index) {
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
