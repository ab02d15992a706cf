package com.dianping.shield.monitor

import com.dianping.shield.env.ShieldEnvironment

/**
 * The monitor of one Shield page; MonitorRegistry keeps one per page code. A metrics report: values
 * under their names and tags, sent as one ShieldMetricsData to the environment's metrics monitor
 * (none set: dropped).
 */
class PageMonitor private constructor() {
    private val values = HashMap<String, List<Float>>()
    private val params = HashMap<String, String>()

    fun putValues(key: String, values: List<Float>): PageMonitor = this.also {
        this.values[key] = values
    }

    fun putParam(key: String, value: String): PageMonitor = this.also {
        params[key] = value
    }

    fun report() {
        ShieldEnvironment.monitorInterfaceImpl?.sendByMetricsData(ShieldMetricsData(HashMap(values), HashMap(params)))
    }

    companion object {
        @JvmStatic
        fun create(): PageMonitor = PageMonitor()
    }
}
