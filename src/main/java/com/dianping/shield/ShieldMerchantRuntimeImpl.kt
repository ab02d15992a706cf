/*
 * Connects the Shield runtime to merchant monitoring and MRN bundle preloading. One
 * ShieldMerchantMonitor, built from the application, receives every metrics, speed and
 * configuration-switch call forwarded here, and is also installed in ShieldEnvironment during
 * construction. Construction also registers this object with DynamicPreloadMananger, whose preload
 * requests reach preloadMRN.
 */
package com.dianping.shield

import android.app.Application

import com.dianping.jla.shield.monitor.ShieldMerchantMonitor
import com.dianping.shield.dynamic.preload.DynamicPreloadInterface
import com.dianping.shield.dynamic.preload.DynamicPreloadMananger
import com.dianping.shield.env.ShieldEnvironment
import com.dianping.shield.monitor.ShieldMetricsData
import com.dianping.shield.monitor.ShieldMonitorInterface
import com.dianping.shield.monitor.ShieldSpeedData
import com.dianping.shield.runtime.ShieldDefaultRuntime
import com.meituan.android.mrn.engine.MRNManager

class ShieldMerchantRuntimeImpl(val application: Application) : ShieldDefaultRuntime(),
    DynamicPreloadInterface {

    private val shieldMerchantMonitor = ShieldMerchantMonitor(application)

    override fun sendByMetricsData(data: ShieldMetricsData) {
        shieldMerchantMonitor.sendByMetricsData(data)
    }

    override fun sendBySpeedData(data: ShieldSpeedData) {
        shieldMerchantMonitor.sendBySpeedData(data)
    }

    override fun switchMonitorConfigure() {
        shieldMerchantMonitor.switchMonitorConfigure()
    }

    /**
     * This block must stay below the monitor property, since initialisers run in source order and
     * an earlier block would publish a null monitor.
     */
    init {
        //设置用于上报的监控
        ShieldEnvironment.monitorInterfaceImpl = shieldMerchantMonitor
        //设置可用于动态预加载
        DynamicPreloadMananger.init(this)
    }

    override fun preloadMRN(bundleName: String) {
        MRNManager.preLoadJsBundle(application,bundleName)
        ShieldEnvironment.shieldLogger
            .i("DynamicPreloadMananger", "preload : $bundleName")
    }



}
