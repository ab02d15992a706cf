package com.dianping.crashreport.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dianping.logreportswitcher.LogReportSwitcher;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The crash handler the app installs at its start saves each crash as a report (kept until it is
 * sent) and hands the crash on; it keeps at most five crashes a day.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    private Thread.UncaughtExceptionHandler handedOnBefore;
    private final Throwable[] handedOn = new Throwable[1];

    @Before
    public void setUp() throws Exception {
        RuntimeEnvironment.getApplication();
        Field f = CrashReportHelper.class.getDeclaredField("defaultHandler");
        f.setAccessible(true);
        handedOnBefore = (Thread.UncaughtExceptionHandler) f.get(null);
        clearQuota();
        // the crash endpoint is a fixed outside host: its switch is off here, so reports stay kept
        switcherConfig().put("crash", false);
        CrashReportHelper.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn[0] = e;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        CrashReportHelper.setDefaultUncaughtExceptionHandler(handedOnBefore);
        CrashReportHelper.deleteCrashReport();
        clearQuota();
        switcherConfig().remove("crash");
    }

    private static JSONObject switcherConfig() throws Exception {
        Field f = LogReportSwitcher.class.getDeclaredField("config");
        f.setAccessible(true);
        return (JSONObject) f.get(LogReportSwitcher.instance());
    }

    /** The crash count of the day, kept by the application the helper was started with. */
    private static void clearQuota() throws Exception {
        Field f = CrashReportHelper.class.getDeclaredField("application");
        f.setAccessible(true);
        ((Context) f.get(null)).getSharedPreferences("crash_preferences", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Test
    public void aCrashIsSavedAsAReportAndHandedOn() throws Exception {
        // a crash on a worker thread, as the handlers the app installed at its start see it
        Thread worker = new Thread("order-sync");
        IllegalStateException crash = new IllegalStateException("订单列表为空");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(worker, crash);

        assertSame(crash, handedOn[0]);
        JSONObject report = new JSONObject(CrashReportHelper.getReport());
        assertEquals("java.lang.IllegalStateException: 订单列表为空", report.getString("reason"));
        assertEquals("android", report.getString("platform"));
        assertEquals("order-sync", report.getString("thread"));
        assertTrue(report.getString("crashContent").contains("at " + getClass().getName()));
    }

    @Test
    public void atMostFiveCrashesADayAreKept() {
        CrashReportHelper.CrashHandler handler = new CrashReportHelper.CrashHandler();
        for (int i = 1; i <= 6; i++) {
            CrashReportHelper.deleteCrashReport();
            handler.uncaughtException(Thread.currentThread(), new RuntimeException("crash " + i));
            assertEquals("crash " + i + " kept", i <= 5, CrashReportHelper.reportFile.exists());
        }
        assertEquals("java.lang.RuntimeException: crash 6", handedOn[0].toString());
        assertFalse(CrashReportHelper.reportFile.exists());
    }
}
