/*
 * Drives MRN's bundle update path under Robolectric against a local MerchantApiServer that setUp
 * makes the app's mock server. Each test publishes, withdraws or breaks an entry on that server,
 * runs MerMRNInit as the app's start does, then waits with AppStart.idleUntil until the disk, the
 * bundle manager or the server's hit count shows the outcome. setUp empties the sInstance fields
 * of MRNLauncher, MRNBundleManager and MRNUpdater and records the Horn context and the
 * MRNStrategyManager providers; tearDown stops the server and puts all of them back. The private
 * fields are reached by reflection, so renaming sInstance, appContext or lastCheckAllTime breaks
 * these tests only at run time.
 */
package com.meituan.android.mrn.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dianping.base.app.MerApplication;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.init.secondary.MerMRNInit;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.FileAnswers;
import com.dianping.standin.merchantapi.MRNUpdateAnswers;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.mrn.config.IAppProvider;
import com.meituan.android.mrn.config.MRNStrategyManager;
import com.meituan.android.mrn.debug.Environments;
import com.meituan.android.mrn.engine.BundleArchive;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNDelegateBundleProvider;
import com.meituan.android.mrn.engine.MRNLauncher;
import com.meituan.hotel.android.compat.geo.GeoService;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A bundle update as the app's MRN start sets it up: the updater asks the update server for the
 * named bundle, downloads its archive and installs it into the app's bundle directory.
 */
