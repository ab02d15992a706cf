/*
 * Registers the asset script cnb.js with the JS bundle manager under "@dp/cnb", with one statement
 * appended that assigns the given user agent to temp.navigator.userAgent.
 */
package com.dianping.base;

import android.content.Context;

import com.dianping.picasso.PicassoUtils;

public class CnbScriptLoader {
    static {
        com.meituan.android.paladin.b.a("9d2326fbff1eacf21c1a791e2cd4f62d");
    }

    /**
     * 加载CNB_script，并设置navigator.userAgent
     */
    public static void loadCnbScript(Context context, String userAgent) {


        // For userAgent "abc" this is temp.navigator.userAgent = 'abc'; and it goes after the file
        // text.
        String navigatorStr = "temp.navigator.userAgent = '" + userAgent + "';";

        /*
            注册CNB
         */
        com.dianping.picassocontroller.JSBundleManager.registerJSBundle("@dp/cnb", PicassoUtils.readAssetFile(context, "cnb.js") + navigatorStr);
    }
}
