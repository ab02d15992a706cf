/*
 * Each test builds SelectCountryCodeActivity through open, with or without the mark extra, and
 * pick clicks the list row whose country text matches. With a mark, the result is read from
 * CIPStorageCenter under keys prefixed with the mark. Without one, it is read from the activity's
 * result code and intent. Two tests drive the alphabetic bar and a recreate instead. tearDown puts
 * back the ContextHolder value captured when the test instance was created.
 */
package com.meituan.passport.country;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.singleton.ContextHolder;
import com.meituan.passport.view.QuickAlphabeticBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The passport's country-code picker, opened the way the phone input views open it (with their
 * class name as "mark"): the chosen country's code is kept under that mark for the view to read
 * back; without a mark the choice goes back as the screen's result.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectCountryCodeTest {
    private static final String MARK = "com.meituan.passport.view.InputMobileView";

    /**
     * Captured at construction, before any screen of this test runs, so tearDown restores the
     * value from before the test.
     */
    private final Context savedContext = ContextHolder.getContext();

    @After
    public void tearDown() {
        // a passport screen sets the app's context holder when it is empty
        ContextHolder.setContext(savedContext);
    }

    private SelectCountryCodeActivity open(String mark) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCountryCodeActivity.class);
        // A null mark leaves the extra out entirely, which is the case where the choice becomes
        // the activity result.
        if (mark != null) {
            intent.putExtra("mark", mark);
        }
        return Robolectric.buildActivity(SelectCountryCodeActivity.class, intent).setup().get();
    }

    /** Taps the row that shows the country. */
    private void pick(Activity screen, String country) {
        ListView list = screen.findViewById(R.id.passport_ccc_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no recycled view, and rows without a
            // passport_country view are skipped by the null check.
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.passport_country);
            // contentEquals compares against the CharSequence text without converting it to a
            // String first.
            if (name != null && country.contentEquals(name.getText())) {
                // performItemClick goes through the list's item-click listener with the row's
                // position and id, the same path as a tap.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        // Reached only when no row shows the country, so a changed list fails here with the name
        // rather than later with a wrong result.
        throw new AssertionError("no row for " + country);
    }

    @Test
    public void theChosenCodeIsKeptForThePhoneInputThatOpenedThePicker() {
        SelectCountryCodeActivity screen = open(MARK);
        pick(screen, "中国香港");

        // The keys are the mark followed by _code and _country; the empty default makes a missing
        // value fail the equality rather than return null.
        CIPStorageCenter storage = CIPStorageCenter.getInstance(screen, "homepage_passport", 2);
        assertEquals("+852", storage.getString(MARK + "_code", ""));
        assertEquals("中国香港", storage.getString(MARK + "_country", ""));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutAMarkTheChoiceIsTheScreensResult() {
        SelectCountryCodeActivity screen = open(null);
        pick(screen, "日本");

        // Without a mark the screen sets RESULT_OK with country_code and country_desc extras,
        // checked here for Japan as +81.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("+81", shadowOf(screen).getResultIntent().getStringExtra("country_code"));
        assertEquals("日本", shadowOf(screen).getResultIntent().getStringExtra("country_desc"));
    }

    @Test
    public void aLetterOnTheBarShowsItsGroup() {
        SelectCountryCodeActivity screen = open(MARK);
        ListView list = screen.findViewById(R.id.passport_ccc_list_view);
        QuickAlphabeticBar bar = screen.findViewById(R.id.passport_ccc_quick_alphabetic_bar);
        // Robolectric does no layout pass here, so the bar is given 40 by 800 pixels by hand. With
        // 8 letters each takes 100 pixels, so a touch at y=250 falls in the 200 to 300 band, the
        // third letter.
        bar.layout(0, 0, 40, 800);

        // the bar holds 8 letters: the third from the top is "H", whose group starts at row 7
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 250, 0));
        // The list scroll triggered by the touch is posted, so the main looper is idled before the
        // first visible position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, list.getFirstVisiblePosition());
    }

    @Test
    public void aTurnedScreenStillShowsOnePicker() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCountryCodeActivity.class);
        intent.putExtra("mark", MARK);
        // recreate tears the activity down and rebuilds it as a configuration change would, so
        // restored fragments and any added again by onCreate both show up in the manager.
        SelectCountryCodeActivity screen = Robolectric.buildActivity(SelectCountryCodeActivity.class, intent)
                .setup().recreate().get();

        int pickers = 0;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            // Only fragments in activity_container are counted, so other fragments the manager
            // holds do not affect the check that exactly one picker is present.
            if (fragment.getId() == R.id.activity_container) {
                pickers++;
            }
        }
        assertEquals(1, pickers);
    }
}
