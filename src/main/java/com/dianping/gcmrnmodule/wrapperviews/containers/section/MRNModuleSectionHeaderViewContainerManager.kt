/*
 * Manager for the MRNModuleSectionHeaderViewContainerWrapper JS component, extending
 * MRNModuleViewContainerManager and replacing only the name, the created view and the child check;
 * shadow nodes and remaining behavior are inherited.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.section

import android.view.View
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleViewContainerManager
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleViewContainerWrapperView
import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.headerfooter.MRNModuleHeaderFooterViewItemWrapperView
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.SoftAssertions
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext
import com.meituan.android.paladin.b

@ReactModule(name = MRNModuleSectionHeaderViewContainerManager.REACT_CLASS)
class MRNModuleSectionHeaderViewContainerManager : MRNModuleViewContainerManager() {

    companion object {
        const val REACT_CLASS = "MRNModuleSectionHeaderViewContainerWrapper"

        init {
            b.a("298ba7b8cc066305929e4c56fa50bcce")
        }
    }

    override fun getName(): String {
        return REACT_CLASS
    }

    override fun createViewInstance(context: ThemedReactContext):
            MRNModuleSectionHeaderViewContainerWrapperView {
        return MRNModuleSectionHeaderViewContainerWrapperView(context as ReactContext)
    }

    /**
     * The parent parameter keeps the general container type of the overridden method; the check
     * looks only at the child, which must be a header/footer view item wrapper, with null failing.
     */
    override fun checkChildren(
        parent: MRNModuleViewContainerWrapperView,
        child: View?,
        index: Int
    ) {
        SoftAssertions.assertCondition(
            child is MRNModuleHeaderFooterViewItemWrapperView,
            "MRNModuleSection 的 sectionHeaderView 属性需要使用 MRNModuleHeaderFooterView 标签"
        )
    }
}
