package com.dianping.base.web.js

import android.content.Context
import com.dianping.titans.js.jshandler.BaseJsHandler
import com.meituan.android.paladin.b

class RemoveJsHandler : BaseJsHandler() {
    companion object {
        init {
            b.a("083fa35c7a4883ba271179785bc62418")
        }
    }

    override fun exec() {
        val key = jsBean().d.optString("key")
        // commit() writes synchronously, so the removal is finished before jsCallback reports
        // completion.
        jsHost().context.getSharedPreferences("jsbridge_storage", Context.MODE_PRIVATE).edit().remove(key).commit()
        jsCallback()
    }

    override fun jsHandlerType(): Int {
        return 1
    }
}
