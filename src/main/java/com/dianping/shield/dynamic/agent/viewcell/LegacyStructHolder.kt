/*
 * Turns module JSON into a DynamicModuleStruct, runs it through the painting template, and applies
 * the painted result to the hover, pop and status items. It then hands the result to the delegate
 * for a view-cell refresh. The reuse-identifier and cell-type maps are read once from the cell
 * manager at construction and are shared by every struct it builds. currentModuleStruct holds the
 * last applied struct, which painting diffs against and which updateViewAfterCompute replaces.
 * hoverWrapperView and hasHoverView track the overlay added to the page root, and destroy removes
 * that overlay.
 */
package com.dianping.shield.dynamic.agent.viewcell

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.dianping.agentsdk.framework.CellManagerInterface
import com.dianping.agentsdk.framework.CellStatus
import com.dianping.agentsdk.framework.PageContainerInterface
import com.dianping.agentsdk.manager.SectionRecyclerCellManager
import com.dianping.dppos.R
import com.dianping.shield.component.widgets.container.CommonPageContainer
import com.dianping.shield.dynamic.items.DynamicModuleStruct
import com.dianping.shield.dynamic.protocols.DynamicViewItemsHolderInterface
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem
import com.dianping.shield.dynamic.template.PaintingCallback
import com.dianping.shield.dynamic.template.PaintingTemplate
import com.dianping.shield.dynamic.utils.DMUtils
import com.dianping.shield.dynamic.views.DMWrapperView
import com.dianping.shield.manager.ShieldNodeCellManager
import com.meituan.android.paladin.b

import org.json.JSONObject

/**
 * Implements lookup by identifier over the last applied struct. cellManager may be null, and then
 * every map is empty.
 */
class LegacyStructHolder(private val cellManager: CellManagerInterface<*>?, private val paintingTemplate: PaintingTemplate, private val delegate: LegacyStructDelegate) : DynamicViewItemsHolderInterface {

    /**
     * Null until initLegacyHolder or the first painting call, and it serves as the old side of
     * each painting diff.
     */
    private var currentModuleStruct: DynamicModuleStruct? = null

    /**
     * Inflated and added to the page root only when the container is a CommonPageContainer.
     */
    private var hoverWrapperView: DMWrapperView? = null

    /**
     * True while the last applied struct has a hover item; it is cleared when a hover item is
     * dismissed or when destroy runs.
     */
    var hasHoverView = false

    private val hostName: String

    private val pageContainer: PageContainerInterface<*>

    private val context: Context

    /**
     * The cell, header and footer reuse-identifier maps are passed as they are into each
     * DynamicModuleStruct.
     */
    private var mapCellReuseIdentifier: Map<String, Int>

    private var mapHeaderReuseIdentifier: Map<String, Int>

    private var mapFooterReuseIdentifier: Map<String, Int>

    /**
     * These cell-type maps for cells, headers and footers are passed along with the
     * reuse-identifier maps.
     */
    private var mapCellReuseIdentifierCellType: Map<String, Int>

    private var mapHeaderReuseIdentifierCellType: Map<String, Int>

    private var mapFooterReuseIdentifierCellType: Map<String, Int>

    init {
        hostName = delegate.getHostName()
        pageContainer = delegate.getPageContainer()
        context = delegate.getHostContext()
        // Both branches read the same six maps for hostName from the matching manager type; any
        // other manager, including null, falls to the else branch with fresh empty maps.
        if (cellManager is SectionRecyclerCellManager) {
            mapCellReuseIdentifier = cellManager.getReuseIdentifierMap(hostName)
            mapHeaderReuseIdentifier = cellManager.getReuseIdentifierMapForHeader(hostName)
            mapFooterReuseIdentifier = cellManager.getReuseIdentifierMapForFooter(hostName)
            mapCellReuseIdentifierCellType = cellManager.getCellTypeMap(hostName)
            mapHeaderReuseIdentifierCellType = cellManager.getCellTypeMapForHeader(hostName)
            mapFooterReuseIdentifierCellType = cellManager.getCellTypeMapForFooter(hostName)

        } else if (cellManager is ShieldNodeCellManager) {
            mapCellReuseIdentifier = cellManager.getReuseIdentifierMap(hostName)
            mapHeaderReuseIdentifier = cellManager.getReuseIdentifierMapForHeader(hostName)
            mapFooterReuseIdentifier = cellManager.getReuseIdentifierMapForFooter(hostName)
            mapCellReuseIdentifierCellType = cellManager.getCellTypeMap(hostName)
            mapHeaderReuseIdentifierCellType = cellManager.getCellTypeMapForHeader(hostName)
            mapFooterReuseIdentifierCellType = cellManager.getCellTypeMapForFooter(hostName)

        } else {
            mapCellReuseIdentifier = HashMap()
            mapHeaderReuseIdentifier = HashMap()
            mapFooterReuseIdentifier = HashMap()

            mapCellReuseIdentifierCellType = HashMap()
            mapHeaderReuseIdentifierCellType = HashMap()
            mapFooterReuseIdentifierCellType = HashMap()
        }
    }

