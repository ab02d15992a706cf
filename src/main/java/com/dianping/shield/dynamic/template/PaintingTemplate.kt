/*
 * Builds the item objects of a dynamic module from the JSON in a computing DynamicModuleStruct:
 * section items, then pop, hover, empty, loading, load-failed, loading-more and
 * loading-more-failed view items. For each part it reuses a clone of the matching item in the
 * current struct when identifiers match, or else builds a new one. It then asks each item to
 * update itself and gathers the view items the item reports back. painting hands that list to
 * compute from the superclass and passes compute's result, with the computing struct, to the
 * PaintingCallback. The computing struct is written to throughout, both directly and by section
 * items through the reuse-identifier manager.
 */
package com.dianping.shield.dynamic.template

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable

import com.dianping.shield.dynamic.agent.DynamicAgent
import com.dianping.shield.dynamic.items.DynamicModuleCommonLoadingViewItem
import com.dianping.shield.dynamic.items.DynamicModuleHoverViewItem
import com.dianping.shield.dynamic.items.DynamicModulePopViewItem
import com.dianping.shield.dynamic.items.DynamicModuleSectionItem
import com.dianping.shield.dynamic.items.DynamicModuleStruct
import com.dianping.shield.dynamic.items.DynamicModuleWaterFallSectionItem
import com.dianping.shield.dynamic.objects.DynamicModuleHoverInfo
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem
import com.dianping.shield.dynamic.utils.DMConstant
import com.dianping.shield.dynamic.utils.DMUtils

import org.json.JSONObject

/**
 * hostDynamicAgent goes to every newly built item; cloned pop, hover and loading-style items get
 * it reassigned, while cloned section items keep whatever agent the clone carries.
 */
open class PaintingTemplate(val hostDynamicAgent: DynamicAgent) : DynamicComputeTemplate() {
    /**
     * The diff list is fully built, and the computing struct fully filled, before compute is
     * called. callbackFun then receives the computing struct together with the value compute
     * passes to its lambda.
     */
    open fun painting(mCurrentModuleStruct: DynamicModuleStruct?, mComputingModuleStruct: DynamicModuleStruct, callbackFun: PaintingCallback) {
        compute(setupComputingModuleStructAndGetDiffCellItems(mCurrentModuleStruct, mComputingModuleStruct)) {
            callbackFun.onPaintingFinish(mComputingModuleStruct, it)
        }
    }

