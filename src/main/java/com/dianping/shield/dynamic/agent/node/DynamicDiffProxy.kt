/*
 * Declares hooks that take module JSON to prepare a diff, add compute units for an optional extra,
 * and bind it.
 */
package com.dianping.shield.dynamic.agent.node

import java.util.ArrayList

import org.json.JSONObject

interface DynamicDiffProxy<T> {
    /**
     * Extra代理接口
     */
    fun prepareDiff(moduleInfo: JSONObject)

    fun diffExtra(moduleInfo: JSONObject, computeUnits: ArrayList<ComputeUnit>, extra: T?)

    fun bindExtra(moduleInfo: JSONObject, extra: T?)
}
