/*
 * Keeps one PageMonitor per unique code: getOrCreate builds and stores it on first request, find
 * only looks it up, and remove drops it.
 */
package com.dianping.shield.monitor

object MonitorRegistry {
    private val monitors: HashMap<String, PageMonitor> = hashMapOf()

    fun getOrCreate(uniqueCode: String): PageMonitor {
        return monitors[uniqueCode] ?: run {
            PageMonitor.create().also { monitors[uniqueCode] = it }
        }
    }

    fun find(uniqueCode: String): PageMonitor? {
        return monitors[uniqueCode]
    }

    fun remove(uniqueCode: String) {
        monitors.remove(uniqueCode)
    }
}
