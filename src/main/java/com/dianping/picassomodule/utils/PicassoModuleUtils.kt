/*
 * Builds monitoring keys for a dynamic chassis and groups imported inputs by host id. A chassis
 * counts as an agent when its host fragment is a different object from itself. Agents in a
 * fragment that implements ShieldGAInterface get keys built from both business names, a
 * PicassoModulesFragment gets a page key, and anything else falls back to its alias name.
 */
package com.dianping.picassomodule.utils

import com.dianping.picassomodule.fragments.PicassoModulesFragment
import com.dianping.picassomodule.objects.PicassoImportedInput
import com.dianping.shield.dynamic.protocols.DynamicChassisInterface
import com.dianping.shield.monitor.ShieldGAInterface
import com.dianping.shield.monitor.ShieldMonitorUtil
import com.meituan.android.paladin.b

object PicassoModuleUtils{

    init {
        b.a("e24d8870cc56aeaadf8eb915cbcfcf84")
    }

    @JvmStatic
    fun getSpeedKeyByHost(dynamicChassis: DynamicChassisInterface, specific: String): String{
        if(isAgent(dynamicChassis) && (dynamicChassis.hostFragment is ShieldGAInterface)){
            // A missing fragment business becomes empty, and a missing agent business falls back
            // to the agent's alias name.
            return ShieldMonitorUtil.getModuleKey((dynamicChassis.hostFragment as ShieldGAInterface).shieldGAInfo.business ?: "",
                dynamicChassis.shieldGAInfo.business ?: dynamicChassis.aliasName, specific)
        }else if (dynamicChassis is PicassoModulesFragment){
            return ShieldMonitorUtil.getPageKey(dynamicChassis.aliasName, specific)
        }else{
            return dynamicChassis.aliasName + specific
        }
    }

    @JvmStatic
    fun groupbyPicassoInputsByHost(picassoImportedInputs: Array<PicassoImportedInput>): Map<String, List<PicassoImportedInput>>{
        // Each group keeps the array's order, and each distinct hostId becomes one key.
        return picassoImportedInputs.asList().groupBy { it.host.hostId }
    }


    @JvmStatic
    fun getSpecificKeyByHost(dynamicChassis: DynamicChassisInterface): String{
        if(isAgent(dynamicChassis) && dynamicChassis.hostFragment is ShieldGAInterface){
            // Produces fragment business and agent business joined by a vertical bar, with a
            // missing fragment business written as empty.
            return "${(dynamicChassis.hostFragment as ShieldGAInterface).shieldGAInfo.business ?: ""}|${dynamicChassis.shieldGAInfo.business}"
        }else{
            return dynamicChassis.aliasName
        }
    }

    private fun isAgent(dci: DynamicChassisInterface):Boolean{
        // Compares by identity, so a chassis that is itself its host fragment is not an agent.
        return dci.hostFragment !== dci
    }
}
