/*
 * Checks that the app's default HTTP service sends a GET through the NV network to the local
 * merchant API server, which is reached through the network mock switch. It also checks that the
 * service calls the handler's finish callback with a 200 response whose result is the raw body
 * bytes, which the mapi protocol then decrypts and decodes. setUp starts the server in mock mode;
 * tearDown turns the mock and debug flag off and stops the server.
 */
package com.dianping.http;

import android.os.Looper;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.http.BasicHttpRequest;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.mapi.impl.MapiProtocol;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The HTTP facade over the NV network, against the merchant API stand-in reached through the
 * network mock setting.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {

    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
    }

    @After
    public void tearDown() {
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void httpServiceSendsThroughTheNetworkAndHandsTheBodyBack() throws Exception {
        JLADefaultHttpService http = new JLADefaultHttpService(RuntimeEnvironment.getApplication());
        // Slot 0 names which callback ran and slot 1 holds its response; an array lets the
        // anonymous handler write back.
        final Object[] outcome = new Object[2];
        http.exec(new BasicHttpRequest("https://merchant-api.example/mapi/getuserinfo.mp?token=none", "GET", null),
                new RequestHandler<HttpRequest, HttpResponse>() {
                    @Override
                    public void onRequestFinish(HttpRequest request, HttpResponse response) {
                        outcome[0] = "finish";
                        outcome[1] = response;
                    }

                    @Override
                    public void onRequestFailed(HttpRequest request, HttpResponse response) {
                        outcome[0] = "failed";
                        outcome[1] = response;
                    }
                });
        // Polls for up to 20 seconds, idling the main looper each round so callbacks posted there
        // can run.
        long end = System.currentTimeMillis() + 20000;
        while (outcome[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("finish", outcome[0]);
        HttpResponse response = (HttpResponse) outcome[1];
        assertEquals(200, response.statusCode());
        // Decrypt, then decode to a DPObject; an SSOFlag field shows it is the user info answer.
        DPObject info = (DPObject) MapiProtocol.getResult(MapiProtocol.decrypt((byte[]) response.result()));
        assertTrue(info.contains("SSOFlag"));
        // Exactly one request for this path reached the server.
        assertEquals(1, server.hits("/mapi/getuserinfo.mp"));
    }
}
