/*
 * Page-level host wrapper that turns the chassis appear and disappear callbacks into calls of
 * named script methods. All constructor arguments go straight to PicassoHostWrapper, with an empty
 * string added as its last argument.
 */
package com.dianping.picassomodule.hostwrapper

import com.dianping.shield.dynamic.model.DiffableInfo
import com.dianping.shield.dynamic.protocols.DynamicChassisInterface
import com.dianping.shield.dynamic.protocols.IDynamicPaintingCallback
import com.meituan.android.paladin.b
import org.json.JSONObject

class PicassoPageHostWrapper(content: String, extraData: JSONObject?, moduleName: String?, dynamicChassis: DynamicChassisInterface, paintingCallback: IDynamicPaintingCallback<out DiffableInfo>)
    : PicassoHostWrapper(content, extraData, moduleName, dynamicChassis, paintingCallback, "") {

    companion object {
        init {
            b.a("f3a4ea98294cc1c499c072eb8d6ca27d")
        }
    }

    override fun onChassisAppear() {
        callMethod("dispatchOnVcAppear")
    }

    override fun onChassisDisappear() {
        callMethod("dispatchOnVcDisappear")
    }

}
