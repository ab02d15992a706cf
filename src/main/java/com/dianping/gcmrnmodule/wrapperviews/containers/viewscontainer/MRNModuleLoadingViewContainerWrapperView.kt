/*
 * Loading container whose behavior all comes from MRNModuleViewContainerWrapperView; it adds only
 * a companion initializer and serves as a distinct type.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer

import com.facebook.react.bridge.ReactContext
import com.meituan.android.paladin.b

class MRNModuleLoadingViewContainerWrapperView(reactContext: ReactContext) : MRNModuleViewContainerWrapperView(reactContext) {

    companion object {
        init {
            b.a("1fe8f505087228c570bd0edb9a3fb7a0")
        }
    }

}
