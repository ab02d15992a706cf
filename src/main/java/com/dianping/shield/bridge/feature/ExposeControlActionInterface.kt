/*
 * Declares two exposure controls: running an exposure action and choosing how exposure is
 * computed.
 */
package com.dianping.shield.bridge.feature

import com.dianping.agentsdk.framework.AutoExposeViewType
import com.dianping.shield.entity.ExposeAction

/**
 * 曝光模块的控制
 */
interface ExposeControlActionInterface {

    fun callExposeAction(exposeAction: ExposeAction)

    fun setExposeComputeMode(exposeMode: AutoExposeViewType.Type)
}
