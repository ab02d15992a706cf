/*
 * Starts a fresh LubanService against the local merchant API server and waits until the
 * "merConfig" module reaches a registered listener. The test replaces the static LubanService and
 * EncryptedPrefs instances with null so init builds new ones. It redirects urlFactory to the
 * server's base URL and sets the server's public key as the debug key. Every static it changes is
 * saved in a field and restored in tearDown. It then checks the listener's value, a later get, and
 * that the server was hit.
 */
package com.dianping.luban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dianping.standin.merchantapi.MerchantApiServer;
import com.google.gson.JsonObject;
import com.meituan.android.aurora.AppStart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Remote configuration as the Shield config reader starts it (LubanService.init, a listener on
 * "merConfig", get): the module is fetched from the Luban server (the stand-in, reached by the
 * debug settings for its address and key), kept, and handed to the key's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class LubanTest {

    private MerchantApiServer server;
    /**
     * The static URL factory in place before this test, restored in tearDown.
     */
    private LubanService.UrlFactory savedFactory;
    private Field lubanInstance;
    private Object savedLuban;
    private Field prefsInstance;
    private Object savedPrefs;

    @After
    public void tearDown() throws Exception {
        lubanInstance.set(null, savedLuban);
        prefsInstance.set(null, savedPrefs);
        LubanService.urlFactory = savedFactory;
        LubanService.debugServerPublicKey(null);
        server.stop();
    }

    @Test
    public void fetchedModuleReachesItsListener() throws Exception {
        AppStart.settle();
        // this test starts its own sync (an earlier test's, with its requests, is put back after)
        lubanInstance = LubanService.class.getDeclaredField("instance");
        lubanInstance.setAccessible(true);
        savedLuban = lubanInstance.get(null);
        // Cleared so init builds a new instance instead of reusing the saved one.
        lubanInstance.set(null, null);
        // EncryptedPrefs is reached by name, and its static instance is saved and cleared in the
        // same way.
        prefsInstance = Class.forName("com.dianping.luban.EncryptedPrefs").getDeclaredField("instance");
        prefsInstance.setAccessible(true);
        savedPrefs = prefsInstance.get(null);
        prefsInstance.set(null, null);
        server = new MerchantApiServer().start();
        // The module the server holds under "merConfig", with shieldEnabled true and pageSize 20.
        server.state().putLubanModule("merConfig", new JSONObject().put("shieldEnabled", true).put("pageSize", 20));
        savedFactory = LubanService.urlFactory;
        // Each request path is appended to the server's base URL after a slash.
        LubanService.urlFactory = new LubanService.UrlFactory() {
            @Override
            public URL createUrl(String url) throws MalformedURLException {
                return new URL(server.baseUrl() + "/" + url);
            }
        };
        // The key the server gives; tearDown sets it back to null.
        LubanService.debugServerPublicKey(server.lubanPublicKey());

        Context app = RuntimeEnvironment.getApplication();
        LubanService.init(app, 3, new LubanService.UnionidCallback() {
            @Override
            public String unionid() {
                return "device-1";
            }
        });
        // A one-element holder, because the anonymous listener cannot assign a local variable.
        final JsonObject[] heard = new JsonObject[1];
        LubanChangeListener listener = new LubanChangeListener() {
            @Override
            public void onChange(String key, JsonObject value) {
                if ("merConfig".equals(key)) {
                    heard[0] = value;
                }
            }
        };
        LubanService.instance().registerChangeListener("merConfig", listener);
        try {
            // Its return value is ignored; the loop below waits for the listener instead.
            LubanService.instance().get("merConfig");
            // Up to 400 rounds of 25 ms, about 10 s. Each round idles the main looper so anything
            // posted there runs.
            for (int i = 0; i < 400 && heard[0] == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            assertTrue("no change heard", heard[0] != null);
            assertEquals(20, heard[0].get("pageSize").getAsInt());
            // A later get returns the kept module.
            assertTrue(LubanService.instance().get("merConfig").get("shieldEnabled").getAsBoolean());
            // At least one request reached the server's Luban path.
            assertTrue(server.hits("/luban/luban.bin") >= 1);
        } finally {
            // Unregistered in finally, so the listener does not outlive the test even when an
            // assertion fails.
            LubanService.instance().unregisterChangeLinsener("merConfig", listener);
        }
    }
}
