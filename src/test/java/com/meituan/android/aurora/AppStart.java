package com.meituan.android.aurora;

import android.os.Looper;

import com.sankuai.android.jarvis.Jarvis;

import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start-up as a test sees it: the Application has run its start-up tasks' synchronous
 * part, while their asynchronous part still runs on the background executor and the secondary
 * tasks wait for the main thread to be idle. A test that checks a task by running it again waits
 * for the start to settle first, so that the start's own run does not land in the middle.
 */
public final class AppStart {

    private AppStart() {
    }

    public static void settle() throws InterruptedException {
        ThreadPoolExecutor background = (ThreadPoolExecutor) Jarvis.b();
        quiet(background);
        // the start's delayed main-thread steps (SharkPushInit subscribes its commands after 5 s)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        quiet(background);
    }

    /** Lets the main thread and the test clock run (network timers go by it) until done, at most 20 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        boolean met;
        while (!(met = done.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // the condition as the loop last saw it: asked again, a state met for a moment (a connection) could fail
        assertTrue("timed out", met);
    }

    /** Lets the main thread run until the executor has been idle for a while, at most 10 s. */
    public static void quiet(ThreadPoolExecutor background) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = background.getActiveCount() == 0 && background.getQueue().isEmpty() ? quiet + 1 : 0;
            Thread.sleep(10);
        }
    }
}
