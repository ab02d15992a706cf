package com.meituan.android.yoda.model.behavior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Window;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The behaviour a verification page records: once a
 * page shows, the touches on its window are sorted into clicks and slides and packed for the
 * server; when the verification ends, nothing is left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BehaviorHelperTest {

    @After
    public void tearDown() {
        BehaviorHelper.clear();
    }

    private static void touch(Window window, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        window.getCallback().dispatchTouchEvent(event);
    }

    /** The tap detector times gestures by the wall clock, so real time has to pass. */
    private static void sleepReally(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Test
    public void aShowingPageRecordsTapsAsClicksAndLongDragsAsSlides() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("", BehaviorHelper.getBehavior());

        BehaviorHelper.onPageResume(activity);
        Window window = activity.getWindow();

        // A quick tap in place is a click.
        touch(window, MotionEvent.ACTION_DOWN, 10, 10);
        touch(window, MotionEvent.ACTION_UP, 11, 10);
        assertEquals("1,0,0", BehaviorReporter.summary());

        // A drag far past the touch slop that lasts longer than a tap is a slide.
        touch(window, MotionEvent.ACTION_DOWN, 10, 10);
        sleepReally(150);
        touch(window, MotionEvent.ACTION_MOVE, 150, 10);
        sleepReally(150);
        touch(window, MotionEvent.ACTION_UP, 300, 10);
        assertEquals("1,1,0", BehaviorReporter.summary());
        assertFalse(BehaviorHelper.getBehavior().isEmpty());

        // The verification ends: everything collected goes.
        BehaviorHelper.clear();
        assertEquals("", BehaviorHelper.getBehavior());
        assertEquals("0,0,0", BehaviorReporter.summary());
    }
}
