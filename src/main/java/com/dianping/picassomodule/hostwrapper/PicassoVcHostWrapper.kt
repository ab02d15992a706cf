/*
 * Specializes PicassoHostWrapper for a host created with vcId -1 and an empty parent key. It swaps
 * the page appear and disappear dispatches for VC-level ones and inherits everything else.
 */
package com.dianping.picassomodule.hostwrapper

import com.dianping.shield.dynamic.model.DiffableInfo
import com.dianping.shield.dynamic.protocols.DynamicChassisInterface
import com.dianping.shield.dynamic.protocols.PaintingListener
import com.meituan.android.paladin.PaladinResources
import org.json.JSONObject

// Host wrapper for a whole view controller: page appear/disappear are dispatched as VC events
class PicassoVcHostWrapper(content: String, jsonObject: JSONObject?,
                           bundleName: String?, dynamicChassis: DynamicChassisInterface,
                           paintingCallback: PaintingListener<DiffableInfo>)
    : PicassoHostWrapper(content, jsonObject, bundleName, dynamicChassis, paintingCallback, "", -1) {

    /**
     * Sends dispatchOnVcAppear instead of dispatchOnPageAppear; disappear likewise uses
     * dispatchOnVcDisappear.
     */
    override fun onPageAppear() {
        callMethod("dispatchOnVcAppear")
    }

    override fun onPageDisappear() {
        callMethod("dispatchOnVcDisappear")
    }

    private companion object {
        init {
            PaladinResources.a("f3a4ea98294cc1c499c072eb8d6ca27d")
        }
    }
}
