/*
 * Connects the Shield runtime to a JlaShieldMonitor and to the MRN engine. Construction creates
 * the monitor, installs it in ShieldEnvironment and registers this object with the OverlayManager
 * factory as the preload callback. Events, metrics and flush calls go straight to that same
 * monitor. preloadBundle asks MRNManager to preload the named bundle and then logs the name
 * through the bridge tracker.
 */
package com.dianping.shield

import android.app.Application

import com.dianping.jla.shield.monitor.JlaShieldMonitor
import com.dianping.shield.dynamic.preload.DynamicPreloadCallback
import com.dianping.shield.dynamic.preload.OverlayManager
import com.dianping.shield.env.ShieldEnvironment
import com.dianping.shield.monitor.PageMonitor
import com.dianping.shield.monitor.PageRecord
import com.dianping.shield.runtime.DefaultRuntimeProvider
import com.meituan.android.mrn.engine.MRNManager

class ShieldPreloadManager(private val application: Application) : DefaultRuntimeProvider(), DynamicPreloadCallback {
    private val monitor = JlaShieldMonitor(application)

    /**
     * The monitor property is declared above this block, so it is already built when it is
     * installed here.
     */
    init {
        ShieldEnvironment.instance.setMonitor(monitor)
        OverlayManager.factory.register(this)
    }

    override fun reportEvent(data: PageMonitor) {
        monitor.reportEvent(data)
    }

    override fun reportMetric(data: PageRecord) {
        monitor.reportMetric(data)
    }

    override fun flush() {
        monitor.flush()
    }

    override fun preloadBundle(bundleName: String) {
        MRNManager.preLoadJsBundle(application, bundleName)
        ShieldEnvironment.instance.bridgeTracker.info("DynamicPreloadMananger", "preload : $bundleName")
    }
}
