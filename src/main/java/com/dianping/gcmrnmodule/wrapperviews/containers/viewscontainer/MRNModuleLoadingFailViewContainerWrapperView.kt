/*
 * Loading-fail container that adds nothing beyond a companion initializer, so it behaves exactly
 * like MRNModuleViewContainerWrapperView under a distinct type.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer

import com.facebook.react.bridge.ReactContext
import com.meituan.android.paladin.b

class MRNModuleLoadingFailViewContainerWrapperView(reactContext: ReactContext) : MRNModuleViewContainerWrapperView(reactContext) {

    companion object {
        init {
            b.a("79debd635bb50d5e48a4b78b1014367d")
        }
    }

}
