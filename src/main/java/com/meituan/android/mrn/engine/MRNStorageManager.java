package com.meituan.android.mrn.engine;

import android.content.Context;

import com.meituan.android.mrn.common.AppContextGetter;

import com.meituan.android.mrn.utils.FileUtil;

import java.io.File;
import java.util.List;

/**
 * Where installed bundles live on the device: bundles are unpacked under files/mrn_bundles (read by
 * MRNBundleManager) and their archives downloaded to files/mrn_download.
 */
public final class MRNStorageManager {
    private static volatile MRNStorageManager sInstance;

    private MRNStorageManager() {
    }

    public static MRNStorageManager sharedInstance() {
        if (sInstance == null) {
            synchronized (MRNStorageManager.class) {
                if (sInstance == null) {
                    sInstance = new MRNStorageManager();
                }
            }
        }
        return sInstance;
    }

    /** The storage manager, with MRN's context set from the given one when MRN has none yet. */
    public static MRNStorageManager createInstance(Context context) {
        if (AppContextGetter.getContext() == null && context != null) {
            AppContextGetter.setContext(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sharedInstance();
    }

    /** Forgets the installed bundles given (their files are left to the caller). */
    public void removeBundles(List<MRNBundle> removed) {
        MRNBundleManager bundles = bundles();
        if (bundles != null && removed != null) {
            for (MRNBundle bundle : removed) {
                bundles.deleteBundle(bundle, false);
            }
        }
    }

    /** The newest installed version of the named bundle, or null. */
    public MRNBundle getBundle(String name) {
        MRNBundleManager bundles = bundles();
        return bundles == null ? null : bundles.getBundle(name);
    }

    /** The installed bundle of that name and version, or null. */
    public MRNBundle getBundle(String name, String version) {
        MRNBundleManager bundles = bundles();
        return bundles == null ? null : bundles.getBundle(name, version);
    }

    private static MRNBundleManager bundles() {
        MRNBundleManager bundles = MRNBundleManager.sharedInstance();
        if (bundles == null && AppContextGetter.getContext() != null) {
            bundles = MRNBundleManager.createInstance(AppContextGetter.getContext());
        }
        return bundles;
    }

    public File getBundleUnZipDir() {
        return dir("mrn_bundles");
    }

    public File getBundleDownloadDir() {
        return dir("mrn_download");
    }

    /**
     * Removes what no install needs: the downloaded archives, and folders of the bundle directory
     * that hold no installed bundle.
     */
    public void cleanAllGarbage() {
        FileUtil.deleteFileForce(getBundleDownloadDir());
        File[] dirs = getBundleUnZipDir().listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                if (MRNBundle.fromFile(dir) == null) {
                    FileUtil.deleteFileForce(dir);
                }
            }
        }
    }

    /**
     * Removes every installed bundle and downloaded archive (the debug panel's environment switch);
     * the bundle manager's list is emptied too, so nothing of the old environment is handed out.
     */
    public void clearAllBundles() {
        MRNBundleManager bundles = bundles();
        if (bundles != null) {
            for (MRNBundle bundle : bundles.getAllBundles()) {
                bundles.deleteBundle(bundle, true);
            }
        }
        FileUtil.deleteFileForce(getBundleUnZipDir());
        FileUtil.deleteFileForce(getBundleDownloadDir());
    }

    private static File dir(String name) {
        File dir = new File(AppContextGetter.getContext().getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }
}
