package com.dianping.shield.monitor

/**
 * One metrics report of a Shield page: values under their names, tags, and an optional extra text.
 */
class ShieldMetricsData(
    val metricsValues: Map<String, List<Float>>,
    val metricsTags: Map<String, String>,
    val extraInfo: String? = null
)

/**
 * One speed report of a Shield page: when the page started and when each of its steps was reached
 * (absolute times in milliseconds).
 */
class ShieldSpeedData(
    var page: String,
    val startTime: Long,
    val stepEvents: Map<String, Long>,
    val extraInfo: String? = null
)

/**
 * Where a Shield page's metrics and speed reports go.
 */
interface ShieldMonitorInterface {
    fun sendByMetricsData(data: ShieldMetricsData)

    fun sendBySpeedData(data: ShieldSpeedData)

    fun switchMonitorConfigure()
}
