package com.dianping.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.dianping.app.DPApplication;
import com.dianping.base.app.MerApplication;
import com.dianping.base.web.client.JsHandlerRegistry;
import com.dianping.base.web.ui.NovaTitansActivity;
import com.dianping.dppos.R;
import com.dianping.titans.js.JsEventDispatcher;
import com.dianping.titans.js.TitansHandlerHolder;
import com.dianping.titansadapter.TitansHandler;
import com.sankuai.meituan.android.knb.KNBDebugHelper;
import com.sankuai.meituan.android.knb.KNBInitializer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashMap;

/**
 * The web start-up task as AppInitUnions runs it: it sets up the merchant bridge, and a page in
 * the app's web screen then calls one of the merchant methods it registered.
 */
@RunWith(RobolectricTestRunner.class)
public class WebInitTest {
    private static final String PAGE = "https://e.merchant.example/merchant/print.html";

    /**
     * A copy, not the live map, so entries that onAsyncInit adds to the live map do not leak into
     * the saved state.
     */
    private HashMap<String, String> savedMethods;
    private String savedPrefix;
    private TitansHandler savedHandler;
    /**
     * These statics are private, so they are read and written through field(); Object is enough
     * because only get and set are used on them.
     */
    private Object savedEnvironment;
    private Object savedDebugSwitch;
    private Object savedAppInfo;
    private Object savedAppKey;

    @Before
    public void setUp() throws Exception {
        savedMethods = new HashMap<>(methods());
        savedPrefix = JsHandlerRegistry.urlPrefix;
        savedHandler = TitansHandlerHolder.getTitansHandler();
        savedEnvironment = field(KNBInitializer.class, "environment").get(null);
        savedDebugSwitch = field(KNBDebugHelper.class, "debugSwitch").get(null);
        savedAppInfo = field(KNBDebugHelper.class, "appInfo").get(null);
        savedAppKey = field(com.dianping.titansadapter.TitansInitializer.class, "appKey").get(null);
        // Signs an account in by its edper token before start-up runs; tearDown's logout undoes
        // it.
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
    }

    @After
    public void tearDown() throws Exception {
        // Clearing and refilling keeps the same map object that JsEventDispatcher holds, so any
        // reference to it stays valid after the restore.
        methods().clear();
        methods().putAll(savedMethods);
        JsHandlerRegistry.urlPrefix = savedPrefix;
        TitansHandlerHolder.setTitansHandler(savedHandler);
        field(KNBInitializer.class, "environment").set(null, savedEnvironment);
        field(KNBDebugHelper.class, "debugSwitch").set(null, savedDebugSwitch);
        field(KNBDebugHelper.class, "appInfo").set(null, savedAppInfo);
        field(com.dianping.titansadapter.TitansInitializer.class, "appKey").set(null, savedAppKey);
        DPApplication.instance().accountService().logout();
    }

    @Test
    public void asyncInitRegistersTheMerchantBridgeThatAPageCalls() throws Exception {
        // Called directly on a new WebInit with the Robolectric application; the cast fails if the
        // test application is not a MerApplication.
        new WebInit().onAsyncInit((MerApplication) RuntimeEnvironment.getApplication());
        assertTrue(TitansHandlerHolder.getTitansHandler() instanceof com.dianping.base.web.js.UserInfoJsHandler);
        assertNotNull(KNBInitializer.getEnvironment());

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://web?url=" + Uri.encode(PAGE)));
        // setup() takes the activity through create, start and resume, so the fragment's view and
        // its WebView exist before findViewById.
        NovaTitansActivity activity = Robolectric.buildActivity(NovaTitansActivity.class, intent).setup().get();
        WebView webView = activity.mNovaTitansFragment.getView().findViewById(R.id.layout_webview);
        // The callback id "5" comes back in the window.DPApp.callback head, which call() searches
        // for to find the answer.
        JSONObject answer = call(webView, "dpmerchant.getPrintDevice", "{}", "5");
        assertEquals("success", answer.getString("status"));
        // no printer is paired on this device
        assertEquals("", answer.getString("deviceName"));
    }

    /** The app's own toast method, registered before Titans adds its built-ins, answers a page's toast. */
    @Test
    public void appMethodKeepsItsNameAfterTheBuiltInsAreAdded() throws Exception {
        new WebInit().onAsyncInit((MerApplication) RuntimeEnvironment.getApplication());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://web?url=" + Uri.encode(PAGE)));
        NovaTitansActivity activity = Robolectric.buildActivity(NovaTitansActivity.class, intent).setup().get();
        WebView webView = activity.mNovaTitansFragment.getView().findViewById(R.id.layout_webview);

        // The title goes through Uri.encode inside call(), so the non-ASCII text reaches the toast
        // intact, as the next assert checks.
        assertEquals("success", call(webView, "toast", "{\"title\":\"已保存\"}", "7").getString("status"));
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
    }

    /** A page's bridge call as the WebView of API 24 and later hands a navigation over; the page's answer. */
    private JSONObject call(WebView webView, String method, String args, String callbackId) throws Exception {
        String message = "js://_?method=" + method + "&args=" + Uri.encode(args) + "&callbackId=" + callbackId;
        // The proxy's getUrl returns the message, every boolean method such as isForMainFrame
        // answers true, and every other method returns null.
        WebResourceRequest navigation = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, m, a) -> "getUrl".equals(m.getName())
                        ? Uri.parse(message) : m.getReturnType() == boolean.class ? Boolean.TRUE : null);
        // The client must claim the navigation by returning true; idling the main looper then runs
        // queued work so the answer's script is loaded before it is read.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, navigation));
        shadowOf(Looper.getMainLooper()).idle();

        String js = shadowOf(webView).getLastLoadedUrl();
        String head = "window.DPApp.callback('" + callbackId + "',";
        assertTrue(js, js.contains(head));
        // The answer is the text between the head and the last ')': for
        // window.DPApp.callback('5',{"status":"success"}) that is {"status":"success"}.
        return new JSONObject(js.substring(js.indexOf(head) + head.length(), js.lastIndexOf(')')));
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, String> methods() throws Exception {
        // Returns the live map rather than a copy, because setUp copies it and tearDown mutates
        // it.
        return (HashMap<String, String>) field(JsEventDispatcher.class, "METHOD_CLASS_MAP").get(null);
    }

    /**
     * getDeclaredField sees only fields declared on the given class itself; setAccessible lets
     * private statics be read and written with a null owner.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
