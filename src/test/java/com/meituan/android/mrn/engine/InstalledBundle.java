package com.meituan.android.mrn.engine;

import android.content.pm.ApplicationInfo;

import com.facebook.soloader.SoLoader;
import com.meituan.android.aurora.AppStart;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/** Test rule: after the app's start, fresh MRN bundle and instance managers, with one bundle installed as the app installs it. */
public class InstalledBundle extends ExternalResource {
    private final String name;
    private final String meta;
    private Object savedBundles;
    private Object savedInstances;
    private File dir;

    public InstalledBundle(String name, String version, String biz) {
        this.name = name;
        this.meta = "{\"name\":\"" + name + "\",\"version\":\"" + version + "\""
                + (biz == null ? "" : ",\"biz\":\"" + biz + "\"") + "}";
    }

    @Override
    protected void before() throws Throwable {
        AppStart.settle();
        // the page's image pipeline is set up once a process, with SoLoader on the app's folders: set
        // SoLoader up on this test's app (after() undoes it)
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        info.nativeLibraryDir = new File(info.dataDir, "lib").getPath();
        withSoLoaderLock(() -> SoLoader.init(RuntimeEnvironment.getApplication(), 0));
        savedBundles = swap(MRNBundleManager.class, null);
        savedInstances = swap(MRNInstanceManager.class, null);
        dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mrn_bundles/" + name);
        dir.mkdirs();
        write(new File(dir, "meta.json"), meta);
        write(new File(dir, "index.js"), "__fbBatchedBridge;");
    }

    @Override
    protected void after() {
        try {
            swap(MRNBundleManager.class, savedBundles);
            swap(MRNInstanceManager.class, savedInstances);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        new File(dir, "meta.json").delete();
        new File(dir, "index.js").delete();
        dir.delete();
        // SoLoader was set up on this test's app folders: the next test's app has other folders, and
        // a load through the stale ones (MtGuard's, at the app's start) leaves SoLoader's lock held,
        // so that its next load waits forever on the start's background pool
        withSoLoaderLock(SoLoader::deinitForTest);
    }

    private interface SoLoaderStep {
        void run() throws Exception;
    }

    /** Runs a set-up step of SoLoader's under its lock, or skips it where an earlier load left the lock held (it would wait forever). */
    private static void withSoLoaderLock(SoLoaderStep step) {
        try {
            Field field = SoLoader.class.getDeclaredField("sSoSourcesLock");
            field.setAccessible(true);
            Lock lock = ((ReentrantReadWriteLock) field.get(null)).writeLock();
            if (lock.tryLock(1, TimeUnit.SECONDS)) {
                try {
                    step.run();
                } finally {
                    lock.unlock();
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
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
