/*
 * React Native view manager, registered under NAME, that creates loading container views and
 * checks that every child placed in one is some MRNModuleViewItemWrapperView.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer

import android.view.View
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.MRNModuleViewItemWrapperView
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.SoftAssertions
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext
import com.meituan.android.paladin.b

@ReactModule(name = MRNModuleLoadingViewContainerManager.NAME)
class MRNModuleLoadingViewContainerManager : MRNModuleViewContainerManager() {

    companion object {
        /**
         * getName returns this same constant, so the annotation and the runtime name always match.
         */
        const val NAME = "MRNModuleLoadingViewContainerWrapper"

        init {
            b.a("2e4bd30f5aee3084984fa6b2539ca840")
        }
    }

    override fun createViewInstance(context: ThemedReactContext): MRNModuleViewContainerWrapperView {
        // The cast can never fail, because ThemedReactContext extends ReactContext.
        return MRNModuleLoadingViewContainerWrapperView(context as ReactContext)
    }

    override fun checkChildren(parent: MRNModuleViewContainerWrapperView, child: View?, index: Int) {
        // The check ignores the type argument because of erasure, and a null child fails it. The
        // message names the loadingView prop of MRNModule/MRNModulesVC/MRNModulesVCPage and asks
        // for the MRNModuleView tag.
        SoftAssertions.assertCondition(
                child is MRNModuleViewItemWrapperView<*>,
                "MRNModule/MRNModulesVC/MRNModulesVCPage 的 loadingView 属性需要使用 MRNModuleView 标签")
    }

    override fun getName(): String {
        return NAME
    }
}
