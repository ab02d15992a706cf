/*
 * Builds, on request, the asynchronous processors that compute and lay out dynamic-module input,
 * choosing one by the class passed as its key. Every processor gets the same context and host
 * chassis, and all but the layout processor also get the script-content map. The VC input
 * processor also receives this holder's vcInputList, which destroy later walks.
 */
package com.dianping.picassomodule.processor

import android.content.Context
import com.dianping.picassocontroller.vc.PicassoVCInput
import com.dianping.picassomodule.processor.picasso.PicassoImportedInputComputeProcessor
import com.dianping.picassomodule.processor.picasso.PicassoImportedInputLayoutProcessor
import com.dianping.picassomodule.processor.picasso.PicassoInputComputeProcessor
import com.dianping.picassomodule.processor.picasso.PicassoVCInputComputeProcessor
import com.dianping.shield.dynamic.protocols.DynamicChassisInterface
import com.dianping.shield.node.processor.AbstractProcessorHolder
import com.dianping.shield.node.processor.AsyncProcessor
import com.meituan.android.paladin.b

class InputComputeProcessorHolder : AbstractProcessorHolder<AsyncProcessor> {
    val context: Context
    val hostContaier: DynamicChassisInterface
    val mPicassoJsNameContentDic: Map<String, String>
    /**
     * Handed to each PicassoVCInputComputeProcessor this holder builds. The holder itself never
     * adds to it, so any entries come from those processors.
     */
    private val vcInputList: MutableList<PicassoVCInput> = ArrayList();

    companion object {
        init {
            b.a("2f1b95fd79306a2221de2105d55d865a")
        }
    }

    constructor(context: Context, hostContaier: DynamicChassisInterface, mPicassoJsNameContentDic: Map<String, String>) : super() {
        this.context = context;
        this.hostContaier = hostContaier;
        this.mPicassoJsNameContentDic = mPicassoJsNameContentDic;
    }

    /**
     * Compares key by equality against Class objects, so a caller passes e.g.
     * PicassoInputComputeProcessor::class.java. Any other key, including a processor instance,
     * yields null.
     */
    override fun initProcessor(key: Any): AsyncProcessor? {
        if (key == PicassoInputComputeProcessor::class.java) {
            return PicassoInputComputeProcessor(context, mPicassoJsNameContentDic, hostContaier)
        } else if (key == PicassoVCInputComputeProcessor::class.java) {
            return PicassoVCInputComputeProcessor(context, mPicassoJsNameContentDic, vcInputList, hostContaier)
        } else if (key == PicassoImportedInputComputeProcessor::class.java) {
            return PicassoImportedInputComputeProcessor(context, mPicassoJsNameContentDic, hostContaier)
        } else if (key == PicassoImportedInputLayoutProcessor::class.java) {
            return PicassoImportedInputLayoutProcessor(context, hostContaier)
        }
        return null
    }

    /**
     * The list is not cleared, so a second call runs onDestroy again on the same inputs.
     */
    fun destroy() {
        for (vcInput: PicassoVCInput in vcInputList) {
            vcInput.onDestroy()
        }
    }
}
