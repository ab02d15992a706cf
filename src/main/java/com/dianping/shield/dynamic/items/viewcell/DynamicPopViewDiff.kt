/*
 * Keeps the module's pop-up view in step with each layout JSON and shows, updates or dismisses the
 * host agent's shared DMDialog to match. The work happens in two phases. First, diff stages the
 * incoming popViewInfo and a view item in the computing fields. Then onComputingComplete promotes
 * them to the live fields, derives the identifier and drives the dialog. A view item is reused
 * when its identifier equals the one committed last round. Dialog callbacks read the live
 * popViewInfo when they fire.
 */
package com.dianping.shield.dynamic.items.viewcell

import android.content.DialogInterface

import com.dianping.shield.dynamic.agent.DynamicAgent
import com.dianping.shield.dynamic.agent.node.ComputeUnit
import com.dianping.shield.dynamic.agent.node.DynamicDiff
import com.dianping.shield.dynamic.items.viewitems.DynamicViewItem
import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem
import com.dianping.shield.dynamic.utils.DMConstant
import com.dianping.shield.dynamic.utils.DMUtils
import com.dianping.shield.dynamic.utils.DMViewUtils
import com.dianping.shield.dynamic.widget.DMDialog
import com.dianping.agentsdk.framework.ViewUtils

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

/**
 * getId and identifier lookups answer from the last completed round, not from the one still being
 * computed.
 */
class DynamicPopViewDiff(private var hostAgent: DynamicAgent) : DynamicDiff {
    override fun getId(): String? {
        return popViewIdentifier
    }

    private var popViewIdentifier: String? = null

    private var computingPopViewInfo: JSONObject? = null
    private var popViewInfo: JSONObject? = null
    private var computingViewItem: DynamicViewItem? = null
    private var popViewItem: DynamicViewItem? = null

    override fun diff(newInfo: JSONObject, diffResult: ArrayList<ComputeUnit>) {
        // A missing popViewInfo leaves this null, so the next commit clears the live state and the
        // dialog is dismissed.
        computingPopViewInfo = newInfo.optJSONObject("popViewInfo")
        computingPopViewInfo?.let {
            it.optJSONObject("viewInfo")?.let {
                // a blank identifier never maps to an existing item
                val mappingViewItem = it.optString("identifier").takeUnless { identifier -> identifier.isNullOrBlank() }
                        ?.let { identifier -> mappingViewItem(identifier) }
                        ?: DynamicViewItem(hostAgent, it)
                mappingViewItem.diff(it, diffResult)
                computingViewItem = mappingViewItem
                // The screen width and the window display height are converted from pixels to dp
                // and handed, with the viewInfo, to the margin helpers that give the suggested
                // size.
                computingViewItem?.setSuggestSize(DMUtils.calInputWidthByMargin(ViewUtils.px2dip(hostAgent.context,
                        ViewUtils.getScreenWidthPixels(hostAgent.context)), it), DMUtils.calInputHeightByMargin(ViewUtils.px2dip(hostAgent.context,
                        DMViewUtils.getWindowDisplayHeight(hostAgent.context)), it))

            }
        }
    }

    /**
     * This is the identifier whose exposure was last reported, so showing the same pop-up again
     * does not report it a second time.
     */
    private var exposedIdentifier: String? = null

    override fun onComputingComplete() {
        // The live fields are cleared first, so a round that staged nothing (no popViewInfo or no
        // viewInfo) ends with no pop-up and processDialog dismisses the dialog.
        popViewInfo = null
        computingPopViewInfo?.let {
            popViewInfo = it
            computingPopViewInfo = null
        }
        popViewItem = null
        computingViewItem?.let {
            popViewItem = it
            it.onComputingComplete()
            computingViewItem = null
        }
        // updateProps must run before processDialog, because processDialog compares
        // popViewIdentifier with exposedIdentifier.
        updateProps()
        processDialog()
    }

    private fun updateProps() {
        // The null default keeps a missing identifier as null rather than an empty string.
        popViewIdentifier = popViewInfo?.optJSONObject("viewInfo")?.optString("identifier", null)
    }

