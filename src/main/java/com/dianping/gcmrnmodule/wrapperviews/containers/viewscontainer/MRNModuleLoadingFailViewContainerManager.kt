/*
 * React Native view manager, registered under NAME, that creates loading-fail container views and
 * requires every child placed in one to be some MRNModuleViewItemWrapperView.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer

import android.view.View
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.MRNModuleViewItemWrapperView
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.SoftAssertions
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext
import com.meituan.android.paladin.b

@ReactModule(name = MRNModuleLoadingFailViewContainerManager.NAME)
class MRNModuleLoadingFailViewContainerManager : MRNModuleViewContainerManager() {

    companion object {
        /**
         * The annotation and getName both read this constant, so the two registration names stay
         * identical.
         */
        const val NAME = "MRNModuleLoadingFailViewContainerWrapper"

        init {
            b.a("752705793f54a8f236eff89b77ba73cc")
        }
    }

    override fun createViewInstance(context: ThemedReactContext): MRNModuleViewContainerWrapperView {
        // Widens ThemedReactContext to its parent type ReactContext, which is the type the
        // wrapper's constructor takes.
        return MRNModuleLoadingFailViewContainerWrapperView(context as ReactContext)
    }

    override fun checkChildren(parent: MRNModuleViewContainerWrapperView, child: View?, index: Int) {
        // The star projection is needed because type arguments are erased at runtime, and a null
        // child fails the check. The message names the loadingFailView prop of
        // MRNModule/MRNModulesVC/MRNModulesVCPage and asks for the MRNModuleView tag.
        SoftAssertions.assertCondition(
                child is MRNModuleViewItemWrapperView<*>,
                "MRNModule/MRNModulesVC/MRNModulesVCPage 的 loadingFailView 属性需要使用 MRNModuleView 标签")
    }

    override fun getName(): String {
        return NAME
    }
}
