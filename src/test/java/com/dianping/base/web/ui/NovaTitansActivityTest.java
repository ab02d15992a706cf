package com.dianping.base.web.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.dianping.app.DPApplication;
import com.dianping.base.web.client.JsHandlerRegistry;
import com.dianping.dppos.R;
import com.dianping.titans.js.JsEventDispatcher;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * A web page opened by its dpmer://web url: the manifest sends it to NovaTitansActivity, whose
 * KNB page loads it and answers the page's bridge calls.
 */
@RunWith(RobolectricTestRunner.class)
public class NovaTitansActivityTest {
    private static final String PAGE = "http://127.0.0.1/shop/notes.html";

    private HashMap<String, String> savedMethods;
    private String savedPrefix;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        Field field = JsEventDispatcher.class.getDeclaredField("METHOD_CLASS_MAP");
        field.setAccessible(true);
        savedMethods = new HashMap<>((HashMap<String, String>) field.get(null));
        savedPrefix = JsHandlerRegistry.urlPrefix;
        JsHandlerRegistry.urlPrefix = "dpmerchant.";
        JsHandlerRegistry.registerDefaultHandlers();
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
    }

    @After
    @SuppressWarnings("unchecked")
    public void tearDown() throws Exception {
        Field field = JsEventDispatcher.class.getDeclaredField("METHOD_CLASS_MAP");
        field.setAccessible(true);
        HashMap<String, String> methods = (HashMap<String, String>) field.get(null);
        methods.clear();
        methods.putAll(savedMethods);
        JsHandlerRegistry.urlPrefix = savedPrefix;
        DPApplication.instance().accountService().logout();
    }

    @Test
    public void webUrlOpensThePageAndItsBridgeCallsAreAnswered() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://web?url=" + Uri.encode(PAGE)));
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull(info);
        assertEquals(NovaTitansActivity.class.getName(), info.activityInfo.name);

        NovaTitansActivity activity = Robolectric.buildActivity(NovaTitansActivity.class, intent).setup().get();
        WebView webView = activity.mNovaTitansFragment.getView().findViewById(R.id.layout_webview);
        assertEquals(PAGE + "?product=dpapp", shadowOf(webView).getLastLoadedUrl());

        String message = "js://_?method=store&args=" + Uri.encode("{\"key\":\"draft\",\"value\":\"table 4\"}")
                + "&callbackId=7";
        // the WebView of API 24 and later hands a navigation over as a request
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, navigation(message)));
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView).getLastLoadedUrl();
        String head = "window.DPApp.callback('7',";
        assertTrue(js, js.contains(head));
        JSONObject answer = new JSONObject(js.substring(js.indexOf(head) + head.length(), js.lastIndexOf(')')));
        assertEquals("success", answer.getString("status"));
    }

    private static WebResourceRequest navigation(final String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
    }
}
