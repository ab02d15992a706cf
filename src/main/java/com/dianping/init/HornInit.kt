/*
 * In asyncInit, runs the base setup, initialises Horn with the application and then preloads the
 * live_sdk_lisence key, so Horn.init must come before the preload.
 */
package com.dianping.init

import android.app.Application
import com.dianping.init.base.BaseInit
import com.meituan.android.common.horn.Horn

class HornInit : BaseInit() {
    companion object {
        init {
            com.meituan.android.paladin.b.a("b2addc734770b6423d655ee7b90c1793")
        }
    }

    override fun asyncInit(application: Application?) {
        super.asyncInit(application)
        Horn.init(application)
        Horn.preload("live_sdk_lisence")
    }

    override fun tag(): String {
        return "HornInit"
    }
}
