/*
 * Deletes the entry stored in JsBridgeStorage under the "key" argument of the bridge call, using
 * the host's context, then calls jsCallback with no data.
 */
package com.dianping.base.web.js

import com.dianping.titans.js.jshandler.BaseJsHandler
import com.dianping.titans.utils.JsBridgeStorage
import com.meituan.android.paladin.b

class RemoveJsHandler : BaseJsHandler() {
    companion object {
        init {
            b.a("083fa35c7a4883ba271179785bc62418")
        }
    }

    override fun exec() {
        val key = jsBean().argsJson.optString("key")
        JsBridgeStorage.remove(jsHost().context, key)
        jsCallback()
    }

    override fun jsHandlerType(): Int {
        return 1
    }
}
