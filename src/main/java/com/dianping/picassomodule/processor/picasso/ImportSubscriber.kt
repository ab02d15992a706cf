/*
 * Applies the result of a batched import load to the view items it was built for. onNext writes
 * the i-th loaded input into the i-th item's view data and notifies that item's compute listener.
 * It then records the names of requested inputs that have no model in paintingErrorSet. onError
 * records every named requested input as an error, and both onError and onCompleted finish with
 * onDataHandleComplete(false).
 */
package com.dianping.picassomodule.processor.picasso

import android.text.TextUtils
import android.util.Log
import com.dianping.picasso.rx.PicassoSubscriber
import com.dianping.picassomodule.objects.PicassoImportedInput
import com.dianping.shield.node.processor.OnAsyncProcessorFinishListener

class ImportSubscriber(private val listener: OnAsyncProcessorFinishListener,
                       private val inputs: Array<PicassoImportedInput?>?,
                       private val diffViewItems: List<com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem>,
                       private val paintingErrorSet: MutableSet<String>)
    : PicassoSubscriber<Any?> {
    override fun onNext(o: Any?) {
        // The emitted value is cast directly to a list of loaded inputs.
        applyImportedInputs(o as List<PicassoImportedInput>)
    }

    override fun onCompleted() {
        listener.onDataHandleComplete(false)

    }

    /**
     * Every requested input with a non-empty name goes into the error set, whichever one caused
     * the failure.
     */
    override fun onError(e: Throwable) {
        Log.e("picassomodule", "pmlog---PicassoImportedInput load failed", e)
        if (inputs != null) {
            for (input: PicassoImportedInput? in inputs) {
                if (input != null && !TextUtils.isEmpty(input.name)) {
                    paintingErrorSet.add(input.name)
                }
            }
        }
        listener.onDataHandleComplete(false)
    }

    fun applyImportedInputs(picassoImportedInput: List<PicassoImportedInput>) {
        Log.i("picassomodule", "pmlog---PicassoImportedInput count: " + inputs?.size)
        // Matching is by position, so the loaded list must be no longer than diffViewItems.
        for ((i, input) in picassoImportedInput.withIndex()) {
            val cellObject: com.dianping.shield.dynamic.objects.DynamicModuleViewData = diffViewItems[i].viewItemData.viewData
            // The input is set before the success callback runs, so the listener sees the new
            // input.
            cellObject.setViewInput(input)
            diffViewItems[i].viewItemData?.computeViewInputListener?.onComputeViewInputSuccess(diffViewItems[i].viewItemData)
        }

        // Inputs that produced no model are reported as painting errors
        if (inputs != null) {
            for (input: PicassoImportedInput? in inputs) {
                // The requested inputs are checked here, not the loaded list, because hasModel is
                // read from the objects that were passed in.
                if (input!!.hasModel) {
                    continue
                } else if (!TextUtils.isEmpty(input.name)) {
                    paintingErrorSet.add(input.name)
                }
            }
        }
    }
}
