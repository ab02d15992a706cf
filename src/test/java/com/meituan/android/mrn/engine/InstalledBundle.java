/*
 * Gives each test fresh MRN bundle and instance managers and one bundle written on disk, then puts
 * back what it replaced. before() waits for the app's start, clears the static sInstance field of
 * both managers by reflection while keeping the old values, and writes meta.json and index.js
 * under the files folder's mrn_bundles/NAME. after() restores the saved singletons and deletes
 * those two files and the folder.
 */
package com.meituan.android.mrn.engine;

import com.meituan.android.aurora.AppStart;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** Test rule: after the app's start, fresh MRN bundle and instance managers, with one bundle installed as the app installs it. */
public class InstalledBundle extends ExternalResource {
    private final String name;
    private final String meta;
    private Object savedBundles;
    private Object savedInstances;
    private File dir;

    public InstalledBundle(String name, String version, String biz) {
        this.name = name;
        // The meta.json text. A null biz leaves the key out, so ("rn_gc_shop", "1.0.0", null)
        // gives {"name":"rn_gc_shop","version":"1.0.0"}.
        this.meta = "{\"name\":\"" + name + "\",\"version\":\"" + version + "\""
                + (biz == null ? "" : ",\"biz\":\"" + biz + "\"") + "}";
    }

    @Override
    protected void before() throws Throwable {
        // Waits for the app's start before the swap, so the values saved below are the ones the
        // start left.
        AppStart.settle();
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
        // File.delete only removes an empty folder, so the two files go first.
        new File(dir, "meta.json").delete();
        new File(dir, "index.js").delete();
        dir.delete();
    }

    /**
     * Sets the class's static sInstance field to value and returns its old value. It throws
     * NoSuchFieldException if the class has no such field.
     */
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
