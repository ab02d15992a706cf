/*
 * React Native view manager, registered under NAME, that creates drag-refresh container views and
 * checks that each child placed in one is a MRNModuleDragRefreshViewItemWrapperView.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer

import android.view.View
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.dragrefresh.MRNModuleDragRefreshViewItemWrapperView
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.SoftAssertions
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext
import com.meituan.android.paladin.b

@ReactModule(name = MRNModuleDragRefreshViewContainerManager.NAME)
class MRNModuleDragRefreshViewContainerManager : MRNModuleViewContainerManager() {

    companion object {
        /**
         * Both the annotation and getName use this constant, so the exported name lives in one
         * place.
         */
        const val NAME = "MRNModuleDragRefreshViewContainerWrapper"

        init {
            b.a("7473fefbec65328ce121dbd31e65b3cb")
        }
    }

    override fun createViewInstance(context: ThemedReactContext): MRNModuleViewContainerWrapperView {
        // ThemedReactContext is a subclass of ReactContext, so this cast cannot fail.
        return MRNModuleDragRefreshViewContainerWrapperView(context as ReactContext)
    }

    override fun checkChildren(parent: MRNModuleViewContainerWrapperView, child: View?, index: Int) {
        // A null child also fails, because `is` is false for null. The message asks for the
        // MRNModuleDragRefreshView tag in the dragRefreshView prop of
        // MRNModulesVC/MRNModulesVCPage.
        SoftAssertions.assertCondition(
                child is MRNModuleDragRefreshViewItemWrapperView,
                "MRNModulesVC/MRNModulesVCPage 的 dragRefreshView 属性需要使用 MRNModuleDragRefreshView 标签")
    }

    override fun getName(): String {
        return NAME
    }
}
