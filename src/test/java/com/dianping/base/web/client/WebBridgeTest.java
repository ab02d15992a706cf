package com.dianping.base.web.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.dianping.titans.js.JsEventDispatcher;
import com.dianping.titans.js.JsHost;
import com.dianping.titansadapter.TitansWebFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * A page in the app's Titans web container calling the merchant bridge methods that
 * JsHandlerRegistry registers.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    private static final String PAGE = "http://127.0.0.1/shop/notes.html";

    private HashMap<String, String> savedMethods;
    private String savedPrefix;
    private WebView webView;
    private TitansWebFragment fragment;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        // The method table is a private static field, so it is read by reflection; a copy is kept
        // because the registrations below change that same map.
        Field field = JsEventDispatcher.class.getDeclaredField("METHOD_CLASS_MAP");
        field.setAccessible(true);
        savedMethods = new HashMap<>((HashMap<String, String>) field.get(null));
        savedPrefix = JsHandlerRegistry.urlPrefix;

        // With this prefix set, the first test reaches the same stored value through both
        // "dpmerchant.retrieve" and plain "retrieve".
        JsHandlerRegistry.urlPrefix = "dpmerchant.";
        JsHandlerRegistry.registerDefaultHandlers();

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new TitansWebFragment();
        Bundle args = new Bundle();
        args.putString("url", PAGE);
        fragment.setArguments(args);
        // commitNow attaches the fragment synchronously, so its WebView already exists when
        // getWebView is called.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        webView = fragment.getWebView();
    }

    @After
    @SuppressWarnings("unchecked")
    public void tearDown() throws Exception {
        Field field = JsEventDispatcher.class.getDeclaredField("METHOD_CLASS_MAP");
        field.setAccessible(true);
        HashMap<String, String> methods = (HashMap<String, String>) field.get(null);
        // The map is emptied and refilled in place rather than the field being reassigned, so
        // anything holding this map sees the saved entries again.
        methods.clear();
        methods.putAll(savedMethods);
        JsHandlerRegistry.urlPrefix = savedPrefix;
    }

    /** Sends a page's bridge call the way a navigation carries it; the page's answer comes back. */
    private JSONObject call(String method, String args, String callbackId) throws Exception {
        // Args are URI-encoded so the JSON stays one query parameter; for example {"key":"draft"}
        // is sent as %7B%22key%22%3A%22draft%22%7D.
        String message = "js://_?method=" + method + "&args=" + Uri.encode(args) + "&callbackId=" + callbackId;
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, message));
        // The reply is posted to the main looper, so the looper is drained before the last loaded
        // script is read.
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView).getLastLoadedUrl();
        String head = "window.DPApp.callback('" + callbackId + "',";
        assertTrue(js, js.contains(head));
        // The JSON is everything between "window.DPApp.callback('<id>'," and the last closing
        // parenthesis; for id "2" the script window.DPApp.callback('2',{...}) yields the {...}
        // object.
        return new JSONObject(js.substring(js.indexOf(head) + head.length(), js.lastIndexOf(')')));
    }

    @Test
    public void pageStoresReadsAndRemovesAValueThroughTheBridge() throws Exception {
        // The page address from the fragment arguments is the WebView's first load, before any
        // bridge reply replaces it as the last loaded URL.
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

        assertEquals("success", call("store", "{\"key\":\"draft\",\"value\":\"table 4\"}", "1").getString("status"));
        JSONObject read = call("dpmerchant.retrieve", "{\"key\":\"draft\"}", "2");
        assertEquals("table 4", read.getString("value"));

        // The reply to remove goes unchecked; the following retrieve of the same key proves the
        // removal by returning a null value.
        call("remove", "{\"key\":\"draft\"}", "3");
        assertTrue(call("retrieve", "{\"key\":\"draft\"}", "4").isNull("value"));

        // An unregistered method still gets a callback, with status fail, rather than no reply at
        // all.
        assertEquals("fail", call("noSuchMethod", "{}", "5").getString("status"));
        // a method kept for trusted pages: this page's host is not on the white list
        JSONObject refused = call("getWiFiInfo", "{}", "6");
        assertEquals("fail", refused.getString("status"));
        assertEquals(-401, refused.getInt("errorCode"));
    }

    @Test
    public void appSetUpKeepsItsOwnHandlersOverTheContainersBuiltIns() throws Exception {
        // The app's bridge setup runs on top of the defaults registered in setUp.
        MerchantBridgeSetup.initMerchantBridge();
        // The fragment itself is the JsHost the dispatcher builds handlers for.
        JsHost host = (JsHost) fragment;
        // toast and openScheme are built-ins too; the app's registrations, made before the container's, stay
        assertEquals(com.dianping.base.web.js.ToastJsHandler.class,
                JsEventDispatcher.create(host, "js://_?method=toast&args=%7B%7D&callbackId=1").getClass());
        assertEquals(com.dianping.base.web.js.OpenSchemeJsHandler.class,
                JsEventDispatcher.create(host, "js://_?method=openScheme&args=%7B%7D&callbackId=2").getClass());
        // a built-in the app does not replace is still there
        assertEquals("com.dianping.titans.js.jshandler.GetVersionJsHandler",
                JsEventDispatcher.create(host, "js://_?method=getVersion&args=%7B%7D&callbackId=3").getClass().getName());
    }
}
