/*
 * Native manager behind the MRNModuleFooterCellContainerWrapper JS component: React Native finds
 * it by REACT_CLASS, createViewInstance builds one footer cell container per element, layout uses
 * a base wrapper shadow node, and checkChildren vets each child it is given.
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
 * @description footerCell cell样式的footer视图 容器
 * @see MRNModuleFooterCellContainerWrapper JS组件
 */
@ReactModule(name = MRNModuleFooterCellContainerManager.REACT_CLASS)
class MRNModuleFooterCellContainerManager :
    MRNModuleBaseViewGroupManager<MRNModuleFooterCellContainerWrapperView>() {
    companion object {
        const val REACT_CLASS = "MRNModuleFooterCellContainerWrapper"

        init {
            b.a("3c5352f6ca4824a99ac610326ac42121")
        }
    }

    override fun getName(): String {
        return REACT_CLASS
    }

    /**
     * ThemedReactContext extends ReactContext, so this cast always succeeds.
     */
    override fun createViewInstance(context: ThemedReactContext): MRNModuleFooterCellContainerWrapperView {
        return MRNModuleFooterCellContainerWrapperView(context as ReactContext)
    }

    override fun createMRNModuleShadowNode(): LayoutShadowNode {
        return MRNModuleBaseWrapperShadowView()
    }

    /**
     * Only the child's type is checked; parent and index are ignored, and a null child fails the
     * is-test just like a non-cell view does.
     */
    override fun checkChildren(
        parent: MRNModuleFooterCellContainerWrapperView,
        child: View?,
        index: Int,
    ) {
        SoftAssertions.assertCondition(
            child is MRNModuleCellItemWrapperView,
            "MRNModuleSection 的 footerCell 属性需要使用 MRNModule Cell 相关的标签"
        )
    }
}
