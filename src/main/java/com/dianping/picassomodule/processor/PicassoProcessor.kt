/*
 * Builds Picasso cell processors on request, choosing the type from the processor class given as
 * the key; any other key yields null. All four processor types share this holder's context and
 * host container. Three of them also share the jsName-to-content map that was passed in, held as
 * the same instance. The VC processor also receives the vcInputs list, and releaseInputs destroys
 * whatever that list holds.
 */
package com.dianping.picassomodule.processor

import android.content.Context
import com.dianping.picassocontroller.vc.PicassoVCInput
import com.dianping.picassomodule.processor.picasso.PicassoHostProcessor
import com.dianping.picassomodule.processor.picasso.PicassoImportProcessor
import com.dianping.picassomodule.processor.picasso.PicassoInputProcessor
import com.dianping.picassomodule.processor.picasso.PicassoVCProcessor

class PicassoProcessor(private val context: Context, private val hostContaier: com.dianping.shield.dynamic.protocols.DynamicChassisInterface, mPicassoJsNameContentDic: MutableMap<String, String>) : com.dianping.shield.node.processor.AbstractProcessorHolder<com.dianping.shield.node.processor.CellProcessor>() {
    /**
     * Holds the caller's map by reference, so entries added by any processor or by the caller are
     * seen by all of them.
     */
    private val picassoJsNameContentDic: MutableMap<String, String> = mPicassoJsNameContentDic
    /**
     * Shared with every PicassoVCProcessor created here, so that releaseInputs can destroy
     * each collected input.
     */
    private val vcInputs: MutableList<PicassoVCInput> = mutableListOf()

    override fun initProcessor(key: Any): com.dianping.shield.node.processor.CellProcessor? {
        return createProcessor(key)
    }

    fun releaseInputs() {
        // Calls destroy on each input that has been added to the list so far.
        for (input in vcInputs) {
            input.destroy()
        }
    }

    // The key is the class of the requested processor
    fun createProcessor(key: Any): com.dianping.shield.node.processor.CellProcessor? {
        // Matching compares the key with Class objects, so passing a processor instance instead of
        // its class falls through to null.
        return when (key) {
            PicassoInputProcessor::class.java -> PicassoInputProcessor(context, picassoJsNameContentDic, hostContaier)
            PicassoVCProcessor::class.java -> PicassoVCProcessor(context, picassoJsNameContentDic, vcInputs, hostContaier)
            PicassoImportProcessor::class.java -> PicassoImportProcessor(context, picassoJsNameContentDic, hostContaier)
            PicassoHostProcessor::class.java -> PicassoHostProcessor(context, hostContaier)
            else -> null
        }
    }
}
