/*
 * Runs a PicassoFragment end to end. A local server offers a zipped script bundle, the Picasso
 * inits fetch it into the process-wide Picasso cache, and the fragment, added the way the home tab
 * adds it, loads, shows and destroys the page. The page's script reports each lifecycle call by
 * setting a system property, which the tests poll with await. setUp swaps six static or singleton
 * fields out and keeps their old values in saved; tearDown restores them index by index, deletes
 * the cached script and clears the properties.
 */
package com.dianping.base;

import static com.dianping.picassoclient.PicassoClientTest.await;
import static com.dianping.picassoclient.PicassoClientTest.swapStatic;
import static com.dianping.picassoclient.PicassoClientTest.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.init.PicassoClientInit;
import com.dianping.init.PicassoInit;
import com.dianping.jsfilecache.JsFileCache;
import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.preload.PicassoPreload;
import com.dianping.picassocache.PicassoCache;
import com.dianping.picassocache.PicassoCacheEntry;
import com.dianping.picassoclient.PicassoClient;
import com.dianping.picassoclient.PicassoClientTest;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.PicassoAnswers;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The Picasso page host: a PicassoFragment (as the home screen's Picasso tab builds it) gets its
 * bundle from the Picasso cache, runs it and shows the page's view.
 */
@RunWith(RobolectricTestRunner.class)
public class PicassoFragmentTest {

    /**
     * The script's cache key: the zip is built under it, the fragment's url points at it and
     * tearDown deletes its entry.
     */
    private static final String PAGE = "pcs/page.js";

    private MerchantApiServer server;
    private MerApplication app;
    /**
     * One slot per swapped field, in the order setUp stores them; tearDown restores from the same
     * indexes.
     */
    private final Object[] saved = new Object[6];

    @Before
    public void setUp() throws Exception {
        saved[0] = swapStatic(PicassoClient.class, "instance", null);
        saved[1] = swapStatic(PicassoPreload.class, "sINSTANCE", null);
        saved[2] = swapStatic(PicassoPreload.class, "isInited", false);
        saved[3] = swapStatic(PicassoEnvironment.class, "environment", null);
        saved[4] = swapStatic(PicassoEnvironment.class, "globalContext", null);
        // appContext is an instance field of the JsFileCache singleton, so it is swapped through
        // the local field helper instead of swapStatic.
        saved[5] = field(JsFileCache.getInstance(), "appContext", null);
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        app = (MerApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // the cache is one per process: the page's script leaves it again
        PicassoCacheEntry entry = PicassoCache.INSTANCE.getJsFile(PAGE);
        // Deletes only while the entry still has the version just read, and does nothing when the
        // test never cached the script.
        if (entry != null) {
            PicassoCache.INSTANCE.deleteJsFileIfMatch(PAGE, entry.version);
        }
        swapStatic(PicassoClient.class, "instance", saved[0]);
        swapStatic(PicassoPreload.class, "sINSTANCE", saved[1]);
        swapStatic(PicassoPreload.class, "isInited", saved[2]);
        swapStatic(PicassoEnvironment.class, "environment", saved[3]);
        swapStatic(PicassoEnvironment.class, "globalContext", saved[4]);
        field(JsFileCache.getInstance(), "appContext", saved[5]);
        System.clearProperty("pcs.loaded");
        System.clearProperty("pcs.appeared");
        System.clearProperty("pcs.destroyed");
    }

    @Test
    public void aBundleFromTheCacheShowsItsPage() throws Exception {
        // the page's script records what the host hands it on load and on appear
        String script = "function dispatchOnLoad(data, frame) {"
                + " java.lang.System.setProperty('pcs.loaded', data.shop + ' ' + (frame.width > 0)); }"
                + " function dispatchOnAppear() { java.lang.System.setProperty('pcs.appeared', 'yes'); }"
                + " function dispatchOnDestroy() { java.lang.System.setProperty('pcs.destroyed', 'yes'); }";
        // The bundle is registered with the server before either init runs, as a zip holding the
        // script under PAGE at version 7.
        server.<PicassoAnswers>answers(PicassoAnswers.class).putZip("merchantpage", "7", "backstage,home", zip(PAGE, script, "7"));
        new PicassoInit().init(app);
        new PicassoClientInit().init(app);
        // A throwaway activity is taken through setup, pause and stop; the await then polls until
        // the cache holds a valid entry for PAGE.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        await(new PicassoClientTest.Probe<PicassoCacheEntry>() {
            @Override
            public PicassoCacheEntry get() {
                PicassoCacheEntry e = PicassoCache.INSTANCE.getJsFile(PAGE);
                return e != null && e.valid ? e : null;
            }
        });

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        // The url names the cached script and adds shop=42. The script writes data.shop and
        // whether the frame width is positive, so "42 true" shows that both the query and a
        // laid-out frame reached the page.
        PicassoFragment fragment = host(controller, "key://" + PAGE + "?shop=42");

        assertEquals("42 true", await(new PicassoClientTest.Probe<String>() {
            @Override
            public String get() {
                return System.getProperty("pcs.loaded");
            }
        }));
        // the page runs on the JS thread: its appear follows its load there
        assertEquals("yes", await(new PicassoClientTest.Probe<String>() {
            @Override
            public String get() {
                return System.getProperty("pcs.appeared");
            }
        }));
        // Once the page has loaded, its PicassoView is in the activity and shown, and the mask
        // frame is gone.
        View page = controller.get().findViewById(R.id.picasso_view);
        assertTrue(page instanceof PicassoView && page.isShown());
        assertEquals(View.GONE, fragment.mMaskFrame.getVisibility());
        // Destroying the activity must make the script's dispatchOnDestroy run, which the third
        // property records.
        controller.pause().stop().destroy();
        // the page hears of its end before its scope goes
        assertEquals("yes", await(new PicassoClientTest.Probe<String>() {
            @Override
            public String get() {
                return System.getProperty("pcs.destroyed");
            }
        }));
    }

    @Test
    public void aBundleTheServerLacksShowsTheErrorMaskAndATapLoadsAgain() throws Exception {
        // a connected network has its link properties (the client logs the DNS servers when a query fails)
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each network gets an empty LinkProperties, so none of them is left without one when the
        // client reads them.
        for (Network network : cm.getAllNetworks()) {
            shadowOf(cm).setLinkProperties(network, new LinkProperties());
        }
        // Only the client init runs, and no bundle was registered with the server for
        // pcs/missing.js.
        new PicassoClientInit().init(app);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        final PicassoFragment fragment = host(controller, "key://pcs/missing.js");

        // The error mask is told apart from the loading mask by its click listener: await waits
        // until the mask frame's first child has one.
        View error = await(new PicassoClientTest.Probe<View>() {
            @Override
            public View get() {
                View mask = fragment.mMaskFrame.getChildAt(0);
                return mask != null && mask.hasOnClickListeners() ? mask : null;
            }
        });
        assertEquals(View.VISIBLE, fragment.mMaskFrame.getVisibility());
        // No page host exists while the error mask is shown.
        assertEquals(null, fragment.vcHost);
        error.performClick();
        // the tap fetches again: the loading mask replaces the error
        assertEquals(1, fragment.mMaskFrame.getChildCount());
        assertFalse(fragment.mMaskFrame.getChildAt(0).hasOnClickListeners());
        controller.pause().stop().destroy();
    }

    /** The fragment as the home screen's Picasso tab makes it: its url in the arguments. */
    private static PicassoFragment host(ActivityController<FragmentActivity> controller, String url) {
        PicassoFragment fragment = new PicassoFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        // commitNow adds the fragment to the activity's content view synchronously, so it has
        // started before host returns.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * Sets one instance field by reflection and returns its previous value, matching how saved
     * keeps swapStatic's results, so setUp and tearDown save and restore it the same way.
     */
    private static Object field(Object owner, String name, Object value) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        Object old = f.get(owner);
        f.set(owner, value);
        return old;
    }
}
