/*
 * Callback contract that takes nullable diffable info to paint and nullable JSON data to send.
 */
package com.dianping.shield.dynamic.protocols

import com.dianping.shield.dynamic.model.DiffableInfo
import org.json.JSONObject

interface PaintingListener<T : DiffableInfo> {
    fun painting(info: T?)

    fun sendEvent(data: JSONObject?)
}
