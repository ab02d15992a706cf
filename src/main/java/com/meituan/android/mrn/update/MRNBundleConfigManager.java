/*
 * Keeps the process-wide bundle list from update responses, saves it with Java serialization under
 * the app's files directory and answers lookups by name and by tag. updateBundleList is the only
 * writer: it stores and saves a given list, or loads the saved file when nothing is cached. It
 * then derives each bundle's tagList from its semicolon-separated tags. All public reads hold the
 * class lock and return new lists or the cached Bundle objects themselves.
 */
package com.meituan.android.mrn.update;

import android.content.Context;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.paladin.PaladinResources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MRNBundleConfigManager {

    static {
        PaladinResources.record("3764038fbb3a36781b760c92b3c32fe4");
    }

    /**
     * Null until an updateBundleList call stores or loads a list; isInit reports that state.
     */
    private static List<Bundle> sBundleList = null;

    /**
     * Path relative to Context.getFilesDir(), shared by the save and load steps.
     */
    private static final String MRN_BUNDLE_CONFIG_FILE = "mrn_60/bundle_config";

    /**
     * A non-null list, or any existing cache, wins: the cache is replaced (a null map clears it)
     * and the file is rewritten. writeToFile matters only when nothing is cached and map is null,
     * and then it loads from the file.
     */
    @WorkerThread
    public synchronized static void updateBundleList(List<Bundle> map, Context context,
                                                     boolean writeToFile) {
        if (map != null || sBundleList != null) {
            sBundleList = map;
            savedToFile(sBundleList, context);
        } else if (writeToFile) {
            sBundleList = initBundleListFromFile(context);
        }
        // Runs after every branch, so tagList is rebuilt for both given and loaded lists.
        convertBundleList(sBundleList);
    }

    /**
     * Results are ordered by tag first, then by list order, and a bundle matching several tags
     * appears once (list.contains uses Bundle.equals). Empty or null input gives an empty list,
     * never null.
     */
    public synchronized static List<Bundle> getBundleListByTag(List<String> tags) {
        List<Bundle> list = new ArrayList<>();
        if (sBundleList != null && sBundleList.size() > 0 && tags != null && tags.size() > 0) {
            for (String tag : tags) {
                for (Bundle bundle : sBundleList) {
                    if (bundle.tagList != null && bundle.tagList.contains(tag) && !list.contains(bundle)) {
                        list.add(bundle);
                    }
                }
            }
        }
        return list;
    }

    public synchronized static List<Bundle> getBundleListByTag(String tag) {
        return getBundleListByTag(Collections.singletonList(tag));
    }

    /**
     * Returns the first bundle with that name, or null.
     */
    public synchronized static Bundle getBundle(String name) {
        if(sBundleList!=null && sBundleList.size()>0 && !TextUtils.isEmpty(name)) {
            for (Bundle bundle : sBundleList) {
                if (TextUtils.equals(name, bundle.bundleName)) {
                    return bundle;
                }
            }
        }
        return null;
    }

    /**
     * Keeps the cached list's order, not the order of names.
     */
    public synchronized static List<Bundle> getBundleListByNames(List<String> names){
        List<Bundle> list = new ArrayList<>();
        if (sBundleList != null && sBundleList.size() > 0 && names != null && names.size() != 0) {
            for (Bundle bundle : sBundleList) {
                if (names.contains(bundle.bundleName)) {
                    list.add(bundle);
                }
            }
        }
        return list;
    }

    /**
     * A missing file gives null, and so does any read or cast failure, which is only printed.
     */
    private synchronized static List<Bundle> initBundleListFromFile(Context context) {
        List<Bundle> bundleList = null;
        File bundlesFile = new File(context.getFilesDir(), MRN_BUNDLE_CONFIG_FILE);
        if (bundlesFile.exists() && bundlesFile.isFile()) {

            ObjectInputStream oos = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(bundlesFile);
                oos = new ObjectInputStream(fis);
                bundleList = (List<Bundle>) oos.readObject();
                return bundleList;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing the ObjectInputStream also closes the file stream, so fis is closed
                // directly only when wrapping it failed.
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bundleList;
    }


    /**
     * Deletes and recreates the file before writing, so a failed write leaves no older list
     * behind. A null list is serialized as null and later loads back as null.
     */
    private static void savedToFile(List<Bundle> bundleList, Context context) {
        try {
            File bundleConfigFile = new File(context.getFilesDir(), MRN_BUNDLE_CONFIG_FILE);
            if (bundleConfigFile.exists()) {
                bundleConfigFile.delete();
            }

            try {
                bundleConfigFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(new FileOutputStream(bundleConfigFile));
                oos.writeObject(bundleList);
                oos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                Babel.logRT("mrn_write_bundle", e.getMessage());
            } finally {
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IndexOutOfBoundsException e){
            StringWriter stringWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(stringWriter));
            Babel.logRT("mrn_storage_asyncWriteToDisk_error", stringWriter.toString());
        }

    }

    /**
     * Empty segments are dropped: "a;;b;" gives [a, b].
     */
    private static List<String> strToList(String str) {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(str)) {
            return list;
        }
        String[] split = str.split(";");
        for (String s : split) {
            if (!TextUtils.isEmpty(s)) {
                list.add(s);
            }
        }
        return list;
    }

    private static void convertBundleList(List<Bundle> bundleList) {
        if(bundleList==null) return;
        for (Bundle bundle : bundleList) {
            // Bundles with empty tags keep whatever tagList they already had.
            if (!TextUtils.isEmpty(bundle.tags)) {
                bundle.tagList = strToList(bundle.tags);
            }
        }
    }

    public synchronized static boolean isInit() {
        return sBundleList != null;
    }
}
