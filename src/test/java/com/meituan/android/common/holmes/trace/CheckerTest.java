/*
 * Each test initialises Holmes with the test application and builds a fresh Checker. It feeds the
 * checker calls stamped with chosen times and asks checkMethod whether a method is now
 * blacklisted. Afterwards the checker is shut down and Holmes is reset with nulls, so no state
 * carries into the next test.
 */
package com.meituan.android.common.holmes.trace;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meituan.android.aurora.AppStart;
import com.meituan.android.common.holmes.Holmes;
import com.meituan.android.common.holmes.bean.TraceLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The method trace's noise filter: a method logged too often is
 * blacklisted and no longer traced.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckerTest {

    private Checker checker;

    @Before
    public void setUp() {
        Holmes.init(RuntimeEnvironment.getApplication(), null);
        checker = new Checker();
    }

    @After
    public void tearDown() {
        checker.shutDown();
        Holmes.init(null, null);
    }

    /**
     * Only the method name and the time vary; the other constructor arguments are fixed, so calls
     * differ by those two alone.
     */
    private static TraceLog call(String method, long time) {
        TraceLog log = new TraceLog(method, "1.0", 1, 1, "main");
        log.time = time;
        return log;
    }

    @Test
    public void tenRepeatsInOneMillisecondBlacklistTheMethod() {
        // the first call of a millisecond starts the count; the tenth repeat after it blacklists
        for (int i = 0; i < 10; i++) {
            checker.add(call("hot", 1000));
        }
        assertFalse(checker.checkMethod("hot"));
        checker.add(call("hot", 1000));
        assertTrue(checker.checkMethod("hot"));
    }

    @Test
    public void aMethodRepeatedThroughASlowWindowIsBlacklistedByTheBackgroundCheck() throws Exception {
        for (int i = 0; i < 16; i++) {
            // These sixteen calls are stamped 1000 to 1015, each at a distinct millisecond. So the
            // blacklisting that idleUntil waits for cannot come from the same-millisecond count of
            // the first test.
            checker.add(call("loop", 1000 + i));
        }
        // A single call of another method must stay allowed once the loop is blacklisted, so the
        // check singles out only the repeated method.
        checker.add(call("other", 1400));
        AppStart.idleUntil(() -> checker.checkMethod("loop"));
        assertFalse(checker.checkMethod("other"));
    }
}
