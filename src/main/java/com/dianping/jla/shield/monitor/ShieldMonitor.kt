/*
 * Extends com.dianping.monitor.impl.a, passing the context and 3 to its constructor, and overrides
 * getUnionid to return Statistics.getUnionId().
 */
package com.dianping.jla.shield.monitor

import android.content.Context
import com.meituan.android.common.statistics.Statistics

class ShieldMonitor(context: Context) : com.dianping.monitor.impl.a(context, 3) {
    companion object {
        init {
            com.meituan.android.paladin.b.a("47a07497c37cb0c5a6ccf33f01e0202e")
        }
    }

    override fun getUnionid(): String {
        return Statistics.getUnionId()
    }
}
