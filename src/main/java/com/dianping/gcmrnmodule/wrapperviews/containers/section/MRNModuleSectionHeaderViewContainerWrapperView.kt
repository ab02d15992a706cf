/*
 * Gives the section header view its own container type, created by
 * MRNModuleSectionHeaderViewContainerManager; it overrides nothing and acts exactly like
 * MRNModuleViewContainerWrapperView.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.section

import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleViewContainerWrapperView
import com.facebook.react.bridge.ReactContext
import com.meituan.android.paladin.b

class MRNModuleSectionHeaderViewContainerWrapperView(reactContext: ReactContext) :
    MRNModuleViewContainerWrapperView(reactContext) {
    companion object {
        init {
            b.a("4b1c0b4145534b08e7808ad7f20a9140")
        }
    }
}
