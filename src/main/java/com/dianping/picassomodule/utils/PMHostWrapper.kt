/*
 * Subclasses PicassoHostWrapper and passes every constructor argument to it unchanged, while
 * keeping private copies of the chassis, painting callback, parent host id and vcId. Accepting
 * PaintingListener<out DiffableInfo> lets callers pass a listener for any DiffableInfo subtype.
 */
package com.dianping.picassomodule.utils

import com.dianping.picassomodule.hostwrapper.PicassoHostWrapper
import com.dianping.shield.dynamic.model.DiffableInfo
import com.dianping.shield.dynamic.protocols.DynamicChassisInterface
import com.dianping.shield.dynamic.protocols.PaintingListener
import com.meituan.android.paladin.b

import org.json.JSONObject

class PMHostWrapper(content: String, param: JSONObject?, id: String?, chassisInterface: DynamicChassisInterface, paintingCallback: PaintingListener<out DiffableInfo>, parentHostId: String?=null, vcId: Int=-1) : PicassoHostWrapper(content, param, id, chassisInterface, paintingCallback as PaintingListener<DiffableInfo>, parentHostId, vcId) {

    private val chassisInterface = chassisInterface

    /**
     * The cast is not checked at run time because generic types are erased.
     */
    private val paintingCallback = paintingCallback as PaintingListener<DiffableInfo>

    private val parentHostId = parentHostId

    private val vcId = vcId

    companion object {
        init {
            b.a("20f32f755263f7f4e91790beff42326a")
        }
    }
}
