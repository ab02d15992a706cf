/*
 * Page-background container that inherits all behavior from MRNModuleViewContainerWrapperView; it
 * exists as its own type for its manager to create.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer

import com.facebook.react.bridge.ReactContext
import com.meituan.android.paladin.b

class MRNModulePageBackgroundViewContainerWrapperView(reactContext: ReactContext) : MRNModuleViewContainerWrapperView(reactContext) {

    companion object {
        init {
            b.a("1e4690ac327d52f9b578a2fd362213fe")
        }
    }

}
