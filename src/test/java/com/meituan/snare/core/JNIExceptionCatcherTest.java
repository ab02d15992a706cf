package com.meituan.snare.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A native crash as the crash library reports it (its native library cannot be loaded here, so the
 * report is made the way the library makes it): the listener gets the native text followed by the
 * crashed main thread's Java stack, and only the first listener is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class JNIExceptionCatcherTest {
    private final JNIExceptionCatcher catcher = new JNIExceptionCatcher();

    @After
    public void tearDown() {
        catcher.unregister(null);
    }

    @Test
    public void aNativeCrashReachesTheFirstListenerWithTheMainThreadsStack() {
        List<Throwable> first = new ArrayList<>();
        List<Throwable> second = new ArrayList<>();
        catcher.register((signal, threadName, thread, throwable) -> first.add(throwable));
        catcher.register((signal, threadName, thread, throwable) -> second.add(throwable));

        assertEquals(66, catcher.onNativeCrashed(11, "backtrace: #00 pc 0001", "main", 1));
        assertEquals(1, first.size());
        assertTrue(second.isEmpty());
        String report = first.get(0).getMessage();
        assertTrue(report, report.startsWith("backtrace: #00 pc 0001\n    "));
        assertTrue(report, report.contains(JNIExceptionCatcherTest.class.getName()));
    }
}
