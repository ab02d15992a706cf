/*
 * Separate type for the load-more failure container; apart from a companion initializer, all
 * behavior comes from MRNModuleViewContainerWrapperView.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer

import com.facebook.react.bridge.ReactContext
import com.meituan.android.paladin.b

class MRNModuleLoadingMoreFailViewContainerWrapperView(reactContext: ReactContext) : MRNModuleViewContainerWrapperView(reactContext) {

    companion object {
        init {
            b.a("3b24a731bbc9f1ee1a39af0afe81db1b")
        }
    }

}
