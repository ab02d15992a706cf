/*
 * Event form that returns its data to the caller. The user enters a title and location, picks
 * start and end dates and times and a reminder, and the title bar's save button puts them in the
 * result. onCreate sets the start to the next whole hour and the end one hour later; initView then
 * binds the buttons and spinner, and populateWhen shows the times and attaches picker listeners.
 * The pickers edit the shared mStartTime and mEndTime in place, moving the end with the start to
 * keep their gap, and refresh labels from the normalized millis.
 */
package com.sankuai.xm.ui.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.sankuai.xm.chatkit.util.DensityUtils;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.titlebar.TitleBar;

/**
 * 日历
 */
public class CalendarActivity extends BaseActivity implements TextWatcher {
    private static final String TAG = "CalendarActivity";
    private EditText titleEditText;
    private Button mStartDateButton;
    private Button mEndDateButton;
    private Button mStartTimeButton;
    private Button mEndTimeButton;
    private TitleBar titleBar;
    /**
     * Every picker listener edits these two objects in place, and saveCalendar reads them.
     */
    private Time mStartTime;
    private Time mEndTime;

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        titleBar.setTitle(R.string.title_text_calendar);
        titleBar.setRightText(R.string.right_text_calendar);
        titleBar.show();
        // Needs titleEditText assigned first; the button starts disabled for an empty title, and
        // afterTextChanged keeps it in sync.
        titleBar.setRightEnabled(!TextUtils.isEmpty(titleEditText.getText().toString()));
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalendarActivity.this.saveCalendar();
            }
        });

        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化View
     */
    private void initView() {
        mStartDateButton = (Button) findViewById(R.id.start_date);
        mStartTimeButton = (Button) findViewById(R.id.start_time);
        mEndDateButton = (Button) findViewById(R.id.end_date);
        mEndTimeButton = (Button) findViewById(R.id.end_time);
        Spinner spinner = (Spinner) findViewById(R.id.reminder_minutes_value);
        setReminderSpinnerLabels(spinner);
        // The default reminder is the third entry; the position indexes both the label and value
        // arrays.
        spinner.setSelection(2);

        populateWhen();
    }

    /**
     * 保存并返回
     */
    private void saveCalendar() {
        // normalize(true) folds overflowed fields and returns millis while ignoring DST.
        long startMillis = mStartTime.normalize(true);
        long endMillis = mEndTime.normalize(true);
        EditText titleEdit = (EditText) findViewById(R.id.title);
        String title = titleEdit.getText().toString();
        EditText locationEdit = (EditText) findViewById(R.id.location);
        String location = locationEdit.getText().toString();
        Spinner spinner = (Spinner) findViewById(R.id.reminder_minutes_value);
        // The value array is read at the spinner position, so it must stay parallel to
        // reminder_minutes_labels: position 2 maps to reminderValues[2].
        String[] reminderValues = getResources().getStringArray(R.array.reminder_minutes_duration_values);
        String values = reminderValues[spinner.getSelectedItemPosition()];

        // An empty title or location shows a toast and returns, leaving the screen open with no
        // result set.
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(location)) {
            Toast.makeText(this, "地点不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // Extras go onto the launching Intent itself and return with RESULT_OK, so the caller
        // reads them in onActivityResult.
        Intent mIntent = getIntent();
        Bundle bundle = new Bundle();
        bundle.putLong("dtstart", startMillis);
        bundle.putLong("dtend", endMillis);
        bundle.putString("title", title);
        bundle.putString("location", location);
        bundle.putString("remind", values);

        mIntent.putExtras(bundle);
        setResult(RESULT_OK, mIntent);
        finish();
    }

    /**
     * 设置日期
     * @param view
     * @param millis
     */
    private void setDate(TextView view, long millis) {
        // The label shows the abbreviated weekday and month plus the year, formatted for the
        // locale.
        view.setText(DateUtils.formatDateTime(this, millis, DateUtils.FORMAT_SHOW_WEEKDAY
                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH));
    }

    /**
     * 设置时间
     * @param view
     * @param millis
     */
    private void setTime(TextView view, long millis) {
        int flags = DateUtils.FORMAT_SHOW_TIME;
        // Follows the system's 12- or 24-hour preference.
        if (DateFormat.is24HourFormat(this)) {
            flags |= DateUtils.FORMAT_24HOUR;
        }
        view.setText(DateUtils.formatDateTime(this, millis, flags));
    }

    /**
     * 设置提醒时间
     * @param spinner
     */
    private void setReminderSpinnerLabels(Spinner spinner) {
        spinner.setPrompt(getResources().getString(R.string.calendar_reminder_label));
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.reminder_minutes_labels));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * 填入时间
     */
    private void populateWhen() {
        // toMillis(false) trusts each Time's own isDst flag instead of recomputing it.
        long startMillis = mStartTime.toMillis(false /* use isDst */);
        long endMillis = mEndTime.toMillis(false /* use isDst */);
        setDate(mStartDateButton, startMillis);
        setDate(mEndDateButton, endMillis);
        setTime(mStartTimeButton, startMillis);
        setTime(mEndTimeButton, endMillis);

        // Each listener holds the Time it edits, so its dialog opens at that Time's current
        // values.
        mStartDateButton.setOnClickListener(new DatePickerClickListener(mStartTime));
        mEndDateButton.setOnClickListener(new DatePickerClickListener(mEndTime));
        mStartTimeButton.setOnClickListener(new TimePickerClickListener(mStartTime));
        mEndTimeButton.setOnClickListener(new TimePickerClickListener(mEndTime));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Save is enabled only while the title is non-empty.
        titleBar.setRightEnabled(!TextUtils.isEmpty(editable.toString()));
    }

    private class TimePickerClickListener implements View.OnClickListener {
        private Time time;

        private TimePickerClickListener(Time time) {
            this.time = time;
        }

        @Override
        public void onClick(View view) {
            // TimeSetListener gets the clicked button so it can tell start from end.
            TimePickerDialog dialog = new TimePickerDialog(
                    CalendarActivity.this,
                    new TimeSetListener(view),
                    time.hour,
                    time.minute,
                    DateFormat.is24HourFormat(CalendarActivity.this)
            );
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    private class DatePickerClickListener implements View.OnClickListener {
        private Time time;

        private DatePickerClickListener(Time time) {
            this.time = time;
        }

        @Override
        public void onClick(View view) {
            // Time.month is 0-based like the dialog's month, so it passes straight through.
            DatePickerDialog dialog = new DatePickerDialog(CalendarActivity.this, new DateSetListener(view), time.year, time.month, time.monthDay);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    private class DateSetListener implements DatePickerDialog.OnDateSetListener {
        private View clickedView;

        private DateSetListener(View clickedView) {
            this.clickedView = clickedView;
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            Time startTime = mStartTime;
            Time endTime = mEndTime;
            long startMillis;
            long endMillis;

            // Both date buttons share this listener type; identity with mStartDateButton picks the
            // branch.
            boolean isStart = clickedView == mStartDateButton;
            if (isStart) {
                // Moving the start keeps the year, month and day gap: with start Mar 10 and end
                // Mar 12, picking Mar 30 gives end day 32, which normalize rolls to Apr 1.
                int yearDiff = endTime.year - startTime.year;
                int monthDiff = endTime.month - startTime.month;
                int daysDiff = endTime.monthDay - startTime.monthDay;

                startTime.year = year;
                startTime.month = month;
                startTime.monthDay = day;
                startMillis = startTime.normalize(true);

                endTime.year = startTime.year + yearDiff;
                endTime.month = startTime.month + monthDiff;
                endTime.monthDay = startTime.monthDay + daysDiff;

                endMillis = endTime.normalize(true);
            } else {
                startMillis = startTime.toMillis(true);
                endTime.year = year;
                endTime.month = month;
                endTime.monthDay = day;
                endMillis = endTime.normalize(true);

                // An end date before the start is clamped by copying the whole start, time
                // included, into the end.
                if (endTime.before(startTime)) {
                    endMillis = startMillis;
                    endTime.set(startTime);
                }
            }

            // The start time label is left alone because a date pick does not change it; the end
            // time label is refreshed because the clamp can alter it.
            setDate(mStartDateButton, startMillis);
            setDate(mEndDateButton, endMillis);
            setTime(mEndTimeButton, endMillis);
        }
    }

    private class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
        private View clickedView;

        private TimeSetListener(View clickedView) {
            this.clickedView = clickedView;
        }

        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            Time startTime = mStartTime;
            Time endTime = mEndTime;

            boolean isStart = clickedView == mStartTimeButton;
            long startMillis;
            long endMillis;
            if (isStart) {
                // Moving the start keeps the hour and minute gap: with start 15:00 and end 16:30,
                // picking 22:45 gives end 23:75, which normalize turns into 00:15 the next day.
                int hourDiff = endTime.hour - startTime.hour;
                int minuteDiff = endTime.minute - startTime.minute;

                startTime.hour = hour;
                startTime.minute = minute;
                startMillis = startTime.normalize(true);

                endTime.hour = hour + hourDiff;
                endTime.minute = minute + minuteDiff;
                endMillis = endTime.normalize(true);
            } else {
                startMillis = startTime.toMillis(true);
                endTime.hour = hour;
                endTime.minute = minute;
                // An end time before the start moves to the day after the start: with start Mar 10
                // 15:00, picking 09:00 gives end Mar 11 09:00.
                if (endTime.before(startTime)) {
                    endTime.monthDay = startTime.monthDay + 1;
                }
                endMillis = endTime.normalize(true);
            }

            // The end date is refreshed because either branch can roll the end into another day.
            setDate(mEndDateButton, endMillis);
            setTime(mStartTimeButton, startMillis);
            setTime(mEndTimeButton, endMillis);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity_calendar);
        ViewGroup titleBarLayout = (ViewGroup) findViewById(R.id.fragment_toolbar);
        titleBar = new TitleBar(this, titleBarLayout);
        titleEditText = (EditText) findViewById(R.id.title);
        titleEditText.addTextChangedListener(this);
        initTitleBar();

        // The default start is the next whole hour: at 14:37 the start becomes 15:00 and the end
        // 16:00; at 23:20, hour 24 normalizes to 00:00 the next day.
        mStartTime = new Time();
        Time t1 = mStartTime;
        t1.setToNow();
        t1.hour += 1;
        t1.minute = 0;
        t1.second = 0;

        t1.normalize(true);
        // The copy constructor gives the end its own object, so later edits to one do not change
        // the other.
        mEndTime = new Time(mStartTime);
        mEndTime.hour += 1;
        mEndTime.normalize(true);
        // Runs last because populateWhen reads both Times.
        initView();
    }

    @Override
    public void finish() {
        // The back arrow, save and the base class's early finish all reach this override, so
        // DensityUtils.hideKeyboard runs before closing.
        DensityUtils.hideKeyboard(this);
        super.finish();
    }
}
