package com.meituan.android.mrn.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.meituan.android.mrn.config.MRNErrorType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * The MRN engine's entry for business code.
 */
public final class MRNManager {

    private static final String TAG = "MRNManager";

    private MRNManager() {
    }

    /**
     * Gets the named bundle ready ahead of its page: the bundle manager reads the installed bundles
     * (once per process) and the bundle is looked up among them. Running its JS ahead needs the
     * React Native engine, which this build does not carry; a bundle that is not installed is only
     * logged.
     */
    public static void preLoadJsBundle(Context context, String bundleName) {
        if (context == null || TextUtils.isEmpty(bundleName)) {
            return;
        }
        MRNBundle bundle = MRNBundleManager.createInstance(context).getBundle(bundleName);
        if (bundle == null) {
            Log.i(TAG, "preload: bundle " + bundleName + " is not installed");
        }
    }

    /**
     * Whether a version of the named bundle newer than the one its running instance loaded is
     * installed (MRN's update check installs what the server offers); false while no instance runs it.
     */
    public static boolean checkHasNewVersion(String bundleName) {
        MRNBundleManager bundles = MRNBundleManager.sharedInstance();
        MRNInstanceManager instances = MRNInstanceManager.getInstance();
        MRNBundle newest = bundles == null ? null : bundles.getBundle(bundleName);
        if (newest == null || instances == null) {
            return false;
        }
        for (MRNInstance instance : instances.getAllInstances()) {
            MRNBundle running = instance.getBundle();
            if (running != null && TextUtils.equals(bundleName, running.name)
                    && MRNBundleManager.compareVersion(newest.version, running.version) > 0) {
                return true;
            }
        }
        return false;
    }

    /** The meta.json of the newest installed version of the named bundle, or null. */
    public static JSONObject getMetaByBundleName(String bundleName) {
        MRNBundle bundle = MRNStorageManager.sharedInstance().getBundle(bundleName);
        if (bundle == null || TextUtils.isEmpty(bundle.metaInfo)) {
            return null;
        }
        try {
            return new JSONObject(bundle.metaInfo);
        } catch (JSONException e) {
            Log.w(TAG, "meta of " + bundleName + " does not parse", e);
            return null;
        }
    }

    /**
     * Loads the named bundle's JS on its instance ahead of its page. A bundle that is not installed
     * fails with ERROR_JS_LOAD; an installed one whose JS engine cannot start with
     * ERROR_CREATE_INSTANCE.
     */
    public static void preLoadJsBundle(Context context, String bundleName, MRNPreRenderUtil.IMRNPreLoadCallback callback) {
        MRNInstance instance = context == null ? null : MRNInstanceManager.createInstance(context).getMRNInstance(bundleName);
        MRNErrorType error = null;
        if (instance == null || instance.getBundle() == null) {
            error = MRNErrorType.ERROR_JS_LOAD;
        } else if (!instance.runJsBundle(bundleName)) {
            error = MRNErrorType.ERROR_CREATE_INSTANCE;
        }
        if (callback == null) {
            return;
        }
        if (error == null) {
            callback.onPreLoadSuccess();
        } else {
            callback.onPreLoadError(error);
        }
    }

    /** As preLoadJsBundle(context, bundleName, callback): the packages would go to the JS instance. */
    public static void preLoadJsBundle(Context context, String bundleName, List<ReactPackage> packages,
                                       MRNPreRenderUtil.IMRNPreLoadCallback callback) {
        preLoadJsBundle(context, bundleName, callback);
    }

    /**
     * Loads the bundle and renders its component ahead of the page, into the given root view (or a
     * new one), with these launch options. Without a JS engine only the bundle load runs, with the
     * outcome preLoadJsBundle gives.
     */
    public static void preLoadJsBundleDeep(Context context, String bundleName, List<ReactPackage> packages,
                                           ReactRootView rootView, String componentName, Bundle launchOptions,
                                           MRNPreRenderUtil.IMRNPreLoadCallback callback) {
        preLoadJsBundle(context, bundleName, callback);
    }

    /** Warms up each named bundle ahead of its page, as preLoadJsBundle(context, bundleName) does. */
    public static void warmUpByBundleName(Context context, String[] bundleNames) {
        for (String bundleName : bundleNames) {
            preLoadJsBundle(context, bundleName);
        }
    }

    /** Warms up the installed bundles whose meta.json lists one of these tags under "tags". */
    public static void warmUpByTag(Context context, String[] tags) {
        List<String> wanted = Arrays.asList(tags);
        for (MRNBundle bundle : MRNBundleManager.createInstance(context).getAllBundles()) {
            JSONObject meta = getMetaByBundleName(bundle.name);
            JSONArray bundleTags = meta == null ? null : meta.optJSONArray("tags");
            for (int i = 0; bundleTags != null && i < bundleTags.length(); i++) {
                if (wanted.contains(bundleTags.optString(i))) {
                    preLoadJsBundle(context, bundle.name);
                    break;
                }
            }
        }
    }
}
