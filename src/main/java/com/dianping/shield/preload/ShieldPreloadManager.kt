package com.dianping.shield.preload

import android.app.Application
import java.util.ArrayDeque
import java.util.concurrent.Executors

/**
 * Keeps parts of closed Shield pages (PreloadListener units) so that the next page can use them
 * again instead of building new ones. A remote switch turns it on or off; while it is off, units are
 * destroyed rather than kept.
 */
object ShieldPreloadManager {

    private const val MAX_UNITS_PER_TYPE = 3

    var application: Application? = null

    @Volatile
    var enable: Boolean = false
        private set

    private val pool = HashMap<Class<*>, ArrayDeque<PreloadListener>>()
    private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "ShieldPreload").apply { isDaemon = true } }

    fun initManager(application: Application) {
        this.application = application
    }

    fun setEnable(enable: Boolean) {
        this.enable = enable
        if (!enable) {
            generateUnitAsync()
        }
    }

    /**
     * Brings the pool in line with the switch on a worker thread: while preloading is off, or the
     * manager has no application, the kept units are destroyed.
     */
    fun generateUnitAsync() {
        executor.execute {
            if (!enable || application == null) {
                val dropped = synchronized(pool) {
                    val all = pool.values.flatten()
                    pool.clear()
                    all
                }
                dropped.forEach { it.onDestroy() }
            }
        }
    }

    /**
     * Takes back a unit from a closed page: it is cleared and kept while preloading is on and the
     * pool has room for its type; otherwise it is destroyed.
     */
    fun recycle(unit: PreloadListener) {
        if (enable && application != null) {
            synchronized(pool) {
                val units = pool.getOrPut(unit.javaClass) { ArrayDeque() }
                if (units.size < MAX_UNITS_PER_TYPE) {
                    unit.clearState()
                    units.push(unit)
                    return
                }
            }
        }
        unit.onDestroy()
    }

    /**
     * A kept unit of the given type, or null when there is none (the caller then builds a new one).
     */
    fun <T : PreloadListener> obtain(type: Class<T>): T? {
        if (!enable) {
            return null
        }
        synchronized(pool) {
            return pool[type]?.poll()?.let { type.cast(it) }
        }
    }
}
