/*
 * Native manager behind the MRNModuleHeaderCellContainerWrapper JS component: React Native locates
 * it through REACT_CLASS, createViewInstance returns a new header cell container for each element,
 * layout runs on a base wrapper shadow node, and checkChildren screens every child passed in.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.section

import android.view.View
import com.dianping.gcmrnmodule.wrapperviews.base.MRNModuleBaseViewGroupManager
import com.dianping.gcmrnmodule.wrapperviews.items.cellitems.MRNModuleCellItemWrapperView
import com.dianping.gcmrnmodule.wrapperviews.shadow.MRNModuleBaseWrapperShadowView
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.SoftAssertions
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.LayoutShadowNode
import com.facebook.react.uimanager.ThemedReactContext
import com.meituan.android.paladin.b

/**
 * @description headerCell cell样式的header视图 容器
 * @see MRNModuleHeaderCellContainerWrapper JS组件
 */
@ReactModule(name = MRNModuleHeaderCellContainerManager.REACT_CLASS)
class MRNModuleHeaderCellContainerManager :
    MRNModuleBaseViewGroupManager<MRNModuleHeaderCellContainerWrapperView>() {
    companion object {
        const val REACT_CLASS = "MRNModuleHeaderCellContainerWrapper"

        init {
            b.a("156bab4046fc0a4c88a0ff975836fb5c")
        }
    }

    override fun getName(): String {
        return REACT_CLASS
    }

    override fun createViewInstance(context: ThemedReactContext): MRNModuleHeaderCellContainerWrapperView {
        // The cast cannot fail because ThemedReactContext is a subclass of ReactContext.
        return MRNModuleHeaderCellContainerWrapperView(context as ReactContext)
    }

    override fun createMRNModuleShadowNode(): LayoutShadowNode {
        return MRNModuleBaseWrapperShadowView()
    }

    /**
     * Only the child's type matters here; parent and index go unused, and a null child fails the
     * is-test the same way any non-cell view would.
     */
    override fun checkChildren(
        parent: MRNModuleHeaderCellContainerWrapperView,
        child: View?,
        index: Int,
    ) {
        SoftAssertions.assertCondition(
            child is MRNModuleCellItemWrapperView,
            "MRNModuleSection 的 headerCell 属性需要使用 MRNModule Cell 相关的标签"
        )
    }
}
