/*
 * Each test starts the app and serves the upload path from a local merchant API server. Its answer
 * copies the request's parameters into received or, while refuse is set, throws a 503 error. The
 * statistics service is pointed at that URL. Recording and flushing finish outside the test's own
 * steps, so the tests poll with waitUntil; tearDown restores the service's default upload URL and
 * stops the server.
 */
package com.dianping.serviceimpl.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dianping.base.app.DPApplication;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An event the app records goes into the statistics service's kept records and is uploaded to
 * the statistics server on a flush; records the server does not take stay kept for the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsServiceTest {

    private static final String PATH = "/merchant/applog/ga.bin";

    private MerchantApiServer server;
    private NewStatisticsService statistics;
    /**
     * The server's handler writes these while the test reads them, so the map is concurrent and
     * refuse is volatile, letting each side see the other's writes.
     */
    private final Map<String, String> received = new ConcurrentHashMap<>();
    private volatile boolean refuse;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start();
        server.route(PATH, new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                if (refuse) {
                    throw new MerchantApiServer.ApiError(503, "错误", "统计服务繁忙");
                }
                received.putAll(call.params);
                return "OK";
            }
        });
        DPApplication app = (DPApplication) RuntimeEnvironment.getApplication();
        statistics = (NewStatisticsService) app.statisticsService();
        statistics.setUploadUrl(server.baseUrl() + PATH);
    }

    @After
    public void tearDown() throws Exception {
        statistics.setUploadUrl(com.dianping.utils.ServiceManager.STATISTICS_NEW_URL);
        server.stop();
    }

    @Test
    public void aRecordedEventIsUploadedOnFlush() throws Exception {
        ((DPApplication) RuntimeEnvironment.getApplication()).statisticsEvent("order", "order_accept", "", 3);
        waitUntil(new Check() {
            public boolean ok() {
                // The event is kept only after a delay, so the test waits until exactly one kept
                // record appears before flushing.
                return statistics.keptRecords().size() == 1;
            }
        });

        statistics.flush();
        waitUntil(new Check() {
            public boolean ok() {
                return statistics.keptRecords().isEmpty();
            }
        });
        assertEquals(1, server.hits(PATH));
        // The upload sends the event's fields as parameters: element_id from the action, index
        // from the number passed, and an app_type of 5.
        assertEquals("order_accept", received.get("element_id"));
        assertEquals("3", received.get("index"));
        assertEquals("5", received.get("app_type"));
    }

    @Test
    public void aRefusedUploadKeepsTheRecords() throws Exception {
        refuse = true;
        ((DPApplication) RuntimeEnvironment.getApplication()).statisticsEvent("order", "order_reject", "", 1);
        statistics.flush();
        waitUntil(new Check() {
            public boolean ok() {
                return server.hits(PATH) == 1;
            }
        });
        // Waiting for the hit is not enough; the short sleep gives the service time to handle the
        // refusal before the kept records are checked.
        Thread.sleep(200);
        assertEquals(1, statistics.keptRecords().size());
        // Kept records are strings in parameter form, so the element_id pair can be found in one.
        assertTrue(statistics.keptRecords().get(0).contains("element_id=order_reject"));

        refuse = false;
        statistics.flush();
        waitUntil(new Check() {
            public boolean ok() {
                return statistics.keptRecords().isEmpty();
            }
        });
        assertEquals("order_reject", received.get("element_id"));
    }

    private interface Check {
        boolean ok();
    }

    /**
     * Polls every 20 ms for at most 20 seconds, then asserts the check once more so that a timeout
     * fails with the message.
     */
    private static void waitUntil(Check check) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("waited 20 s", check.ok());
    }
}
