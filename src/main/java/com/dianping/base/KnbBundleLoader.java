/*
 * Registers the CNB script first through CnbScriptLoader, then registers KNBExternal-bundle.js
 * from assets under "@dp/knb", so one call sets up both bundles.
 */
package com.dianping.base;

import android.content.Context;

import com.dianping.picasso.PicassoUtils;

/**
 * 用于加载CNB JS BUNDLE
 */

public class KnbBundleLoader {
    static {
        com.meituan.android.paladin.b.a("e2f4c4ac5f97c9dfb5359732eba2c3fc");
    }

    public static void loadKnbBundle(Context context, String userAgent) {
        CnbScriptLoader.loadCnbScript(context, userAgent);

        /*
        注册KNB
         */
        com.dianping.picassocontroller.JSBundleManager.registerJSBundle("@dp/knb", PicassoUtils.readAssetFile(context, "KNBExternal-bundle.js"));
    }
}