    private fun processDialog() {
        val viewItem = popViewItem
        if (viewItem != null) {
            // 添加或者更新Dialog
            if (hostAgent.dmDialog == null) {
                // The dialog is created lazily and kept on the host agent, so later rounds reuse
                // the same instance.
                hostAgent.dmDialog = DMDialog(hostAgent.context)
            }
            hostAgent.dmDialog?.apply {
                // The listener is replaced every round. It calls tapMaskCallback with the pop-up's
                // data and the item's JS context, each falling back to an empty object.
                setTapMaskListener(object : DMDialog.TapMaskListener {
                    override fun onClick() {
                        popViewInfo?.optString("tapMaskCallback", null)?.let {
                            if (!it.isNullOrBlank()) {
                                var params = JSONObject()
                                try {
                                    params.put("data", popViewInfo?.optJSONObject("data") ?: JSONObject())
                                    params.put("context", (viewItem.data as? DynamicModuleViewItemData)?.jsContextInject ?: JSONObject())
                                } catch (e: JSONException) {

                                }
                                hostAgent.callMethod(it, params)
                            }
                        }

                    }
                })
                // optInt gives 0 for a missing key, so the first PopAnimationType constant is the
                // default.
                setPopInAnimationType(DMConstant.PopAnimationType.values().get(popViewInfo?.optInt("showAnimationType") ?: 0))
                setPopOutAnimationType(DMConstant.PopAnimationType.values().get(popViewInfo?.optInt("dismissAnimationType") ?: 0))


                // The dismiss listener and the exposure are wired only when the dialog goes from
                // hidden to shown. A dialog that is already visible just gets its content
                // refreshed below.
                if (!isShowing) {
                    show()
                    setOnDismissListener(object : DialogInterface.OnDismissListener {
                        override fun onDismiss(di: DialogInterface) {
                            popViewInfo?.optString("dismissCallback")?.let {
                                if (!it.isNullOrBlank()) {
                                    var params = JSONObject()
                                    try {
                                        params.put("data", popViewInfo?.optJSONObject("data") ?: JSONObject())
                                        params.put("context", (popViewItem?.data as? DynamicModuleViewItemData)?.jsContextInject ?: JSONObject())
                                    } catch (e: JSONException) {
                                    }
                                    hostAgent.callMethod(it, params)
                                }
                            }
                        }

                    })
                    // Example: showing "a", dismissing it and showing "a" again reports one
                    // exposure, and showing "b" next reports again. A null or blank identifier
                    // reports on every show.
                    if (popViewIdentifier.isNullOrBlank() || exposedIdentifier != popViewIdentifier) {
                        popViewItem?.exposeInfo?.agentExposeCallback?.onExpose(popViewItem?.data, 1, null, null)
                        exposedIdentifier = popViewIdentifier
                    }
                }
                // Margins, content, the optional click listener and the data are refreshed every
                // round, whether or not the dialog was already showing.
                setMarginByViewInfo(popViewInfo?.optJSONObject("viewInfo"))
                paintPicassoViewInput(hostAgent, viewItem.data as? DynamicModuleViewItemData)
                if (DMViewUtils.needClick((viewItem.data as? DynamicModuleViewItemData)?.viewInfo)) {
                    setPicassoViewClickListener((viewItem.data as? DynamicModuleViewItemData), null)
                }
                setViewItemData(viewItem.data as? DynamicModuleViewItemData)
            } ?: dismissDialog()
        } else {
            dismissDialog()
        }
    }

    /**
     * Dismissing a showing dialog fires its dismiss listener, and with it any dismissCallback.
     */
    private fun dismissDialog() {
        hostAgent.dmDialog?.apply {
            if (isShowing) {
                dismiss()
            }
        }
    }

    override fun findPicassoViewItemByIdentifier(identifier: String): IDynamicModuleViewItem? {
        return mappingViewItem(identifier)
    }

    /**
     * id is popViewIdentifier, so only the committed pop-up can be found, and a null identifier
     * matches nothing.
     */
    private fun mappingViewItem(identifier: String): DynamicViewItem? {
        return when (identifier) {
            id -> popViewItem
            else -> null
        }
    }

}
