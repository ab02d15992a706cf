package com.dianping.shield.monitor

/**
 * The monitor of one Shield page; MonitorRegistry keeps one per page code.
 */
class PageMonitor private constructor() {
    companion object {
        @JvmStatic
        fun create(): PageMonitor = PageMonitor()
    }
}
