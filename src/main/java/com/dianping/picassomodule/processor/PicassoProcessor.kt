package com.dianping.picassomodule.processor

import android.content.Context
import com.dianping.picassocontroller.vc.PicassoVCInput
import com.dianping.picassomodule.processor.picasso.PicassoHostProcessor
import com.dianping.picassomodule.processor.picasso.PicassoImportProcessor
import com.dianping.picassomodule.processor.picasso.PicassoInputProcessor
import com.dianping.picassomodule.processor.picasso.PicassoVCProcessor

/**
 * Builds Picasso processors on demand, all sharing this JS name-to-content map and host container.
 */
class PicassoProcessor(private val context: Context, private val hostContaier: com.dianping.shield.dynamic.protocols.b, mPicassoJsNameContentDic: MutableMap<String, String>) : com.dianping.shield.node.processor.a() {
    private val picassoJsNameContentDic: MutableMap<String, String> = mPicassoJsNameContentDic
    /**
     * Shared with every PicassoVCProcessor created here, so that releaseInputs can call b() on
     * each collected input.
     */
    private val vcInputs: MutableList<PicassoVCInput> = mutableListOf()

    override fun b(key: Any): Any? {
        return createProcessor(key)
    }

    fun releaseInputs() {
        for (input in vcInputs) {
            input.b()
        }
    }

    // The key is the class of the requested processor
    fun createProcessor(key: Any): com.dianping.shield.node.processor.b? {
        // The key is compared by equality with Class objects, and any other key yields null.
        return when (key) {
            PicassoInputProcessor::class.java -> PicassoInputProcessor(context, picassoJsNameContentDic, hostContaier)
            PicassoVCProcessor::class.java -> PicassoVCProcessor(context, picassoJsNameContentDic, vcInputs, hostContaier)
            PicassoImportProcessor::class.java -> PicassoImportProcessor(context, picassoJsNameContentDic, hostContaier)
            PicassoHostProcessor::class.java -> PicassoHostProcessor(context, hostContaier)
            else -> null
        }
    }
}
