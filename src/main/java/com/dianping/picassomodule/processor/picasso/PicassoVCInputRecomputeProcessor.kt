/*
 * Recomputes the Picasso view inputs of a batch of changed view items asynchronously and writes
 * the results back into those items. computeInput gathers each item's PicassoVCInput in item order
 * and subscribes to PicassoVCInput.computeList. On a result, computed inputs are matched to items
 * by position and each item's computeViewInputListener is notified. Both the result and the error
 * path add the names of inputs that did not compute successfully to paintingErrorSet, then call
 * the finish listener with false. The one stored subscription is the only state kept between
 * calls.
 */
package com.dianping.picassomodule.processor.picasso

import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.dianping.picasso.rx.PicassoSubscriber
import com.dianping.picasso.rx.PicassoSubscription
import com.dianping.picassocontroller.vc.PicassoVCInput
import com.dianping.shield.dynamic.processor.InputComputeProcessor
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem
import com.dianping.shield.node.processor.OnAsyncProcessorFinishListener
import com.meituan.android.paladin.b

class PicassoVCInputRecomputeProcessor(private val context: Context): InputComputeProcessor() {
    companion object {
        init {
            b.a("91f2fbdef2070663b95996568e271247")
        }
    }

    /**
     * Holds the pending computation so that a later call can cancel it; it is null before the
     * first call.
     */
    private var mSubscribeComputingPicassoModels: PicassoSubscription?=null

    override fun computeInput(listener: OnAsyncProcessorFinishListener, diffViewItems: List<IDynamicModuleViewItem>, paintingErrorSet: MutableSet<String>) {

        val inputs = mutableListOf<PicassoVCInput>()
        diffViewItems?.forEach {
            // Every item must carry a PicassoVCInput as its view input, and the list keeps the
            // order of diffViewItems, which onNext relies on.
            inputs.add(it.viewItemData?.viewData?.viewInput as PicassoVCInput)
        }
        // Each call cancels the earlier subscription and stores the new one.
        mSubscribeComputingPicassoModels?.unsubscribe()
        mSubscribeComputingPicassoModels= PicassoVCInput.computeList(context, inputs.toTypedArray()).subscribe(object : PicassoSubscriber<List<PicassoVCInput>> {
            override fun onError(e: Throwable) {
                inputs.forEach {
                    if (!it.isComputeSuccess && !TextUtils.isEmpty(it.name)) {
                        paintingErrorSet.add(it.name)
                    }
                }
                listener.onDataHandleComplete(false)
            }

            override fun onNext(picassoVCInputs: List<PicassoVCInput>) {
                Log.i("picassomodule", "pmlog---picassoVcInputs count: ${inputs.size}")
                // 若PicassoVCInput的input字段用到的loader渲染失败，则把渲染失败的name带回outside
                var index = 0
                // Results are paired with items by position, so the first computed input replaces
                // the first item's view input, the second the second, and so on.
                picassoVCInputs.forEach {
                    val viewItemData = diffViewItems?.get(index)?.viewItemData
                    if (viewItemData != null) {
                        viewItemData.viewData?.viewInput = it
                    }

                    diffViewItems?.get(index)?.viewItemData?.computeViewInputListener?.onComputeViewInputSuccess(diffViewItems?.get(index)?.viewItemData)

                    index++
                }

                // Success is read from the inputs collected before subscribing; unnamed inputs are
                // skipped, and a repeated name is stored once because the target is a set.
                inputs.forEach {
                    if (!it.isComputeSuccess && !TextUtils.isEmpty(it.name)
                    ) {
                        paintingErrorSet.add(it.name)
                    }
                }

                listener.onDataHandleComplete(false)
            }

            // Nothing is done here because onNext has already reported to the listener.
            override fun onCompleted() {
            }

        })
    }
}
