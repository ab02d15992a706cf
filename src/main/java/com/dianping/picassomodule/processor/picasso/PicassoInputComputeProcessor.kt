/*
 * Turns the filtered Picasso view items of a diff into PicassoInput objects, computes them
 * asynchronously and writes each result back onto its item. computeInput filters the items, builds
 * one input per item with createInputArrayForDiffViewItems, reports the count to the host wrapper,
 * then subscribes to the batch computation. Only one computation is tracked at a time: each new
 * call unsubscribes the previous one first. On both success and error, the names of inputs that
 * failed to compute go into paintingErrorSet before the listener is notified.
 */
package com.dianping.picassomodule.processor.picasso

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.dianping.picasso.PicassoInput
import com.dianping.picasso.PicassoManager
import com.dianping.picasso.rx.PicassoSubscriber
import com.dianping.picasso.rx.PicassoSubscription
import com.dianping.picassomodule.hostwrapper.PicassoHostWrapper
import com.dianping.picassomodule.utils.PicassoModuleDebug
import com.dianping.shield.dynamic.processor.InputComputeProcessor
import com.dianping.shield.dynamic.protocols.DynamicChassisInterface
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem
import com.dianping.shield.dynamic.utils.DMConstant
import com.dianping.shield.dynamic.utils.DMViewUtils
import com.dianping.shield.node.processor.OnAsyncProcessorFinishListener
import com.meituan.android.paladin.b

class PicassoInputComputeProcessor(val context: Context, val mPicassoJsNameContentDic: Map<String, String>, val hostContainer: Any) : InputComputeProcessor() {

    companion object {
        init {
            b.a("5e4a50bf231942a8dd26d757e78ed9ec")
        }
    }

    /**
     * Holds the running computation so the next computeInput call can cancel it; it is replaced on
     * every call that has items to compute.
     */
    private var mSubscribeComputingPicassoModels: PicassoSubscription? = null

    override fun computeInput(listener: OnAsyncProcessorFinishListener,
                              diffViewItems: List<IDynamicModuleViewItem>,
                              paintingErrorSet: MutableSet<String>) {
        //取消掉上一次的数据计算
        mSubscribeComputingPicassoModels?.unsubscribe()
        // Only PicassoView items are kept, and their order here fixes the index used to match
        // results back in onNext.
        val validItems = DMViewUtils.filterViewItemByViewType(diffViewItems, DMConstant.DynamicModuleViewType.PicassoView)
        // With nothing to compute the listener is still notified, so completion is reported even
        // when no subscription is made.
        if (validItems.isEmpty()) {
            listener.onDataHandleComplete(false)
            return
        }

        // validItems is non-empty here, so this array is not null; the later null checks only
        // follow from the nullable return type.
        val inputs = createInputArrayForDiffViewItems(validItems)

        (hostContainer as? DynamicChassisInterface)?.dynamicHost?.let {
            (it as? PicassoHostWrapper)?.addComputeCount(inputs?.size ?: 0)
        }

        // The listener's completion call comes only from onError or onNext, not onCompleted.
        mSubscribeComputingPicassoModels = PicassoInput.computePicassoInputList(context, inputs)
                .subscribe(object : PicassoSubscriber<List<PicassoInput>> {
                    override fun onCompleted() {

                    }

                    // Errors are printed, failed names are recorded and the listener is told
                    // about completion.
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        inputs?.forEach {
                            if (!it.isComputeSuccess && !TextUtils.isEmpty(it.name)) {
                                paintingErrorSet.add(it.name)
                            }
                        }
                        listener.onDataHandleComplete(false)
                    }

                    override fun onNext(picassoInputs: List<PicassoInput>) {
                        Log.i("picassomodule", "pmlog---picassoInputs count:${picassoInputs.size}")
                        // Results are paired with validItems by position: for example, the third
                        // result is set as the viewInput of the third filtered item, whose
                        // computeViewInputListener is then told it succeeded.
                        picassoInputs.forEachIndexed { index, picassoInput ->
                            validItems[index]?.viewItemData?.viewData?.viewInput = picassoInput
                            validItems[index]?.viewItemData?.let {
                                it.computeViewInputListener?.onComputeViewInputSuccess(validItems[index]?.viewItemData!!)
                            }
                        }

                        // Failures are read from the input objects that were sent, not from the
                        // returned list, and inputs with an empty name are skipped.
                        inputs?.forEach {
                            if (!it.isComputeSuccess && !TextUtils.isEmpty(it.name)) {
                                paintingErrorSet.add(it.name)
                            }
                        }
                        listener.onDataHandleComplete(false)
                    }
                })

    }

    /**
     * Builds one input per item in the same order as validItems, and calls onLoad on each item's
     * data while its input is built; returns null for an empty list.
     */
    private fun createInputArrayForDiffViewItems(validItems: List<IDynamicModuleViewItem>): Array<PicassoInput>? {
        if (validItems.isEmpty()) {
            return null
        }

        return Array(validItems.size) { i ->
            val input = PicassoInput()
            val currentItem = validItems[i]
            input.name = currentItem.viewItemData.jsName
            input.jsonData = currentItem.viewItemData.jsonData
            input.width = currentItem.viewItemData.width
            // The layout is looked up by jsName, so a name missing from the map leaves
            // layoutString null.
            input.layoutString = mPicassoJsNameContentDic[input.name]

            input.setDefinedContext(currentItem.viewItemData.jsContextInject)
            // In debuggable mode a non-empty debug script for the name replaces the map's layout,
            // and a still-empty layout is only logged.
            if (PicassoManager.isDebuggable()) {
                val layoutStr = PicassoModuleDebug.getInstance().debugJsForName(input.name);

                if (!TextUtils.isEmpty(layoutStr)) {
                    input.layoutString = layoutStr;
                }

                if (TextUtils.isEmpty(input.layoutString)) {
                    Log.i("picassomodule", "pmlog---picasso view file:${input.name} is empty");
                }
            }
            currentItem.viewItemData?.let { viewItemData -> viewItemData.onLoad() }
            input
        }
    }
}
