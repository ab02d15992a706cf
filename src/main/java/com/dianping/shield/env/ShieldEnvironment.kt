/*
 * Holds process-wide configuration and pluggable services as a single mutable object. The enabled
 * flag and the bridgeTracker setter keep each other in step. Whichever one is assigned, the
 * current tracker's level becomes BridgeTracker.defaultLevel() when enabled and Int.MAX_VALUE when
 * not.
 */
package com.dianping.shield.env

import com.dianping.shield.bridge.BridgeHandler
import com.dianping.shield.bridge.BridgeTracker
import com.dianping.shield.bridge.ShieldLogger
import com.dianping.shield.monitor.DefaultShieldMonitor
import com.dianping.shield.monitor.ShieldMonitor
import com.dianping.shield.monitor.ShieldMonitorInterface
import com.dianping.shield.runtime.DefaultRuntimeProvider
import com.dianping.shield.runtime.RuntimeProvider

object ShieldEnvironment {
    /**
     * Exposes the object itself as a static field, so Java callers can write
     * ShieldEnvironment.instance.
     */
    @JvmField
    val instance: ShieldEnvironment = this

    //Model
    var enabled: Boolean = false
        set(value) {
            field = value
            if (value) {
                bridgeTracker.setLevel(BridgeTracker.defaultLevel())
            } else {
                bridgeTracker.setLevel(Int.MAX_VALUE)
            }
        }

    var minIndex: Int = -1
        private set

    var maxIndex: Int = -1
        private set

    //Bridge
    var bridgeHandler: BridgeHandler? = BridgeHandler()

    //Widget
    var monitor: ShieldMonitor = DefaultShieldMonitor()

    var monitorInterfaceImpl: ShieldMonitorInterface? = null

    var shieldLogger: ShieldLogger = ShieldLogger()

    /**
     * releaseOverride is declared alongside debugOverride, but isDebug consults only
     * debugOverride.
     */
    var debugOverride: Boolean? = null
    var releaseOverride: Boolean? = null

    /**
     * Set by ShieldPlatformCustomization.init from the app's build; debugOverride wins over it.
     */
    var debug: Boolean = false

    /**
     * A non-null debugOverride takes precedence, and otherwise the debug field decides.
     */
    fun isDebug(): Boolean = debugOverride ?: debug

    //Runtime
    var runtimeProvider: RuntimeProvider = DefaultRuntimeProvider()

    var bridgeTracker: BridgeTracker = BridgeTracker()
        set(value) {
            field = value
            if (enabled) {
                field.setLevel(BridgeTracker.defaultLevel())
            } else {
                field.setLevel(Int.MAX_VALUE)
            }
        }
}
