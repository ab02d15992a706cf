/*
 * Adapts a PaintingFinishCallback to the function-style completion parameter of the inherited
 * compute, passing the computing list through unchanged.
 */
package com.dianping.shield.dynamic.template

import com.dianping.shield.dynamic.protocols.ComputingItem

class ComputingTemplate : ComputingTemplateBase() {

    fun computeWithPaintingCallback(computingList: ArrayList<out ComputingItem>, callbackFun: PaintingFinishCallback) {
        compute(computingList, callbackFun::onPaintingFinish)
    }
}
