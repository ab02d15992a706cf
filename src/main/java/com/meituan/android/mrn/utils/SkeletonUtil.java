/*
 * Finds a skeleton file inside the highest installed version of a bundle and builds a full-screen
 * skeleton view from it. createSkeletonView takes the meta name and skeleton file name from an
 * MRNURL, getSkeletonFileFromBundle resolves them to a file, and isInsideDir keeps that file
 * within the bundle directory.
 */
package com.meituan.android.mrn.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.meituan.android.mrn.component.skeleton.MrnSkeletonDrawerView;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.router.MRNURL;
import com.meituan.android.paladin.b;

import java.io.File;
import java.io.IOException;

public final class SkeletonUtil {
    static {
        b.a("f1aa0933d897aa47664b5081e5146afe");
    }

    private SkeletonUtil() {
    }

    public static File getSkeletonFileFromBundle(Context context, String metaName, String skeletonFileName) {
        MRNBundleManager manager;
        try {
            // If getting the shared manager throws, a manager is built from the application
            // context instead.
            manager = MRNBundleManager.sharedInstance();
        } catch (Exception e) {
            manager = MRNBundleManager.createInstance(context.getApplicationContext());
        }
        if (manager == null) {
            return null;
        }
        MRNBundle bundle = manager.getHighestBundle(metaName);
        if (bundle == null) {
            return null;
        }
        // Only the text after the last '$' is used as the file name: "biz$home.json" becomes
        // "home.json", and "a$" becomes "a" because split drops trailing empty strings.
        if (skeletonFileName.contains("$")) {
            String[] segaments = skeletonFileName.split("\\$");
            skeletonFileName = segaments[segaments.length - 1];
        }
        File file = new File(bundle.dir + File.separator + skeletonFileName);
        // A name such as "../x" resolves outside bundle.dir and yields null even if that file
        // exists.
        if (!isInsideDir(new File(bundle.dir + File.separator), file)) {
            return null;
        }
        if (file.exists() && file.isFile()) {
            return file;
        }
        return null;
    }

    /**
     * Compares canonical paths, with a separator appended to the directory, so "/data/b1" does not
     * accept "/data/b10/x"; an IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public static MrnSkeletonDrawerView createSkeletonView(Context context, MRNURL mrnurl) {
        if (mrnurl == null) {
            return null;
        }
        String skeletonFileName = mrnurl.getSkeletonFileName();
        if (TextUtils.isEmpty(skeletonFileName)) {
            return null;
        }
        String metaName = mrnurl.getMetaName();
        if (TextUtils.isEmpty(metaName)) {
            return null;
        }
        // skeletonFile may be null; the view is still created, with the name and a null file.
        File skeletonFile = SkeletonUtil.getSkeletonFileFromBundle(context, metaName, skeletonFileName);

        MrnSkeletonDrawerView view = new MrnSkeletonDrawerView(context, skeletonFileName, skeletonFile);
        view.setBackgroundColor(Color.parseColor("#fefefe"));
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        return view;
    }
}
