/*
 * In init, after the base class setup, passes the application to the UpdateHelperV2 singleton so
 * update handling starts along with the app.
 */
package com.dianping.init

import android.app.Application
import com.dianping.init.base.BaseInit
import com.dianping.utils.UpdateHelperV2

class AppUpdateInit : BaseInit() {
    companion object {
        init {
            com.meituan.android.paladin.b.a("8da39a0262e765d79598e5bbd02557ac")
        }
    }

    override fun init(application: Application?) {
        super.init(application)
        UpdateHelperV2.getInstance().init(application)
    }

    override fun tag(): String {
        return "AppUpdateInit"
    }
}
