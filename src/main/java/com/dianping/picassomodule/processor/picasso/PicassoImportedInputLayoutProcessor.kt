/*
 * Lays out again those changed items that already carry a PicassoImportedInput as their viewInput.
 * computeInput refreshes each such input's width, height, vcId and jsonData from its item and
 * collects inputs and items in parallel lists. It then passes the inputs to
 * PicassoImportedInput.inputsNeedLayout. Emitted results are written back to the collected items
 * by position, and the finish listener is given false at the end. No new inputs are created and no
 * layout scripts are read; the inputs stored on the items are reused.
 */
package com.dianping.picassomodule.processor.picasso

import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.dianping.picasso.rx.PicassoSubscriber
import com.dianping.picasso.rx.PicassoSubscription
import com.dianping.picassocontroller.vc.PicassoVCHost
import com.dianping.picassomodule.hostwrapper.PicassoHostWrapper
import com.dianping.picassomodule.objects.PicassoImportedInput
import com.dianping.shield.dynamic.processor.InputComputeProcessor
import com.dianping.shield.dynamic.protocols.DynamicChassisInterface
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem
import com.dianping.shield.node.processor.OnAsyncProcessorFinishListener
import com.meituan.android.paladin.b

import org.json.JSONException
import org.json.JSONObject

/**
 * hostContainer is asked for its dynamic host once per collected item, to set input.host, and once
 * more per call, to add the batch size to the compute count.
 */
class PicassoImportedInputLayoutProcessor(private val context: Context, val hostContainer: DynamicChassisInterface) : InputComputeProcessor() {

    companion object {
        init {
            b.a("7e88fccbe006f29056893a6927db3135")
        }
    }

    /**
     * Holds the subscription from the latest call that had inputs to lay out.
     */
    private var mSubscribeComputingPicassoModels: PicassoSubscription? = null

    override fun computeInput(listener: OnAsyncProcessorFinishListener, diffViewItems: List<IDynamicModuleViewItem>, paintingErrorSet: MutableSet<String>) {

        // inputList and itemList grow together, so inputList[i] belongs to itemList[i].
        val inputList = mutableListOf<PicassoImportedInput>()
        val itemList = mutableListOf<IDynamicModuleViewItem>()

        diffViewItems.forEach {

            // The as? cast gives null for any other viewInput type, so such items are skipped by
            // both lists.
            val input = it.viewItemData.viewData.viewInput as? PicassoImportedInput
            if (input != null) {
                input.width = it.viewItemData.width
                input.height = it.viewItemData.height

                // Uses the same viewData/viewContext wrapping as the first compute. Empty jsonData
                // is read as an empty object and a missing vcId as 0. A JSONException is
                // swallowed, and the partly filled obj is still used.
                val obj = JSONObject()
                try {
                    val vcJsonData = if (TextUtils.isEmpty(it.viewItemData?.jsonData)) JSONObject() else JSONObject(it.viewItemData?.jsonData)
                    input.vcId = vcJsonData.optInt("vcId")
                    obj.put("viewData", vcJsonData)
                    obj.put("viewContext", it.viewItemData?.jsContextInject)
                } catch (e: JSONException) {
                }
                input.jsonData = obj.toString()

                val host = hostContainer.getDynamicHost()
                if (host is PicassoHostWrapper) {
                    input.host = host as PicassoVCHost
                }
                inputList.add(input)
                itemList.add(it)
            }
        }

        val inputs = inputList.toTypedArray()
        // With nothing to lay out, the listener is told at once and the compute count is left
        // unchanged.
        if (inputs.isEmpty()) {
            listener.onDataHandleComplete(false)
            return
        }


        // The compute count is raised by the batch size before layout starts, for example by 4 for
        // four inputs, and only when the host is a PicassoHostWrapper.
        val host = hostContainer.getDynamicHost()
        if (host is PicassoHostWrapper) {
            host.addComputeCount(inputs.size)
        }

        val observable = PicassoImportedInput.inputsNeedLayout(context, inputs)
        mSubscribeComputingPicassoModels = observable?.subscribe(object : PicassoSubscriber<List<PicassoImportedInput>> {
            override fun onNext(picassoVcInputs: List<PicassoImportedInput>) {

                Log.i("picassomodule", "pmlog---picassoVcInputs count: ${inputs.size}")

                // Results map to itemList, not diffViewItems, because skipped items are absent
                // from itemList. For example, if diffViewItems is [A, B, C] and only A and C carry
                // inputs, result 1 goes to C.
                for ((index, p) in picassoVcInputs.withIndex()) {
                    itemList[index].viewItemData?.viewData?.viewInput = p
                    itemList[index].viewItemData?.computeViewInputListener?.onComputeViewInputSuccess(itemList[index].viewItemData)
                }

                // Inputs with isComputeSuccess false add their name to paintingErrorSet; unnamed
                // ones are not recorded.
                inputs.forEach {
                    if (!it.isComputeSuccess && !TextUtils.isEmpty(it.name)) {
                        paintingErrorSet.add(it.name)
                    }
                }
            }

            // The listener hears of completion when the stream completes or fails.
            override fun onCompleted() {
                listener.onDataHandleComplete(false)
            }

            override fun onError(e: Throwable) {
                listener.onDataHandleComplete(false)
            }
        })
    }
}
