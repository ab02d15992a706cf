/*
 * Builds the host wrapper for a dynamic module. Each createHostView call builds a JSON payload
 * from the chassis arguments and the module name that BrandUtils gets from the host name. It then
 * picks a PMHostWrapper constructor by how many arguments it receives.
 */
package com.dianping.picassomodule.mapping

import com.dianping.picassomodule.utils.PMHostWrapper
import com.dianping.shield.dynamic.env.HostEnvironment
import com.dianping.shield.dynamic.model.DiffableInfo
import com.dianping.shield.dynamic.protocols.DynamicChassisInterface
import com.dianping.shield.dynamic.protocols.DynamicHost
import com.dianping.shield.dynamic.protocols.PaintingListener
import com.dianping.shield.dynamic.utils.BrandUtils

class PicassoDynamicCallback(private val chassis: DynamicChassisInterface, private val paintingCallback: PaintingListener<out DiffableInfo>) : HostEnvironment.HostCreator {
    override fun createHostView(vararg data: Any?): DynamicHost {
        val payload = PicassoModuleMapping.buildPayloadJson(chassis.chassisArguments, BrandUtils.getModuleName(chassis.hostName))
        var chassisWrapper: DynamicHost
        // With three arguments the leading string is empty, data[0] and data[1] fill later String
        // slots, and data[2] must be an Int or the cast throws. With any other count, data[0] and
        // data[1] are read, so at least two are needed.
        if (data.size == 3) {
            chassisWrapper = PMHostWrapper("", payload, data[0] as? String, chassis, paintingCallback, data[1] as? String, data[2] as Int)
        } else {
            chassisWrapper = PMHostWrapper(data[0] as? String? ?: "", payload, data[1] as? String, chassis, paintingCallback)
        }
        return chassisWrapper
    }
}
