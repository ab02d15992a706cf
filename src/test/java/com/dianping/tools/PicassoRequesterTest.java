/*
 * Fetches a Picasso page's data through PicassoRequester from a local MerchantApiServer set up as
 * the app's mock server, and checks how a script the client already holds is handled. The route
 * records each call's picasso header and returns the script's content empty whenever that header
 * names it at version v2. fetch pumps the main looper until one of the callbacks fires. tearDown
 * resets the process-wide mapi client, the mock interceptor and the debug flag, so the next test
 * builds its own client.
 */
package com.dianping.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dianping.archive.DPObject;
import com.dianping.babel.client.MApiClientManager;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.meituan.android.aurora.AppStart;
import com.dianping.model.Picasso;
import com.dianping.model.SimpleMsg;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.picassocache.PicassoQuery;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A Picasso page's module data as the page asks for it (PicassoRequester, on the mapi client
 * that the app's start sets up): the answer brings the page's script, and a script the app
 * already holds at the answered version comes back empty and is filled from the app's cache.
 */
@RunWith(RobolectricTestRunner.class)
public class PicassoRequesterTest {
    private static final String PATH = "/mapi/merchant/picassohome.bin";
    private static final String SCRIPT = "merchantHome-bundle.js";

    private MerchantApiServer server;
    /**
     * Header values in call order: index 0 for the first fetch, index 1 for the second.
     */
    private final List<String> asked = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        server.route(PATH, new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                // the client names each script it holds with its version ("name:version")
                String held = call.header("picasso");
                asked.add(held);
                // For example, the first answer carries content "render(data)", so the header then
                // named no v2 script. On the second call the header is
                // "merchantHome-bundle.js:v2", and the content goes out empty.
                boolean current = (SCRIPT + ":v2").equals(held);
                DPObject js = new DPObject("PicassoJS").edit().putString("name", SCRIPT)
                        .putString("hashcode", "v2").putString("content", current ? "" : "render(data)").generate();
                return new DPObject("Picasso").edit().putString("data", "{\"shopName\":\"Noodle House\"}")
                        .putArray("js", new DPObject[]{js}).generate();
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // the client is built once for the process: let the next test build it from its own start
        java.lang.reflect.Field client = MApiClientManager.class.getDeclaredField("apiClient");
        client.setAccessible(true);
        client.set(MApiClientManager.getInstance(), null);
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    private Picasso fetch() throws Exception {
        // One-slot holder that both callbacks write into; either an error or a result ends the
        // wait.
        final Object[] answer = new Object[1];
        PicassoQuery query = new PicassoQuery();
        query.setFileNames(new String[]{SCRIPT});
        // CacheType.DISABLED keeps response caching out of the way; both fetches reach the route,
        // as the two entries in asked show.
        PicassoRequester.getInstance().requestPicasso("http://mapi.dianping.com" + PATH, query, CacheType.DISABLED,
                new PicassoRequester.RequestCallback() {
                    @Override
                    public void onFailed(MApiRequest<Picasso> requestInfo, SimpleMsg error) {
                        answer[0] = error;
                    }

                    @Override
                    public void onFinished(MApiRequest<Picasso> requestInfo, Picasso result) {
                        answer[0] = result;
                    }
                }, "GET", null);
        // Waits up to 20 s of wall time. Each round idles the main looper, sleeps 10 ms and moves
        // Robolectric's clock 10 ms forward so that delayed main-thread work comes due.
        long end = System.currentTimeMillis() + 20000;
        while (answer[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(10));
        }
        // A timeout leaves the slot null and fails here; an error answer fails at the cast below.
        assertNotNull(answer[0]);
        return (Picasso) answer[0];
    }

    @Test
    public void aPageScriptIsFetchedOnceThenFilledFromTheCache() throws Exception {
        Picasso first = fetch();
        assertEquals("{\"shopName\":\"Noodle House\"}", first.data);
        assertEquals("render(data)", first.js[0].content);

        Picasso second = fetch();
        // The second call names the script at v2, so the server sends it empty, and its content
        // must come from what the client already held.
        assertEquals(SCRIPT + ":v2", asked.get(1));
        assertEquals("render(data)", second.js[0].content);
    }
}
