/*
 * Opens MCWebViewUI under Robolectric with a "url" extra, then checks that the page loaded exactly
 * that address. It finds the WebView somewhere in the window's view tree and asks its shadow for
 * the last loaded URL. The activity is torn down even when the check fails.
 */
package com.meituan.doraemon.sdk.process;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.meituan.android.aurora.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The mini-app SDK's H5 page (MCWebViewUI): a KNB page screen that loads the address it is given.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniAppWebPageTest {

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
    }

    @Test
    public void webPageLoadsTheAddressItIsGiven() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MCWebViewUI.class)
                .putExtra("url", "http://127.0.0.1:1/h5/shop.html");
        // setup() drives the activity through create, start and resume, so by the next line the
        // page has already issued its load.
        ActivityController<MCWebViewUI> page = Robolectric.buildActivity(MCWebViewUI.class, open).setup();
        try {
            // The WebView's place in the hierarchy is not fixed by this test, so it is found by
            // searching down from the decor view.
            WebView web = findWebView(page.get().getWindow().getDecorView());
            // The shadow records the last URL passed to the WebView, so this compares it with the
            // exact string given in the intent.
            assertEquals("http://127.0.0.1:1/h5/shop.html", shadowOf(web).getLastLoadedUrl());
        } finally {
            // Sits in finally so pause, stop and destroy run even after a failed assertion, and
            // the activity does not linger into later tests.
            page.pause().stop().destroy();
        }
    }

    /**
     * Depth-first, pre-order search: returns the view itself if it is a WebView, otherwise the
     * first match among its children in index order, or null when the subtree holds none.
     */
    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
