package com.dianping.shield.bridge

import android.util.Log

/**
 * Tracks what the Shield bridges report, from a level up: ShieldEnvironment lowers it to the
 * default while Shield is enabled and raises it past every level while it is off.
 */
open class BridgeTracker {
    var level: Int = defaultLevel()
        private set

    fun setLevel(level: Int) {
        this.level = level
    }

    companion object {
        @JvmStatic
        fun defaultLevel(): Int = Log.INFO
    }
}
