/*
 * Logs an info message to both Logan and Android logcat.
 */
package com.dianping.utils

import android.util.Log

import com.dianping.networklog.Logan
import com.meituan.android.paladin.b

class MerLogger {

    companion object {

        @JvmStatic
        fun i(tag: String, message: String): Int {
            // The tag goes to Logan as a one-element array.
            Logan.w(message, 3, arrayOf(tag))
            return Log.i(tag,message)
        }

        init {
            b.a("c6d72d95da6a38e37af7c718c1ee69ea")
        }
    }
}
