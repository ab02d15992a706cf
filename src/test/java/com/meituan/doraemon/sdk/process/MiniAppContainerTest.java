/*
 * Drives the entry activity MCTransferUI and the container page it forwards to under Robolectric,
 * with the bundle update server mocked. The tests cover install and run, oversized payloads passed
 * through shared storage, errors, process-pool routing, Horn-driven process mode, and account
 * sign-in and sign-out. setUp gives each test fresh MRN engine singletons and re-makes the account
 * bridge for this start, remembering the process manager's event handlers. tearDown signs out,
 * restores the bridge, drops handlers added since setUp, and resets the process switch and pool.
 * Process-mode tests must call restartProcessSwitch after forcing a mode, because the switch is
 * read once per process.
 */
package com.meituan.doraemon.sdk.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNInstanceManager;
import com.meituan.android.mrn.utils.FileUtil;
import com.meituan.doraemon.api.basic.MiniAppEviroment;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.meituan.doraemon.api.storage.cache.MCCacheManager;
import com.meituan.doraemon.sdk.ab.MCHorn;
import com.meituan.doraemon.sdk.ab.MCProcessHorn;
import com.meituan.doraemon.sdk.container.MCMiniAppEnvManager;
import com.meituan.doraemon.sdk.container.mrn.MCCommonFragment;
import com.meituan.doraemon.sdk.process.ipc.IIPCEventHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSharedMemory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * dpmer://doraemon?miniappid=: the mini-app's entry forwards to the container page, which installs
 * the mini-app's bundle through the bundle update server and runs it in its engine page, on the
 * component the entry names, with the entry's parameters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JvmReactBridge.JavaOnlyArguments.class)
