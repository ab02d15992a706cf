/*
 * Declares what a legacy struct holder needs from its host: the page container, a context and a
 * host name. It also declares a callback that redraws the view cell from a module struct and a set
 * of error strings.
 */
package com.dianping.shield.dynamic.agent.viewcell

import android.content.Context

import com.dianping.agentsdk.framework.PageContainerInterface
import com.dianping.shield.dynamic.items.DynamicModuleStruct

interface LegacyStructDelegate {
    /**
     * provide pageContainer
     */
    fun getPageContainer(): PageContainerInterface<*>

    /**
     * provide context
     */
    fun getHostContext(): Context

    /**
     * provide hostName
     */
    fun getHostName(): String


    /**
     * fromCompute is false when the holder refreshes without painting, and true after a painting
     * pass.
     */
    fun refreshViewCell(struct: DynamicModuleStruct, errorSet: Set<String>, fromCompute: Boolean)
}