    /**
     * Resets the baseline to an empty struct, so the next painting diffs against nothing instead
     * of the last applied struct.
     */
    fun initLegacyHolder() {
        currentModuleStruct = DynamicModuleStruct(mapCellReuseIdentifier,
                mapHeaderReuseIdentifier, mapFooterReuseIdentifier, mapCellReuseIdentifierCellType, mapHeaderReuseIdentifierCellType, mapFooterReuseIdentifierCellType)
    }

    /**
     * Builds a fresh struct from moduleInfo and paints it against currentModuleStruct. Missing
     * keys read as false or 0 through optBoolean and optInt.
     */
    fun painting(moduleInfo: JSONObject) {
        val currentParseStruct = DynamicModuleStruct(mapCellReuseIdentifier,
                mapHeaderReuseIdentifier, mapFooterReuseIdentifier, mapCellReuseIdentifierCellType, mapHeaderReuseIdentifierCellType, mapFooterReuseIdentifierCellType)
        currentParseStruct.moduleInfo = moduleInfo
        currentParseStruct.enableOnScreenNotice = moduleInfo.optBoolean("enableOnScreenNotice")
        currentParseStruct.loadingStatus = DMUtils.changeLoadingStatus(moduleInfo.optInt("loadingStatus"))
        val isEmpty = moduleInfo.optBoolean("isEmpty")
        // Gives painting a non-null old struct even when initLegacyHolder was never called.
        if (currentModuleStruct == null) {
            currentModuleStruct = DynamicModuleStruct(mapCellReuseIdentifier,
                    mapHeaderReuseIdentifier, mapFooterReuseIdentifier, mapCellReuseIdentifierCellType, mapHeaderReuseIdentifierCellType, mapFooterReuseIdentifierCellType)
        }

        // isEmpty overrides whatever loadingStatus the JSON gave.
        if (isEmpty) {
            currentParseStruct.loadingStatus = CellStatus.LoadingStatus.EMPTY
        }
        //if loadingStatus is Loading, will skip painting node
        if (isEmpty || currentParseStruct.loadingStatus === CellStatus.LoadingStatus.LOADING || currentParseStruct.loadingStatus === CellStatus.LoadingStatus.FAILED) {
            // In the empty, loading or failed state, painting runs only when the matching view
            // info object is present. For example, isEmpty true with no emptyViewInfo refreshes
            // directly.
            val needShowEmptyView = moduleInfo.optJSONObject("emptyViewInfo") != null && isEmpty
            val needShowLoadingView = moduleInfo.optJSONObject("loadingViewInfo") != null && currentParseStruct.loadingStatus === CellStatus.LoadingStatus.LOADING
            val needShowFailedView = moduleInfo.optJSONObject("loadingFailViewInfo") != null && currentParseStruct.loadingStatus === CellStatus.LoadingStatus.FAILED
            // With no status view to paint, the delegate gets the parsed struct at once with an
            // empty error set, and currentModuleStruct stays unchanged.
            if (!needShowEmptyView && !needShowLoadingView && !needShowFailedView) {
                //直接刷新
                delegate.refreshViewCell(currentParseStruct, HashSet(),false)
            } else {
                paintingTemplate.painting(currentModuleStruct, currentParseStruct, object : PaintingCallback {
                    override fun onPaintingFinish(computingModuleStruct: DynamicModuleStruct, errorSet: Set<String>) {
                        updateViewAfterCompute(computingModuleStruct, errorSet)
                    }
                })
            }
            // Returning here means loadingMoreStatus is parsed only on the normal path below.
            return
        }
        currentParseStruct.loadingMoreStatus = DMUtils.changeLoadingMoreStatus(moduleInfo.optInt("loadingMoreStatus"))
        paintingTemplate.painting(currentModuleStruct, currentParseStruct, object : PaintingCallback {
            override fun onPaintingFinish(computingModuleStruct: DynamicModuleStruct, errorSet: Set<String>) {
                updateViewAfterCompute(computingModuleStruct, errorSet)
            }
        })
    }


