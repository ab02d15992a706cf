package com.dianping.shield;

import static com.dianping.picassoclient.PicassoClientTest.await;
import static com.dianping.picassoclient.PicassoClientTest.swapStatic;
import static com.dianping.picassoclient.PicassoClientTest.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.Uri;

import com.dianping.base.app.DPApplication;
import com.dianping.base.app.MerApplication;
import com.dianping.bizcomponent.agents.CommonAlphabetBarAgent;
import com.dianping.init.PicassoClientInit;
import com.dianping.init.PicassoInit;
import com.dianping.jsfilecache.JsFileCache;
import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picasso.preload.PicassoPreload;
import com.dianping.picassocache.PicassoCache;
import com.dianping.picassocache.PicassoCacheEntry;
import com.dianping.picassoclient.PicassoClient;
import com.dianping.picassoclient.PicassoClientTest;
import com.dianping.picassomodule.fragments.PicassoModulesFragment;
import com.dianping.picassomodule.hostwrapper.PicassoHostWrapper;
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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * A page of Picasso-driven modules (dpmer://picassomodules?picassojs=…): the page asks the server
 * for its script group, named by its picassojs parameter, and runs the page script in its Picasso
 * host, which hears the page appear and, through the module bridge, paints the page's modules, shows
 * a toast and opens the next page.
 */
@RunWith(RobolectricTestRunner.class)
public class PicassoModulesActivityTest {

    private static final String PAGE = "pcs/modulepage.js";
    private static final String NEXT = "dpmer://picassomodules?picassojs=pcs/next.js";

    private MerchantApiServer server;
    private MerApplication app;
    private ActivityController<PicassoModulesActivity> controller;
    private final Object[] saved = new Object[6];

    @Before
    public void setUp() throws Exception {
        saved[0] = swapStatic(PicassoClient.class, "instance", null);
        saved[1] = swapStatic(PicassoPreload.class, "sINSTANCE", null);
        saved[2] = swapStatic(PicassoPreload.class, "isInited", false);
        saved[3] = swapStatic(PicassoEnvironment.class, "environment", null);
        saved[4] = swapStatic(PicassoEnvironment.class, "globalContext", null);
        Field f = JsFileCache.class.getDeclaredField("appContext");
        f.setAccessible(true);
        saved[5] = f.get(JsFileCache.getInstance());
        f.set(JsFileCache.getInstance(), null);
        AppStart.settle();
        // module pages are for a signed-in merchant
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        server = new MerchantApiServer().start().useAsAppMockServer();
        app = (MerApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        DPApplication.instance().accountService().logout();
        PicassoCacheEntry entry = PicassoCache.INSTANCE.getJsFile(PAGE);
        if (entry != null) {
            PicassoCache.INSTANCE.deleteJsFileIfMatch(PAGE, entry.version);
        }
        PicassoCache.INSTANCE.removeGroup(PAGE);
        swapStatic(PicassoClient.class, "instance", saved[0]);
        swapStatic(PicassoPreload.class, "sINSTANCE", saved[1]);
        swapStatic(PicassoPreload.class, "isInited", saved[2]);
        swapStatic(PicassoEnvironment.class, "environment", saved[3]);
        swapStatic(PicassoEnvironment.class, "globalContext", saved[4]);
        Field f = JsFileCache.class.getDeclaredField("appContext");
        f.setAccessible(true);
        f.set(JsFileCache.getInstance(), saved[5]);
        System.clearProperty("pm.appear");
    }

    @Test
    public void thePageRunsItsScriptGroupWhichPaintsItsModulesAndOpensTheNextPage() throws Exception {
        String script = "function dispatchOnPageAppear() {"
                + " java.lang.System.setProperty('pm.appear', 'appeared');"
                + " nativeBridge(__pcs_host_id, 'modulePainting', 'paintingModulesVC', {moduleKeys: [[{n: 'common_alphabet_bar'}]],"
                + " mptInfo: {cid: 'c_mer_pm', category: 'dianping_mer'}}, '2');"
                + " nativeBridge(__pcs_host_id, 'moduleModal', 'toast', {message: '已加载', position: 'top'}, '3');"
                + " nativeBridge(__pcs_host_id, 'moduleNavigator', 'navigateTo', {url: '" + NEXT + "'}, '1'); }";
        // the app holds the page's bundle (preloaded) and the server lists the page's group
        server.<PicassoAnswers>answers(PicassoAnswers.class)
                .putZip("modulepage", "1", "backstage,home", zip(PAGE, script, "1"))
                .putJs(PAGE, "1", script)
                .putGroup(PAGE, PAGE);
        // a connected network has its link properties (the client logs the DNS servers of a
        // script the stand-in cannot sign)
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Network network : cm.getAllNetworks()) {
            shadowOf(cm).setLinkProperties(network, new LinkProperties());
        }
        new PicassoInit().init(app);
        new PicassoClientInit().init(app);
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        AppStart.idleUntil(() -> {
            PicassoCacheEntry e = PicassoCache.INSTANCE.getJsFile(PAGE);
            return e != null && e.valid;
        });

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://picassomodules?picassojs=" + PAGE));
        intent.setPackage(app.getPackageName());
        controller = Robolectric.buildActivity(PicassoModulesActivity.class, intent).setup();
        // the page's environment reads its url and fetches its script when the page first pauses
        controller.pause().resume();

        // the page's script hears the page appear and opens the next page through the module
        // navigator, from its fragment
        Intent next = await(new PicassoClientTest.Probe<Intent>() {
            @Override
            public Intent get() {
                return shadowOf(app).getNextStartedActivity();
            }
        });
        assertEquals("appeared", System.getProperty("pm.appear"));
        assertEquals(Uri.parse(NEXT), next.getData());
        // the page's modules are the module keys its script painted, and the screen reports the
        // statistics the script gave
        final PicassoModulesFragment page = controller.get().mPicassoModulesFragment;
        assertTrue(await(new PicassoClientTest.Probe<Object>() {
            @Override
            public Object get() {
                return page.findAgent("common_alphabet_bar");
            }
        }) instanceof CommonAlphabetBarAgent);
        assertEquals("dianping_mer", controller.get().dtUserInfo.getChannel());
        assertEquals("已加载", ShadowToast.getTextOfLatestToast());
        assertEquals(PAGE, page.getHostName());
        assertTrue(page.getDynamicHost() instanceof PicassoHostWrapper);
        assertEquals(1, server.hits("/mapi/picasso/queryjs.bin"));
    }
}
