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
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.mrn.engine.InstalledBundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** dpmer://home for a signed-in shop: the home tab hosts the shop's home page with its ids. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    private MerchantApiServer server;
    private ActivityController<MerchantMainActivity> controller;
    /**
     * Version 3.1.0 is the one the test later expects the page to run.
     */
    @Rule
    public InstalledBundle bundle = new InstalledBundle("rn_gc_" + MerchantMainActivity.TAB_HOME, "3.1.0", "gc");

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        // ShopAccountId 5001 and CustomerId 7001 must later appear as "5001" and "7001" in the
        // launch options.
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
        // Resets mock interception and debug mode so they do not carry over into later tests.
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void homeTabShowsTheShopsHomePage() {
        controller = Robolectric.buildActivity(MerchantMainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://home"))).setup();
        // A single idle runs the work the launch queued on the main thread; the bundle is already
        // on disk, and the checks follow right away with no polling.
        shadowOf(Looper.getMainLooper()).idle();

        // The home tab is expected to be the first fragment in the activity's support fragment
        // manager.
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
}
