/*
 * Saves the "value" argument under the "key" argument in JsBridgeStorage, then calls jsCallback
 * with no data; RetrieveJsHandler and RemoveJsHandler read and delete these entries by the same
 * key.
 */
package com.dianping.base.web.js

import com.dianping.titans.js.jshandler.BaseJsHandler
import com.dianping.titans.utils.JsBridgeStorage
import com.meituan.android.paladin.b

class StoreJsHandler : BaseJsHandler() {
    companion object {
        init {
            b.a("27fb8888082ff817aef29e473e665a50")
        }
    }

    override fun exec() {
        val key = jsBean().argsJson.optString("key")
        val value = jsBean().argsJson.optString("value")
        JsBridgeStorage.save(jsHost().context, key, value)
        jsCallback()
    }

    override fun jsHandlerType(): Int {
        return 1
    }
}
