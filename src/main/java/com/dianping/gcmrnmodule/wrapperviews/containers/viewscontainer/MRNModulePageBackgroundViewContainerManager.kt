/*
 * React Native view manager, registered under NAME, that creates page-background container views
 * and requires each child placed in one to be a MRNModuleExtraViewItemWrapperView rather than an
 * ordinary view item.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer

import android.view.View
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.extra.MRNModuleExtraViewItemWrapperView
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.SoftAssertions
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext
import com.meituan.android.paladin.b

@ReactModule(name = MRNModulePageBackgroundViewContainerManager.NAME)
class MRNModulePageBackgroundViewContainerManager : MRNModuleViewContainerManager() {

    companion object {
        /**
         * Shared by the annotation and getName, so the exported component name is defined only
         * once.
         */
        const val NAME = "MRNModulePageBackgroundViewContainerWrapper"

        init {
            b.a("56f635ba1685a742409108937f0ff808")
        }
    }

    override fun createViewInstance(context: ThemedReactContext): MRNModuleViewContainerWrapperView {
        // ThemedReactContext is a ReactContext subclass, so this cast always succeeds.
        return MRNModulePageBackgroundViewContainerWrapperView(context as ReactContext)
    }

    override fun checkChildren(parent: MRNModuleViewContainerWrapperView, child: View?, index: Int) {
        // A null child fails too, since `is` is false for null. The message says the
        // pageBackgroundView prop of MRNModulesVC/MRNModulesVCPage requires the MRNModuleExtraView
        // tag.
        SoftAssertions.assertCondition(
                child is MRNModuleExtraViewItemWrapperView,
                "MRNModulesVC/MRNModulesVCPage 的 pageBackgroundView 属性需要使用 MRNModuleExtraView 标签")
    }

    override fun getName(): String {
        return NAME
    }
}
