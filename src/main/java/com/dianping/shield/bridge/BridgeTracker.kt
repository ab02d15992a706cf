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

    /** A bridge's warning, logged under its class while the level lets warnings through. */
    fun trackWarning(clazz: Class<*>, message: String) {
        if (level <= Log.WARN) {
            Log.w(clazz.simpleName, message)
        }
    }

    /** A bridge's error of a kind (its tag), logged under its class while the level lets errors through. */
    fun trackError(clazz: Class<*>, message: String, tag: String) {
        if (level <= Log.ERROR) {
            Log.e(clazz.simpleName, "$tag: $message")
        }
    }

    companion object {
        @JvmStatic
        fun defaultLevel(): Int = Log.INFO
    }
}
