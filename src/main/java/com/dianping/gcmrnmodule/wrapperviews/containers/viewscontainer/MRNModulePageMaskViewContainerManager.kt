/*
 * React Native view manager, registered under NAME, that creates page-mask container views and
 * asserts that each child added is a MRNModuleExtraViewItemWrapperView.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer

import android.view.View
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.extra.MRNModuleExtraViewItemWrapperView
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.SoftAssertions
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext
import com.meituan.android.paladin.b

@ReactModule(name = MRNModulePageMaskViewContainerManager.NAME)
class MRNModulePageMaskViewContainerManager : MRNModuleViewContainerManager() {

    companion object {
        /**
         * Both the module annotation and getName return this constant, which keeps them in step.
         */
        const val NAME = "MRNModulePageMaskViewContainerWrapper"

        init {
            b.a("fa527e1ad1b1aeaae018ead75bbd3dde")
        }
    }

    override fun createViewInstance(context: ThemedReactContext): MRNModuleViewContainerWrapperView {
        // The cast is always valid, because ThemedReactContext extends ReactContext.
        return MRNModulePageMaskViewContainerWrapperView(context as ReactContext)
    }

    override fun checkChildren(parent: MRNModuleViewContainerWrapperView, child: View?, index: Int) {
        // A null child fails the check as well. The message says the pageMaskView prop of
        // MRNModulesVC/MRNModulesVCPage must use the MRNModuleExtraView tag.
        SoftAssertions.assertCondition(
                child is MRNModuleExtraViewItemWrapperView,
                "MRNModulesVC/MRNModulesVCPage 的 pageMaskView 属性需要使用 MRNModuleExtraView 标签")
    }

    override fun getName(): String {
        return NAME
    }
}
