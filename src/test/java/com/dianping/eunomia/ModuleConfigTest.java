/*
 * Exercises the module layout against the local merchant API server, which serves the shopinfo
 * channel as two groups of module names. One test runs the ModulesconfigBin request through the
 * app's mapi service and polls until the handler gets a decoded ModulesConfig. The other asks
 * ModuleManager for the names, waits for ModuleHelper to hold a cached config, then asks again.
 * tearDown drops the kept disk entry and the memory cache, and the manager singleton is cleared
 * before and after each test.
 */
package com.dianping.eunomia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dianping.base.app.DPApplication;
import com.dianping.cache.DiskCache;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.ModulesConfigAnswers;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The page module layout (eunomia): its typed request (a BaseGetRequestBin) reaches the merchant
 * API and is decoded; a page that finds no kept layout has ModuleManager fetch it, and the layout
 * is kept for the app's version and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleConfigTest {

    private MerchantApiServer server;
    private Map<String, String> channels;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        resetManager();
        server = new MerchantApiServer().start().useAsAppMockServer();
        channels = server.answers(ModulesConfigAnswers.class);
        // Two groups, [header, photos] and [reviews]; the second test expects exactly these nested
        // lists back.
        channels.put("shopinfo", "[[\"header\",\"photos\"],[\"reviews\"]]");
    }

    @After
    public void tearDown() throws Exception {
        // The disk key is "moduleconfiglist_" followed by the manager's version, the entry the
        // layout is kept under for the app's version.
        DiskCache.getInstance().remove("moduleconfiglist_" + ModuleManager.getInstance().getVersion(), null);
        ModuleManager.getInstance().clearMemoryCache();
        resetManager();
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    private static void resetManager() throws Exception {
        // Nulls the static instance field by reflection, dropping the manager that may hold an
        // earlier layout.
        Field f = ModuleManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void theTypedRequestIsDecodedIntoTheLayout() throws Exception {
        ModulesconfigBin bin = new ModulesconfigBin();
        bin.version = "7";
        final ModulesConfig[] heard = new ModulesConfig[1];
        // The typed request is cast to the raw MApiRequest that the service takes. Only
        // onRequestFinish records anything, so a failure leaves heard[0] null and fails the
        // assertNotNull below.
        DPApplication.instance().mapiService().exec((MApiRequest) bin.getRequest(),
                new ModelRequestHandler<ModulesConfig>() {
                    @Override
                    public void onRequestFinish(MApiRequest<ModulesConfig> request, ModulesConfig result) {
                        heard[0] = result;
                    }

                    @Override
                    public void onRequestFailed(MApiRequest<ModulesConfig> request, SimpleMsg message) {
                    }
                });
        // Polls for at most 20 seconds, idling the main looper every 10 ms so callbacks posted
        // there can run.
        long end = System.currentTimeMillis() + 20000;
        while (heard[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        ModulesConfig config = heard[0];
        assertNotNull("the request was answered and decoded", config);
        // There is one entry because setUp registered only the shopinfo channel.
        assertEquals(1, config.configs.length);
        assertEquals("shopinfo", config.configs[0].key);
        assertEquals(1, server.hits("/framework/modulesconfig.bin"));
    }

    @Test
    public void aMissingLayoutIsFetchedAndKept() throws Exception {
        DPApplication app = DPApplication.instance();
        ModuleManager manager = ModuleManager.getInstance();
        // On this first call no layout is kept, so the result is ignored; the call serves to start
        // the fetch.
        manager.getNames(app, "shopinfo", false);
        long end = System.currentTimeMillis() + 20000;
        // The fetch counts as done once ModuleHelper holds a cached config, or gives up after 20
        // seconds.
        while (ModuleHelper.getInstance().getCachedConfig() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(server.hits("/mapi/framework/modulesconfig.bin") > 0);
        // This second call reads the kept layout back, and it must match the groups served in
        // setUp.
        List<ArrayList<String>> names = manager.getNames(app, "shopinfo", false);
        assertEquals(Arrays.asList(Arrays.asList("header", "photos"), Arrays.asList("reviews")), names);
    }
}
