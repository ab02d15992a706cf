package com.meituan.android.mrn.engine;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.mrn.utils.BundleUtils;

import com.meituan.android.mrn.utils.FileUtil;
import com.meituan.android.mrn.utils.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The JS bundles installed on the device. A bundle is a directory with meta.json and index.js
 * (see MRNBundle.fromFile); installed bundles live under files/mrn_bundles and are read back from
 * there when the manager is made. Several versions of one bundle may be installed.
 */
public final class MRNBundleManager {

    private static final String PRESET_BUNDLE_DIR = "mrnbundle";
    private static volatile MRNBundleManager sInstance;

    private final Context context;
    private final File bundleDir;
    private final List<MRNBundle> bundles = new ArrayList<>();

    private MRNBundleManager(Context context) {
        this.context = context;
        bundleDir = new File(context.getFilesDir(), "mrn_bundles");
        init();
    }

    /** (Re)reads the bundles installed in the bundle directory; those no longer there are dropped. */
    public synchronized void init() {
        bundles.clear();
        File[] dirs = bundleDir.listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir.isDirectory()) {
                    installBundleFromFile(dir);
                }
            }
        }
    }

    public static MRNBundleManager createInstance(Context context) {
        if (sInstance == null) {
            synchronized (MRNBundleManager.class) {
                if (sInstance == null) {
                    sInstance = new MRNBundleManager(context.getApplicationContext() != null
                            ? context.getApplicationContext() : context);
                }
            }
        }
        return sInstance;
    }

    /** The manager made by createInstance, or null before that. */
    public static MRNBundleManager sharedInstance() {
        return sInstance;
    }

    /**
     * Registers the bundle in the given directory; an unreadable directory installs nothing and
     * gives null. A bundle of the same name and version replaces the one registered before.
     */
    public synchronized MRNBundle installBundleFromFile(File dir) {
        MRNBundle bundle = dir == null ? null : MRNBundle.fromFile(dir);
        if (bundle == null || TextUtils.isEmpty(bundle.name)) {
            return null;
        }
        bundles.remove(bundle);
        bundles.add(bundle);
        return bundle;
    }

    /**
     * The installed bundles are read when the manager is made, so its base and business set-up is
     * complete from then on: the runnable runs at once, on the caller's thread.
     */
    public void executeWhenBusinessInitialized(Runnable runnable) {
        runnable.run();
    }

    public void executeWhenBaseInitialized(Runnable runnable) {
        runnable.run();
    }

    public boolean hasBusinessCompleted() {
        return true;
    }

    /** The installer's name for installBundleFromFile. */
    public MRNBundle installBundleFromDirectory(File dir) {
        return installBundleFromFile(dir);
    }

    /** Locks or unlocks the installed bundle of that name and version (debug); unknown ones are left. */
    public void lockSpecifiedBundle(String name, String version, boolean lock) {
        MRNBundle bundle = getBundle(name, version);
        if (bundle != null) {
            bundle.setLocked(lock);
        }
    }

    /** Deletes an installed bundle's folder; true when it is gone. */
    public static boolean deleteBundleDir(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        File folder = new File(dir);
        FileUtil.deleteFileForce(folder);
        return !folder.exists();
    }

    /** Locks the installed bundle of that name and version (debug); false when none is installed. */
    public boolean lockSpecBundle(String name, String version) {
        MRNBundle bundle = getBundle(name, version);
        if (bundle == null) {
            return false;
        }
        bundle.setLocked(true);
        return true;
    }

    /** Uninstalls the bundle; with deleteFiles its folder goes too. */
    public void deleteBundle(MRNBundle bundle, boolean deleteFiles) {
        if (bundle == null) {
            return;
        }
        synchronized (this) {
            bundles.remove(bundle);
        }
        if (deleteFiles && !TextUtils.isEmpty(bundle.dir)) {
            FileUtil.deleteFileForce(new File(bundle.dir));
        }
    }

    /** The bundle archives the app carries in its assets (folder mrnbundle). */
    public List<String> getPresetBundleInfo() throws IOException {
        String[] names = context.getAssets().list(PRESET_BUNDLE_DIR);
        if (names == null) {
            throw new IOException("no " + PRESET_BUNDLE_DIR + " assets");
        }
        return Arrays.asList(names);
    }

    /** Whether the app carries this version of the bundle in its assets (an archive named name_version...). */
    public boolean isAssetsBundle(String name, String version) {
        try {
            for (String preset : getPresetBundleInfo()) {
                String prefix = name + "_" + version;
                if (preset.startsWith(prefix)
                        && !preset.substring(prefix.length()).matches("\\.?\\d.*")) {
                    return true;
                }
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }

    /**
     * Installs the bundle archive at the uri (a file or content uri): it is unpacked into the bundle
     * directory under its bundle folder and registered. Null when it holds no bundle.
     */
    public MRNBundle installBundleFromZipFile(Uri uri) throws IOException {
        File temp = new File(bundleDir, ".unzip_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null || !ZipUtil.unzip(in, temp)) {
                return null;
            }
            File unpacked = temp;
            File[] children = temp.listFiles();
            if (MRNBundle.fromFile(temp) == null && children != null && children.length == 1) {
                unpacked = children[0];
            }
            MRNBundle bundle = MRNBundle.fromFile(unpacked);
            if (bundle == null) {
                return null;
            }
            File target = new File(bundleDir,
                    unpacked == temp ? bundle.name + "_" + bundle.version : unpacked.getName());
            FileUtil.renameFile(unpacked, target, true);
            return installBundleFromFile(target);
        } finally {
            FileUtil.deleteFileForce(temp);
        }
    }

    /** The newest installed version of the named bundle, or null. */
    public synchronized MRNBundle getBundle(String name) {
        MRNBundle newest = null;
        for (MRNBundle bundle : bundles) {
            if (TextUtils.equals(name, bundle.name)
                    && (newest == null || compareVersion(bundle.version, newest.version) > 0)) {
                newest = bundle;
            }
        }
        return newest;
    }

    /** The highest installed version of the named bundle, or null: as getBundle(name). */
    public MRNBundle getHighestBundle(String name) {
        return getBundle(name);
    }

    public synchronized MRNBundle getBundle(String name, String version) {
        for (MRNBundle bundle : bundles) {
            if (TextUtils.equals(name, bundle.name) && TextUtils.equals(version, bundle.version)) {
                return bundle;
            }
        }
        return null;
    }

    public synchronized List<MRNBundle> getAllBundles() {
        return new ArrayList<>(bundles);
    }

    /** Compares dotted versions part by part as numbers ("1.10.0" is after "1.9.2"). */
    static int compareVersion(String a, String b) {
        return BundleUtils.compareBundleVersion(a, b);
    }
}
