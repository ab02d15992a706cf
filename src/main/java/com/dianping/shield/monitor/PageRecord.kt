/*
 * Collects one page's timing data (start time, per-type values and string params) and hands it to
 * the environment's monitor on report. Records are reused through a lock-guarded linked pool of at
 * most 10 entries: obtain pops one or allocates, and report records, clears and pushes it back. A
 * record must not be touched after report, because it may already have been handed out again.
 */
package com.dianping.shield.monitor

import com.dianping.shield.env.ShieldEnvironment

class PageRecord(var page: String) {
    var startTime = 0L
    /**
     * Keyed by event type; recordNow stores the current wall-clock time here, not a span since
     * startTime.
     */
    val durations: HashMap<Int, Long> = HashMap()
    var pageType = 0
    val params = HashMap<String, String>()

    // next record in the recycle pool
    private var next: PageRecord? = null

    fun markStart(): PageRecord = this.also {
        startTime = System.currentTimeMillis()
    }

    fun markStartAt(time: Long): PageRecord = this.also {
        startTime = time
    }

    fun recordNow(type: Int): PageRecord = putDuration(type, System.currentTimeMillis())

    fun putDuration(type: Int, duration: Long): PageRecord = this.also {
        durations[type] = duration
    }

    fun putParam(key: String, value: String): PageRecord = this.also {
        params[key] = value
    }

    fun report() {
        ShieldEnvironment.instance.monitor.record(this)
        recycle()
    }

    private fun clear() {
        startTime = 0L
        durations.clear()
        params.clear()
        pageType = 0
        page = ""
    }

    private fun recycle() {
        clear()
        synchronized(lock) {
            // the pool keeps at most 10 records
            if (poolSize < 10) {
                // Push onto the head of the singly linked pool; once 10 are pooled, further
                // records are simply left to the garbage collector.
                next = pool
                pool = this
                poolSize++
            }
        }
    }

    companion object {
        var pool: PageRecord? = null
        var poolSize = 0
        private val lock = Any()

        @JvmStatic
        fun obtain(page: String): PageRecord {
            synchronized(lock) {
                val record = pool
                if (record != null) {
                    record.clear()
                    record.page = page
                    // Pop the head; nulling next detaches the record from the rest of the pool.
                    pool = record.next
                    record.next = null
                    poolSize--
                    return record
                }
            }
            return PageRecord(page)
        }

        @JvmStatic
        fun obtain(page: String, type: Int): PageRecord {
            synchronized(lock) {
                val record = pool
                if (record != null) {
                    record.clear()
                    record.page = page
                    record.pageType = type
                    pool = record.next
                    record.next = null
                    poolSize--
                    return record
                }
            }
            return PageRecord(page).also { it.pageType = type }
        }
    }
}
