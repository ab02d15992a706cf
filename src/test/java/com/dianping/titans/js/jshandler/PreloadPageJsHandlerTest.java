package com.dianping.titans.js.jshandler;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.dianping.titans.js.PageCalls;
import com.dianping.titansadapter.TitansWebFragment;
import com.meituan.android.aurora.AppStart;
import com.sankuai.meituan.android.knb.KNBConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * A page in the app's web container asking KNB preload (the container's "preloadPage" method,
 * registered at the app's start) to get a page ready.
 */
@RunWith(RobolectricTestRunner.class)
public class PreloadPageJsHandlerTest {
    private static final String PAGE = "http://e.merchant.example/shop/notes.html";

    private WebView webView;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        // as a new start finds it: an earlier test's web screen had left the run's page warm
        ReflectionHelpers.setStaticField(KNBConfig.class, "webPageOpened", false);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TitansWebFragment fragment = new TitansWebFragment();
        Bundle args = new Bundle();
        args.putString("url", PAGE);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        webView = fragment.getWebView();
    }

    private JSONObject call(String args, String callbackId) throws Exception {
        PageCalls.send(webView, "js://_", "preloadPage", args, callbackId);
        return PageCalls.answer(webView, "window.DPApp.callback", callbackId);
    }

    /** No KNB web screen has opened in this run (the app opens none), so nothing is preloaded yet. */
    @Test
    public void pageAsksForAPreloadWhileNoWebScreenHasOpened() throws Exception {
        JSONObject answer = call("{\"level\":\"1\",\"minLevel\":\"-1\","
                + "\"name\":\"https://e.merchant.example/shop/next.html\"}", "1");

        assertEquals(answer.toString(), "fail", answer.getString("status"));
        assertEquals("cold web page;did not preload", answer.getString("errorMsg"));
    }

    @Test
    public void preloadWithoutAPageNameIsRefused() throws Exception {
        JSONObject answer = call("{\"level\":\"1\",\"minLevel\":\"0\"}", "2");

        assertEquals("fail", answer.getString("status"));
        assertEquals("no name", answer.getString("errorMsg"));
    }
}
