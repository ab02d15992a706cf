/*
 * Exercises the debug panel's native modules, each a fresh instance taken from the panel package
 * and handed a ReactApplicationContext over the test application, plus the QR scanner activity.
 * setUp writes an rn_gc_debugged 2.0.1 bundle directory, parks the bundle manager singleton aside
 * and creates a new manager, so the directory is picked up. tearDown deletes that directory and
 * puts the parked singleton back. Tests that need a server start a local one that serves fixed
 * bytes at named paths, and stop it in finally. Results come back through MiniAppPage.Answer and
 * are read through its value, code and message.
 */
package com.meituan.android.mrn.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dianping.standin.merchantapi.FileAnswers;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.mrn.CustomCaptureActivity;
import com.meituan.android.mrn.container.MRNBaseActivity;
import com.meituan.android.mrn.debug.module.LogCollectionModule;
import com.meituan.android.mrn.debug.module.MRNBundleManagerModule;
import com.meituan.android.mrn.debug.module.MRNDevModule;
import com.meituan.android.mrn.engine.BundleArchive;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.logCollector.LogCollectorManager;
import com.meituan.android.mrn.utils.FileUtil;
import com.meituan.doraemon.sdk.process.JvmReactBridge;
import com.meituan.doraemon.sdk.process.MiniAppPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * The MRN debug panel's native modules as its package hands them to the panel page: its bundle
 * manager lists the installed bundles and deletes the one the developer picks; its dev module
 * loads a page from a dev server (the page its index.config names, in debug mode).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JvmReactBridge.JavaOnlyArguments.class)
