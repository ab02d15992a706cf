package com.dianping.prenetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.mrn.engine.MRNBundleManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * The page-data prefetch of MRN pages: opening a page url makes PrefetchManager read the pn_*.json
 * configs of the page's bundle, fill them from the url and request the data from the merchant API
 * (the stand-in); the page's own request then gets that answer, once.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefetchManagerTest {

    private static final String SHOP_URL = "https://mapi.dianping.com/mapi/shop.bin";

    private Application app;
    private MerchantApiServer server;
    private File bundleDir;
    private Object savedProvider;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        savedProvider = providerField().get(PrefetchManager.getInstance());
        bundleDir = new File(app.getFilesDir(), "prefetch_test_bundle");
        bundleDir.mkdirs();
        write("meta.json", "{\"name\":\"rn_gc_shop\",\"biz\":\"gc\",\"version\":\"1.0.0\"}");
        write("index.js", "");
    }

    /** The bundle's prefetch config for its shop page, sent only when the JS condition holds. */
    private void installBundle(String condition) throws Exception {
        JSONObject config = new JSONObject()
                .put("component", "ShopPage")
                .put("type", "mapi")
                .put("params", request("${URL=>shopId}"));
        config.put("condition", "*{JS=>" + condition + "}");
        write("pn_shop.json", config.toString());
        MRNBundleManager.createInstance(app).installBundleFromFile(bundleDir);
        PrefetchManager.init(app, new DefaultPrefetchProvider());
    }

    /** Opens the shop page's url and runs the main looper until the prefetch has settled. */
    private PrefetchModel openShopPage(String shopId) throws Exception {
        PrefetchManager.prefetchUri(null, Uri.parse("dpmer://mrn?mrn_biz=gc&mrn_entry=shop&mrn_component=ShopPage&shopId=" + shopId));
        PrefetchModel model = null;
        for (int i = 0; i < 1000 && (model == null || model.prefetchStatus.ordinal() < PrefetchStatus.SUCCESS.ordinal()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            model = PrefetchModelStore.getInstance().getModel(SHOP_URL);
        }
        return model;
    }

    @After
    public void tearDown() throws Exception {
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        PrefetchModelStore.getInstance().getAllModels().clear();
        providerField().set(PrefetchManager.getInstance(), savedProvider);
        for (File file : bundleDir.listFiles()) {
            file.delete();
        }
        bundleDir.delete();
        Field bundles = MRNBundleManager.class.getDeclaredField("sInstance");
        bundles.setAccessible(true);
        bundles.set(null, null);
    }

    private static Field providerField() throws NoSuchFieldException {
        Field field = PrefetchManager.class.getDeclaredField("provider");
        field.setAccessible(true);
        return field;
    }

    private void write(String name, String text) throws IOException {
        try (FileWriter writer = new FileWriter(new File(bundleDir, name))) {
            writer.write(text);
        }
    }

    private static JSONObject request(String shopId) throws Exception {
        return new JSONObject()
                .put("url", SHOP_URL)
                .put("method", "GET")
                .put("params", new JSONObject().put("shopid", shopId));
    }

    /** Asks for the prefetched data as the page does, running the main looper until it comes. */
    private static JSONObject[] fetch(String shopId) throws Exception {
        final JSONObject[] answer = new JSONObject[1];
        boolean served = PrefetchManager.getInstance().fetchAsync("ShopPage", request(shopId), new PrefetchCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                answer[0] = result;
            }

            @Override
            public void onError(String code, String message) {
            }
        });
        return served ? answer : null;
    }

    @Test
    public void pagePrefetchIsAnsweredFromTheMerchantApi() throws Exception {
        // the page's own condition, run by the JS engine, holds for this url
        installBundle("URL.shopId == '1001'");

        assertNotNull("nothing prefetched", openShopPage("1001"));
        assertEquals(1, server.hits("/mapi/shop.bin"));

        JSONObject[] first = fetch("1001");
        assertNotNull(first);
        JSONObject shop = first[0].getJSONObject("data");
        assertEquals(1001, shop.getInt("shopId"));
        assertEquals("示例餐厅", shop.getString("shopName"));
        // the default cache mode hands the answer out once
        assertEquals(null, fetch("1001"));
    }

    @Test
    public void falseConditionSendsNothing() throws Exception {
        installBundle("URL.shopId != '1001'");

        PrefetchModel model = openShopPage("1001");

        assertEquals(PrefetchStatus.INVALID, model.prefetchStatus);
        assertEquals(0, server.hits("/mapi/shop.bin"));
    }
}
