/*
 * Points the app at a local merchant API server, sets a key in its app config, registers a
 * listener for that key and calls refresh twice. Each time it waits by idling the main looper
 * until the listener's call count reaches the expected number. A fresh MyConfigService built over
 * the same app then reads back the last value.
 */
package com.dianping.serviceimpl.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dianping.base.app.DPApplication;
import com.dianping.configservice.ConfigChangeListener;
import com.dianping.configservice.ConfigService;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's "config" service fetches the app config from the server (the merchant API stand-in)
 * and tells each key's listeners of a changed value; an unchanged key is not told again, and the
 * config is kept for the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigServiceTest {

    private MerchantApiServer server;

    @After
    public void tearDown() {
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void listenersHearAChangedKey() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        server.state().appConfig.put("printEnabled", true);

        DPApplication app = (DPApplication) RuntimeEnvironment.getApplication();
        final ConfigService config = app.configService();
        // Arrays hold the listener's arguments and count because the anonymous class can only
        // capture final locals.
        final Object[] heard = new Object[3];
        final int[] calls = new int[1];
        config.addListener("printEnabled", new ConfigChangeListener() {
            @Override
            public void onConfigChange(String key, Object oldValue, Object newValue) {
                calls[0]++;
                heard[0] = key;
                heard[1] = oldValue;
                heard[2] = newValue;
            }
        });

        config.refresh();
        waitFor(calls, 1);
        assertEquals("printEnabled", heard[0]);
        // The first refresh reports the key as new, so its old value is null.
        assertEquals(null, heard[1]);
        assertEquals(true, heard[2]);
        assertEquals(true, config.getConfig().getBoolean("printEnabled"));

        server.state().appConfig.put("printEnabled", false);
        config.refresh();
        waitFor(calls, 2);
        // The second call carries the previous value as old and the changed one as new.
        assertEquals(true, heard[1]);
        assertEquals(false, heard[2]);

        JSONObject kept = new MyConfigService(app, app.mapiService()).getConfig();
        assertEquals(false, kept.getBoolean("printEnabled"));
    }

    /**
     * Idles the main looper and sleeps 10 ms until the count reaches count or 20 seconds pass,
     * then asserts the exact count, so an extra call also fails the test.
     */
    private static void waitFor(int[] calls, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (calls[0] < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("config listener calls", count, calls[0]);
        assertNotNull(calls);
    }
}
