/*
 * Computes PicassoVCInput objects for the PicassoVCView items of a diff and writes each result
 * back onto its item. computeInput cancels any earlier computation, filters the items, builds the
 * inputs and reports their count to the host wrapper. It then subscribes to
 * PicassoVCInput.computeList. Every built input is also appended to the caller-supplied
 * vcInputList, which this class only adds to and never clears, so repeated calls accumulate
 * entries there.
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

class PicassoVCInputComputeProcessor(val context: Context, val mPicassoJsNameContentDic: Map<String, String>,val vcInputList: MutableList<PicassoVCInput>, val hostContainer: Any) : InputComputeProcessor() {

    companion object {
        init {
            b.a("bfb55287981e2c20ea394d2d363e3e56")
        }
    }

    /**
     * Holds the running computation so the next computeInput call can cancel it before starting
     * another.
     */
    private var mSubscribeComputingPicassoModels: PicassoSubscription? = null

    override fun computeInput(listener: OnAsyncProcessorFinishListener,
                              diffViewItems: List<IDynamicModuleViewItem>,
                              paintingErrorSet: MutableSet<String>) {
        //取消掉上一次的数据计算
        mSubscribeComputingPicassoModels?.unsubscribe()
        // Only PicassoVCView items are kept; their order is the index used to pair results in
        // onNext.
        val validItems = DMViewUtils.filterViewItemByViewType(diffViewItems, DMConstant.DynamicModuleViewType.PicassoVCView)
        // The listener is still notified when there is nothing to compute.
        if (validItems.isEmpty()) {
            listener.onDataHandleComplete(false)
            return
        }

        val inputs = createInputArrayForDiffViewItems(validItems)

        (hostContainer as? DynamicChassisInterface)?.dynamicHost?.let {
            (it as? PicassoHostWrapper)?.addComputeCount(inputs?.size ?: 0)
        }

        mSubscribeComputingPicassoModels = PicassoVCInput.computeList(context, inputs)
                .subscribe(object : PicassoSubscriber<List<PicassoVCInput>> {
                    override fun onCompleted() {

                    }

                    // On error, processing is finished without applying any inputs.
                    override fun onError(e: Throwable) {
                        // Unlike onNext, this path adds no names to paintingErrorSet.
                        listener.onDataHandleComplete(false)
                    }

                    override fun onNext(list: List<PicassoVCInput>) {
                        Log.i("picassomodule", "pmlog---picassoVcInputs count: ${inputs?.size}")
                        // Results are matched to validItems by position, so the nth result becomes
                        // the viewInput of the nth filtered item.
                        list.forEachIndexed { index, picassoInput ->
                            validItems[index].viewItemData?.viewData?.viewInput = picassoInput
                            validItems[index].viewItemData?.let {
                                it.computeViewInputListener?.onComputeViewInputSuccess(validItems[index].viewItemData)
                            }
                        }

                        // Names of inputs that did not compute, and that are not empty, are
                        // recorded from the array that was sent.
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
     * Builds one input per item in validItems order, calls onLoad on each item's data, and adds
     * each input to vcInputList; returns null for an empty list.
     */
    private fun createInputArrayForDiffViewItems(validItems: List<IDynamicModuleViewItem>): Array<PicassoVCInput>? {
        if (validItems.isEmpty()) {
            return null
        }

        return Array(validItems.size) { i ->
            val input = PicassoVCInput()
            val currentItem = validItems[i]
            input.name = currentItem.viewItemData?.jsName
            input.width = currentItem.viewItemData.width
            input.height = currentItem.viewItemData.height
            // A jsName absent from the map leaves layoutString null unless the debug override
            // below supplies one.
            input.layoutString = mPicassoJsNameContentDic[input.name]
            // In debuggable mode a non-empty debug script replaces the map's layout; a missing
            // layout is logged only when the name itself is non-empty.
            if (PicassoManager.isDebuggable()) {
                var layoutStr = PicassoModuleDebug.getInstance().debugJsForName(input.name);

                if (!TextUtils.isEmpty(layoutStr)) {
                    input.layoutString = layoutStr;
                }

                if (TextUtils.isEmpty(input.layoutString) && !TextUtils.isEmpty(input.name)) {
                    Log.i("picassomodule", "pmlog---failed to fetch file:${input.name}");
                }
            }
            // The input's jsonData is a wrapper object with the item's data under viewData and the
            // injected context under viewContext.
            val jsonObject = JSONObject()
            try {
                // Empty or null item data becomes an empty object, giving for example
                // {"viewData":{},"viewContext":...}. Malformed item data throws before either key
                // is set, so jsonData ends up as "{}". A null context leaves viewContext out,
                // because org.json drops keys put with null.
                jsonObject.put("viewData", if (TextUtils.isEmpty(currentItem.viewItemData?.jsonData)) JSONObject() else JSONObject(currentItem.viewItemData?.jsonData))
                jsonObject.put("viewContext", currentItem.viewItemData?.jsContextInject)
            } catch (e: JSONException) {
            }

            input.jsonData = jsonObject.toString()

            currentItem.viewItemData?.let { viewItemData -> viewItemData.onLoad() }
            vcInputList.add(input)
            input
        }
    }
}
