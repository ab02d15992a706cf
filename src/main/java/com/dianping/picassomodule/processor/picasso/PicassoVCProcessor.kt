/*
 * Builds one PicassoVCInput for each PicassoVCView item in a batch of changed items, loads them in
 * one asynchronous call and stores each loaded input on its item. computeInput fills each input
 * with the item's page URL, indexes, script content and a JSON of its data and context. It appends
 * each input to the caller-supplied vcInputList, raises the host's compute count when the host is
 * a PicassoHostWrapper and subscribes PicassoVCSubscriber. The subscriber writes results back by
 * position, reports each item computed, records page URLs that did not load and notifies the
 * listener. Errors notify it too.
 */
package com.dianping.picassomodule.processor.picasso

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.dianping.picasso.PicassoManager
import com.dianping.picasso.rx.PicassoSubscriber
import com.dianping.picasso.rx.PicassoSubscription
import com.dianping.picassocontroller.vc.PicassoVCInput
import com.dianping.picassomodule.hostwrapper.PicassoHostWrapper
import com.dianping.picassomodule.utils.PicassoFileManager
import com.dianping.shield.dynamic.processor.InputComputeProcessor
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem
import com.dianping.shield.dynamic.protocols.DynamicChassisInterface
import com.dianping.shield.dynamic.utils.DMConstant
import com.dianping.shield.dynamic.utils.DMViewUtils
import com.dianping.shield.node.processor.OnAsyncProcessorFinishListener
import com.meituan.android.paladin.Paladin
import org.json.JSONException
import org.json.JSONObject

/**
 * vcInputList is shared with the caller. This class only appends to it, one entry for each built
 * input on every call, and never removes any.
 */
class PicassoVCProcessor(private val context: Context, private val mPicassoJsNameContentDic: Map<String, String>, private val vcInputList: MutableList<PicassoVCInput>, private val hostContainer: Any) : InputComputeProcessor() {
    private var subscription: PicassoSubscription? = null

    companion object {
        init {
            Paladin.record("bfb55287981e2c20ea394d2d363e3e56")
        }
    }

    override fun computeInput(listener: OnAsyncProcessorFinishListener, diffViewItems: List<IDynamicModuleViewItem>, paintingErrorSet: MutableSet<String>) {
        // Releases the subscription left from a previous call before a new load replaces it.
        subscription?.unsubscribe()
        val inputArray: List<IDynamicModuleViewItem> = DMViewUtils.filterViewItemByViewType(diffViewItems, DMConstant.DynamicModuleViewType.PicassoVCView)

        val inputList = inputArray.map {
            PicassoVCInput().apply {
                pageUrl = it.viewItemData?.jsName
                width = it.viewItemData.rowIndex
                height = it.viewItemData.sectionIndex
                // The script is looked up by page URL. A URL missing from the map leaves jsContent
                // null unless the debug override supplies one.
                jsContent = mPicassoJsNameContentDic[pageUrl]
                if (PicassoManager.isDebuggable()) {
                    // a locally served script overrides the bundled one while debugging
                    val content = PicassoFileManager.getInstance().getContent(pageUrl)
                    if (!TextUtils.isEmpty(content)) {
                        this.jsContent = content
                    }
                    // The missing-file log is skipped when there is no page URL at all.
                    if (TextUtils.isEmpty(jsContent) && !TextUtils.isEmpty(pageUrl)) {
                        Log.i("picassomodule", "pmlog---failed to fetch file:$pageUrl")
                    }
                }
                val componentNameObject = JSONObject()
                try {
                    // For example, jsonData {"a":1} with context C gives dataJson
                    // {"viewData":{"a":1},"viewContext":C}. Invalid JSON throws before any put, so
                    // dataJson becomes "{}".
                    componentNameObject.put("viewData", if (TextUtils.isEmpty(it.viewItemData?.jsonData)) JSONObject() else JSONObject(it.viewItemData?.jsonData))
                    componentNameObject.put("viewContext", it.viewItemData?.jsContextInject)
                } catch (e: JSONException) {
                }
                dataJson = componentNameObject.toString()
                it.viewItemData?.notifyItemLoad()
                // The input is appended while it is being built, before loading starts, so
                // vcInputList holds it even if the load later fails.
                vcInputList.add(this)
            }
        }.toTypedArray()

        // An empty batch completes the listener at once and starts no load.
        if (inputList.isEmpty()) {
            listener.onDataHandleComplete(false)
            return
        }

        (hostContainer as? DynamicChassisInterface)?.dynamicHost?.let { it ->
            (it as? PicassoHostWrapper)?.addComputeCount(inputList.size)
        }

        // inputList and inputArray have the same order, which handleVCInputs relies on to pair
        // result i with item i.
        subscription = PicassoVCInput.loadInputs(context, inputList).subscribe(PicassoVCSubscriber(inputList, inputArray, paintingErrorSet, listener))
    }

    class PicassoVCSubscriber(private val inputs: Array<PicassoVCInput>?, private val list: List<IDynamicModuleViewItem>, private val paintingErrorSet: MutableSet<String>, private val listener: OnAsyncProcessorFinishListener) : PicassoSubscriber<List<PicassoVCInput>> {
        override fun onNext(result: List<PicassoVCInput>) {
            handleVCInputs(result)
        }

        fun handleVCInputs(picassoVCInputs: List<PicassoVCInput>) {
            Log.i("picassomodule", "pmlog---picassoVcInputs count: ${inputs?.size}")
            picassoVCInputs.forEachIndexed { index, item ->
                list[index].viewItemData?.viewData?.viewInput = item
                list[index].viewItemData?.computeViewInputListener?.onComputeViewInputSuccess(list[index].viewItemData)
            }

            inputs?.forEach {
                // A submitted input that did not load and has a non-empty page URL puts that URL
                // in the error set.
                if (!it.loaded && !TextUtils.isEmpty(it.pageUrl)) {
                    paintingErrorSet.add(it.pageUrl)
                }
            }

            listener.onDataHandleComplete(false)
        }

        /**
         * Left empty because handleVCInputs already notifies the listener after onNext.
         */
        override fun onCompleted() {
        }

        override fun onError(e: Throwable) {
            listener.onDataHandleComplete(false)
        }
    }
}
