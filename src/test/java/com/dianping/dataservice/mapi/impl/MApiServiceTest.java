/*
 * Drives DefaultMApiService against a local merchant API server, which the app's network mock
 * setting routes requests to. The run helper executes one request and spins the main looper until
 * either callback fires, then returns the callback kind and the response. Each test chains such
 * runs: a login that succeeds, one that is refused, and a login by token; a NORMAL cached read
 * that becomes a cache hit, then a DISABLED read that reaches the server again; and a CRITICAL
 * request whose stored cache entry cannot be parsed. tearDown turns the mock routing and network
 * debug off and stops the server.
 */
package com.dianping.dataservice.mapi.impl;

import android.os.Looper;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.http.impl.BasicHttpResponse;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mapi service against the merchant API stand-in, reached through the app's network mock
 * setting: answers decoded into DPObject, server errors into their message, cached answers.
 */
@RunWith(RobolectricTestRunner.class)
public class MApiServiceTest {

    private MerchantApiServer server;
    /**
     * Built fresh for each test on the application context; the CRITICAL test writes into its
     * cache service directly.
     */
    private DefaultMApiService service;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        service = new DefaultMApiService(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    /** Runs the request and waits (letting the main looper run) for its one callback. */
    private Object[] run(MApiRequest request) throws InterruptedException {
        // Slot 0 receives "finish" or "failed" and slot 1 the response; it is an array so the
        // anonymous handler can write to it.
        final Object[] outcome = new Object[2];
        service.exec(request, new RequestHandler<MApiRequest, MApiResponse>() {
            @Override
            public void onRequestFinish(MApiRequest req, MApiResponse response) {
                outcome[0] = "finish";
                outcome[1] = response;
            }

            @Override
            public void onRequestFailed(MApiRequest req, MApiResponse response) {
                outcome[0] = "failed";
                outcome[1] = response;
            }
        });
        // Waits at most 20 seconds. Idling the main looper lets callbacks posted to it run, and
        // the short sleep gives the network threads time.
        long end = System.currentTimeMillis() + 20000;
        while (outcome[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A timeout shows up as this failure rather than as a null cast in the caller.
        assertNotNull("no callback", outcome[0]);
        return outcome;
    }

    @Test
    public void loginAnswerIsDecodedIntoDPObject() throws Exception {
        Object[] ok = run(BasicMApiRequest.mapiPost("https://merchant-api.example/mapi/login.mp",
                "user", "demo", "pass", "demo123"));
        assertEquals("finish", ok[0]);
        DPObject account = (DPObject) ((MApiResponse) ok[1]).result();
        assertEquals(5001, account.getInt("ShopAccountId"));
        assertEquals(1001, account.getInt("ShopId"));
        assertEquals("demo", account.getString("AccountName"));
        assertFalse(account.getBoolean("NeedBindPhone"));
        // The token from this answer is reused for the token login below.
        String token = account.getString("Edper");
        assertNotNull(token);

        Object[] refused = run(BasicMApiRequest.mapiPost("https://merchant-api.example/mapi/login.mp",
                "user", "demo", "pass", "wrong"));
        assertEquals("failed", refused[0]);
        MApiResponse error = (MApiResponse) refused[1];
        // A refused login arrives through onRequestFailed with status 400, no decoded result and
        // the server's message text.
        assertEquals(400, error.statusCode());
        assertNull(error.result());
        assertEquals("用户名或密码错误", error.message().content());

        Object[] byToken = run(BasicMApiRequest.mapiPost("https://merchant-api.example/mapi/loginbytoken.mp",
                "token", token));
        // Proves the token from the first login is accepted and maps back to the same account,
        // 5001.
        assertEquals(5001, ((DPObject) ((MApiResponse) byToken[1]).result()).getInt("ShopAccountId"));
    }

    @Test
    public void cachedRequestIsAnsweredFromCacheTheSecondTime() throws Exception {
        String url = "https://merchant-api.example/mapi/getuserinfo.mp?token=none";
        Object[] first = run(BasicMApiRequest.mapiGet(url, CacheType.NORMAL));
        assertEquals("finish", first[0]);
        // The first answer comes from the network and counts one server hit.
        assertFalse(((MApiResponse) first[1]).isCache());
        assertEquals(1, server.hits("/mapi/getuserinfo.mp"));

        // the answer is written to the cache off the main thread after it is delivered
        Object[] second = null;
        long end = System.currentTimeMillis() + 10000;
        // Retries every 50 ms for up to 10 seconds until an answer is marked as coming from cache,
        // since the cache write lands after delivery. Each miss also reaches the server.
        do {
            Thread.sleep(50);
            second = run(BasicMApiRequest.mapiGet(url, CacheType.NORMAL));
        } while (!((MApiResponse) second[1]).isCache() && System.currentTimeMillis() < end);
        assertTrue(((MApiResponse) second[1]).isCache());
        assertFalse(((DPObject) ((MApiResponse) second[1]).result()).getBoolean("SSOFlag"));

        // The hit count after the cached reads, which may include retries that missed the cache.
        int hits = server.hits("/mapi/getuserinfo.mp");
        Object[] disabled = run(BasicMApiRequest.mapiGet(url, CacheType.DISABLED));
        assertFalse(((MApiResponse) disabled[1]).isCache());
        // DISABLED skips the cache, so there is exactly one more server hit.
        assertEquals(hits + 1, server.hits("/mapi/getuserinfo.mp"));
    }

    @Test
    public void criticalRequestWithUnreadableCacheGetsTheHttpFailure() throws Exception {
        // CRITICAL is given a cached entry first; the test expects the failed callback with no
        // result, so the unreadable entry does not become an answer.
        MApiRequest request = BasicMApiRequest.mapiGet("https://merchant-api.example/mapi/nosuchpage.mp", CacheType.CRITICAL);
        // an 'S' answer whose length runs past its end cannot be read back
        service.getCacheService().put(request, new BasicHttpResponse(0, new byte[]{'S', 0, 16}, null, null),
                System.currentTimeMillis());
        Object[] outcome = run(request);
        assertEquals("failed", outcome[0]);
        assertNull(((MApiResponse) outcome[1]).result());
    }
}
