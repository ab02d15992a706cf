/*
 * Registers the cnb.js asset as the @dp/cnb bundle, with a line appended that sets
 * temp.navigator.userAgent to the given string; that assignment therefore runs after the asset's
 * own code.
 */
package com.dianping.base;

import android.content.Context;

import com.dianping.picasso.PicassoUtils;
import com.dianping.picassocontroller.PicassoControllerUtils;
import com.meituan.android.paladin.b;

public class PicassoCNBUtil {

    //初始化CNB library，设置userAgent
    public static void initPicassoCNB(Context context, String useAgent) {
        String cnbUAJs = "temp.navigator.userAgent = '" + useAgent + "';";
        String cnbContent = PicassoUtils.readAssetFile(context, "cnb.js");
        PicassoControllerUtils.registerJSBundle("@dp/cnb", cnbContent + cnbUAJs);
    }

    static {
        b.a("9d2326fbff1eacf21c1a791e2cd4f62d");
    }
}