public class MRNDebugPanelPackageTest {
    private Application app;
    private File bundleDir;
    /**
     * The manager singleton found before setUp. tearDown restores exactly this object, not the one
     * setUp created.
     */
    private Object savedBundles;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        app = RuntimeEnvironment.getApplication();
        bundleDir = new File(app.getFilesDir(), "mrn_bundles/rn_gc_debugged");
        bundleDir.mkdirs();
        // A minimal bundle: meta.json gives the name and version 2.0.1, which deleteBundle must
        // match, and index.js is a one-line script.
        write(new File(bundleDir, "meta.json"), "{\"name\":\"rn_gc_debugged\",\"version\":\"2.0.1\"}");
        write(new File(bundleDir, "index.js"), "__fbBatchedBridge;");
        // the bundle manager reads the bundle directory when it is made
        savedBundles = swap(null);
        MRNBundleManager.createInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        // Force-deletes the bundle directory even when the test already removed it, then puts the
        // earlier singleton back.
        FileUtil.deleteFileForce(bundleDir);
        swap(savedBundles);
    }

    @Test
    public void bundleManagerListsAndDeletesTheInstalledBundle() throws Exception {
        MRNBundleManagerModule bundles = module(new ReactApplicationContext(app), MRNBundleManagerModule.class);

        MiniAppPage.Answer listed = new MiniAppPage.Answer();
        bundles.getAllLocalBundles(listed);
        ReadableArray list = (ReadableArray) listed.value;
        boolean found = false;
        // Other bundles may be installed too. The |= keeps found true once any row named
        // rn_gc_debugged has been seen.
        for (int i = 0; i < list.size(); i++) {
            found |= "rn_gc_debugged".equals(list.getMap(i).getString("name"));
        }
        assertTrue(found);

        MiniAppPage.Answer missing = new MiniAppPage.Answer();
        // The name matches but version 1.0.0 does not, so the call ends with code NOT_FOUND and
        // leaves the bundle in place.
        bundles.deleteBundle("rn_gc_debugged", "1.0.0", missing);
        assertEquals("NOT_FOUND", missing.code);

        MiniAppPage.Answer deleted = new MiniAppPage.Answer();
        // The matching version 2.0.1 resolves true. After that the manager has no rn_gc_debugged
        // entry and the directory made in setUp is gone from disk.
        bundles.deleteBundle("rn_gc_debugged", "2.0.1", deleted);
        assertEquals(true, deleted.value);
        assertNull(MRNBundleManager.sharedInstance().getBundle("rn_gc_debugged"));
        assertFalse(bundleDir.exists());
    }

    @Test
    public void bundleArchivesOfTwoVersionsInstallSideBySide() throws Exception {
        MRNBundleManagerModule bundles = module(new ReactApplicationContext(app), MRNBundleManagerModule.class);
        try {
            // Both versions share the name rn_gc_sd and are installed one after the other from
            // zips in the cache directory.
            for (String version : new String[] {"1.0.0", "1.1.0"}) {
                // an archive with the bundle at its root
                File zip = new File(app.getCacheDir(), "rn_gc_sd_" + version + ".zip");
                try (FileOutputStream out = new FileOutputStream(zip)) {
                    out.write(BundleArchive.zip("meta.json", "{\"name\":\"rn_gc_sd\",\"version\":\"" + version + "\"}",
                            "index.js", "/* " + version + " */"));
                }
                MiniAppPage.Answer installed = new MiniAppPage.Answer();
                bundles.installBundleFromSdCard(Uri.fromFile(zip).toString(), installed);
                assertTrue(installed.message, installed.value != null);
            }

            // the older version still runs its own files
            MRNBundle older = MRNBundleManager.sharedInstance().getBundle("rn_gc_sd", "1.0.0");
            assertEquals("/* 1.0.0 */", new String(Files.readAllBytes(new File(older.location).toPath()), "UTF-8"));
        } finally {
            // Removes the directory of every rn_gc_sd entry the manager lists, whether or not the
            // assertions passed.
            for (MRNBundle installed : MRNBundleManager.sharedInstance().getAllBundles()) {
                if ("rn_gc_sd".equals(installed.name)) {
                    FileUtil.deleteFileForce(new File(installed.dir));
                }
            }
        }
    }

    @Test
    public void devModuleOpensThePageTheDevServerNames() throws Exception {
        MerchantApiServer devServer = new MerchantApiServer().start();
        try {
            // The dev server answers requests for /index.config with this JSON: moduleName
            // ShopPage, and initialProperties with biz gc and entry shop.
            devServer.<FileAnswers>answers(FileAnswers.class).put("/index.config", ("{\"data\":{\"moduleName\":\"ShopPage\","
                    + "\"initialProperties\":{\"mrn_biz\":\"gc\",\"mrn_entry\":\"shop\"}}}").getBytes("UTF-8"));
            Activity panel = Robolectric.setupActivity(Activity.class);
            ReactApplicationContext context = new ReactApplicationContext(app);
            // Resuming with the panel activity gives the context a current activity. The launched
            // intent is read back from that activity's shadow below.
            context.onHostResume(panel);

            MiniAppPage.Answer answer = new MiniAppPage.Answer();
            // The container argument is null and the URL is the server's base URL. The extra map's
            // shopId 1001 should reach the launched URI as a query parameter.
            module(context, MRNDevModule.class).jumpByUrlWithGivenContainer(null, devServer.baseUrl(), JavaOnlyMap.of("shopId", "1001"), answer);
            // Runs main-looper work the module posted, before the answer and the started intent
            // are checked.
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(answer.message, answer.value != null);
            // The expected launch is MRNBaseActivity with a data URI whose mrn_biz comes from
            // initialProperties and mrn_component from moduleName. Its shopId comes from the extra
            // map, and mrn_debug is set to true.
            Intent started = shadowOf(panel).getNextStartedActivity();
            assertEquals(MRNBaseActivity.class.getName(), started.getComponent().getClassName());
            Uri page = started.getData();
            assertEquals("gc", page.getQueryParameter("mrn_biz"));
            assertEquals("ShopPage", page.getQueryParameter("mrn_component"));
            assertEquals("1001", page.getQueryParameter("shopId"));
            assertEquals("true", page.getQueryParameter("mrn_debug"));
            // the container (its manifest entry) opens on that page
            ActivityController<MRNBaseActivity> opened = Robolectric.buildActivity(MRNBaseActivity.class, started).setup();
            assertEquals("ShopPage", opened.get().getMRNDelegate().getComponentName());
            // Tears the container down so it does not outlive the test.
            opened.pause().stop().destroy();
        } finally {
            devServer.stop();
        }
    }

    @Test
    public void logCollectionZipsTheCompileLogsTheDevServerHands() throws Exception {
        MerchantApiServer devServer = new MerchantApiServer().start();
        // Saved so that finally can restore the default host, which this test points at the local
        // server.
        String savedHost = BundleDebugServerHostManager.INSTANCE.getDefaultDebugHost();
        File zip = null;
        try {
            ByteArrayOutputStream logs = new ByteArrayOutputStream();
            // An in-memory zip with a single bundle-build.log entry, served as the compiler-logs
            // download.
            try (ZipOutputStream out = new ZipOutputStream(logs)) {
                out.putNextEntry(new ZipEntry("bundle-build.log"));
                out.write("rn_gc_shop built".getBytes("UTF-8"));
            }
            devServer.<FileAnswers>answers(FileAnswers.class).put("/download/compiler-logs", logs.toByteArray());
            // getAuthority keeps only the host and port of the base URL, with no scheme or path.
            BundleDebugServerHostManager.INSTANCE.setDefaultDebugHost(Uri.parse(devServer.baseUrl()).getAuthority());
            Activity panel = Robolectric.setupActivity(Activity.class);
            ReactApplicationContext context = new ReactApplicationContext(app);
            context.onHostResume(panel);
            LogCollectionModule collection = module(context, LogCollectionModule.class);

            MiniAppPage.Answer started = new MiniAppPage.Answer();
            // Starts with compiler-env set to an empty map. The start answer must be true before
            // stop is called.
            collection.start(JavaOnlyMap.of("compiler-env", JavaOnlyMap.of()), started);
            assertEquals(true, started.value);
            MiniAppPage.Answer stopped = new MiniAppPage.Answer();
            collection.stop(stopped);

            assertTrue(stopped.message, stopped.value != null);
            // Stop resolves with a file path to the collection's zip.
            zip = new File((String) stopped.value);
            try (ZipFile entries = new ZipFile(zip)) {
                // the downloaded zip is unpacked into the collection's own
                ZipEntry entry = entries.getEntry("bundle-build.log");
                assertTrue(entries.size() + " entries", entry != null);
                assertEquals("rn_gc_shop built", new String(entries.getInputStream(entry).readAllBytes(), "UTF-8"));
                // The download must not also be kept as a nested compiler-logs.zip entry.
                assertNull(entries.getEntry("compiler-logs.zip"));
            }
        } finally {
            // Runs even when an assertion failed between start and stop, so the collector manager
            // singleton is not left running.
            LogCollectorManager.INSTANCE.stop();
            BundleDebugServerHostManager.INSTANCE.setDefaultDebugHost(savedHost);
            devServer.stop();
            // zip stays null when the test failed before stop answered.
            if (zip != null) {
                FileUtil.deleteFileForce(zip);
            }
        }
    }

    @Test
    public void scannerHandsBackOnlyAnAddressOfAnAllowedScheme() {
        ActivityController<CustomCaptureActivity> controller = Robolectric.buildActivity(CustomCaptureActivity.class).setup();
        CustomCaptureActivity scanner = controller.get();

        scanner.onDecoded(new Result("dpmer://mrn?mrn_biz=gc", null, null, BarcodeFormat.QR_CODE));
        assertFalse(scanner.isFinishing());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        // dismissing the error resumes scanning
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Advances the main looper 20 ms so that work posted with a short delay after the button
        // click has run before the next decode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));

        // An https address is accepted: the scanner finishes with RESULT_OK and puts the address
        // in the result_url extra.
        scanner.onDecoded(new Result("https://m.example.com/page", null, null, BarcodeFormat.QR_CODE));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("https://m.example.com/page", shadowOf(scanner).getResultIntent().getStringExtra("result_url"));
        controller.destroy();
    }

    /** The panel package's module of that type, as the panel page's React context gets it. */
    private static <T> T module(ReactApplicationContext context, Class<T> type) {
        // Takes only the first ReactPackage from a new panel package and builds its modules anew
        // on every call. The first module that is an instance of type is returned, so a subclass
        // also matches.
        for (NativeModule module : new MRNDebugPanelPackage().getReactPackage().get(0).createNativeModules(context)) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in the panel package");
    }

    /**
     * Writes text as UTF-8, replacing any content the file already had.
     */
    private static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    /**
     * Reads and replaces the manager's private static sInstance by reflection, and returns the
     * value it held so callers can restore it later.
     */
    private static Object swap(Object value) throws Exception {
        Field field = MRNBundleManager.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }
}
