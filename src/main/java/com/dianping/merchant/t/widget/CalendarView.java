/*
 * Builds all its views in code: a header with previous and next arrows around a year-and-month
 * title, a row of weekday names from Sunday, and a container of week rows. setDate stores the
 * range, the picked day and the bold days, then moves to the picked day's month, or to the last
 * day's month when no day is picked. The arrows and day taps only change the shown month or the
 * picked day and then call showMonth, which rebuilds every week row. Days and months are compared
 * through integer indices, so the time of day in the Calendars given plays no part.
 */
package com.dianping.merchant.t.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Collection;

/**
 * A month calendar for picking one day between a first and a last day: the month shown starts at
 * the selected day's, the arrows step a month within the range, and tapping a day in the range
 * hands it to the listener.
 */
public class CalendarView extends LinearLayout {

    /**
     * Receives a copy of each tapped day, so changing it leaves the view's own picked day alone.
     */
    public interface OnDateChangeListener {
        void onDateChange(Calendar selectedDate);
    }

    private Calendar minDate;
    private Calendar maxDate;
    private Calendar selectedDate;
    private Collection<Calendar> markedDates;
    private final Calendar shownMonth = Calendar.getInstance();
    private OnDateChangeListener listener;
    private final TextView title;
    private final LinearLayout weeks;

    public CalendarView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView prev = cell("<");
        title = cell("");
        TextView next = cell(">");
        header.addView(prev, new LayoutParams(0, dp(44), 1));
        header.addView(title, new LayoutParams(0, dp(44), 5));
        header.addView(next, new LayoutParams(0, dp(44), 1));
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stepMonth(-1);
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stepMonth(1);
            }
        });
        addView(header);
        LinearLayout weekNames = new LinearLayout(context);
        // Sunday comes first, matching the blank count that showMonth takes from DAY_OF_WEEK minus
        // SUNDAY.
        for (String name : new String[]{"日", "一", "二", "三", "四", "五", "六"}) {
            weekNames.addView(cell(name), new LayoutParams(0, dp(32), 1));
        }
        addView(weekNames);
        weeks = new LinearLayout(context);
        weeks.setOrientation(VERTICAL);
        addView(weeks);
    }

    /** The range of days that can be picked, the day shown as picked, and days to show in bold. */
    public void setDate(Calendar minDate, Calendar maxDate, Calendar selectedDate, Collection<Calendar> markedDates) {
        this.minDate = minDate;
        this.maxDate = maxDate;
        this.selectedDate = selectedDate;
        this.markedDates = markedDates;
        // selectedDate and maxDate may not both be null, since the month is read from one of them.
        Calendar month = selectedDate != null ? selectedDate : maxDate;
        shownMonth.clear();
        shownMonth.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1);
        showMonth();
    }

    /** The last day and the picked one change; the first day and the bold days stay. */
    public void setDate(Calendar maxDate, Calendar selectedDate) {
        // Reuses the first day and bold days from the four-argument form, which must have run
        // first because showMonth reads minDate.
        setDate(minDate, maxDate, selectedDate, markedDates);
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        this.listener = listener;
    }

    private void stepMonth(int step) {
        Calendar month = (Calendar) shownMonth.clone();
        month.add(Calendar.MONTH, step);
        // The step is tested on a copy, so an out-of-range step changes nothing. With the range
        // starting in January 2024 (2024*12+0 = 24288), stepping back gives December 2023, index
        // 24287, and is ignored.
        if (monthIndex(month) < monthIndex(minDate) || monthIndex(month) > monthIndex(maxDate)) {
            return;
        }
        shownMonth.add(Calendar.MONTH, step);
        showMonth();
    }

    private void showMonth() {
        title.setText(shownMonth.get(Calendar.YEAR) + "年" + (shownMonth.get(Calendar.MONTH) + 1) + "月");
        weeks.removeAllViews();
        Calendar day = (Calendar) shownMonth.clone();
        int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        // SUNDAY is 1, so a month starting on a Wednesday (DAY_OF_WEEK 4) gets three blanks.
        int column = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        LinearLayout week = newWeek(column);
        for (int d = 1; d <= days; d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            // Each cell keeps its own copy, since day moves on with the loop and would hold the
            // month's last day when tapped.
            final Calendar picked = (Calendar) day.clone();
            TextView cell = cell(String.valueOf(d));
            boolean inRange = dayIndex(picked) >= dayIndex(minDate) && dayIndex(picked) <= dayIndex(maxDate);
            cell.setTextColor(inRange ? Color.BLACK : Color.LTGRAY);
            // Set after the range colours so the picked day's colours win.
            if (selectedDate != null && dayIndex(picked) == dayIndex(selectedDate)) {
                cell.setBackgroundColor(Color.parseColor("#FF6633"));
                cell.setTextColor(Color.WHITE);
            }
            if (isMarked(picked)) {
                cell.setTypeface(Typeface.DEFAULT_BOLD);
            }
            if (inRange) {
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedDate = picked;
                        showMonth();
                        if (listener != null) {
                            listener.onDateChange((Calendar) picked.clone());
                        }
                    }
                });
            }
            week.addView(cell, new LayoutParams(0, dp(40), 1));
            // A new row opens only when days remain, so a month ending in the seventh column
            // leaves column at 7 and the padding loop below adds nothing.
            if (++column == 7 && d < days) {
                column = 0;
                week = newWeek(0);
            }
        }
        for (; column < 7; column++) {
            week.addView(cell(""), new LayoutParams(0, dp(40), 1));
        }
    }

    private boolean isMarked(Calendar day) {
        if (markedDates != null) {
            for (Calendar marked : markedDates) {
                if (dayIndex(marked) == dayIndex(day)) {
                    return true;
                }
            }
        }
        return false;
    }

    private LinearLayout newWeek(int blanks) {
        LinearLayout week = new LinearLayout(getContext());
        for (int i = 0; i < blanks; i++) {
            week.addView(cell(""), new LayoutParams(0, dp(40), 1));
        }
        weeks.addView(week);
        return week;
    }

    private TextView cell(String text) {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setText(text);
        return cell;
    }

    private static int monthIndex(Calendar c) {
        return c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
    }

    /**
     * Day of year never exceeds 366, which is below 400, so later days get larger indices: 1 March
     * 2024 is 2024*400 + 61 = 809661.
     */
    private static int dayIndex(Calendar c) {
        return c.get(Calendar.YEAR) * 400 + c.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Rounds dp to pixels: 40dp at density 1.5 is 60.5 before the cast, giving 60.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
