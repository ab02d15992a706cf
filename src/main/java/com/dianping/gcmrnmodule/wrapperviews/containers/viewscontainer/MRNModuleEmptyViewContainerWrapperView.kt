/*
 * Inherits every behavior from MRNModuleViewContainerWrapperView and adds only a companion
 * initializer, so empty content gets its own distinct type.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer

import com.facebook.react.bridge.ReactContext
import com.meituan.android.paladin.b

/**
 * 空 View 的容器
 */
class MRNModuleEmptyViewContainerWrapperView(reactContext: ReactContext) : MRNModuleViewContainerWrapperView(reactContext) {

    companion object {
        init {
            b.a("5995a90210a0ec5b73e68dbca688d21c")
        }
    }
}
