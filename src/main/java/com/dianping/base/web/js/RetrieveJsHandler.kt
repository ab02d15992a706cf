/*
 * Loads the value that JsBridgeStorage holds under the "key" argument and returns it to the page
 * in a "value" field, sending JSON null when the loaded value is null or empty.
 */
package com.dianping.base.web.js

import android.text.TextUtils
import com.dianping.titans.js.jshandler.BaseJsHandler
import com.dianping.titans.utils.JsBridgeStorage
import com.meituan.android.paladin.b
import org.json.JSONObject

class RetrieveJsHandler : BaseJsHandler() {
    companion object {
        init {
            b.a("c9106c24a13d19e13ef9342d7427a309")
        }
    }

    override fun exec() {
        val key = jsBean().argsJson.optString("key")
        val value = JsBridgeStorage.load(jsHost().context, key)
        val data = JSONObject()
        // Any exception from put is swallowed, so the callback still fires with whatever data
        // holds.
        try {
            if (TextUtils.isEmpty(value)) {
                data.put("value", JSONObject.NULL)
            } else {
                data.put("value", value)
            }
        } catch (e: Exception) {
        }
        jsCallback(data)
    }

    override fun jsHandlerType(): Int {
        return 1
    }
}
