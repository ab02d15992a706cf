/*
 * Declares a lookup that maps an agent key to an agent, or null.
 */
package com.dianping.shield.bridge.feature

import com.dianping.agentsdk.framework.AgentInterface

interface AgentFinderInterface {

    fun findAgent(agentKey: String): AgentInterface?
}
