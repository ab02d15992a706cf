/*
 * Builds one PicassoInput for each Picasso-view item in a batch of changed items, computes them in
 * one asynchronous call and stores each computed input on its item. computeInput filters the items
 * and fills each input from the item's data and from the layout looked up by its name. It then
 * raises the host's compute count when the host is a PicassoHostWrapper and subscribes
 * PicassoInputSubscriber. The subscriber writes results back by position, reports each item
 * computed, records failed names in the shared error set and then notifies the listener. Errors
 * notify it too.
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
import com.dianping.picassomodule.utils.PicassoFileManager
import com.dianping.shield.dynamic.processor.InputComputeProcessor
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem
import com.dianping.shield.dynamic.protocols.DynamicChassisInterface
import com.dianping.shield.dynamic.utils.DMConstant
import com.dianping.shield.dynamic.utils.DMViewUtils
import com.dianping.shield.node.processor.OnAsyncProcessorFinishListener
import com.meituan.android.paladin.Paladin

class PicassoInputProcessor(private val context: Context, private val mPicassoJsNameContentDic: Map<String, String>, private val hostContainer: Any) : InputComputeProcessor() {
    private var subscription: PicassoSubscription? = null

    companion object {
        init {
            Paladin.record("5e4a50bf231942a8dd26d757e78ed9ec")
        }
    }

    override fun computeInput(listener: OnAsyncProcessorFinishListener, diffViewItems: List<IDynamicModuleViewItem>, paintingErrorSet: MutableSet<String>) {
        // Releases the subscription left from a previous call before a new computation replaces
        // it.
        subscription?.unsubscribe()
        // Only PicassoView items are computed here. The order of this list fixes the position each
        // result is later matched to.
        val inputArray: List<IDynamicModuleViewItem> = DMViewUtils.filterViewItemByViewType(diffViewItems, DMConstant.DynamicModuleViewType.PicassoView)

        val inputList = inputArray.map {
            PicassoInput().apply {
                name = it.viewItemData.jsName
                jsonData = it.viewItemData.jsonData
                width = it.viewItemData.width
                // The layout comes from the name-to-content map, so a name missing from the map
                // leaves layoutString null.
                layoutString = mPicassoJsNameContentDic[name]
                setDefinedContext(it.viewItemData.jsContextInject)
                if (PicassoManager.isDebuggable()) {
                    // a locally served layout overrides the bundled one while debugging
                    val content = PicassoFileManager.getInstance().getContent(name)
                    if (!TextUtils.isEmpty(content)) {
                        this.layoutString = content
                    }
                    if (TextUtils.isEmpty(this.layoutString)) {
                        Log.i("picassomodule", "pmlog---picasso view file:$name is empty")
                    }
                }
                // Each item is told it is loading while its input is built, before any computation
                // runs.
                it.viewItemData?.notifyItemLoad()
            }
        }.toTypedArray()

        // With no Picasso-view items, the listener completes at once and no subscription is made.
        if (inputList.isEmpty()) {
            listener.onDataHandleComplete(false)
            return
        }

        (hostContainer as? DynamicChassisInterface)?.dynamicHost?.let { it ->
            (it as? PicassoHostWrapper)?.addComputeCount(inputList.size)
        }

        // inputArray and inputList share order and length, so the subscriber can pair result i
        // with item i.
        subscription = PicassoInput.computePicassoInputList(context, inputList)
                .subscribe(PicassoInputSubscriber(inputArray, inputList, paintingErrorSet, listener))
    }

    class PicassoInputSubscriber(private val list: List<IDynamicModuleViewItem>, private val inputs: Array<PicassoInput>?, private val paintingErrorSet: MutableSet<String>, private val listener: OnAsyncProcessorFinishListener) : PicassoSubscriber<List<PicassoInput>> {
        override fun onNext(result: List<PicassoInput>) {
            handleComputedInputs(result)
        }

        override fun onError(e: Throwable) {
            e.printStackTrace()
            listener.onDataHandleComplete(false)
        }

        /**
         * Left empty because handleComputedInputs already notifies the listener after onNext.
         */
        override fun onCompleted() {
        }

        fun handleComputedInputs(picassoInputs: List<PicassoInput>) {
            Log.i("picassomodule", "pmlog---picassoInputs count:${picassoInputs.size}")
            picassoInputs.forEachIndexed { index, item ->
                list[index]?.viewItemData?.viewData?.viewInput = item
                list[index]?.viewItemData?.computeViewInputListener?.onComputeViewInputSuccess(list[index]?.viewItemData!!)
            }

            // Failure is read from the input objects that were submitted, not from the result
            // list.
            inputs?.forEach {
                if (!it.isComputeSuccess && !TextUtils.isEmpty(it.name)) {
                    paintingErrorSet.add(it.name)
                }
            }

            listener.onDataHandleComplete(false)
        }
    }
}
