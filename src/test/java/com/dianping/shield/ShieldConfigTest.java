package com.dianping.shield;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;

import com.dianping.luban.LubanService;
import com.dianping.portal.feature.ConfigPropertyChangeListener;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;

import dianping.com.nvlinker.NVLinker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * A Shield page reads its settings from the remote config module "merConfig": the page's config
 * provider fetches the module from the Luban server (the stand-in), answers a property by its
 * field, and tells the page's listener the field's value when the module arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class ShieldConfigTest {

    /** A merchant Shield screen with no page of its own. */
    public static class PageActivity extends ShieldActivity {
        @Override
        protected Fragment getFragment() {
            return null;
        }
    }

    private MerchantApiServer server;
    private LubanService.UrlFactory savedFactory;
    private ConfigPropertyChangeListener listener;
    private PageActivity page;
    private Field lubanInstance;
    private Object savedLuban;
    private Field prefsInstance;
    private Object savedPrefs;

    @After
    public void tearDown() throws Exception {
        if (listener != null) {
            page.unRegisterConfigProperty("pageSize", listener);
        }
        lubanInstance.set(null, savedLuban);
        prefsInstance.set(null, savedPrefs);
        LubanService.urlFactory = savedFactory;
        LubanService.debugServerPublicKey(null);
        server.stop();
    }

    @Test
    public void aShieldPageReadsItsSettingsFromMerConfig() throws Exception {
        AppStart.settle();
        // the page's provider starts the config sync for this app (an earlier test's sync is put back after)
        lubanInstance = LubanService.class.getDeclaredField("instance");
        lubanInstance.setAccessible(true);
        savedLuban = lubanInstance.get(null);
        lubanInstance.set(null, null);
        prefsInstance = Class.forName("com.dianping.luban.EncryptedPrefs").getDeclaredField("instance");
        prefsInstance.setAccessible(true);
        savedPrefs = prefsInstance.get(null);
        prefsInstance.set(null, null);
        server = new MerchantApiServer().start();
        server.state().putLubanModule("merConfig", new JSONObject().put("pageSize", 20).put("title", "门店"));
        savedFactory = LubanService.urlFactory;
        LubanService.urlFactory = new LubanService.UrlFactory() {
            @Override
            public URL createUrl(String url) throws MalformedURLException {
                return new URL(server.baseUrl() + "/" + url);
            }
        };
        LubanService.debugServerPublicKey(server.lubanPublicKey());

        page = Robolectric.buildActivity(PageActivity.class).setup().get();
        final String[] heard = new String[1];
        listener = new ConfigPropertyChangeListener() {
            @Override
            public void onChange(String value) {
                heard[0] = value;
            }
        };
        page.registerConfigProperty("pageSize", listener);
        AppStart.idleUntil(() -> "20".equals(page.getConfigProperty("pageSize")));

        // values come as JSON text: a string keeps its quotes; a field the module lacks is null
        assertEquals("\"门店\"", page.getConfigProperty("title"));
        assertEquals(null, page.getConfigProperty("noSuchField"));
        assertEquals("20", heard[0]);

        // once every listener has gone, one registered again hears the next pushed change
        page.unRegisterConfigProperty("pageSize", listener);
        page.registerConfigProperty("pageSize", listener);
        server.state().putLubanModule("merConfig", new JSONObject().put("pageSize", 30));
        NVLinker.notifySharkPush("luban_data_change", new JSONObject().put("moduleName", "merConfig")
                .put("time", String.valueOf(Long.MAX_VALUE)).put("t", 1).toString().getBytes("UTF-8"));
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        AppStart.idleUntil(() -> "30".equals(heard[0]));
    }
}
