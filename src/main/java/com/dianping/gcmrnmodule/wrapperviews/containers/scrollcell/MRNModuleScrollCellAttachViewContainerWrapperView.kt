/*
 * Gives the scroll cell's attach view its own container type; all its behavior comes unchanged
 * from MRNModuleViewContainerWrapperView, since nothing is overridden.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.scrollcell

import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleViewContainerWrapperView
import com.facebook.react.bridge.ReactContext
import com.meituan.android.paladin.b

/**
 * MRNScrollCell的attachView容器
 * */
class MRNModuleScrollCellAttachViewContainerWrapperView(reactContext: ReactContext) :
    MRNModuleViewContainerWrapperView(reactContext) {
    companion object {
        /**
         * Runs once at class initialization.
         */
        init {
            b.a("3734269a2fbf5257aca920b3f746bb24")
        }
    }
}
