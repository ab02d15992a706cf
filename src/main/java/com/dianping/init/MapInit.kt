/*
 * In asyncInit, initialises MCMap only in the main process or the mini-app process.
 */
package com.dianping.init

import android.app.Application
import com.dianping.init.base.BaseInit
import com.meituan.doraemon.sdk.media.map.MCMap
import com.meituan.doraemon.sdk.process.MCProcessManager

class MapInit : BaseInit() {
    companion object {
        init {
            com.meituan.android.paladin.b.a("61c94f5ff61c459d041b349cebc8fa0e")
        }
    }

    override fun asyncInit(application: Application?) {
        super.asyncInit(application)
        // Any other process of the app skips this, so MCMap.init is never called there.
        if (MCProcessManager.isMainProcess(application) || MCProcessManager.isMiniAppProcess(application)) {
            MCMap.init()
        }
    }

    override fun tag(): String {
        return "MapInit"
    }
}
