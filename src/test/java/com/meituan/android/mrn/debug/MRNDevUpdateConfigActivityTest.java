/*
 * Installs rn_gc_home 1.2.0 through the rule, creates the bundle manager, and starts a local
 * server set as the app's mock server. The test publishes 1.3.0 on that server, taps the update
 * screen's force button, and waits until the manager reports 1.3.0. tearDown stops the server.
 */
package com.meituan.android.mrn.debug;

import static org.junit.Assert.assertEquals;

import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.mrn.R;
import com.meituan.android.mrn.engine.BundleArchive;
import com.meituan.android.mrn.engine.InstalledBundle;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The MRN update debug screen: its force button updates every installed bundle from the update server. */
@RunWith(RobolectricTestRunner.class)
public class MRNDevUpdateConfigActivityTest {
    @Rule
    public InstalledBundle bundle = new InstalledBundle("rn_gc_home", "1.2.0", "gc");
    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        // the bundle store as the app's MRN start reads it, with the rule's bundle installed
        MRNBundleManager.createInstance(RuntimeEnvironment.getApplication());
        server = new MerchantApiServer().start().useAsAppMockServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void forceButtonInstallsTheNewerPublishedVersion() throws Exception {
        // 1.3.0 is newer than the installed 1.2.0, so a forced update should install it.
        BundleArchive.publish(server, "rn_gc_home", "1.3.0");

        MRNDevUpdateConfigActivity screen = Robolectric.buildActivity(MRNDevUpdateConfigActivity.class).setup().get();
        screen.findViewById(R.id.mrn_dev_force_btn).performClick();
        // Waits until the manager reports rn_gc_home at 1.3.0. A missing bundle counts as not done
        // yet.
        AppStart.idleUntil(() -> {
            MRNBundle installed = MRNBundleManager.sharedInstance().getBundle("rn_gc_home");
            return installed != null && "1.3.0".equals(installed.version);
        });

        assertEquals("1.3.0", MRNBundleManager.sharedInstance().getBundle("rn_gc_home").version);
    }
}
