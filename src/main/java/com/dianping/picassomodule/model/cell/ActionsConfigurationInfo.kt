/*
 * Converts a JSON object into an ActionsConfigurationInfo. Each element of the "actions" array
 * that reads as an object becomes a ContextualAction through toContextualAction, in array order.
 * The full-swipe flag is then copied onto the result.
 */
package com.dianping.picassomodule.model.cell

import com.dianping.picassomodule.model.queryBoolean
import com.dianping.picassomodule.model.queryInt
import com.dianping.picassomodule.model.queryJSONArray
import com.dianping.picassomodule.model.queryJSONObject
import com.dianping.picassomodule.model.queryString
import com.dianping.shield.dynamic.model.extra.ActionsConfigurationInfo
import com.dianping.shield.dynamic.model.extra.ContextualAction
import com.meituan.android.paladin.b
import org.json.JSONObject

private val paladinRecord = b.a("22781838418d4c697d50f33183d9e7b5")

fun JSONObject.toActionsConfigurationInfo(): ActionsConfigurationInfo {
    val actions: ArrayList<ContextualAction> = ArrayList()
    // A missing "actions" array leaves the list empty rather than null. Elements for which
    // queryJSONObject gives null are skipped, so three entries with one unreadable one yield two
    // actions.
    queryJSONArray("actions")?.let { array ->
        for (index in 0 until array.length()) {
            array.queryJSONObject(index)?.let { actionJson ->
                actions.add(actionJson.toContextualAction())
            }
        }
    }
    return ActionsConfigurationInfo(actions).apply {
        performsFirstActionWithFullSwip = this@toActionsConfigurationInfo.queryBoolean("performsFirstActionWithFullSwipe")
    }
}

fun JSONObject.toContextualAction(): ContextualAction {
    return ContextualAction().apply {
        // Only title has a fallback, an empty string. The other fields take whatever the query
        // returns, null included.
        title = queryString("title") ?: ""
        style = queryInt("style")
        backgroundColor = queryString("backgroundColor")
        imageBase64 = queryString("imageBase64")
        onAction = queryString("actionCallBack")
    }
}
