package com.dianping.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dianping.activity.MerchantMainActivity;
import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.mrn.engine.BundleArchive;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNInstanceManager;
import com.meituan.android.mrn.utils.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;

/**
 * dpmer://home for a signed-in shop whose home bundle is not installed yet: the tab fetches it
 * through the app's MRN bundle update (the update server's answer, through the app's network)
 * before it shows the page.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabBundleUpdateTest {
    /**
     * Built the same way as the installed home bundle in HomeTabTest: "rn_gc_" followed by the
     * home tab's name.
     */
    private static final String BUNDLE = "rn_gc_" + MerchantMainActivity.TAB_HOME;
    private MerchantApiServer server;
    private ActivityController<MerchantMainActivity> controller;
    /**
     * These two fields hold the managers that were current before the test, so tearDown can put
     * them back.
     */
    private Object savedBundles;
    private Object savedInstances;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        // swap returns the previous value, so saving and clearing happen in one call.
        savedBundles = swap(MRNBundleManager.class, null);
        savedInstances = swap(MRNInstanceManager.class, null);
        server = new MerchantApiServer().start().useAsAppMockServer();
        // Signs in with shop 1001, shop account 5001 and customer 7001 so the home tab opens for a
        // shop.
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
        // Deletes whatever bundle the test downloaded into files/mrn_bundles, so the next test
        // again finds it missing.
        FileUtil.deleteFileForce(new File(RuntimeEnvironment.getApplication().getFilesDir(), "mrn_bundles/" + BUNDLE));
        swap(MRNBundleManager.class, savedBundles);
        swap(MRNInstanceManager.class, savedInstances);
    }

    @Test
    public void homeTabFetchesItsBundleFromTheUpdateServer() throws Exception {
        // Makes the server offer version 3.2.0 of the home bundle; the version assertion below
        // expects exactly this value.
        BundleArchive.publish(server, BUNDLE, "3.2.0");

        final HomeMainMRNFragment home = openHomeTab();
        // Waits until the downloaded bundle has loaded far enough for the root view to be visible.
        AppStart.idleUntil(() -> home.getReactRootView().getVisibility() == View.VISIBLE);

        // Requires at least one hit, because the test only checks that the update check was made.
        assertTrue(server.hits("/appupdate/mrn/checkUpdateV3") >= 1);
        assertEquals("3.2.0", home.getMRNInstance().getBundle().version);
        assertEquals(View.GONE, home.getProgressView().getVisibility());
        // page loaded: its root view is mounted on the instance's React host
        AppStart.idleUntil(() -> home.getReactRootView().getRootViewTag() != 0);
    }

    @Test
    public void bundleTheServerDoesNotOfferShowsTheLoadError() throws Exception {
        // Nothing is published, so the update check offers no bundle and the tab must show its
        // error view.
        final HomeMainMRNFragment home = openHomeTab();
        AppStart.idleUntil(() -> home.getErrorView().getVisibility() == View.VISIBLE);

        assertTrue(server.hits("/appupdate/mrn/checkUpdateV3") >= 1);
        // The error view is a TextView here, and it must show the Chinese load-failure text.
        assertEquals("页面加载失败", ((TextView) home.getErrorView()).getText().toString());
        assertEquals(View.GONE, home.getReactRootView().getVisibility());
    }

    private HomeMainMRNFragment openHomeTab() {
        controller = Robolectric.buildActivity(MerchantMainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://home"))).setup();
        // The home tab is expected to be the first fragment that the activity added.
        Fragment tab = controller.get().getSupportFragmentManager().getFragments().get(0);
        assertTrue(tab instanceof HomeMainMRNFragment);
        return (HomeMainMRNFragment) tab;
    }

    private static Object swap(Class<?> type, Object value) throws Exception {
        // Reads and replaces a static field named sInstance; it returns the old value so the
        // caller can restore it later.
        Field field = type.getDeclaredField("sInstance");
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }
}
