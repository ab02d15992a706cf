package com.dianping.nvnetwork;

import android.os.Looper;

import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The network mock as the debug tools switch it on: registering with the mock server sends later
 * requests (and the tunnel) to that server.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkMockTest {

    private MerchantApiServer server;

    /** The mock switch is one for the run: a test that pointed the app at its server may have left it on. */
    @Before
    public void setUp() {
        // Turns the mock off at the start, because the switch is shared across the run.
        RxNVNetworkMockInterceptor.instance().mock(false, false);
    }

    @After
    public void tearDown() {
        // Turns the app mock off so later tests use the real route.
        NVAppMockManager.instance().mock(false);
        NVGlobal.setDebug(false);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void registeringTheMockSendsRequestsToTheMockServer() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start();
        // The registration route answers "registered"; the test then checks that the callback
        // reports success.
        server.route("/appmock/register", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, com.dianping.standin.merchantapi.MerchantApiState state) {
                return "registered";
            }
        });
        // Debug mode is turned on before registering.
        NVGlobal.setDebug(true);
        // A one-element array lets the anonymous callback store its result where the test can read
        // it.
        final String[] outcome = new String[1];
        NVAppMockManager.instance().registerMock(server.baseUrl() + "/appmock/register",
                new NVAppMockManager.RegisterCallback() {
                    @Override
                    public void success() {
                        outcome[0] = "success";
                    }

                    @Override
                    public void failed(String error) {
                        outcome[0] = "failed " + error;
                    }
                });
        // Idles the main looper for up to 20 s until either callback has stored an outcome.
        long end = System.currentTimeMillis() + 20000;
        while (outcome[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("success", outcome[0]);
        // Once registered, the tunnel's debug address points at the loopback server.
        assertEquals("127.0.0.1", NVGlobal.debugTunnelIp());

        Response response = await(new NVDefaultNetworkService(RuntimeEnvironment.getApplication())
                .exec(new Request.Builder().url("https://merchant-api.example/mapi/login.mp?user=demo&pass=demo123").get())
                .toBlocking().toFuture());
        assertEquals(200, response.statusCode());
        assertEquals(1, server.hits("/mapi/login.mp"));
    }

    /** The answer; the network's timers (the tunnel's wait among them) run by the test clock. */
    public static <T> T await(java.util.concurrent.Future<T> pending) throws Exception {
        // Waits up to 20 s in steps of 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            try {
                return pending.get(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            } catch (java.util.concurrent.TimeoutException e) {
                // Each timeout moves the test clock 20 ms forward, so timers that run on it, such
                // as the tunnel's wait, can fire while the future waits.
                org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(20));
            }
        }
        // Reached only when 20 s of real time pass with no result.
        throw new AssertionError("no response");
    }
}
