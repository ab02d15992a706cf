/*
 * Opens the ShopPage MRN page through MerMRNBaseActivity and checks two things that follow. A
 * container lifecycle listener registered in setUp records its events in heard. A prefetch config
 * file placed in the installed bundle's folder makes the app request its data from the local
 * server that setUp makes the app's server. The InstalledBundle rule installs rn_gc_shop before
 * setUp. tearDown unregisters the listener, tears the page down, stops the server and clears the
 * prefetch store by reflection, so a later test starts with none.
 */
package com.meituan.android.mrn.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.dianping.shield.MerMRNBaseActivity;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.mrn.container.IMRNScene;
import com.meituan.android.mrn.container.MRNContainerViewLifecycleListener;
import com.meituan.android.mrn.container.MRNContainerViewLifecycleManager;
import com.meituan.android.mrn.engine.InstalledBundle;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * MRN's page events as a page opened by its dpmer://mrn address sends them: the host's container
 * lifecycle listener hears the page, and the prefetch listener the app registers through
 * ServiceLoader prefetches the page's data once its bundle is there.
 */
@RunWith(RobolectricTestRunner.class)
public class MRNEventEmitterTest {
    @Rule
    public InstalledBundle bundle = new InstalledBundle("rn_gc_shop", "1.0.0", "gc");
    private MerchantApiServer server;
    private ActivityController<MerMRNBaseActivity> controller;
    /**
     * A copy-on-write list lets entries be added while the lambdas passed to idleUntil read it.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Records each event as "kind bundleName", e.g. "create rn_gc_shop", so the test can check the
     * order by index.
     */
    private final MRNContainerViewLifecycleListener listener = new MRNContainerViewLifecycleListener() {
        public void onContainerViewDidCreate(IMRNScene container) {
            heard.add("create " + container.getJSBundleName());
        }

        public void onContainerViewDidAppear(IMRNScene container) {
            heard.add("appear " + container.getJSBundleName());
        }

        public void onContainerViewDidDisappear(IMRNScene container) {
            heard.add("disappear " + container.getJSBundleName());
        }

        public void onContainerViewDidRelease(IMRNScene container) {
            heard.add("release " + container.getJSBundleName());
        }
    };

    @Before
    public void setUp() throws Exception {
        // useAsAppMockServer points the app's requests at this server, which is where the prefetch
        // request is counted.
        server = new MerchantApiServer().start().useAsAppMockServer();
        MRNContainerViewLifecycleManager.INSTANCE.addContainerLifecycleListener(listener);
    }

    @After
    public void tearDown() throws Exception {
        MRNContainerViewLifecycleManager.INSTANCE.removeContainerLifecycleListener(listener);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        // the prefetched page data the app keeps for the page's own request (its store is package-private)
        Method store = Class.forName("com.dianping.prenetwork.PrefetchModelStore").getDeclaredMethod("getInstance");
        store.setAccessible(true);
        Method models = store.getReturnType().getDeclaredMethod("getAllModels");
        models.setAccessible(true);
        ((Map<?, ?>) models.invoke(store.invoke(null))).clear();
    }

    @Test
    public void openedPageIsHeardByTheContainerListener() throws Exception {
        controller = open("");
        // the page is created before it appears (a page an earlier test left may appear again first)
        AppStart.idleUntil(() -> heard.contains("create rn_gc_shop")
                && heard.indexOf("create rn_gc_shop") < heard.lastIndexOf("appear rn_gc_shop"));

        // indexOf finds the first create and lastIndexOf the last appear. An appear from an
        // earlier page before the create is allowed, as long as some appear comes after it.
        int created = heard.indexOf("create rn_gc_shop");
        assertTrue(heard.toString(), created >= 0 && created < heard.lastIndexOf("appear rn_gc_shop"));
    }

    @Test
    public void pageWithAPrefetchConfigPrefetchesItsData() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mrn_bundles/rn_gc_shop");
        // The config names the component and a GET mapi request. Its shopid param is written as
        // ${URL=>shopId}, and open adds shopId=1001 to the page address.
        try (FileWriter out = new FileWriter(new File(dir, "pn_shop.json"))) {
            out.write(new JSONObject().put("component", "ShopPage").put("type", "mapi")
                    .put("params", new JSONObject().put("url", "https://mapi.dianping.com/mapi/shop.bin").put("method", "GET")
                            .put("params", new JSONObject().put("shopid", "${URL=>shopId}"))).toString());
        }
        controller = open("&shopId=1001");
        // Waits until the server has counted at least one request to /mapi/shop.bin; only the path
        // is checked.
        AppStart.idleUntil(() -> server.hits("/mapi/shop.bin") > 0);

        assertTrue(server.hits("/mapi/shop.bin") > 0);
        new File(dir, "pn_shop.json").delete();
    }

    private static ActivityController<MerMRNBaseActivity> open(String query) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("dpmer://mrn?mrn_biz=gc&mrn_entry=shop&mrn_component=ShopPage" + query));
        intent.setClass(RuntimeEnvironment.getApplication(), MerMRNBaseActivity.class);
        return Robolectric.buildActivity(MerMRNBaseActivity.class, intent).setup();
    }
}
