package com.dianping.shield.runtime

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dianping.shield.monitor.ShieldMonitorInterface

/**
 * What a host app gives the Shield framework at run time: its monitor, and prefetching of the data
 * a page opened by a URI or an intent will need.
 */
interface ShieldRuntimeInterface : ShieldMonitorInterface {
    fun prefetch(context: Context, uri: Uri)

    fun prefetch(context: Context, intent: Intent)
}
