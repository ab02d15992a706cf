/*
 * Writes each info message to NetworkLog and then to Logcat through Log.i, and returns Log.i's
 * result.
 */
package com.dianping.utils

import android.util.Log
import com.dianping.networklog.NetworkLog
import com.meituan.android.paladin.PaladinResources

class LogUtils2 {
  companion object {
    @JvmStatic
    fun info(tag: String, msg: String): Int {
      NetworkLog.write(msg, 3, arrayOf<String>())
      return Log.i(tag, msg)
    }

    init {
      PaladinResources.register("")
    }
  }
}
