package com.dianping.titans.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.dianping.app.DPApplication;
import com.dianping.base.web.ui.NovaTitansActivity;
import com.dianping.dppos.R;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

/**
 * A page stores the shops it picked through the bridge ("store"); the account screens read them
 * back from the shared config store.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedConfigTest {
    private static final String PAGE = "https://e.merchant.example/merchant/shops.html";

    private Context context;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        // The application context, the same one the assertions read SharedConfig through.
        context = RuntimeEnvironment.getApplication();
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
    }

    @After
    public void tearDown() {
        SharedConfig.removeSharedValue(context, "selectedShopsId");
        DPApplication.instance().accountService().logout();
    }

    @Test
    public void aValueAPageStoresIsReadBackByTheApp() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://web?url=" + Uri.encode(PAGE)));
        NovaTitansActivity activity = Robolectric.buildActivity(NovaTitansActivity.class, intent).setup().get();
        WebView webView = activity.mNovaTitansFragment.getView().findViewById(R.id.layout_webview);

        String message = "js://_?method=store&args="
                + Uri.encode("{\"key\":\"selectedShopsId\",\"value\":\"11,12\"}") + "&callbackId=3";
        // A dynamic proxy for WebResourceRequest: getUrl returns the message uri, every boolean
        // method returns true and every other method returns null.
        WebResourceRequest navigation = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> "getUrl".equals(method.getName())
                        ? Uri.parse(message) : method.getReturnType() == boolean.class ? Boolean.TRUE : null);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, navigation));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("11,12", SharedConfig.getSharedValue(context, "selectedShopsId"));
        SharedConfig.removeSharedValue(context, "selectedShopsId");
        // Once the key is removed, the getter returns an empty string rather than null.
        assertEquals("", SharedConfig.getSharedValue(context, "selectedShopsId"));
    }
}
