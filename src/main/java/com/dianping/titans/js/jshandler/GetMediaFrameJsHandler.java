/*
 * Routes the JavaScript call to the shared performer dispatch in CommonJSBPerformerJsHandler,
 * selecting performer id 23.
 */
package com.dianping.titans.js.jshandler;

import com.dianping.titans.js.CommonJSBPerformerJsHandler;
import com.meituan.android.paladin.PaladinResources;

public class GetMediaFrameJsHandler extends CommonJSBPerformerJsHandler {

    static {
        PaladinResources.register("5d15fdf3965400c120628e9675babdff");
    }

    @Override
    protected int getPerformerId() {
        return 23;
    }
}
