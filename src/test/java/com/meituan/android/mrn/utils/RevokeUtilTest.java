/*
 * Checks that MRN's launch removes an installed bundle version listed under the Horn key for the
 * running app version. setUp clears the three MRN singletons, sets Horn's static appContext to the
 * Robolectric application and writes rn_gc_old 1.0.0 under files/mrn_bundles. The test seeds the
 * horn_cache preferences with the revoke entry, calls MTReactLauncher.init, waits for the folder
 * to disappear and checks the bundle manager no longer knows the bundle. tearDown clears that
 * cache, deletes the folder if it is still there, and puts back the Horn context and the
 * singletons.
 */
package com.meituan.android.mrn.utils;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.meituan.android.aurora.AppStart;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNLauncher;
import com.meituan.android.mrn.engine.MTReactLauncher;
import com.meituan.android.mrn.update.MRNUpdater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * MRN's launch, as the app's start runs it, listens to the Horn key "mrn_package_revoke_android"
 * and removes the installed bundle versions it lists for this app version.
 */
@RunWith(RobolectricTestRunner.class)
public class RevokeUtilTest {
    /**
     * Each class here must declare a static sInstance; swap clears it before and restores it after
     * each test.
     */
    private static final Class<?>[] SINGLETONS = {MRNLauncher.class, MRNBundleManager.class, MRNUpdater.class};
    private final Object[] saved = new Object[SINGLETONS.length];
    private Object savedHornContext;
    private Application app;
    private File bundleDir;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < SINGLETONS.length; i++) {
            saved[i] = swap(SINGLETONS[i], null);
        }
        savedHornContext = hornContext().get(null);
        // Horn gets the test application, whose horn_cache preferences the test seeds.
        hornContext().set(null, app);
        bundleDir = new File(app.getFilesDir(), "mrn_bundles/rn_gc_old");
        bundleDir.mkdirs();
        // Name and version match the revoke entry exactly; these two files make the folder a
        // complete installed bundle.
        write(new File(bundleDir, "meta.json"), "{\"name\":\"rn_gc_old\",\"version\":\"1.0.0\"}");
        write(new File(bundleDir, "index.js"), "__fbBatchedBridge;");
    }

    @After
    public void tearDown() throws Exception {
        // commit writes synchronously, so the cache is empty before the next test.
        app.getSharedPreferences("horn_cache", Context.MODE_PRIVATE).edit().clear().commit();
        // Removes the folder when the launch did not, for example after a failed wait.
        FileUtil.deleteFileForce(bundleDir);
        hornContext().set(null, savedHornContext);
        for (int i = 0; i < SINGLETONS.length; i++) {
            swap(SINGLETONS[i], saved[i]);
        }
    }

    @Test
    public void launchRemovesTheVersionHornRevokesForThisAppVersion() throws Exception {
        String appVersion = AppProvider.instance().getVersionName();
        // appVersions holds only the running version name; commit makes the entry readable before
        // init.
        app.getSharedPreferences("horn_cache", Context.MODE_PRIVATE).edit().putString("mrn_package_revoke_android",
                "{\"bundles\":[{\"name\":\"rn_gc_old\",\"version\":\"1.0.0\",\"appVersions\":[\"" + appVersion + "\"]}]}").commit();

        // Init runs only after the cache is seeded.
        MTReactLauncher.init(app);
        AppStart.idleUntil(() -> !bundleDir.exists());

        // An empty version name would make the entry's one appVersion empty too.
        assertTrue(appVersion.length() > 0);
        assertNull(MRNBundleManager.sharedInstance().getBundle("rn_gc_old"));
    }

    private static Field hornContext() throws NoSuchFieldException {
        Field field = Horn.class.getDeclaredField("appContext");
        field.setAccessible(true);
        return field;
    }

    private static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    private static Object swap(Class<?> type, Object value) throws Exception {
        Field field = type.getDeclaredField("sInstance");
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }
}
