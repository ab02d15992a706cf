/*
 * Manager for the MRNModuleSectionFooterViewContainerWrapper JS component, built on
 * MRNModuleViewContainerManager and changing only the name, the view it creates and the child
 * check, so shadow nodes and other behavior come from that parent.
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

@ReactModule(name = MRNModuleSectionFooterViewContainerManager.REACT_CLASS)
class MRNModuleSectionFooterViewContainerManager : MRNModuleViewContainerManager() {
    companion object {
        const val REACT_CLASS = "MRNModuleSectionFooterViewContainerWrapper"

        init {
            b.a("9124a012fac6349f553edb33a53abe0c")
        }
    }

    override fun getName(): String {
        return REACT_CLASS
    }

    override fun createViewInstance(context: ThemedReactContext):
            MRNModuleSectionFooterViewContainerWrapperView {
        return MRNModuleSectionFooterViewContainerWrapperView(context as ReactContext)
    }

    /**
     * The parent is typed as the general container because that is the signature being overridden;
     * the child must be a header/footer view item wrapper, and null fails.
     */
    override fun checkChildren(
        parent: MRNModuleViewContainerWrapperView,
        child: View?,
        index: Int
    ) {
        SoftAssertions.assertCondition(
            child is MRNModuleHeaderFooterViewItemWrapperView,
            "MRNModuleSection 的 sectionFooterView 属性需要使用 MRNModuleHeaderFooterView 标签"
        )
    }
}