public class MiniAppContainerTest {
    private MerchantApiServer server;
    private MiniAppPage page;
    private Object savedBundles;
    private Object savedInstances;
    private Object savedBridge;
    private List<IIPCEventHandler> savedHandlers;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        savedBundles = MiniAppPage.swap(MRNBundleManager.class, null);
        savedInstances = MiniAppPage.swap(MRNInstanceManager.class, null);
        server = new MerchantApiServer().start().useAsAppMockServer();
        // the SDK's account bridge is made once a process and listens to that start's account
        // service: each test's app is a new start, so the bridge is made again for it
        savedBridge = bridge().get(null);
        // The handlers are copied before the bridge is cleared and rebuilt, so anything the
        // rebuild registers is dropped in tearDown.
        savedHandlers = new ArrayList<>(MCProcessManager.getInstance().getEventHandlers());
        bridge().set(null, null);
        // Asked for after the field is nulled, so the bridge is made again for this test's app.
        MCEnviroment.getAccountProvider();
    }

    @After
    public void tearDown() throws Exception {
        if (page != null) {
            page.close();
        }
        // Signs out so that an account set by a sign-in test does not carry over.
        DPApplication.instance().accountService().logout();
        bridge().set(null, savedBridge);
        MCProcessManager.getInstance().getEventHandlers().retainAll(savedHandlers);
        server.stop();
        // Resets the forced process mode, then the cached switch and pool, so the next test's
        // start reads the switch afresh.
        MCEnviroment.forceProcessMode(-1);
        restartProcessSwitch();
        // Deletes the installed bundle so the next install starts from an empty directory.
        FileUtil.deleteFileForce(new File(RuntimeEnvironment.getApplication().getFilesDir(), "mrn_bundles/rn_mc_dpmer-tra-dealcheck"));
        MiniAppPage.swap(MRNBundleManager.class, savedBundles);
        MiniAppPage.swap(MRNInstanceManager.class, savedInstances);
    }

    @Test
    public void entryOpensTheContainerWhichInstallsAndRunsTheMiniApp() throws Exception {
        MiniAppPage.publish(server, "dpmer-tra-dealcheck", "1.2.0");
        // as the coupon check opens it for a deal that needs a booking time (ConsumeReceiptUtil)
        page = MiniAppPage.open("dpmer://doraemon?miniappid=dpmer-tra-dealcheck&mc_component=ReserveCheckPage"
                + "&serialno=123456789012&verifytype=1");
        // Without a forced process mode, the entry forwards to the MCMiniAppUI container.
        assertEquals(MCMiniAppBaseUI.MCMiniAppUI.class.getName(), page.forwarded.getComponent().getClassName());

        // The environment is registered for the activity once the install has finished and the
        // mini-app is set up.
        AppStart.idleUntil(() -> MCMiniAppEnvManager.instance().get(page.controller.get()) != null);
        MiniAppEviroment env = MCMiniAppEnvManager.instance().get(page.controller.get());
        assertEquals("dpmer-tra-dealcheck", env.getMiniAppId());
        assertEquals("1.2.0", env.getMiniAppVersion());
        // Exactly one update check: the install asked the server once.
        assertEquals(1, server.hits("/appupdate/mrn/checkUpdateV3"));
        // The engine fragment is found by its tag, mcfragment; its bundle name is rn_mc_ plus the
        // mini-app id, and the entry's query parameters become its launch options.
        MCCommonFragment engine = (MCCommonFragment) ((FragmentActivity) page.controller.get())
                .getSupportFragmentManager().findFragmentByTag("mcfragment");
        assertEquals("rn_mc_dpmer-tra-dealcheck", engine.getJSBundleName());
        assertEquals("ReserveCheckPage", engine.getMainComponentName());
        assertEquals("123456789012", engine.getLaunchOptions().getString("serialno"));
    }

    @Test
    public void oversizedEntryTravelsThroughSharedStorageAndArrivesWhole() throws Exception {
        MiniAppPage.publish(server, "dpmer-tra-dealcheck", "1.2.0");
        // 600 × 1024 = 614,400 characters, about 1.2 MB as UTF-16 in a parcel, which is above
        // Android's 1 MB binder transaction buffer.
        char[] orders = new char[600 * 1024];
        Arrays.fill(orders, '单');
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://doraemon?miniappid=dpmer-tra-dealcheck"
                + "&mc_component=ReserveCheckPage&serialno=123456789012"));
        open.putExtra("orders", new String(orders));
        Activity transfer = Robolectric.buildActivity(MCTransferUI.class, open).setup().get();

        // what the entry hands on is the mini-app's id and a key to the rest
        Intent forwarded = shadowOf(transfer).getNextStartedActivity();
        // The payload and the query's serialno leave the intent; only a shared-data key goes
        // along.
        assertTrue(forwarded.hasExtra("MCShareDataKey"));
        assertNull(forwarded.getStringExtra("orders"));
        assertNull(forwarded.getData().getQueryParameter("serialno"));

        // Building the forwarded page class with the forwarded intent lets that page restore the
        // payload.
        ActivityController<? extends Activity> container = Robolectric.buildActivity(
                Class.forName(forwarded.getComponent().getClassName()).asSubclass(Activity.class), forwarded).setup();
        try {
            Intent arrived = container.get().getIntent();
            // The restored intent carries the full string and the serialno again, and the key is
            // removed.
            assertEquals(orders.length, arrived.getStringExtra("orders").length());
            assertEquals("123456789012", arrived.getData().getQueryParameter("serialno"));
            assertFalse(arrived.hasExtra("MCShareDataKey"));
        } finally {
            // This container is not held by a MiniAppPage, so the test destroys it itself.
            container.pause().stop().destroy();
        }
    }

    @Test
    public void oversizedEntryInMultiProcessModeWithoutSharedMemoryTravelsWhole() throws Exception {
        // Forces process mode 2, as the multi-process tests do; the switch must then be re-read
        // for the mode to apply.
        MCEnviroment.forceProcessMode(2);
        restartProcessSwitch();
        char[] orders = new char[600 * 1024];
        Arrays.fill(orders, '单');
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://doraemon?miniappid=shopcard&serialno=123456789012"));
        open.putExtra("orders", new String(orders));
        // the device cannot give the payload a shared memory file
        ShadowSharedMemory.setCreateShouldThrow(new ErrnoException("ashmem_create_region", OsConstants.ENOMEM));
        try {
            Intent forwarded = shadowOf(Robolectric.buildActivity(MCTransferUI.class, open).setup().get()).getNextStartedActivity();
            // With no shared memory, the payload stays in the forwarded intent itself at full
            // length, and the query is kept.
            assertEquals(orders.length, forwarded.getStringExtra("orders").length());
            assertEquals("123456789012", forwarded.getData().getQueryParameter("serialno"));
        } finally {
            // Reset in finally so that later tests can create shared memory again.
            ShadowSharedMemory.setCreateShouldThrow(null);
        }
    }

    @Test
    public void miniAppTheServerDoesNotOfferShowsTheError() throws Exception {
        // shopcard is never published, so the update check offers nothing for it.
        page = MiniAppPage.open("dpmer://doraemon?miniappid=shopcard");
        final Activity container = page.controller.get();
        // Waits for the error view to exist and be shown, not merely to be inflated.
        AppStart.idleUntil(() -> container.findViewById(R.id.error_info) != null
                && container.findViewById(R.id.error_info).isShown());

        assertEquals("不好意思，出错了...", ((TextView) container.findViewById(R.id.error_info)).getText().toString());
        assertEquals(1, server.hits("/appupdate/mrn/checkUpdateV3"));
        // No environment is registered for a mini-app that failed to install.
        assertNull(MCMiniAppEnvManager.instance().get(container));
    }

    @Test
    public void multiProcessModeSendsTheMiniAppToAPoolProcess() throws Exception {
        // the debug panel's process switch (MCDebugModule.setProcessMode), read at the next start
        MCEnviroment.forceProcessMode(2);
        restartProcessSwitch();

        // A mini-app goes to a pool page other than MCMiniAppUI; opening it again reuses the same
        // page, and a different mini-app gets a different page.
        String first = forwardedPage("dpmer://doraemon?miniappid=shopcard");
        assertNotEquals(MCMiniAppBaseUI.MCMiniAppUI.class.getName(), first);
        assertEquals(first, forwardedPage("dpmer://doraemon?miniappid=shopcard"));
        assertNotEquals(first, forwardedPage("dpmer://doraemon?miniappid=tablemap"));
    }

    @Test
    public void hornConfigForThisAppTurnsMultiProcessOnAtTheNextStart() throws Exception {
        // Horn keeps its first context; nulling it lets init take this test's application, and the
        // finally block puts the saved one back.
        Field hornContext = Horn.class.getDeclaredField("appContext");
        hornContext.setAccessible(true);
        Object savedHorn = hornContext.get(null);
        SharedPreferences hornCache = RuntimeEnvironment.getApplication().getSharedPreferences("horn_cache", Context.MODE_PRIVATE);
        try {
            // the remote config (Horn key doraemon_mulprocess) as the app's start registers it (MCHorn.init)
            hornContext.set(null, null);
            // Two entries: only the one named dpmerchant_android turns multi-process on, so the
            // app must pick its own entry.
            hornCache.edit().putString("doraemon_mulprocess", "{\"datas\":[{\"name\":\"other_app\",\"mulprocess\":false},"
                    + "{\"name\":\"dpmerchant_android\",\"mulprocess\":true}]}").commit();
            MCHorn.getInstance().init(RuntimeEnvironment.getApplication());
            // init applies the config asynchronously; the stored mulprocess value reads 2 once it
            // has.
            AppStart.idleUntil(() -> MCCacheManager.getDefaultInstance().getStorage("mulprocess", 1) == 2);

            // The new value takes effect only after the switch is re-read.
            restartProcessSwitch();
            assertNotEquals(MCMiniAppBaseUI.MCMiniAppUI.class.getName(), forwardedPage("dpmer://doraemon?miniappid=shopcard"));
        } finally {
            // Clears the cache key, the stored mode and Horn's context so that later tests start
            // without this config.
            hornCache.edit().remove("doraemon_mulprocess").commit();
            MCCacheManager.getDefaultInstance().removeStorage("mulprocess");
            hornContext.set(null, savedHorn);
        }
    }

    private static Field bridge() throws Exception {
        // The bridge is a nested class reached by name; instance is its static singleton field.
        Field field = Class.forName("com.dianping.init.DoraemonInit$DoraemonAccountProvider").getDeclaredField("instance");
        field.setAccessible(true);
        return field;
    }

    /** The page MCTransferUI forwards the entry to. */
    private static String forwardedPage(String url) {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Activity transfer = Robolectric.buildActivity(MCTransferUI.class, open).setup().get();
        // The intent MCTransferUI started is read from its shadow, and only the target class name
        // is returned.
        return shadowOf(transfer).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * The process-mode switch is read once a process: a new start reads it again, and its process
     * pool has no mini-app bound yet (an earlier test's bindings stay in the pool of this process).
     */
    private static void restartProcessSwitch() throws Exception {
        Field instance = MCProcessHorn.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the static instance makes the next access build a new MCProcessHorn, which reads
        // the switch again.
        instance.set(null, null);
        // quit is private, so it is called reflectively on the pool singleton to empty its
        // bindings.
        Method quit = MCProcessPool.class.getDeclaredMethod("quit");
        quit.setAccessible(true);
        quit.invoke(MCProcessPool.getInstance());
    }

    @Test
    public void signingOutClosesTheOpenMiniAppPage() throws Exception {
        MiniAppPage.publish(server, "dpmer-tra-dealcheck", "1.2.0");
        // Signing in with a merchant account before opening gives the page a session to end.
        DPApplication.instance().accountService().update(new DPObject("MerchantAccount").edit()
                .putInt("ShopId", 1001).putInt("ShopAccountId", 5001).putString("Edper", "token-mc").generate());
        page = MiniAppPage.open("dpmer://doraemon?miniappid=dpmer-tra-dealcheck&mc_component=ReserveCheckPage");
        final Activity container = page.controller.get();
        AppStart.idleUntil(() -> MCMiniAppEnvManager.instance().get(container) != null);

        DPApplication.instance().accountService().logout();
        // Logging out must finish the container; the test only waits for isFinishing.
        AppStart.idleUntil(container::isFinishing);
    }

    @Test
    public void signingInReloadsTheOpenMiniAppPage() throws Exception {
        MiniAppPage.publish(server, "dpmer-tra-dealcheck", "1.2.0");
        page = MiniAppPage.open("dpmer://doraemon?miniappid=dpmer-tra-dealcheck&mc_component=ReserveCheckPage");
        final FragmentActivity container = (FragmentActivity) page.controller.get();
        AppStart.idleUntil(() -> container.getSupportFragmentManager().findFragmentByTag("mcfragment") != null);
        // The fragment from before sign-in, compared below by identity.
        final Object before = container.getSupportFragmentManager().findFragmentByTag("mcfragment");

        DPApplication.instance().accountService().update(new DPObject("MerchantAccount").edit()
                .putInt("ShopId", 1001).putInt("ShopAccountId", 5001).putString("Edper", "token-mc").generate());
        // The reload counts as done once a different mcfragment instance has replaced the old one,
        // while the activity stays open.
        AppStart.idleUntil(() -> container.getSupportFragmentManager().findFragmentByTag("mcfragment") != null
                && container.getSupportFragmentManager().findFragmentByTag("mcfragment") != before);
        assertFalse(container.isFinishing());
    }

    @Test
    public void entryWithoutAMiniAppIdOpensNothing() throws Exception {
        // With no miniappid the entry starts nothing, so open returns a page whose fields are
        // null.
        page = MiniAppPage.open("dpmer://doraemon?from=home");
        assertNull(page.forwarded);
    }
}
