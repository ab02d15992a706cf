/*
 * Stores the smart switch as on and makes PreLoadConfigManager reread it by clearing its
 * initialized and smartSwitch fields. It then runs PreNetworkInit, opens a published shopcard
 * mini-app, and polls the gc_pre_load record index until a non-empty list comes back. setUp
 * snapshots the instance fields of both preload singletons and swaps out the bundle and instance
 * managers. tearDown closes the page, removes the installed bundle and puts all of that back.
 */
package com.meituan.doraemonplugin.plugins.preload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dianping.init.PreNetworkInit;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.ac;
import com.meituan.android.cipstorage.m;
import com.meituan.android.cipstorage.p;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNInstanceManager;
import com.meituan.android.mrn.utils.FileUtil;
import com.meituan.doraemon.sdk.process.JvmReactBridge;
import com.meituan.doraemon.sdk.process.MiniAppPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Smart preload (Horn gc_pre_load, smart_switch_android): once the switch is on, the start's
 * PreNetworkInit has PreloadManager record each page the merchant opens (mini-apps by their bundle)
 * in the gc_pre_load store, the path the preload plugin scores next pages from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JvmReactBridge.JavaOnlyArguments.class)
public class SmartPreloadTest {
    /**
     * Keyed by field; each value holds the owning singleton and the field's value at setUp, so
     * tearDown can set it back on the right object.
     */
    private final Map<Field, Object[]> saved = new HashMap<>();
    private MerchantApiServer server;
    private MiniAppPage page;
    /**
     * Whatever swap returned when null was put in; tearDown swaps it back.
     */
    private Object savedBundles;
    private Object savedInstances;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        // the switches and path are read once a process: keep this process's to put back
        for (Object single : new Object[]{PreLoadConfigManager.getInstance(), PreloadManager.getInstance()}) {
            for (Field f : single.getClass().getDeclaredFields()) {
                // Only instance fields are copied; static fields are left as they are.
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    // Stores the field's current reference, and tearDown sets that same reference
                    // back.
                    saved.put(f, new Object[]{single, f.get(single)});
                }
            }
        }
        savedBundles = MiniAppPage.swap(MRNBundleManager.class, null);
        savedInstances = MiniAppPage.swap(MRNInstanceManager.class, null);
        server = new MerchantApiServer().start().useAsAppMockServer();
    }

    @After
    public void tearDown() throws Exception {
        // page stays null if the test failed before opening it.
        if (page != null) {
            page.close();
        }
        server.stop();
        // Restores every snapshotted field, including initialized and smartSwitch, which the test
        // overwrites.
        for (Map.Entry<Field, Object[]> e : saved.entrySet()) {
            e.getKey().set(e.getValue()[0], e.getValue()[1]);
        }
        // Deletes the shopcard bundle directory under files, so the next test does not find it
        // already installed.
        FileUtil.deleteFileForce(new File(RuntimeEnvironment.getApplication().getFilesDir(), "mrn_bundles/rn_mc_shopcard"));
        MiniAppPage.swap(MRNBundleManager.class, savedBundles);
        MiniAppPage.swap(MRNInstanceManager.class, savedInstances);
    }

    @Test
    public void pagesOpenedAreRecordedOnceTheSmartSwitchIsOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the switch a Horn answer turned on earlier, read at the next start
        CIPStorageCenter.instance(app, "gc_pre_load").setBoolean("smart_switch_android", true);
        Field initialized = PreLoadConfigManager.class.getDeclaredField("initialized");
        Field smartSwitch = PreLoadConfigManager.class.getDeclaredField("smartSwitch");
        initialized.setAccessible(true);
        smartSwitch.setAccessible(true);
        // With initialized false and smartSwitch null, the manager has no cached answer and must
        // read the switch just stored.
        initialized.set(PreLoadConfigManager.getInstance(), false);
        smartSwitch.set(PreLoadConfigManager.getInstance(), null);
        new PreNetworkInit().asyncInit(app);
        // Waits until the manager reports the switch on, so the page is opened only once recording
        // is enabled.
        AppStart.idleUntil(() -> PreLoadConfigManager.getInstance().isSmartSwitchEnabled());

        // Publishes shopcard 1.2.0 on the test server before the mini-app is opened by its dpmer
        // address.
        MiniAppPage.publish(server, "shopcard", "1.2.0");
        page = MiniAppPage.open("dpmer://doraemon?miniappid=shopcard");

        AtomicReference<List<MCPreLoadPathRecordIndex>> kept = new AtomicReference<>();
        // Each poll issues a fresh read, and the callback that receives a value stores it in kept.
        // The poll stops once kept holds a non-empty list; the value-less callback leaves kept
        // unchanged.
        AppStart.idleUntil(() -> {
            m.a(app, "gc_pre_load").a("smart_record_index", new PreloadRecordIndexSerializer(),
                    new ac<List<MCPreLoadPathRecordIndex>>() {
                        @Override
                        public void a(boolean ok, String name, p type, String key, List<MCPreLoadPathRecordIndex> value) {
                            kept.set(value);
                        }

                        @Override
                        public void a(boolean ok, String name, p type, String key) {
                        }
                    });
            return kept.get() != null && !kept.get().isEmpty();
        });
        // Uses the last index in the stored list and checks its first node: the mini-app recorded
        // by its bundle name with the DORAEMON container.
        MCPreLoadPathRecordIndex path = kept.get().get(kept.get().size() - 1);
        MCPreLoadPathNode first = path.record.get(0);
        assertEquals("rn_mc_shopcard", first.mark);
        assertEquals(MCPreLoadPathNode.DORAEMON, first.container);
        // index maps a mark to its positions in record, so position 0 must be listed for
        // rn_mc_shopcard, matching the first node checked above.
        assertTrue(path.index.get("rn_mc_shopcard").contains(0));
    }
}
