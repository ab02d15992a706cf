/*
 * Adapts framework monitoring callbacks to two reporting back ends. Each metric record goes
 * through a new MetricMonitorService tagged with app and build details. Each speed record is
 * reported twice: as an FMP report of step offsets, and as start, step and send events on one
 * lazily created ShieldMonitorService. Both paths log their payload to logcat.
 */
package com.dianping.jla.shield.monitor

import android.content.Context
import android.util.Log
import com.dianping.monitor.UtilTools
import com.dianping.monitor.impl.MetricMonitorService
import com.dianping.shield.env.ShieldEnvironment
import com.dianping.shield.monitor.ShieldMetricsData
import com.dianping.shield.monitor.ShieldMonitorInterface
import com.dianping.shield.monitor.ShieldSpeedData
import com.meituan.android.common.statistics.Statistics
import com.meituan.android.paladin.b
import javax.annotation.concurrent.NotThreadSafe
import kotlin.LazyThreadSafetyMode

@NotThreadSafe
class ShieldMerchantMonitor(private val context: Context) : ShieldMonitorInterface {
    companion object {
        init {
            b.a("7c208c92c54be01d6d9f04b53b777262")
        }
    }

    private val TAG = this::class.java.simpleName

    private val APPID = 3
    private val SYSTEM = "android"

    /**
     * Fetched once on first use; NONE mode skips locking, in line with the single-thread
     * annotation.
     */
    private val unionId: String by lazy(LazyThreadSafetyMode.NONE) { Statistics.getUnionId() }
    private val shieldMonitorService: ShieldMonitorService by lazy(LazyThreadSafetyMode.NONE) { ShieldMonitorService(context) }

    override fun switchMonitorConfigure() {

    }

    /**
     * Metrics 埋点
     */
    override fun sendByMetricsData(data: ShieldMetricsData) {

        val monitorService = MetricMonitorService(APPID, context, unionId)
        monitorService.addTags("appId", APPID.toString())
        monitorService.addTags("app_version", UtilTools.getVersionName(context))
        monitorService.addTags("platform", SYSTEM)
        monitorService.addTags("system_version", UtilTools.getSystemVersion())
        // Uses the same debug flag that renames pages in sendSpeedDataByCat.
        monitorService.addTags("build", if(ShieldEnvironment.isDebug()) "Debug" else "Release")

        data.extraInfo?.let {
            monitorService.addExtra(it)
        }


        // Record values and tags are added after the fixed base tags above.
        data.metricsValues.map {
            monitorService.addValues(it.key, it.value)
        }
        data.metricsTags.map {
            monitorService.addTags(it.key, it.value)
        }

        Log.d(TAG, "Metrics start ********")
        Log.d(TAG, "Values: ${data.metricsValues}")
        Log.d(TAG, "Tags: ${data.metricsTags}")
        Log.d(TAG, "Extra: ${data.extraInfo}")

        monitorService.send()

    }


    /**
     * Speed 埋点
     */
    override fun sendBySpeedData(data: ShieldSpeedData) {
        // The FMP report runs first because sendSpeedDataByCat appends "_debug" to data.page in
        // debug builds, and that change stays on the caller's object.
        sendSpeedDataByFmp(data)
        sendSpeedDataByCat(data)
    }


    private fun sendSpeedDataByFmp(data: ShieldSpeedData) {

        val fmp = com.meituan.hotel.android.hplus.diagnoseTool.picasso.FmpReport(data.page, data.startTime)
        data.stepEvents.map {
            // Steps go out as offsets from the start, e.g. a start of 1000 and a step at 1250 give
            // 250.
            fmp.addStep(it.key, (it.value - data.startTime), data.extraInfo)
        }

        fmp.end()
        logcat("ShieldNovaMonitor-FMP", data)
    }


    private fun sendSpeedDataByCat(data: ShieldSpeedData) {
        // A debug page "home" is reported and logged as "home_debug".
        if (ShieldEnvironment.isDebug()) {
            data.page += "_debug"
        }

        shieldMonitorService.startEvent(data.page, data.startTime)
        data.stepEvents.map {
            // Unlike the FMP path, step times stay absolute here; the start time was given once
            // above.
            shieldMonitorService.addEvent(data.page, it.key, it.value)
        }
        // Called last, after the start and step events for the same page key.
        shieldMonitorService.sendEvent(data.page)
        logcat("ShieldNovaMonitor-Speed", data)

    }

    private fun logcat(tag: String, data: ShieldSpeedData): Unit {
        Log.d(tag, "logcat $tag start ::::::::")
        Log.d(tag, "ShieldNovaMonitor Page: ${data.page}")
        Log.d(tag, "ShieldNovaMonitor StartTime: ${data.startTime}")
        Log.d(tag, "ShieldNovaMonitor StepEvents: ${data.stepEvents}")
        Log.d(tag, "ShieldNovaMonitor ExtraInfo: ${data.extraInfo}")
    }

}
