package com.dianping.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dianping.activity.MerchantMainActivity;
import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNInstanceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** dpmer://home for a signed-in shop: the home tab hosts the shop's home page with its ids. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    private MerchantApiServer server;
    private ActivityController<MerchantMainActivity> controller;
    private Object savedBundles;
    private Object savedInstances;
    private File bundleDir;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        savedBundles = swap(MRNBundleManager.class, null);
        savedInstances = swap(MRNInstanceManager.class, null);
        // the home page's bundle, as the app installs it
        bundleDir = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "mrn_bundles/rn_gc_" + MerchantMainActivity.TAB_HOME);
        bundleDir.mkdirs();
        write(new File(bundleDir, "meta.json"),
                "{\"name\":\"rn_gc_" + MerchantMainActivity.TAB_HOME + "\",\"version\":\"3.1.0\",\"biz\":\"gc\"}");
        write(new File(bundleDir, "index.js"), "__fbBatchedBridge;");
        DPApplication.instance().accountService().update(new DPObject("MerchantAccount").edit()
                .putInt("ShopId", 1001).putInt("ShopAccountId", 5001).putInt("CustomerId", 7001)
                .putString("Edper", "token-home").generate());
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        DPApplication.instance().accountService().logout();
        server.stop();
        swap(MRNBundleManager.class, savedBundles);
        swap(MRNInstanceManager.class, savedInstances);
        new File(bundleDir, "meta.json").delete();
        new File(bundleDir, "index.js").delete();
        bundleDir.delete();
    }

    @Test
    public void homeTabShowsTheShopsHomePage() {
        controller = Robolectric.buildActivity(MerchantMainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://home"))).setup();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment tab = controller.get().getSupportFragmentManager().getFragments().get(0);
        assertTrue(tab instanceof HomeMainMRNFragment);
        HomeMainMRNFragment home = (HomeMainMRNFragment) tab;
        assertEquals(View.VISIBLE, home.getReactRootView().getVisibility());
        assertEquals("3.1.0", home.getMRNInstance().getBundle().version);
        assertEquals("HomePage", home.getMainComponentName());
        Bundle options = home.getLaunchOptions();
        assertEquals("5001", options.getString("shopaccountid"));
        assertEquals("7001", options.getString("customerid"));
    }

    private static Object swap(Class<?> type, Object value) throws Exception {
        Field field = type.getDeclaredField("sInstance");
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }

    private static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }
}
