/*
 * Builds the ScrollCellInfo model for a scroll cell out of its child wrapper views, and posts
 * attach-triggered and page-changed events tagged with this view's id. createInfo supplies an
 * empty ScrollCellInfo. refreshInfo runs the superclass refresh first, then rebuilds the children,
 * background, mask and attach slots from the current child wrapper views.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.cellitems.scroll

import android.annotation.SuppressLint

import com.dianping.gcmrnmodule.protocols.ScrollCellProtocol
import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView
import com.dianping.gcmrnmodule.wrapperviews.containers.scrollcell.MRNModuleScrollCellAttachViewContainerWrapperView
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleBackgroundViewContainerWrapperView
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleMaskViewContainerWrapperView
import com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer.MRNModuleViewsContainerWrapperView
import com.dianping.gcmrnmodule.wrapperviews.events.AttachTriggeredEvent
import com.dianping.gcmrnmodule.wrapperviews.events.PageChangedEvent
import com.dianping.gcmrnmodule.wrapperviews.items.cellitems.MRNModuleCellItemWrapperView
import com.dianping.shield.dynamic.model.cell.ScrollCellInfo
import com.dianping.shield.dynamic.model.view.ExtraViewInfo
import com.dianping.shield.dynamic.model.view.ExtraViewUnionType
import com.dianping.shield.dynamic.model.view.ScrollCellAttachViewInfo
import com.facebook.react.bridge.ReactContext

import org.json.JSONObject

@SuppressLint("ViewConstructor")
class MRNModuleScrollCellItemWrapperView constructor(reactContext: ReactContext) :
    MRNModuleCellItemWrapperView(reactContext), ScrollCellProtocol {
    /**
     * refreshInfo casts info to ScrollCellInfo, so the object returned here must stay a
     * ScrollCellInfo.
     */
    override fun createInfo(): Any {
        return newScrollCellInfo()
    }

    fun newScrollCellInfo(): ScrollCellInfo = ScrollCellInfo()

    override fun refreshInfo() {
        super.refreshInfo()
        (info as ScrollCellInfo).children = null
        (info as ScrollCellInfo).backgroundView = null
        (info as ScrollCellInfo).maskView = null
        (info as ScrollCellInfo).attachView = null
        // Children are matched by container type, and a later child of the same type overwrites an
        // earlier one. Children of any other type are ignored.
        childWrapperViewList.forEach {
            when (it) {
                is MRNModuleViewsContainerWrapperView -> {
                    (info as ScrollCellInfo).children =
                        it.info as ArrayList<ExtraViewUnionType>
                }
                is MRNModuleBackgroundViewContainerWrapperView -> {
                    (info as ScrollCellInfo).backgroundView =
                        ExtraViewUnionType.ExtraViewInfo(it.childInfo as ExtraViewInfo)
                }
                is MRNModuleMaskViewContainerWrapperView -> {
                    (info as ScrollCellInfo).maskView =
                        ExtraViewUnionType.ExtraViewInfo(it.childInfo as ExtraViewInfo)
                }
                is MRNModuleScrollCellAttachViewContainerWrapperView -> {
                    (info as ScrollCellInfo).attachView = it.childInfo as? ScrollCellAttachViewInfo
                }
            }
        }
    }

    fun postStartEvent(extData: JSONObject?) {
        // extData is passed through unchanged and may be null.
        postEvent(AttachTriggeredEvent(id, extData))
    }

    fun postEndEvent(extData: JSONObject?) {
        // The end event is sent as a PageChangedEvent, not as a separate end event type.
        postEvent(PageChangedEvent(id, extData))
    }
}
