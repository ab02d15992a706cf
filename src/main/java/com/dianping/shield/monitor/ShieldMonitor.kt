package com.dianping.shield.monitor

import com.dianping.shield.env.ShieldEnvironment

/**
 * Receives the page records of Shield pages; ShieldEnvironment keeps the one in use.
 */
interface ShieldMonitor {
    fun record(record: PageRecord)
}

/**
 * The monitor in place until a host sets its own: it hands each record, as a speed report with its
 * event times under their type numbers, to the metrics monitor the environment holds (none set: dropped).
 */
class DefaultShieldMonitor : ShieldMonitor {
    override fun record(record: PageRecord) {
        val events = record.durations.entries.associate { it.key.toString() to it.value }
        ShieldEnvironment.monitorInterfaceImpl?.sendBySpeedData(ShieldSpeedData(record.page, record.startTime, events))
    }
}
