/*
 * React Native view manager, registered under NAME, that creates load-more container views and
 * asserts that each child added to one is a MRNModuleViewItemWrapperView of any type argument.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer

import android.view.View
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.MRNModuleViewItemWrapperView
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.SoftAssertions
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext
import com.meituan.android.paladin.b

@ReactModule(name = MRNModuleLoadingMoreViewContainerManager.NAME)
class MRNModuleLoadingMoreViewContainerManager : MRNModuleViewContainerManager() {

    companion object {
        /**
         * This single constant feeds both the module annotation and getName, so the two cannot
         * drift apart.
         */
        const val NAME = "MRNModuleLoadingMoreViewContainerWrapper"

        init {
            b.a("f53d470035fb9e2ac75231435440450a")
        }
    }

    override fun createViewInstance(context: ThemedReactContext): MRNModuleViewContainerWrapperView {
        // Every ThemedReactContext is a ReactContext, so this cast always succeeds.
        return MRNModuleLoadingMoreViewContainerWrapperView(context as ReactContext)
    }

    override fun checkChildren(parent: MRNModuleViewContainerWrapperView, child: View?, index: Int) {
        // Type arguments are erased at runtime, so only the raw wrapper type is checked, and a
        // null child fails. The message asks for the MRNModuleView tag in MRNModule's
        // loadingMoreView prop.
        SoftAssertions.assertCondition(
                child is MRNModuleViewItemWrapperView<*>,
                "MRNModule 的 loadingMoreView 属性需要使用 MRNModuleView 标签")
    }

    override fun getName(): String {
        return NAME
    }
}
