/*
 * Collects the imported inputs held by a batch of changed view items, loads them in one
 * asynchronous call and writes the results back onto those items. loadPicassoViews fills each
 * input with the item's indexes, a vcId and a JSON name built from the item's data and context,
 * then subscribes ImportedSubscriber to PicassoImportedInput.loadInputs. The subscriber pairs
 * results with items by position, notifies each item's bridge handler and records failed names in
 * the shared error set. The listener hears back only when the stream completes or fails.
 */
package com.dianping.picassomodule.processor.picasso

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.dianping.picasso.rx.PicassoSubscriber
import com.dianping.picasso.rx.PicassoSubscription
import com.dianping.picassomodule.hostwrapper.PicassoHostWrapper
import com.dianping.picassomodule.objects.PicassoImportedInput
import com.dianping.shield.dynamic.processor.DynamicViewProcessor
import com.dianping.shield.dynamic.protocols.ComputingItem
import com.dianping.shield.dynamic.protocols.DynamicHostContainer
import com.dianping.shield.node.processor.ProcessorListener
import com.meituan.android.paladin.Paladin
import org.json.JSONException
import org.json.JSONObject

class PicassoImportedProcessor(private val context: Context, private val hostContainer: DynamicHostContainer) : DynamicViewProcessor() {
    /**
     * Holds the subscription to the latest load. It is replaced on each call and becomes null if
     * loadInputs returns null.
     */
    private var subscription: PicassoSubscription? = null

    companion object {
        init {
            Paladin.record("7e88fccbe006f29056893a6927db3135")
        }
    }

    override fun loadPicassoViews(listener: ProcessorListener, diffViewItems: List<ComputingItem>, paintingErrorSet: MutableSet<String>) {
        var imported: PicassoImportedInput?
        // only items whose view data already holds an imported input take part
        val importedMap = diffViewItems.mapNotNull { item ->
            imported = item.viewItemData.viewData.getData() as? PicassoImportedInput
            imported?.also {
                it.width = item.viewItemData.rowIndex
                it.height = item.viewItemData.sectionIndex
                val componentNameObject = JSONObject()
                try {
                    // An empty data string gives an empty viewData object. Invalid JSON throws
                    // before anything is put, so componentName becomes "{}" and vcId keeps its
                    // earlier value.
                    val viewDataTemp: JSONObject = if (TextUtils.isEmpty(item.viewItemData?.data)) JSONObject() else JSONObject(item.viewItemData?.data)
                    // optInt yields 0 when vcId is absent or not numeric, so data {"vcId":7} sets
                    // vcId to 7.
                    it.vcId = viewDataTemp.optInt("vcId")
                    componentNameObject.put("viewData", viewDataTemp)
                    componentNameObject.put("viewContext", item.viewItemData?.context)
                } catch (e: JSONException) {
                }
                it.componentName = componentNameObject.toString()
                if (hostContainer.getDynamicHost() is PicassoHostWrapper) {
                    it.viewController = hostContainer.getDynamicHost() as PicassoHostWrapper
                }
            }
        }.toTypedArray()

        // With nothing to load, the listener is told at once so the caller is not left waiting.
        if (importedMap.isEmpty()) {
            listener.onProcessFinished(false)
            return
        }

        (hostContainer.getDynamicHost() as? PicassoHostWrapper)?.setComputingCount(importedMap.size)
        // This uses the same type test and order as importedMap, so position i here is the item
        // that produced input i, which handleInputs relies on.
        val importedItems = diffViewItems.filter { it.viewItemData.viewData.getData() is PicassoImportedInput }
        subscription = PicassoImportedInput.loadInputs(context, importedMap)?.subscribe(ImportedSubscriber(listener, importedMap, importedItems, paintingErrorSet))
    }

    class ImportedSubscriber(private val listener: ProcessorListener, private val inputs: Array<PicassoImportedInput>, private val diffViewItems: List<ComputingItem>, private val paintingErrorSet: MutableSet<String>) : PicassoSubscriber<List<PicassoImportedInput>> {
        override fun onNext(result: List<PicassoImportedInput>) {
            handleInputs(result)
        }

        /**
         * The listener is notified here or in onError, never after onNext, so it fires only when
         * the whole stream has ended.
         */
        override fun onCompleted() {
            listener.onProcessFinished(false)
        }

        override fun onError(e: Throwable) {
            listener.onProcessFinished(false)
        }

        fun handleInputs(picassoImportedInputs: List<PicassoImportedInput>) {
            Log.i("picassomodule", "pmlog---picassoVcInputs count: ${inputs.size}")
            // results arrive in the same order as the diff view items that hold an imported input
            picassoImportedInputs.forEachIndexed { index, item ->
                diffViewItems[index].viewItemData?.viewData?.setData(item)
                diffViewItems[index].viewItemData?.bridgeHandler?.onViewItemComputed(diffViewItems[index].viewItemData)
            }

            // This checks the input objects sent to the load, not the result list. Any input with
            // no model and a non-empty name is recorded in the error set.
            inputs.forEach {
                if (!it.hasModel && !TextUtils.isEmpty(it.name)) {
                    paintingErrorSet.add(it.name)
                }
            }
        }
    }
}
