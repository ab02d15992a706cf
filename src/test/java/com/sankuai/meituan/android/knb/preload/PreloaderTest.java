/*
 * Calls Preloader's steps directly. setUp waits for start-up and saves a config with one level-0
 * item, named by a deep link to PAGE and carrying shopId 7 as content; tearDown destroys any web
 * view the runner made and clears the manager's cached config. The first test builds a cache item,
 * runs a PreloadStepRunner on it, fires onPageFinished by hand, checks the script it then loads,
 * and answers the page's preload call to reach onSuccess. The second puts a kept level-1 page in
 * the cache and asks for its sibling.
 */
package com.sankuai.meituan.android.knb.preload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import com.dianping.titans.js.PageCalls;
import com.meituan.android.aurora.AppStart;
import com.sankuai.meituan.android.knb.KNBConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * KNB preload's steps on a page of its own (a KnbDelegate page): the page of the configured name is
 * made and loaded, its level-0 script runs once it has loaded, and the page's "preload" answer
 * keeps it, ready for a screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PreloaderTest {
    private static final String PAGE = "https://e.merchant.example/shop/next.html";
    /**
     * Pages are named by this encoded link; buildItem, the loaded script and the page's preload
     * answer all carry it as the key.
     */
    private static final String NAME = "dpmer://web?url=" + android.net.Uri.encode(PAGE);

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        PreloadEntity entity = new PreloadEntity();
        // ConfigItem is an inner class, so each one is made through its entity.
        PreloadEntity.ConfigItem item = entity.new ConfigItem();
        item.name = NAME;
        item.content = new JSONObject().put("shopId", 7);
        entity.level0 = new ArrayList<>(Collections.singletonList(item));
        PreloadManager.getInstance().saveEntity(entity);
    }

    /**
     * A field so tearDown can destroy the runner's web view even when the test fails midway; it
     * stays null in the second test, which the null check allows for.
     */
    private PreloadStepRunner runner;

    @After
    public void tearDown() {
        if (runner != null && runner.webView != null) {
            Preloader.getInstance().destroyWebView(runner.webView);
        }
        PreloadManager.getInstance().cachedEntity = null;
    }

    @Test
    public void configuredPageIsPreloadedToItsLevel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // One-element array so the anonymous callback can hand the ready item back to the test.
        final PreloadItem[] ready = new PreloadItem[1];
        PreloadCacheItem item = Preloader.getInstance().buildItem(NAME, 0);
        // A level-0 item's names hold only its own name.
        assertEquals(Collections.singletonList(NAME), item.names);
        runner = new PreloadStepRunner(new Preloader.PreloadCallback() {
            @Override
            public void onSuccess(PreloadItem item) {
                ready[0] = item;
            }

            @Override
            public void onError(String msg) {
                // Turning an error into an AssertionError fails the test at the point the error
                // arises.
                throw new AssertionError(msg);
            }
        }, context, -1, 0, item);
        runner.run();

        // the page was made and loads the configured address
        WebView webView = runner.webView.getWebView();
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

        // Robolectric's WebView loads nothing, so the page-finished callback is invoked by hand to
        // move the runner on to its script step.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE);
        // The script passes the level, the name and the item's content as JSON.
        assertEquals("javascript:window.TitansLoader.invokePreload(0, '" + NAME + "', {\"shopId\":7});",
                shadowOf(webView).getLastLoadedUrl());

        // The page's answer for level 0 and this name, with code 0; the callback then gets the
        // same item, now at level 0 and holding the page.
        PageCalls.send(webView, "js://_", "preload", "{\"level\":0,\"name\":\"" + NAME + "\",\"code\":0}", "1");
        assertSame(item, ready[0]);
        assertEquals(0, item.level);
        assertSame(webView, item.webView.getWebView());
    }

    /** A page kept for one child of a root page is not handed out for the root's other child. */
    @Test
    public void cachedPageOfOneChildIsNotServedForItsSibling() throws Exception {
        PreloadEntity entity = new PreloadEntity();
        PreloadEntity.ConfigItem root = entity.new ConfigItem();
        root.name = NAME;
        PreloadEntity.ConfigItem shop = entity.new ConfigItem();
        shop.name = "shop";
        shop.parentName = NAME;
        PreloadEntity.ConfigItem deal = entity.new ConfigItem();
        deal.name = "deal";
        deal.parentName = NAME;
        entity.level0 = new ArrayList<>(Collections.singletonList(root));
        entity.level1 = new ArrayList<>(Arrays.asList(shop, deal));
        PreloadManager.getInstance().cachedEntity = entity;
        Preloader preloader = Preloader.getInstance();
        PreloadCacheItem kept = preloader.buildItem("shop", 1);
        // A level-1 item's names run from its parent to itself.
        assertEquals(Arrays.asList(NAME, "shop"), kept.names);
        // Set by hand, as though the kept page had reached level 1.
        kept.level = 1;
        preloader.cache.put("shop", kept);
        // The test sets KNBConfig's static webPageOpened to true and the finally block restores
        // the old value and removes the cache entry, so neither leaks into other tests.
        boolean opened = ReflectionHelpers.getStaticField(KNBConfig.class, "webPageOpened");
        ReflectionHelpers.setStaticField(KNBConfig.class, "webPageOpened", true);
        try {
            // Null means the page kept for shop is not handed out when deal is asked for.
            assertNull(preloader.takePreloadedPage(RuntimeEnvironment.getApplication(), 1, 0, "deal", true, null, null));
        } finally {
            preloader.cache.remove("shop");
            ReflectionHelpers.setStaticField(KNBConfig.class, "webPageOpened", opened);
        }
    }
}
