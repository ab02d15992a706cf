package com.dianping.shield.bridge

import android.util.Log

/**
 * The Shield framework's log. Plain lines go to logcat; code logs (kept for later upload) go to
 * codeLogInfo/codeLogError, which an app's subclass sends to its own code log.
 */
open class ShieldLogger {
    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }

    open fun codeLogInfo(clazz: Class<*>?, tag: String?, message: String?) {
        Log.i(tag ?: clazz?.simpleName ?: "Shield", message ?: "")
    }

    open fun codeLogError(clazz: Class<*>?, tag: String?, message: String?) {
        Log.e(tag ?: clazz?.simpleName ?: "Shield", message ?: "")
    }

    fun codeLogError(clazz: Class<*>?, message: String?) {
        codeLogError(clazz, null, message)
    }
}
