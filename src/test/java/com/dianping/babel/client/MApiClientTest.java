/*
 * Checks the mapi client that MApiClientManager hands out when it is set up over a fresh
 * DefaultMApiService, with a local merchant API server answering the requests. send turns the
 * listener-based client into a blocking call: it polls for either callback while idling the main
 * looper, then idles the background looper so work queued there runs before the test goes on.
 * tearDown clears the manager's fields by reflection and resets the network flags, because the
 * manager is a process-wide singleton.
 */
package com.dianping.babel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerApplication;
import com.dianping.dataservice.RequestListener2;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.dianping.util.BackgroundLooper;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The babel mapi client as PicassoInit sets it up (MApiClientManager on a mapi service):
 * a cacheable answer comes from the server once and then from the client's cache.
 */
@RunWith(RobolectricTestRunner.class)
public class MApiClientTest {
    /**
     * Path of the single-notice route; the test builds its url on a fixed host and counts server
     * hits by this path.
     */
    private static final String PATH = "/mapi/merchant/notice.bin";

    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        // Each call to this path answers the same Notice, so both answers look alike whether or
        // not they came from the server; only the hit count tells them apart.
        server.route(PATH, new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                return new DPObject("Notice").edit().putString("Title", "closed on monday").generate();
            }
        });
        MerApplication app = (MerApplication) RuntimeEnvironment.getApplication();
        // a mapi service of its own: the app's one is kept for the whole run, and other tests
        // set it up with their own accounts
        MApiClientManager.getInstance().init(app, new DefaultMApiService(app));
    }

    @After
    public void tearDown() throws Exception {
        // the manager is process-wide: forget the client, service and context set up here
        for (String name : new String[]{"apiClient", "service", "context"}) {
            java.lang.reflect.Field field = MApiClientManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(MApiClientManager.getInstance(), null);
        }
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    private MApiResponse send(MApiRequestSpec request) throws Exception {
        // A one-element array lets the anonymous listener hand the response back. Success and
        // failure both fill it, so send returns whichever came and leaves checking the result to
        // the caller.
        final MApiResponse[] answer = new MApiResponse[1];
        MApiClientManager.getInstance().getApiClient().sendRequest(request,
                new RequestListener2<MApiRequestSpec, MApiResponse>() {
                    @Override
                    public void onRequestFinish(MApiRequestSpec req, MApiResponse resp) {
                        answer[0] = resp;
                    }

                    @Override
                    public void onRequestFailed(MApiRequestSpec req, MApiResponse resp) {
                        answer[0] = resp;
                    }
                });
        // Polls for up to 10 s, idling the main looper each round so callbacks posted to the main
        // thread can run; the assert below fails if neither came.
        long end = System.currentTimeMillis() + 10000;
        while (answer[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(answer[0]);
        // Idles the background looper once the answer is in, so work queued there after the
        // callback finishes before the next request is sent.
        shadowOf(BackgroundLooper.getLooper()).idle();
        return answer[0];
    }

    @Test
    public void aCacheableAnswerIsFetchedOnceThenServedFromTheCache() throws Exception {
        String url = "http://mapi.dianping.com" + PATH;
        MApiResponse first = send(BasicMApiRequest.mapiGet(url, CacheType.NORMAL));
        assertEquals("closed on monday", ((DPObject) first.result()).getString("Title"));

        MApiResponse second = send(BasicMApiRequest.mapiGet(url, CacheType.NORMAL));
        assertEquals("closed on monday", ((DPObject) second.result()).getString("Title"));
        // The second answer has the same title, but the single server hit shows it was served from
        // the client's cache.
        assertEquals(1, server.hits(PATH));
    }

    /**
     * The route answers a DPObject array, so the listener must receive a DPObject[] result whose
     * first element holds the title.
     */
    @Test
    public void aListAnswerReachesTheListener() throws Exception {
        server.route("/mapi/merchant/notices.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                return new DPObject[]{new DPObject("Notice").edit().putString("Title", "closed on monday").generate()};
            }
        });
        MApiResponse answer = send(BasicMApiRequest.mapiGet("http://mapi.dianping.com/mapi/merchant/notices.bin", CacheType.NORMAL));
        assertEquals("closed on monday", ((DPObject[]) answer.result())[0].getString("Title"));
    }
}
