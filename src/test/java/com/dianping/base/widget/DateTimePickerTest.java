/*
 * Builds DateTimePickerDialog over DebugMockCrashActivity with a JSON setting of type and default
 * and, for dates, a min and max in milliseconds, then reads its wheels and getValue. Unpadded
 * input comes back zero-padded, and the day wheel covers only the range. An index past the end
 * lands on the range's last day, and a time setting hides the date wheels.
 */
package com.dianping.base.widget;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dianping.base.app.DPApplication;
import com.dianping.base.widget.wheel.widget.WheelView;
import com.dianping.debug.activity.DebugMockCrashActivity;
import com.dianping.dppos.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The date picker of the base widgets, opened over a merchant screen as the marketing screens
 * open it (title, confirm and cancel, a date range): it starts on the given day, its day wheel
 * stays inside the range, and confirm hands the picked date to the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DateTimePickerTest {

    @After
    public void tearDown() {
        // Each test signs an account in before opening the screen; signing out here keeps that
        // from reaching the next test.
        DPApplication.instance().accountService().logout();
    }

    /**
     * Midnight of a local date, in milliseconds. Calendar months start at 0, so month 3 becomes 2,
     * which is March; clear() zeroes the time fields first, so millis(2026, 3, 10) is 00:00 on 10
     * March 2026.
     */
    private static long millis(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.getTimeInMillis();
    }

    @Test
    public void pickingADayInsideTheRangeHandsItToTheScreen() throws Exception {
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        DebugMockCrashActivity screen = Robolectric.buildActivity(DebugMockCrashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://mockcrash"))).setup().get();

        final DateTimePickerDialog picker = new DateTimePickerDialog(screen);
        final String[] picked = new String[1];
        picker.setTitle("选择开始推送日期");
        JSONObject data = new JSONObject();
        data.put("type", "date");
        data.put("default", "2026-3-15");
        // The range runs from the 10th to the 20th of March, both included: 11 days, the count the
        // day wheel must hold.
        data.put("minDate", millis(2026, 3, 10));
        data.put("maxDate", millis(2026, 3, 20));
        picker.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is read before dismiss closes the dialog.
                picked[0] = picker.getValue();
                picker.dismiss();
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.dismiss();
            }
        }).setData(data);
        picker.show();

        assertTrue(picker.isShowing());
        assertEquals("2026-03-15", picker.getValue());
        WheelView day = (WheelView) picker.findViewById(R.id.wheel3);
        assertEquals(11, day.getViewAdapter().getItemsCount());
        assertTrue(day.isShown());
        // The fourth wheel stays hidden for a date setting.
        assertFalse(picker.findViewById(R.id.wheel4).isShown());

        // Index 40 is past the 11 days; the confirmed value is the 20th, the range's last day.
        day.setCurrentItem(40);
        picker.findViewById(R.id.confirm).performClick();

        assertEquals("2026-03-20", picked[0]);
        assertFalse(picker.isShowing());
    }

    @Test
    public void yearWheelWithoutAMinDateStartsTwentyYearsBack() throws Exception {
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        DebugMockCrashActivity screen = Robolectric.buildActivity(DebugMockCrashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://mockcrash"))).setup().get();
        DateTimePickerDialog picker = new DateTimePickerDialog(screen);
        JSONObject data = new JSONObject();
        data.put("type", "date");
        data.put("default", "2026-3-15");

        // No show() here: setData alone fills the wheels the test reads.
        picker.setData(data);

        WheelView year = (WheelView) picker.findViewById(R.id.wheel1);
        assertEquals(41, year.getViewAdapter().getItemsCount());
        assertEquals("2026-03-15", picker.getValue());
    }

    @Test
    public void timePickerAnswersHoursAndMinutesOnly() throws Exception {
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        DebugMockCrashActivity screen = Robolectric.buildActivity(DebugMockCrashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://mockcrash"))).setup().get();
        DateTimePickerDialog picker = new DateTimePickerDialog(screen);
        JSONObject data = new JSONObject();
        data.put("type", "time");
        // The unpadded 9:5 must come back as 09:05.
        data.put("default", "9:5");

        picker.setData(data);
        picker.show();

        assertEquals("09:05", picker.getValue());
        assertFalse(picker.findViewById(R.id.wheel1).isShown());
    }
}
