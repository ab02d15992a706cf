package com.dianping.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.mrn.container.BaseActivity;
import com.meituan.android.mrn.engine.BundleArchive;
import com.meituan.android.mrn.engine.InstalledBundle;
import com.meituan.android.mrn.utils.FileUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** An MRN page opened by its dpmer://mrn address, as the settings screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class MerMRNBaseActivityTest {
    /**
     * The bundle name is rn_, then the address's mrn_biz, an underscore and its mrn_entry; version
     * 2.0.1 is what the first test expects the page to load.
     */
    @Rule
    public InstalledBundle bundle = new InstalledBundle("rn_gc_mp-dpmer-biz-message-center", "2.0.1", null);
    /**
     * Held in a field so tearDown can stop whichever screen a test opened, even when an assertion
     * failed first.
     */
    private ActivityController<MerMRNBaseActivity> opened;

    @After
    public void tearDown() {
        // the page's React host stops with it
        if (opened != null) {
            // Destroying the screen stops its React host, which would otherwise stay alive into
            // the next test.
            opened.pause().stop().destroy();
        }
    }

    @Test
    public void mrnAddressOpensThePageOfItsBundle() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("dpmer://mrn?mrn_biz=gc&mrn_entry=mp-dpmer-biz-message-center&mrn_component=MsgSettingList"));
        // Resolving through the package manager checks that the manifest routes the address to a
        // screen, instead of building the screen by its class alone.
        ResolveInfo screen = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull(screen);
        // Pointing the intent at the resolved component makes the build below use the same intent
        // a real launch would.
        intent.setComponent(new ComponentName(app, screen.activityInfo.name));

        opened = Robolectric.buildActivity(MerMRNBaseActivity.class, intent).setup();
        MerMRNBaseActivity activity = opened.get();

        // The mrn_component query value becomes the React main component.
        assertEquals("MsgSettingList", activity.getMainComponentName());
        assertEquals(View.VISIBLE, activity.getReactRootView().getVisibility());
        // The loaded bundle is the rule's 2.0.1, so no fetch was needed.
        assertEquals("2.0.1", activity.getMRNInstance().getBundle().version);
    }

    @Test
    public void pageRecreatedAfterRotationShowsItsPageAgain() {
        opened = Robolectric.buildActivity(MerMRNBaseActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("dpmer://mrn?mrn_biz=gc&mrn_entry=mp-dpmer-biz-message-center&mrn_component=MsgSettingList"))).setup();

        // the saved page fragment goes back into the new activity's content
        opened.recreate();

        // After recreate the new activity's root view must be attached to its window again.
        assertTrue(opened.get().getReactRootView().isAttachedToWindow());
    }

    @Test
    public void pageOpenedWithAMessageShowsIt() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("dpmer://mrn?mrn_biz=gc&mrn_entry=mp-dpmer-biz-message-center&mrn_component=MsgSettingList"));
        // The snackbar message travels as an extra beside the address and is expected as a toast
        // once setup ends.
        intent.putExtra(BaseActivity.SNACKBAR_MESSAGE, "设置已保存");

        opened = Robolectric.buildActivity(MerMRNBaseActivity.class, intent).setup();

        assertEquals("设置已保存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedInPageWithoutItsBundleFetchesItFromTheUpdateServer() throws Exception {
        String name = "rn_gc_mp-dpmer-biz-message-center";
        File installed = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mrn_bundles/" + name);
        // Deleting the installed copy under the files directory leaves the page no local bundle,
        // so it has to fetch one.
        FileUtil.deleteFileForce(installed);
        MerchantApiServer server = new MerchantApiServer().start().useAsAppMockServer();
        try {
            // The account is updated with a shop, an account id and an edper, making the merchant
            // signed in before the page opens.
            DPApplication.instance().accountService().update(new DPObject("MerchantAccount").edit()
                    .putInt("ShopId", 1001).putInt("ShopAccountId", 5001).putString("Edper", "token-msg").generate());
            // Publishes 2.2.0, newer than the rule's 2.0.1, so the loaded version shows which copy
            // the page used.
            BundleArchive.publish(server, name, "2.2.0");

            opened = Robolectric.buildActivity(MerMRNBaseActivity.class, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("dpmer://mrn?mrn_biz=gc&mrn_entry=mp-dpmer-biz-message-center&mrn_component=MsgSettingList"))).setup();
            final MerMRNBaseActivity activity = opened.get();
            // The root view becomes visible only after the fetched bundle loads, so the test idles
            // until then rather than asserting straight after setup.
            AppStart.idleUntil(() -> activity.getReactRootView().getVisibility() == View.VISIBLE);

            // At least one hit is required, as the update check may run more than once.
            assertTrue(server.hits("/appupdate/mrn/checkUpdateV3") >= 1);
            assertEquals("2.2.0", activity.getMRNInstance().getBundle().version);
            // page loaded: its root view is mounted on the instance's React host, whose native modules are registered
            AppStart.idleUntil(() -> activity.getReactRootView().getRootViewTag() != 0);
            // A registered ExceptionsManager shows that the React context and its catalyst
            // instance are up, not just that the view is visible.
            assertNotNull(activity.getMRNInstance().getReactInstanceManager().getCurrentReactContext()
                    .getCatalystInstance().getNativeModule("ExceptionsManager"));
        } finally {
            // Sign-out, server stop and bundle deletion sit in finally so a failed assertion
            // leaves no account, server or files behind.
            DPApplication.instance().accountService().logout();
            server.stop();
            FileUtil.deleteFileForce(installed);
        }
    }
}
