/*
 * Gives a module container its host's whiteboard through an optional host wrapper and bridge.
 */
package com.dianping.gcmrnmodule.protocols

import com.dianping.agentsdk.framework.WhiteBoard
import com.dianping.gcmrnmodule.hostwrapper.MRNModuleBaseHostWrapper

interface MRNModuleContainerProtocol {
    /**
     * When null, getWhiteboard returns null as well.
     */
    val hostInterface: MRNModuleBaseHostWrapper?

    fun getWhiteboard(): WhiteBoard? = hostInterface?.getBridge()?.getWhiteBoard()

}
