/*
 * Tracks one open PageRecord per non-blank page name: starting stores a pooled record stamped with
 * the start time, events add timestamps, and endPage reports and forgets it.
 */
package com.dianping.shield.monitor

object PageTracker {
    private val records: HashMap<String, PageRecord> = hashMapOf()

    /**
     * start record page life
     */
    fun startPage(page: String) {
        if (page.isBlank()) {
            return
        }
        startPageAt(page, System.currentTimeMillis())
    }

    fun startPageAt(page: String, timestamp: Long) {
        if (page.isBlank()) {
            return
        }
        // Restarting an open page replaces its record without reporting it or returning it to the
        // pool.
        records[page] = PageRecord.obtain(page).markStartAt(timestamp)
    }

    fun recordEvent(page: String, type: Int) {
        if (page.isBlank()) {
            return
        }
        records[page]?.recordNow(type)
    }

    /**
     * stop current page record
     */
    fun endPage(page: String) {
        if (page.isBlank()) {
            return
        }
        records[page]?.report()
        removeRecord(page)
    }

    fun renamePage(oriPage: String, newPage: String) {
        if (oriPage.isBlank() || newPage.isBlank()) {
            return
        }
        // Does nothing if oriPage has no record; a record already under newPage is overwritten.
        val record = records.remove(oriPage)
        record?.apply {
            this.page = newPage
            records[newPage] = this
        }
    }

    private fun removeRecord(page: String) {
        records.remove(page)
    }
}
