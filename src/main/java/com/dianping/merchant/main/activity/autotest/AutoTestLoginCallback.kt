/*
 * Receives the result of an EPassport account login started by AutoTestLoginHelper. On success it
 * stores the returned access token in the account service and opens the main tab, passing along
 * the scheme intent from the env_urlScheme parameter when there is one. On failure it only shows a
 * toast.
 */
package com.dianping.merchant.main.activity.autotest

import android.support.v4.app.FragmentActivity
import com.dianping.base.app.MerBaseApplication
import com.dianping.base.app.NovaActivity
import com.dianping.utils.AppNavigator
import com.dianping.utils.ToastUtils
import com.meituan.epassport.EPassportSDK
import com.meituan.epassport.modules.login.model.User
import com.meituan.epassport.network.errorhanding.BizApiException

class AutoTestLoginCallback(private val activity: NovaActivity) : EPassportSDK.ILoginCallback {

    override fun onLoginSuccess(fragmentActivity: FragmentActivity, user: User) {
        // The same access token goes to both updateEdper and setNewToken, before any navigation
        // happens.
        MerBaseApplication.instance().accountService().updateEdper(user.accessToken)
        MerBaseApplication.instance().accountService().setNewToken(user.accessToken)
        // A null intent means env_urlScheme was empty or absent, so the plain main tab is loaded
        // instead.
        val intent = AutoTestLoginHelper.buildSchemeIntent(activity)
        if (intent != null) {
            AppNavigator.loadMainTabWithIntent(activity, intent)
        } else {
            AppNavigator.loadMainTab(activity)
        }
    }

    override fun onLoginFailure(fragmentActivity: FragmentActivity, e: BizApiException) {
        ToastUtils.showDefaultToast(activity, "账号登陆失败，请检查账号白名单中是否有该账号")
    }
}