    /**
     * The returned list holds diffs in a fixed order: sections in array order, then pop, hover,
     * empty, loading, load-failed, loading-more and loading-more-failed items. Any part whose JSON
     * is absent adds nothing and leaves the struct's matching field as it was.
     */
    private fun setupComputingModuleStructAndGetDiffCellItems(currentModuleStruct: DynamicModuleStruct?,
                                                              computingModuleStruct: DynamicModuleStruct): ArrayList<IDynamicModuleViewItem> {
        var diffCellItems = ArrayList<IDynamicModuleViewItem>()
        //section
        val sectionInfos = computingModuleStruct.moduleInfo.optJSONArray("sectionInfos")
        // When sectionInfos is missing or is not an array, sectionItemList and sectionItemMap on
        // the computing struct are not replaced.
        if (sectionInfos != null) {
            val newSectionMap = HashMap<String, DynamicModuleSectionItem>()
            val newSectionList = ArrayList<DynamicModuleSectionItem>()
            for (i in 0 until sectionInfos.length()) {
                // Entries that are not JSON objects are skipped, so list positions can differ from
                // JSON positions: [obj, 5, obj] yields two section items.
                val sectionInfo = sectionInfos.optJSONObject(i) ?: continue

                val sectionIdentifier = sectionInfo.optString("identifier")
                val type = sectionInfo.optInt("type")

                // A non-empty identifier found in the current struct's map gives a clone of that
                // item, keeping its state. Otherwise the type picks the class; optInt gives 0 when
                // type is absent, and the result is compared with the WATERFALL ordinal.
                val temSectionItem = (if (sectionIdentifier.isNullOrEmpty()) {
                    null
                } else {
                    currentModuleStruct?.sectionItemMap?.get(sectionIdentifier)?.clone() as DynamicModuleSectionItem?
                }) ?: if (type == DMConstant.SectionType.WATERFALL.ordinal) {
                    DynamicModuleWaterFallSectionItem(hostDynamicAgent)
                } else {
                    DynamicModuleSectionItem(hostDynamicAgent)
                }

                // The manager is set on clones as well, so reuse identifiers and hover info saved
                // during the update below go into computingModuleStruct.
                temSectionItem.setReuseIdentifierManager(object : DynamicModuleSectionItem.ReuseIdentifierManager {
                    override fun saveFooterReuseIdentifier(identifier: String, reuseIdentifier: String, sectionIndex: Int): Int {
                        return computingModuleStruct.saveFooterReuseIdentifier(identifier, reuseIdentifier, sectionIndex)
                    }

                    override fun saveHeaderReuseIdentifier(identifier: String, reuseIdentifier: String, sectionIndex: Int): Int {
                        return computingModuleStruct.saveHeaderReuseIdentifier(identifier, reuseIdentifier, sectionIndex)
                    }

                    override fun saveCellReuseIdentifier(identifier: String, reuseIdentifier: String, sectionIndex: Int): Int {
                        return computingModuleStruct.saveCellReuseIdentifier(identifier, reuseIdentifier, sectionIndex)
                    }

                    override fun saveHoverInfo(hoverInfo: DynamicModuleHoverInfo) {
                        computingModuleStruct.saveHoverInfo(hoverInfo)
                    }
                })

                // Sections without an identifier stay in the list but not in the map, so the next
                // pass cannot reuse them. If an identifier repeats, the later item replaces the
                // earlier one in the map, yet both stay in the list.
                if (sectionIdentifier.isNullOrEmpty()) {
                    //do nothing
                } else {
                    newSectionMap[sectionIdentifier] = temSectionItem
                }


                // All these fields are set before updateSectionItemAndGetDiffViewItems runs at the
                // end of the loop body.
                temSectionItem.sectionInfo = sectionInfo
                temSectionItem.sectionIndexTitle = sectionInfo.optString("sectionIndexTitle")

                // The section value wins over the module value. For example, with no key in the
                // section and 10 in moduleInfo, the height is 10f; with neither, it is -1f.
                temSectionItem.sectionHeaderHeight =
                        getHeaderFooterHeight(computingModuleStruct, sectionInfo, "sectionHeaderHeight")

                temSectionItem.sectionFooterHeight =
                        getHeaderFooterHeight(computingModuleStruct, sectionInfo, "sectionFooterHeight")

                //背景色
                temSectionItem.headerBackgroundColor =
                        getHeaderFooterBackgroundColor(computingModuleStruct, sectionInfo, "sectionHeaderBackgroundColor")

                temSectionItem.footerBackgroundColor =
                        getHeaderFooterBackgroundColor(computingModuleStruct, sectionInfo, "sectionFooterBackgroundColor")
                //linkType
                when {
                    sectionInfo.has("linkType") -> {
                        temSectionItem.linkType = sectionInfo.optInt("linkType")
                    }
                    computingModuleStruct.moduleInfo.has("linkType") -> {
                        temSectionItem.linkType = computingModuleStruct.moduleInfo.optInt("linkType")
                    }
                    else -> {
                        temSectionItem.linkType = 3
                    }
                }

                // A null diff result adds nothing, but the section is still kept in the new list.
                val diffItems = temSectionItem.updateSectionItemAndGetDiffViewItems()
                diffItems?.let {
                    diffCellItems.addAll(it)
                }
                newSectionList.add(temSectionItem)
            }
            // Both collections are replaced whole, so sections from the current struct that are
            // not named in the new JSON are dropped.
            computingModuleStruct.sectionItemList = newSectionList
            computingModuleStruct.sectionItemMap = newSectionMap
        }

        //popview
        val popViewInfo = computingModuleStruct.moduleInfo.optJSONObject("popViewInfo")
        // The pop view needs both popViewInfo and a nested viewInfo. The identifier comes from the
        // nested object, but setViewInfo and the update receive the outer popViewInfo.
        if (popViewInfo != null) {
            val viewInfo = popViewInfo.optJSONObject("viewInfo")

            if (viewInfo != null) {
                val identifier = viewInfo.optString("identifier")
                // Reuse needs a non-empty identifier equal to the current pop item's identifier.
                // setViewInfo is called only on a newly built item; a clone keeps the view info it
                // already had.
                val tempPopViewItem =
                        (if (!identifier.isNullOrEmpty() && identifier == currentModuleStruct?.popViewItem?.popViewIdentifier) {
                            currentModuleStruct?.popViewItem?.clone() as DynamicModulePopViewItem?
                        } else null)?.also {
                            it.dynamicAgent = hostDynamicAgent
                        }
                        ?: DynamicModulePopViewItem().also {
                            it.dynamicAgent = hostDynamicAgent
                            it.setViewInfo(popViewInfo)
                        }
                computingModuleStruct.popViewItem = tempPopViewItem
                // The identifier is written on both paths, so the next pass can match against it.
                tempPopViewItem.popViewIdentifier = identifier
                tempPopViewItem.updateSectionItemAndGetDiffViewItems(popViewInfo)?.let {
                    diffCellItems.addAll(it)
                }
            }
        }
        //hover view
        val hoverViewInfo = computingModuleStruct.moduleInfo.optJSONObject("hoverViewInfo")
        // Same scheme as the pop view: the identifier comes from the nested viewInfo, and the
        // update receives the outer hoverViewInfo.
        if (hoverViewInfo != null) {
            val viewInfo = hoverViewInfo.optJSONObject("viewInfo")

            if (viewInfo != null) {
                val identifier = viewInfo.optString("identifier")
                val tempHoverViewItem =
                        (if (!identifier.isNullOrEmpty() && identifier == currentModuleStruct?.hoverViewItem?.hoverViewIdentifier) {
                            currentModuleStruct?.hoverViewItem?.clone() as DynamicModuleHoverViewItem?
                        } else null)?.also {
                            it.dynamicAgent = hostDynamicAgent
                        }
                        ?: DynamicModuleHoverViewItem().also {
                            it.dynamicAgent = hostDynamicAgent
                            it.setViewInfo(hoverViewInfo)
                        }

                computingModuleStruct.hoverViewItem = tempHoverViewItem
                tempHoverViewItem.hoverViewIdentifier = identifier
                // Hover items use updateItemAndGetDiffViewItems, unlike the pop item's
                // updateSectionItemAndGetDiffViewItems.
                tempHoverViewItem.updateItemAndGetDiffViewItems(hoverViewInfo)?.let {
                    diffCellItems.addAll(it)
                }
            }
        }
        //empty view
        val emptyViewInfo = computingModuleStruct.moduleInfo.optJSONObject("emptyViewInfo")
        // Unlike pop and hover, the empty view reads its identifier straight from emptyViewInfo,
        // with no nested viewInfo. It is matched against the current emptyViewItem's
        // viewIdentifier.
        if (emptyViewInfo != null) {
            val identifier = emptyViewInfo.optString("identifier")
            val tempEmptyViewItem =
                    (if (!identifier.isNullOrEmpty() && identifier == currentModuleStruct?.emptyViewItem?.viewIdentifier) {
                        currentModuleStruct?.emptyViewItem?.clone() as DynamicModuleCommonLoadingViewItem?
                    } else null)?.also {
                        it.dynamicAgent = hostDynamicAgent
                    }
                    ?: DynamicModuleCommonLoadingViewItem().also {
                        it.dynamicAgent = hostDynamicAgent
                        it.setViewInfo(emptyViewInfo)
                    }

            computingModuleStruct.emptyViewItem = tempEmptyViewItem
            tempEmptyViewItem.viewIdentifier = emptyViewInfo.optString("identifier")
            tempEmptyViewItem.updateItemAndGetDiffViewItems(emptyViewInfo)?.let {
                diffCellItems.addAll(it)
            }

        }
        //loading view
        val loadingViewInfo = computingModuleStruct.moduleInfo.optJSONObject("loadingViewInfo")
        // The loading view follows the empty-view scheme and is matched only against the current
        // loadingViewItem.
        if (loadingViewInfo != null) {
            val identifier = loadingViewInfo.optString("identifier")
            val tempLoadingViewItem =
                    (if (!identifier.isNullOrEmpty() && identifier == currentModuleStruct?.loadingViewItem?.viewIdentifier) {
                        currentModuleStruct?.loadingViewItem?.clone() as DynamicModuleCommonLoadingViewItem?
                    } else null)?.also {
                        it.dynamicAgent = hostDynamicAgent
                    }
                    ?: DynamicModuleCommonLoadingViewItem().also {
                        it.dynamicAgent = hostDynamicAgent
                        it.setViewInfo(loadingViewInfo)
                    }

            computingModuleStruct.loadingViewItem = tempLoadingViewItem
            tempLoadingViewItem.viewIdentifier = loadingViewInfo.optString("identifier")
            tempLoadingViewItem.updateItemAndGetDiffViewItems(loadingViewInfo)?.let {
                diffCellItems.addAll(it)
            }

        }
        //failed view
        val loadingFailViewInfo = computingModuleStruct.moduleInfo.optJSONObject("loadingFailViewInfo")
        // The key loadingFailViewInfo fills the failedViewItem field, and reuse compares against
        // that field's viewIdentifier.
        if (loadingFailViewInfo != null) {
            val identifier = loadingFailViewInfo.optString("identifier")
            val tempFailedViewItem =
                    (if (!identifier.isNullOrEmpty() && identifier == currentModuleStruct?.failedViewItem?.viewIdentifier) {
                        currentModuleStruct?.failedViewItem?.clone() as DynamicModuleCommonLoadingViewItem?
                    } else null)?.also {
                        it.dynamicAgent = hostDynamicAgent
                    }
                    ?: DynamicModuleCommonLoadingViewItem().also {
                        it.dynamicAgent = hostDynamicAgent
                        it.setViewInfo(loadingFailViewInfo)
                    }

            computingModuleStruct.failedViewItem = tempFailedViewItem
            tempFailedViewItem.viewIdentifier = loadingFailViewInfo.optString("identifier")
            tempFailedViewItem.updateItemAndGetDiffViewItems(loadingFailViewInfo)?.let {
                diffCellItems.addAll(it)
            }

        }

        //loading more view
        val loadingMoreViewInfo = computingModuleStruct.moduleInfo.optJSONObject("loadingMoreViewInfo")
        // Loading-more reuse compares against the current loadingMoreViewItem only, so the same
        // identifier in another view kind never matches.
        if (loadingMoreViewInfo != null) {
            val identifier = loadingMoreViewInfo.optString("identifier")
            val tempLoadingMoreViewItem =
                    (if (!identifier.isNullOrEmpty() && identifier == currentModuleStruct?.loadingMoreViewItem?.viewIdentifier) {
                        currentModuleStruct?.loadingMoreViewItem?.clone() as DynamicModuleCommonLoadingViewItem?
                    } else null)?.also {
                        it.dynamicAgent = hostDynamicAgent
                    }
                    ?: DynamicModuleCommonLoadingViewItem().also {
                        it.dynamicAgent = hostDynamicAgent
                        it.setViewInfo(loadingMoreViewInfo)
                    }
            computingModuleStruct.loadingMoreViewItem = tempLoadingMoreViewItem
            tempLoadingMoreViewItem.viewIdentifier = loadingMoreViewInfo.optString("identifier")
            tempLoadingMoreViewItem.updateItemAndGetDiffViewItems(loadingMoreViewInfo)?.let {
                diffCellItems.addAll(it)
            }

        }
        //loading more failed view
        val loadingMoreFailViewInfo = computingModuleStruct.moduleInfo.optJSONObject("loadingMoreFailViewInfo")
        // The key loadingMoreFailViewInfo fills loadingMoreFailedViewItem. This is the last part
        // added, so its diffs end the returned list.
        if (loadingMoreFailViewInfo != null) {
            val identifier = loadingMoreFailViewInfo.optString("identifier")
            val tempLoadingMoreFailedViewItem =
                    (if (!identifier.isNullOrEmpty() && identifier == currentModuleStruct?.loadingMoreFailedViewItem?.viewIdentifier) {
                        currentModuleStruct?.loadingMoreFailedViewItem?.clone() as DynamicModuleCommonLoadingViewItem?
                    } else null)?.also {
                        it.dynamicAgent = hostDynamicAgent
                    }
                    ?: DynamicModuleCommonLoadingViewItem().also {
                        it.dynamicAgent = hostDynamicAgent
                        it.setViewInfo(loadingMoreFailViewInfo)
                    }
            computingModuleStruct.loadingMoreFailedViewItem = tempLoadingMoreFailedViewItem
            tempLoadingMoreFailedViewItem.viewIdentifier = loadingMoreFailViewInfo.optString("identifier")
            tempLoadingMoreFailedViewItem.updateItemAndGetDiffViewItems(loadingMoreFailViewInfo)?.let {
                diffCellItems.addAll(it)
            }
        }
        return diffCellItems
    }

