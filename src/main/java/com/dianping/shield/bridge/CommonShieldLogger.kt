/*
 * Routes Shield info and error logs to NovaCodeLog, passing the message before the tag, the
 * reverse of these methods' parameter order.
 */
package com.dianping.shield.bridge

import com.dianping.codelog.NovaCodeLog

class CommonShieldLogger : ShieldLogger() {
    override fun codeLogInfo(clazz: Class<*>?, tag: String?, message: String?){
        NovaCodeLog.i(clazz, message, tag)
    }

    override fun codeLogError(clazz: Class<*>?, tag: String?, message: String?) {
        NovaCodeLog.e(clazz, message, tag)
    }
}
