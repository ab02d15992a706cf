/*
 * Drag-refresh container that inherits everything from MRNModuleViewContainerWrapperView; the
 * drag-refresh manager creates it as its own separate type.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer

import com.facebook.react.bridge.ReactContext
import com.meituan.android.paladin.b

class MRNModuleDragRefreshViewContainerWrapperView(reactContext: ReactContext) : MRNModuleViewContainerWrapperView(reactContext) {

    companion object {
        init {
            b.a("dcb0a287cd0a866f63e96d21c03f2136")
        }
    }

}
