/*
 * Sets up the Picasso script environment: first registers the CNB bundle with the given user
 * agent, then registers the KNBExternal-bundle.js asset under the name @dp/knb.
 */
package com.dianping.base;

import android.content.Context;

import com.dianping.picasso.PicassoUtils;
import com.dianping.picassocontroller.PicassoControllerUtils;
import com.meituan.android.paladin.b;

public class PicassoBaseUtil {
    public static void initPicasso(Context context, String userAgent) {
        PicassoCNBUtil.initPicassoCNB(context, userAgent);
        String jsExternal = PicassoUtils.readAssetFile(context, "KNBExternal-bundle.js");
        PicassoControllerUtils.registerJSBundle("@dp/knb", jsExternal);
    }

    static {
        b.a("e2f4c4ac5f97c9dfb5359732eba2c3fc");
    }
}
