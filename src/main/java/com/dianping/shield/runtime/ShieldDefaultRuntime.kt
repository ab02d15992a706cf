/*
 * Gives a runtime whose metrics, speed and prefetch hooks only write info-level lines through
 * ShieldEnvironment.shieldLogger under TAG, while switchMonitorConfigure does nothing; the class
 * is open, so subclasses can override single hooks.
 */
package com.dianping.shield.runtime

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.dianping.shield.env.ShieldEnvironment
import com.dianping.shield.monitor.ShieldMetricsData
import com.dianping.shield.monitor.ShieldSpeedData

open class ShieldDefaultRuntime : ShieldRuntimeInterface {
    val TAG: String = "ShieldDefaultRuntime"
    /**
     * Writes values, tags and extra info as three separate log lines, each relying on the field's
     * own string form.
     */
    override fun sendByMetricsData(data: ShieldMetricsData) {
        ShieldEnvironment.shieldLogger.i(TAG, "MetricsValue : ${data.metricsValues}")
        ShieldEnvironment.shieldLogger.i(TAG, "MetricsTags : ${data.metricsTags}")
        ShieldEnvironment.shieldLogger.i(TAG, "MetricsExtra : ${data.extraInfo}")
    }

    /**
     * Logs page, start time and step events separately, without deriving any durations.
     */
    override fun sendBySpeedData(data: ShieldSpeedData) {
        ShieldEnvironment.shieldLogger.i(TAG, "SpeedPage : ${data.page}")
        ShieldEnvironment.shieldLogger.i(TAG, "SpeedStartTime : ${data.startTime}")
        ShieldEnvironment.shieldLogger.i(TAG, "SpeedEvents : ${data.stepEvents}")
    }

    /**
     * Empty, so calling it has no effect.
     */
    override fun switchMonitorConfigure() {
    }

    /**
     * Both prefetch overloads ignore context and only log the target; nothing is loaded.
     */
    override fun prefetch(context: Context, uri: Uri) {
        ShieldEnvironment.shieldLogger.i(TAG, "prefetch : $uri")
    }

    override fun prefetch(context: Context, intent: Intent) {
        ShieldEnvironment.shieldLogger.i(TAG, "prefetch : $intent")
    }
}