    /**
     * Searches section items in list order, then the hover item, then the pop item, and returns
     * the first match. It returns null when there is no struct or no match.
     */
    override fun findPicassoViewItemByIdentifier(identifier: String): IDynamicModuleViewItem? {
        currentModuleStruct?.sectionItemList?.forEach {
            val viewItem = it.findPicassoViewItemByIdentifier(identifier)
            if (viewItem != null) {
                return viewItem
            }
        }
        var dmItem: IDynamicModuleViewItem? = null
        dmItem = currentModuleStruct?.hoverViewItem?.findPicassoViewItemByIdentifier(identifier)
        if (dmItem != null) {
            return dmItem
        }

        return currentModuleStruct?.popViewItem?.findPicassoViewItemByIdentifier(identifier)
    }

    /**
     * Syncs the hover overlay, dismisses items that have disappeared since the previous struct,
     * notifies the remaining items, then makes the struct current and refreshes the delegate. The
     * parameter shadows the field, so this.currentModuleStruct is the previous struct until the
     * assignment near the end.
     */
    private fun updateViewAfterCompute(currentModuleStruct: DynamicModuleStruct, errorSet: Set<String>) {
        // the hover wrapper view is created lazily the first time a hover item appears
        if (currentModuleStruct.hoverViewItem != null && pageContainer is CommonPageContainer && hoverWrapperView == null) {
            // Inflated with a null parent, cast to DMWrapperView, then attached to the page root
            // layout.
            hoverWrapperView = LayoutInflater.from(this.context).inflate(b.a(R.layout.pm_picasso_dialog), null) as DMWrapperView
            (pageContainer as CommonPageContainer).pageContainerRootLayout.addView(hoverWrapperView)
        }

        // Receives the flag from the previous round, before it is updated for this one.
        currentModuleStruct.hoverViewItem?.diffViewItemComputeSuccess(hoverWrapperView, hasHoverView)
        // For example, if the previous struct had a hover item and the new one has none, this sets
        // false and the block below dismisses the old item from the wrapper.
        hasHoverView = currentModuleStruct.hoverViewItem != null

        //just use another instance to process diff
        //for each diff viewItem
        this.currentModuleStruct?.let {
            // Only items present before and absent now are dismissed, so items that persist are
            // diffed instead.
            if (it.hoverViewItem != null && currentModuleStruct.hoverViewItem == null) {
                it.hoverViewItem?.dismiss(hoverWrapperView)
                hasHoverView = false
            }
            if (it.popViewItem != null && currentModuleStruct.popViewItem == null) {
                it.popViewItem?.dismiss()
            }
        }

        // Each optional item that exists is told its computation succeeded, and then the section
        // items are updated; null items are skipped.
        currentModuleStruct.popViewItem?.diffViewItemComputeSuccess()
        currentModuleStruct.emptyViewItem?.diffViewItemComputeSuccess()
        currentModuleStruct.loadingViewItem?.diffViewItemComputeSuccess()
        currentModuleStruct.failedViewItem?.diffViewItemComputeSuccess()
        currentModuleStruct.loadingMoreFailedViewItem?.diffViewItemComputeSuccess()
        currentModuleStruct.loadingMoreViewItem?.diffViewItemComputeSuccess()
        currentModuleStruct.callSectionItemUpdata()

        // Replaced only after the diff steps above, which read the previous struct.
        this.currentModuleStruct = currentModuleStruct
        // fromCompute is true here, unlike the direct refresh in painting.
        delegate.refreshViewCell(currentModuleStruct, errorSet,true)
    }

    //移除相关能力
    fun destroy() {
        //remove hoverViewWrapper
        if (pageContainer is CommonPageContainer && hoverWrapperView != null) {
            (pageContainer as CommonPageContainer).pageContainerRootLayout.removeView(hoverWrapperView)
            // Hidden as well as removed; the null reset lets a later update inflate a new wrapper.
            hoverWrapperView?.visibility = View.GONE
            hoverWrapperView = null
            // Reset, so the next hover item's diff receives false as the previous flag.
            hasHoverView = false
        }
    }
}
