/*
 * Builds and batch-computes PicassoImportedInput objects for the changed items whose view type is
 * PicassoVCImportedView. computeInput filters those items and createInputArrayForDiffViewItems
 * builds one input per item, in the same order. PicassoImportedInput.batchComputeList then returns
 * an observable, and its results are written back into the items by position. Layout scripts come
 * from the constructor's jsName-to-content map, and the debug registry can override them. The
 * finish listener gets false when there is nothing to compute, when the stream completes, and when
 * it fails.
 */
package com.dianping.picassomodule.processor.picasso

import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.dianping.picasso.PicassoManager
import com.dianping.picasso.rx.PicassoSubscriber
import com.dianping.picasso.rx.PicassoSubscription
import com.dianping.picassocontroller.vc.PicassoVCHost
import com.dianping.picassomodule.hostwrapper.PicassoHostWrapper
import com.dianping.picassomodule.objects.PicassoImportedInput
import com.dianping.picassomodule.utils.PicassoModuleDebug
import com.dianping.shield.dynamic.processor.InputComputeProcessor
import com.dianping.shield.dynamic.protocols.DynamicChassisInterface
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem
import com.dianping.shield.dynamic.utils.DMConstant
import com.dianping.shield.dynamic.utils.DMViewUtils
import com.dianping.shield.node.processor.OnAsyncProcessorFinishListener
import com.meituan.android.paladin.b

import org.json.JSONException
import org.json.JSONObject

/**
 * mPicassoJsNameContentDic maps a jsName to its layout script. hostContainer is used only when it
 * implements DynamicChassisInterface, and only then to supply the root host.
 */
class PicassoImportedInputComputeProcessor(val context: Context,
                                           val mPicassoJsNameContentDic: MutableMap<String, String>,
                                           val hostContainer: Any) : InputComputeProcessor() {

    companion object {
        init {
            b.a("ea32851960be705cf94b59f757c6fbe7")
        }
    }

    /**
     * Holds the subscription from the latest non-empty computeInput call; each such call replaces
     * it.
     */
    private var mSubscribeComputingPicassoModels: PicassoSubscription? = null

    override fun computeInput(listener: OnAsyncProcessorFinishListener, diffViewItems: List<IDynamicModuleViewItem>, paintingErrorSet: MutableSet<String>) {

        // Items of other view types are ignored. If none match, the listener is told at once and
        // nothing is subscribed.
        val diffViewItemsForPicassoVCView = DMViewUtils.filterViewItemByViewType(diffViewItems, DMConstant.DynamicModuleViewType.PicassoVCImportedView)

        if (diffViewItemsForPicassoVCView.isEmpty()) {
            listener.onDataHandleComplete(false)
            return
        }

        // inputs is parallel to diffViewItemsForPicassoVCView: input i is built from item i, so
        // results can be matched back by index.
        val inputs = createInputArrayForDiffViewItems(diffViewItemsForPicassoVCView)
        val observable = PicassoImportedInput.batchComputeList(context, inputs)
        mSubscribeComputingPicassoModels = observable?.subscribe(object : PicassoSubscriber<List<PicassoImportedInput>> {
            override fun onNext(picassoImportedInput: List<PicassoImportedInput>) {
                Log.i("picassomodule", "pmlog---PicassoImportedInput count: " + inputs?.size)
                // Result ii becomes item ii's viewInput, and that item's computeViewInputListener,
                // if set, is told of success. For example, three results update items 0, 1 and 2.
                for ((ii: Int, p: PicassoImportedInput ) in picassoImportedInput.withIndex()) {
                    diffViewItemsForPicassoVCView[ii].viewItemData.viewData.viewInput = p
                    diffViewItemsForPicassoVCView[ii].viewItemData?.computeViewInputListener?.onComputeViewInputSuccess(diffViewItemsForPicassoVCView[ii].viewItemData)
                }
                // Failures are recorded by name and read from the original inputs array, so an
                // input with an empty name never reaches paintingErrorSet.
                inputs?.forEach {
                    if (!it.isComputeSuccess && !TextUtils.isEmpty(it.name)) {
                        paintingErrorSet.add(it.name)
                    }
                }
            }

            override fun onCompleted() {
                listener.onDataHandleComplete(false)
            }

            override fun onError(e: Throwable) {
                listener.onDataHandleComplete(false)
            }
        })

    }

    /**
     * Returns null only for an empty list; otherwise it returns one fresh input per item, in list
     * order.
     */
    private fun createInputArrayForDiffViewItems(list: List<IDynamicModuleViewItem>): Array<PicassoImportedInput>? {
        if (list.isEmpty()) return null

        val inputs = Array(list.size) { PicassoImportedInput() }
        for ((i: Int, input) in inputs.withIndex()) {
            val item = list[i]
            input.name = item.viewItemData?.jsName
            input.width = item.viewItemData.width
            input.height = item.viewItemData.height
            // A jsName that is missing from the map leaves layoutString null.
            input.layoutString = mPicassoJsNameContentDic[input.name]
            // When PicassoManager.isDebuggable() is true, a non-empty debug script replaces the
            // mapped one. A named item whose script is still empty gets logged.
            if (PicassoManager.isDebuggable()) {
                val debugContent = PicassoModuleDebug.getInstance().debugJsForName(input.name)
                if (!TextUtils.isEmpty(debugContent)) {
                    input.layoutString = debugContent
                }
                if (TextUtils.isEmpty(input.layoutString) && !TextUtils.isEmpty(input.name)) {
                    Log.i("picassomodule", "pmlog---failed to fetch file:${input.name}")
                }
            }

            // jsonData is wrapped as an object with viewData and viewContext keys. An empty
            // jsonData becomes an empty object, and a missing vcId reads as 0 through optInt.
            val obj = JSONObject()
            try {
                val vcJsData = if (TextUtils.isEmpty(item.viewItemData?.jsonData)) {
                    JSONObject()
                } else {
                    JSONObject(item.viewItemData?.jsonData)
                }
                input.vcId = vcJsData.optInt("vcId")
                obj.put("viewData", vcJsData)
                obj.put("viewContext", item.viewItemData?.jsContextInject)
            } catch (e: JSONException) {
            }
            // If parsing throws, the exception is dropped and whatever obj holds so far is still
            // used, so malformed jsonData yields an empty object and vcId is not set here.
            input.jsonData = obj.toString()
            // onLoad runs for each item while its input is being built, before any computing
            // starts.
            item.viewItemData?.onLoad()
            // input.host is set only when hostContainer is a DynamicChassisInterface whose dynamic
            // host is a PicassoHostWrapper; in that case the wrapper's root host is used.
            if (hostContainer is DynamicChassisInterface) {
                val host = hostContainer.getDynamicHost()
                if (host is PicassoHostWrapper) {
                    input.host = host.getRootHost() as PicassoVCHost
                }
            }
        }
        return inputs

    }
}
