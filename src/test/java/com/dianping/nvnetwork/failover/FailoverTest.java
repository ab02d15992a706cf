/*
 * Builds a failover service from the default HTTP service and a tunnel service whose every call
 * fails, sends one login request through it, and checks that the answer still comes back with
 * status 200 and a body. A local MerchantApiServer is started before each test and stopped after
 * it. It counts hits by path, and the test uses that count to show the request went over HTTP
 * exactly once.
 */
package com.dianping.nvnetwork.failover;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.nvnetwork.http.RxHttpService;
import com.dianping.nvnetwork.http.impl.RxDefaultHttpService;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The NV network's failover: a request whose tunnel fails goes over HTTP and reaches the merchant
 * API stand-in (through the network mock setting).
 */
@RunWith(RobolectricTestRunner.class)
public class FailoverTest {

    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
    }

    @After
    public void tearDown() {
        // The mock switch and the debug flag are process-wide statics that outlive the test, so
        // both are turned off before the server stops.
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void failoverSendsOverHttpWhenTheTunnelFails() {
        // Fails every call at once with an IOException, so a 200 below can only come from the HTTP
        // side.
        RxHttpService brokenTunnel = new RxHttpService() {
            @Override
            public Observable<Response> exec(Request request) {
                return Observable.error(new IOException("tunnel closed"));
            }
        };
        RxFailoverHttpService failover = new RxFailoverHttpService(new RxDefaultHttpService(), brokenTunnel);
        Response response = failover.exec(new Request.Builder()
                .url("https://merchant-api.example/mapi/login.mp?user=demo&pass=demo123").get())
                .toBlocking().first();
        assertEquals(200, response.statusCode());
        assertNotNull(response.result());
        // One hit only: the HTTP side sent the request once, with no repeat.
        assertEquals(1, server.hits("/mapi/login.mp"));
    }
}
