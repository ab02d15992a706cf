/*
 * Debug helpers for mini apps. Three checks pass the application context from MCEnviroment to
 * MRN's Environments. createDebugBundle turns a launch intent's query parameters into an MCBundle
 * for the debug entry, and checkLoadDebugBundle decides from the intent whether that debug bundle
 * should be loaded.
 */
package com.meituan.doraemon.debug;

import android.content.Intent;
import android.net.Uri;

import com.meituan.android.mrn.debug.Environments;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.MCEnviroment;
import com.meituan.doraemon.launcher.MCBundle;

public class MCDebug {

    static {
        b.a("e9269855e5f404564bb0d1211c1a11c4");
    }

    public static boolean isAppDebug() {
        return Environments.isDebug(MCEnviroment.getAppContext());
    }

    public static boolean isAppOnline() {
        return Environments.isOnline(MCEnviroment.getAppContext());
    }

    public static boolean isDebug() {
        return Environments.isDebugState(MCEnviroment.getAppContext());
    }

    /**
     * Works with a null intent or one without data; all parameters then stay null and the fixed
     * mrn/mrn-debug/mrndebug bundle is produced.
     */
    public static MCBundle createDebugBundle(Intent intent) {
        String mrnBiz = null;
        String mrnEntry = null;
        String mrnComponent = null;
        String miniappId = null;
        if (intent != null && intent.getData() != null) {
            Uri data = intent.getData();
            miniappId = data.getQueryParameter("miniappid");
            mrnBiz = data.getQueryParameter("mrn_biz");
            mrnEntry = data.getQueryParameter("mrn_entry");
            mrnComponent = data.getQueryParameter("mc_component");
            // mc_component takes precedence; mrn_component is read only when it is absent.
            if (mrnComponent == null) {
                mrnComponent = data.getQueryParameter("mrn_component");
            }
        }

        MCBundle.BundleConfig config = new MCBundle.BundleConfig();
        // Falls back to mrn_entry when no miniappid parameter is given.
        config.miniAppId = miniappId == null ? mrnEntry : miniappId;
        config.name = "rn_mrn_mrn-debug";
        config.type = "mrn";
        config.bundleType = "1";

        MCBundle.BundleInfo bundleInfo = new MCBundle.BundleInfo();
        // Picks the bundle target: a real miniappid loads that mini app under biz "mc"; otherwise
        // a component taken from the query uses mrn_biz and mrn_entry as given, which may be null;
        // otherwise the fixed debug page is used. For example, miniappid=mrn-debug with
        // mrn_component=x goes to the second branch.
        if (miniappId != null && !"mrn-debug".equals(miniappId)) {

            bundleInfo.biz = "mc";
            bundleInfo.entry = miniappId;
            bundleInfo.component = mrnComponent;
        } else if (mrnComponent != null) {
            bundleInfo.biz = mrnBiz;
            bundleInfo.entry = mrnEntry;
            bundleInfo.component = mrnComponent;
        } else {
            bundleInfo.biz = "mrn";
            bundleInfo.entry = "mrn-debug";
            bundleInfo.component = "mrndebug";
        }

        config.bundleInfo = bundleInfo;

        MCBundle bundle = new MCBundle();
        bundle.bundleConfig = config;
        return bundle;
    }


    /**
     * True when any of five signals is present: the isdebug extra, the isdebug query parameter,
     * the mrn_debug extra, the mrn_debug query parameter, or the mrn_internal scheme. A null
     * intent gives false.
     */
    public static boolean checkLoadDebugBundle(Intent intent) {
        boolean loadBundle = intent != null && intent.getBooleanExtra("isdebug", false);

        if (!loadBundle) {
            // Android's getBooleanQueryParameter returns false for "false" or "0", ignoring case,
            // and true for any other value present, including an empty one.
            loadBundle = intent != null && intent.getData() != null && intent.getData().getBooleanQueryParameter("isdebug", false);
        }

        if (!loadBundle) {
            loadBundle = intent != null && intent.getBooleanExtra("mrn_debug", false);
        }

        if (!loadBundle) {
            loadBundle = intent != null && intent.getData() != null && intent.getData().getBooleanQueryParameter("mrn_debug", false);
        }

        if (!loadBundle) {
            loadBundle = intent != null && intent.getData() != null && "mrn_internal".equals(intent.getData().getScheme());
        }
        return loadBundle;

    }
}
