/*
 * Declares a two-way mapping between node info and global positions, where a position lookup may
 * find no agent and return null.
 */
package com.dianping.shield.bridge.feature

import com.dianping.shield.entity.NodeInfo

interface AgentGlobalPositionInterface {

    /**
     * 根据Agent的实例，获取该Agent的开始的全局Position
     */
    fun getNodeGlobalPosition(agentInstance: NodeInfo): Int

    /**
     * 根据传入的全局Position，获取该Position所在的Agent
     */
    fun getAgentInfoByGlobalPosition(position: Int): NodeInfo?

}
