/*
 * Supplies BaseMonitorService with app id 3, the same value ShieldMerchantMonitor uses for
 * metrics, and with the statistics SDK's union id.
 */
package com.dianping.jla.shield.monitor

import android.content.Context
import com.dianping.monitor.impl.BaseMonitorService
import com.meituan.android.common.statistics.Statistics
import com.meituan.android.paladin.b

class ShieldMonitorService :BaseMonitorService{
    constructor(context: Context) : super(context, 3)

    companion object {
        init {
            b.a("47a07497c37cb0c5a6ccf33f01e0202e")
        }
    }

    override fun getUnionid(): String {
        var unionId: String? = Statistics.getUnionId()
        // Throws NullPointerException if the SDK returns no union id.
        return unionId!!
    }
}