    /**
     * Marks a height that neither the section nor moduleInfo defines.
     */
    private val NO_EXIST_FOOTER_HEADER_HEIGHT = -1f
    /**
     * optDouble returns a double that is narrowed to Float. A present value that is not numeric
     * gives NaN rather than the -1f marker.
     */
    private fun getHeaderFooterHeight(struct: DynamicModuleStruct, sectionInfo: JSONObject, key: String): Float {
        return when {
            sectionInfo.has(key) -> {
                sectionInfo.optDouble(key).toFloat()
            }
            struct.moduleInfo.has(key) -> {
                struct.moduleInfo.optDouble(key).toFloat()
            }
            else -> {
                NO_EXIST_FOOTER_HEADER_HEIGHT
            }
        }
    }

    /**
     * At section level any value type is taken through opt. At module level only a JSON object is
     * taken, because optJSONObject yields null otherwise, so a module-level colour string gives no
     * drawable.
     */
    private fun getHeaderFooterBackgroundColor(struct: DynamicModuleStruct,
                                               sectionInfo: JSONObject,
                                               key: String): Drawable? {
        val value: Any? = when {
            sectionInfo.has(key) -> {
                sectionInfo.opt(key)
            }
            struct.moduleInfo.has(key) -> {
                struct.moduleInfo.optJSONObject(key)
            }
            else -> {
                null
            }
        }
        // A string is parsed as a colour, and a parse result of Int.MAX_VALUE is treated as
        // failure and gives null. A JSON object becomes a gradient drawable, and other types, such
        // as numbers, give null.
        value?.let {
            return when (it) {
                is String -> DMUtils.parseColor(it).takeIf { colorInt ->
                    colorInt != Int.MAX_VALUE
                }?.run {
                    ColorDrawable(this)
                }
                is JSONObject -> DMUtils.createGradientDrawable(it)
                else -> null
            }
        }
        // Reached only when neither level defines the key.
        return null
    }

}
