/*
 * Splits a name-to-AgentInfo map into one map per configPriority, ordered from lowest to highest
 * priority, and merges an agent's own arguments with extra parameters.
 */
package com.dianping.shield.manager.util

import com.dianping.agentsdk.framework.AgentInfo

import java.io.Serializable

import kotlin.jvm.JvmStatic

object AgentInfoHelper {
    @JvmStatic
    fun groupByPriority(agentInfos: Map<String, AgentInfo>): List<Map<String, AgentInfo>> {
        val infoList = mutableListOf<HostAgentInfo>()
        agentInfos.forEach { infoList.add(HostAgentInfo(it.key, it.value)) }
        // groupBy keeps input order inside each group and toSortedMap orders the groups ascending,
        // so priorities a=2, b=0, c=2 give [{b}, {a, c}].
        return infoList.groupBy { it.agentInfo.configPriority }
                .toSortedMap()
                .map {
                    val map = mutableMapOf<String, AgentInfo>()
                    it.value.forEach { info -> map[info.hostName] = info.agentInfo }
                    map
                }
    }

    @JvmStatic
    fun mergeArguments(agentInfo : AgentInfo?, otherParams: HashMap<String, Serializable>?) : HashMap<String, Serializable>? {
        otherParams?.let {
            // The copy leaves the agent's map untouched, and on a key clash the agent's value
            // wins; if agentInfo or its arguments is null, otherParams is returned unchanged.
            return agentInfo?.arguments?.let { HashMap(it) }?.apply {
                otherParams.forEach {
                    if (!containsKey(it.key)) {
                        put(it.key, it.value)
                    }
                }
            } ?: otherParams
        }
        // Reached only when otherParams is null.
        return agentInfo?.arguments
    }

    class HostAgentInfo(val hostName: String, val agentInfo: AgentInfo)
}
