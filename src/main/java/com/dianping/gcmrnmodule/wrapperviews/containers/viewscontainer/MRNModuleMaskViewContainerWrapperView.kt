/*
 * Mask container that behaves exactly like MRNModuleViewContainerWrapperView; only its type and a
 * companion initializer set it apart.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer

import com.facebook.react.bridge.ReactContext
import com.meituan.android.paladin.b

class MRNModuleMaskViewContainerWrapperView(reactContext: ReactContext) : MRNModuleViewContainerWrapperView(reactContext) {

    companion object {
        init {
            b.a("085953ecf67e913ea383584fe1ed67f1")
        }
    }

}
