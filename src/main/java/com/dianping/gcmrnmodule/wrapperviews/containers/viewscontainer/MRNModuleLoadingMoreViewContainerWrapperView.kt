/*
 * Load-more container that adds only a companion initializer, giving its manager a distinct type
 * with the parent container's behavior.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer

import com.facebook.react.bridge.ReactContext
import com.meituan.android.paladin.b

class MRNModuleLoadingMoreViewContainerWrapperView(reactContext: ReactContext) : MRNModuleViewContainerWrapperView(reactContext) {

    companion object {
        init {
            b.a("3e36a07debf7f555e848166de8e1302f")
        }
    }

}
