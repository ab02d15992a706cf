/*
 * Looks up the page registered for the activity that hosts a script handler; every handler here
 * treats a null result as no page and answers 1009.
 */
package com.sankuai.ehcore.bridge.knb;

import android.app.Activity;

import com.dianping.titans.js.jshandler.JsHandler;
import com.sankuai.ehcore.module.core.EHPageBase;
import com.sankuai.ehcore.module.core.EHPageRegistry;

public final class KnbHelper {

    static {
        com.meituan.android.paladin.b.a("a79c78031548418ad0fe4d0bdd12ae74");
    }

    private KnbHelper() {
    }

    public static EHPageBase resolveCore(JsHandler handler) {
        Activity activity = handler.jsHost().getActivity();
        return EHPageRegistry.getPage(activity);
    }
}
