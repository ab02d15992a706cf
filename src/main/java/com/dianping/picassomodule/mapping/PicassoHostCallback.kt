/*
 * Creates the page-level host: createHostView wraps the chassis, its painting listener and the
 * first two arguments in a PicassoHostWrapper. Its payload carries the host name as pageName but
 * no moduleName.
 */
package com.dianping.picassomodule.mapping

import com.dianping.picassomodule.hostwrapper.PicassoHostWrapper
import com.dianping.shield.dynamic.env.HostEnvironment
import com.dianping.shield.dynamic.model.DiffableInfo
import com.dianping.shield.dynamic.protocols.DynamicChassisInterface
import com.dianping.shield.dynamic.protocols.DynamicHost
import com.dianping.shield.dynamic.protocols.PaintingListener

class PicassoHostCallback(private val chassis: DynamicChassisInterface, private val paintingCallback: PaintingListener<out DiffableInfo>) : HostEnvironment.HostCreator {
    override fun createHostView(vararg data: Any?): DynamicHost {
        // data needs at least two entries, and a first entry that is not a String becomes "". The
        // listener cast is unchecked.
        return PicassoHostWrapper(data[0] as? String?
                ?: "", PicassoModuleMapping.buildPayloadJson(chassis.chassisArguments, null, chassis.hostName),
                data[1] as? String, chassis, paintingCallback as PaintingListener<DiffableInfo>)
    }
}