@RunWith(RobolectricTestRunner.class)
public class MRNUpdaterTest {
    /**
     * Classes whose static sInstance field swap clears for each test; an index here matches the
     * same index in saved.
     */
    private static final Class<?>[] SINGLETONS = {MRNLauncher.class, MRNBundleManager.class, MRNUpdater.class};
    /**
     * Path of the update-check endpoint; tests count hits on it to tell when a check has reached
     * the server.
     */
    private static final String CHECK = "/appupdate/mrn/checkUpdateV3";
    /**
     * saved[i] holds what SINGLETONS[i].sInstance held before the test, so tearDown puts back that
     * same object.
     */
    private final Object[] saved = new Object[SINGLETONS.length];
    private MerchantApiServer server;
    private Object savedHornContext;
    private RawCall.Factory savedCallFactory;
    private IAppProvider savedAppProvider;
    private GeoService savedCityControl;
    private MApiService savedMApiService;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        for (int i = 0; i < SINGLETONS.length; i++) {
            // swap writes null and returns the previous value, so the original is kept while the
            // field is empty during the test.
            saved[i] = swap(SINGLETONS[i], null);
        }
        // A static field is read with a null receiver; this is the Horn context from before MRN's
        // start replaces it.
        savedHornContext = hornContext().get(null);
        MRNStrategyManager strategy = MRNStrategyManager.sharedInstance();
        savedCallFactory = strategy.getCallFactory();
        // the app's start gave MRN its providers: put them back after
        savedAppProvider = strategy.getAppProvider();
        savedCityControl = strategy.getCityControl();
        savedMApiService = strategy.getMApiService();
        // Started only after every original above is saved, so none of the saved values comes from
        // this test's server.
        server = new MerchantApiServer().start().useAsAppMockServer();
    }

    /** MRN's start sets the Horn stand-in up with this test's app: put back after. */
    private static Field hornContext() throws NoSuchFieldException {
        // getDeclaredField finds the field only if Horn itself declares it; setAccessible lets get
        // and set reach it whatever its access.
        Field field = Horn.class.getDeclaredField("appContext");
        field.setAccessible(true);
        return field;
    }

    @After
    public void tearDown() throws Exception {
        // Both interceptor flags and NV debug are forced off rather than restored, so a later test
        // starts with them off.
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        MRNStrategyManager strategy = MRNStrategyManager.sharedInstance();
        // The providers go back in the same order they were read in setUp.
        strategy.setCallFactory(savedCallFactory);
        strategy.setAppProvider(savedAppProvider);
        strategy.setCityControl(savedCityControl);
        strategy.setMApiService(savedMApiService);
        // Environments flags are reset to fixed values, not saved ones: DEBUG and APP_DEBUG false,
        // APP_ONLINE true.
        Environments.DEBUG = false;
        Environments.APP_DEBUG = false;
        Environments.APP_ONLINE = true;
        hornContext().set(null, savedHornContext);
        // Singletons are restored last, after the providers and the Horn context.
        for (int i = 0; i < SINGLETONS.length; i++) {
            swap(SINGLETONS[i], saved[i]);
        }
    }

    @Test
    public void updateSingleBundleInstallsThePublishedVersion() throws Exception {
        // zip0 is the inner archive with meta.json naming rn_gc_home 1.3.0 and an index.js; the
        // outer archive holds it as the single entry rn_gc_home.zip0.
        byte[] zip0 = BundleArchive.zip("rn_gc_home/meta.json", "{\"name\":\"rn_gc_home\",\"version\":\"1.3.0\",\"biz\":\"gc\"}",
                "rn_gc_home/index.js", "__fbBatchedBridge;");
        byte[] archive = BundleArchive.zip("rn_gc_home.zip0", zip0);
        // The first digest is of the outer archive, so the download check passes.
        MerApplication app = publishAndStart(archive, BundleArchive.md5(archive), BundleArchive.md5(zip0));

        // "installed 1.3.0" comes from unZipSuccess with the published version.
        assertEquals("installed 1.3.0", update("rn_gc_home"));
        // MRN's start checks all its bundles, and this bundle is checked (in either order)
        AppStart.idleUntil(() -> server.hits(CHECK) >= 2);
        // Installed bundles land under files/mrn_bundles/<bundle name>.
        File bundleDir = new File(app.getFilesDir(), "mrn_bundles/rn_gc_home");
        assertTrue(new File(bundleDir, "index.js").isFile());
        assertEquals("1.3.0", MRNBundleManager.sharedInstance().getBundle("rn_gc_home").version);
    }

    @Test
    public void archiveThatFailsItsMd5IsNotInstalled() throws Exception {
        byte[] zip0 = BundleArchive.zip("rn_gc_home/meta.json", "{\"name\":\"rn_gc_home\",\"version\":\"1.3.0\"}",
                "rn_gc_home/index.js", "__fbBatchedBridge;");
        byte[] archive = BundleArchive.zip("rn_gc_home.zip0", zip0);
        // zip0's digest is given where the archive's belongs, so the downloaded bytes do not match
        // it.
        publishAndStart(archive, BundleArchive.md5(zip0), BundleArchive.md5(zip0));

        // update maps unZipFail to "failed"; the mismatch is reported there, not through
        // onDownloadFail.
        assertEquals("failed", update("rn_gc_home"));
        assertNull(MRNBundleManager.sharedInstance().getBundle("rn_gc_home"));
    }

    @Test
    public void bundleFetchHearsAnUpdateCheckThatFailed() throws Exception {
        new MerMRNInit((MerApplication) RuntimeEnvironment.getApplication()).init();
        // The handler throws for every request to CHECK made after this route is set.
        server.route(CHECK, (call, state) -> {
            throw new IllegalStateException("update server down");
        });
        final AtomicReference<String> failed = new AtomicReference<>();

        // Only onFetchBundleFail records anything; a success call leaves the wait running.
        new MRNDelegateBundleProvider("rn_gc_missing", new MRNDelegateBundleProvider.OnBundleLoadFinishListener() {
            public void onFetchBundleSuc(MRNBundle bundle, boolean downloaded) {
            }

            public void onFetchBundleFail(String errorMsg) {
                failed.set(errorMsg);
            }
        }).fetchBundle(false);

        // Passes as soon as any non-null message arrives; its text is not checked.
        AppStart.idleUntil(() -> failed.get() != null);
    }

    /** Serves the archive, publishes it as rn_gc_home 1.3.0 and starts MRN as the app does. */
    private MerApplication publishAndStart(byte[] archive, String md5Archive, String md5Zip0) {
        // The published URL below is this same path on the server, so the updater downloads
        // exactly these bytes.
        server.<FileAnswers>answers(FileAnswers.class).put("/mrn/rn_gc_home_1.3.0.zip", archive);
        // The archive digest comes before the zip0 digest; callers pick both, which is how the md5
        // test breaks only the first.
        server.<MRNUpdateAnswers>answers(MRNUpdateAnswers.class).publish("rn_gc_home", "1.3.0",
                server.baseUrl() + "/mrn/rn_gc_home_1.3.0.zip", md5Archive, md5Zip0);
        MerApplication app = (MerApplication) RuntimeEnvironment.getApplication();
        // Init runs after publishing, so the start's own checks already see 1.3.0.
        new MerMRNInit(app).init();
        return app;
    }

    @Test
    public void startDeletesAVersionTheServerWithdrew() throws Exception {
        // Writes rn_gc_old 1.0.0 to disk before the start, as an earlier install would have left
        // it.
        File bundleDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mrn_bundles/rn_gc_old");
        bundleDir.mkdirs();
        write(new File(bundleDir, "meta.json"), "{\"name\":\"rn_gc_old\",\"version\":\"1.0.0\"}");
        write(new File(bundleDir, "index.js"), "__fbBatchedBridge;");
        server.<MRNUpdateAnswers>answers(MRNUpdateAnswers.class).withdraw("rn_gc_old", "1.0.0");

        new MerMRNInit((MerApplication) RuntimeEnvironment.getApplication()).init();
        // the revoke deletes the folder first, then the bundle manager forgets the version
        AppStart.idleUntil(() -> !bundleDir.exists() && MRNBundleManager.sharedInstance() != null
                && MRNBundleManager.sharedInstance().getBundle("rn_gc_old") == null);

        // The wait above also tests sharedInstance() for null because setUp cleared the manager's
        // sInstance.
        assertNull(MRNBundleManager.sharedInstance().getBundle("rn_gc_old"));
    }

    @Test
    public void foregroundChecksAllAgainOnlyOnceHalfAnHourHasPassed() throws Exception {
        new MerMRNInit((MerApplication) RuntimeEnvironment.getApplication()).init();
        // afterStart then includes the start's first full check.
        AppStart.idleUntil(() -> server.hits(CHECK) >= 1);
        final int afterStart = server.hits(CHECK);
        MRNUpdater updater = MRNUpdater.getShareInstance();

        // the last full check 29 minutes ago: back in front, nothing is checked (what the updater queued runs first)
        lastCheckAll(updater, System.currentTimeMillis() - 29 * 60 * 1000L);
        updater.onForeground();
        final CountDownLatch queued = new CountDownLatch(1);
        // The latch runs only after work the updater queued before it, so a check queued by
        // onForeground would already have begun.
        updater.post(queued::countDown);
        AppStart.idleUntil(() -> queued.getCount() == 0);
        // The half second lets a request from that queued work reach the server before hits are
        // compared.
        Thread.sleep(500);
        // 29 minutes is 1,740,000 ms, under the threshold, so the count is unchanged.
        assertEquals(afterStart, server.hits(CHECK));

        // 30 minutes is 1,800,000 ms; exactly this much counts as passed, so a full check follows.
        lastCheckAll(updater, System.currentTimeMillis() - 30 * 60 * 1000L);
        updater.onForeground();
        AppStart.idleUntil(() -> server.hits(CHECK) > afterStart);
    }

    private static void lastCheckAll(MRNUpdater updater, long time) throws Exception {
        // Writes the updater's private timestamp directly so the test need not wait real minutes.
        Field field = MRNUpdater.class.getDeclaredField("lastCheckAllTime");
        field.setAccessible(true);
        field.setLong(updater, time);
    }

    private static void write(File file, String text) throws Exception {
        // Overwrites the file with the text's UTF-8 bytes and closes the stream even if writing
        // fails.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    /** Updates the bundle and gives what its listener heard. */
    private static String update(String bundleName) throws Exception {
        // onStartDownload and onDownloadSuccess leave heard null, so the wait runs on to a final
        // outcome.
        final AtomicReference<String> heard = new AtomicReference<>();
        MRNUpdater.getShareInstance().updateSingleBundle(bundleName, true, new MRNDownloadListener() {
            public void onDownloadSuccess(String name, String version, File dir, String url, MRNUrlModel model) {
            }

            public void onStartDownload(String name, String version, String url) {
            }

            public void onDownloadFail(String name, String version, String url, MRNUrlModel model) {
                heard.set("not checked");
            }

            public void unZipFail(String name, String version, String msg) {
                heard.set("failed");
            }

            public void unZipSuccess(String name, String version, File dir) {
                heard.set("installed " + version);
            }
        });
        // Returns whichever of the three outcomes was set.
        AppStart.idleUntil(() -> heard.get() != null);
        return heard.get();
    }

    private static Object swap(Class<?> type, Object value) throws Exception {
        // Each class in SINGLETONS must declare a static sInstance, or this throws
        // NoSuchFieldException.
        Field field = type.getDeclaredField("sInstance");
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }
}
