/*
 * Gives the section footer view its own container type, created by
 * MRNModuleSectionFooterViewContainerManager; it overrides nothing and behaves exactly like
 * MRNModuleViewContainerWrapperView.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.section

import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleViewContainerWrapperView
import com.facebook.react.bridge.ReactContext
import com.meituan.android.paladin.b

class MRNModuleSectionFooterViewContainerWrapperView(reactContext: ReactContext) :
    MRNModuleViewContainerWrapperView(reactContext) {
    companion object {
        init {
            b.a("321325e258ec0c3ed2e643148f38b0c0")
        }
    }
}
