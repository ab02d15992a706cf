package com.dianping.prefetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The MRN mapi prefetch: a bundle's prefetch config, filled from the page url, is requested from
 * the merchant API (the stand-in) before the page asks; the page's own mapi call (the JS request,
 * keyed as MRNPrefetchRequestModule keys it) then gets that answer once.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefetchTest {

    private static final String SHOP_URL = "https://mapi.dianping.com/mapi/shop.bin";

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

    /** The config a bundle ships for its page: the shop id comes from the page url. */
    private static IRequestConfig bundleConfig(String pageUrl) throws Exception {
        JSONObject params = new JSONObject()
                .put("url", SHOP_URL)
                .put("method", "GET")
                .put("params", new JSONObject().put("shopid", "${s:shopid|shopId}"))
                .put("headers", new JSONObject().put("isPrefetch", true));
        return MRNMapiConfig.buildMapiConfig(params, Uri.parse(pageUrl));
    }

    /** The key of the page's own mapi call, as MRNPrefetchRequestModule.mapi builds it. */
    private static String pageKey(String shopId) throws Exception {
        JSONObject request = new JSONObject()
                .put("url", SHOP_URL)
                .put("method", "GET")
                .put("params", new JSONObject().put("shopid", shopId));
        return MRNMapiConfig.buildMapiConfig(request).uniqueKey();
    }

    /** Asks for the prefetched answer and waits (running the main looper) for the callback. */
    private static Object[] receive(String key) throws Exception {
        final Object[] outcome = new Object[3];
        PrefetchManager.receive(key, new PrefetchCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                outcome[0] = "success";
                outcome[1] = data;
            }

            @Override
            public void onError(String code, String error) {
                outcome[0] = "error";
                outcome[1] = code;
                outcome[2] = error;
            }
        });
        for (int i = 0; i < 2000 && outcome[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", outcome[0]);
        return outcome;
    }

    @Test
    public void prefetchedShopIsHandedToThePageOnce() throws Exception {
        PrefetchManager.getInstance(RuntimeEnvironment.getApplication())
                .prefetch(bundleConfig("dpmer://mrn?mrn_biz=gc&mrn_entry=shop&mrn_component=ShopPage&shopId=1001"));

        // the page asks while the request is still out: it waits for the answer
        Object[] first = receive(pageKey("1001"));
        assertEquals("success", first[0]);
        JSONObject shop = ((JSONObject) first[1]).getJSONObject("data");
        assertEquals(1001, shop.getInt("shopId"));
        assertEquals("示例餐厅", shop.getString("shopName"));
        assertEquals(1, server.hits("/mapi/shop.bin"));

        // the answer was taken: a second ask falls back to the page's own request
        Object[] second = receive(pageKey("1001"));
        assertEquals("error", second[0]);
        assertEquals(Error.NO_PREFETCH, second[1]);
    }

    @Test
    public void twoPageAsksWhileThePrefetchRunsAreBothAnswered() throws Exception {
        PrefetchManager.getInstance(RuntimeEnvironment.getApplication())
                .prefetch(bundleConfig("dpmer://mrn?mrn_biz=gc&mrn_entry=shop&shopId=1001"));
        final int[] answers = new int[1];
        PrefetchCallback page = new PrefetchCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                answers[0]++;
            }

            @Override
            public void onError(String code, String error) {
                answers[0]++;
            }
        };
        PrefetchManager.receive(pageKey("1001"), page);
        PrefetchManager.receive(pageKey("1001"), page);
        for (int i = 0; i < 2000 && answers[0] < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(2, answers[0]);
    }

    @Test
    public void failedPrefetchIsKeptAsItsErrorUntilThePageAsks() throws Exception {
        PrefetchManager.getInstance(RuntimeEnvironment.getApplication())
                .prefetch(bundleConfig("dpmer://mrn?mrn_biz=gc&mrn_entry=shop&shopid=77"));
        String key = pageKey("77");
        for (int i = 0; i < 2000 && PrefetchRepository.getInstance().getStatus(key) == PrefetchStatus.FETCHING; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // the failure is cached: the page is told the request failed rather than asking again
        Object[] outcome = receive(key);
        assertEquals("error", outcome[0]);
        assertEquals(Error.REQUEST_FAIL, outcome[1]);
        assertEquals("no shop 77", outcome[2]);
    }
}
